/*
 * Drives the app's house screens end to end under Robolectric, starting each test from a logged-in
 * TestApp with an empty DB and no leftover broadcast receivers. Each step builds an activity from
 * the Intent the previous screen started, clicks its views, and passes results back by hand with
 * receiveResult. A step therefore depends on the previous screen having started exactly that
 * screen. Saves and loads finish asynchronously, so tests poll with waitFor or idle the main
 * looper. The checks then read the local DB through the DAOs and, in some tests, what TestApp's
 * server received or sends back after a fresh login.
 */
package brivario.project.rentalhouse.app.house;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.AddressSearchActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomItemAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomItemsActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomsSelectActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.login.AppLoginActivity;

import static brivario.project.rentalhouse.app.TestApp.findText;
import static brivario.project.rentalhouse.app.TestApp.sleep;
import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The house list, adding a house with its rooms, editing, deleting and ordering houses. */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {

    /**
     * Replaced in setUp before every test; its server and loginName let tests set account
     * properties and read the requests the server got.
     */
    private TestApp app;

    @Before
    public void setUp() {
        // Logging in runs before freshState, so anything the login stored is emptied too, and
        // every test begins with no houses.
        app = TestApp.loggedIn();
        freshState();
    }

    @After
    public void tearDown() {
        // Drops the receivers of the screens this test built, so they cannot react to the next
        // test's broadcasts.
        TestApp.dropReceivers();
    }

    /**
     * The DB handle and the LocalBroadcastManager outlive a test in this JVM: start each test with
     * an empty DB, and with no receivers of earlier tests' screens (which would reload deleted data).
     */
    static void freshState() {
        TestApp.dropReceivers();
        // Empties the shared DB handle's data, so DAO reads such as HouseDao.getList() return
        // nothing until a test saves a house.
        DataBaseHelper.cleanDb();
    }

    /** The house tab lists the houses of the local DB with their room count. */
    @Test
    public void houseTabListsHousesWithRoomCounts() {
        // Two rooms, so the row's description is expected to carry the count 2.
        House house = saveHouse("Garden Court", "A1", "A2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_barhouse).performClick();
        ListAdapter list = houseList(main).getAdapter();
        // The fragment fills its adapter asynchronously; this polls up to 10 seconds for the
        // single saved house.
        waitFor(() -> list.getCount() == 1, 10);
        // Gets the row from the adapter directly, so the check does not depend on the ListView
        // having laid out its children.
        View row = list.getView(0, null, houseList(main));
        assertEquals("Garden Court", ((TextView) row.findViewById(R.id.tv_house_name)).getText().toString());
        // Checks only that the room count 2 appears, not the full wording of the description.
        assertTrue(((TextView) row.findViewById(R.id.tv_house_depict)).getText().toString().contains("2"));
        // The empty placeholder must be hidden once any house is listed.
        assertEquals(View.GONE, main.fl_container_house.findViewById(R.id.ll_empty).getVisibility());
        // Compares ids rather than objects, because the listed House is read back from the DB.
        assertEquals(house.getId(), ((House) list.getItem(0)).getId());
    }

    /** On a phone, a finger on a house row opens its rooms. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fingerOnAHouseRowOpensItsRooms() {
        // The qualifiers above give a 360dp by 640dp screen, so the list uses the phone row
        // layout.
        House house = saveHouse("Garden Court", "A1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_barhouse).performClick();
        // Waits on laid-out children rather than the adapter count, because the finger needs a
        // real row view with a position on screen.
        waitFor(() -> houseList(main).getChildCount() == 1, 10);
        // TestApp.finger sends touch events to the name view instead of calling performClick, so
        // the row's press handling is exercised.
        TestApp.finger(houseList(main).getChildAt(0).findViewById(R.id.tv_house_name));
        Intent rooms = started(main, 5); // the list clicks once the row's press has shown
        assertEquals(RoomListActivity.class.getName(), rooms.getComponent().getClassName());
        // The house travels as a Serializable extra; a matching id shows the room list got the
        // saved house.
        assertEquals(house.getId(), ((House) rooms.getSerializableExtra("house")).getId());
    }

    /** Add ▸ house form ▸ room form ▸ save: the server's ids land in the DB, the room list opens. */
    @Test
    public void addHouseWithOneRoom() {
        // Gives the account room quota; without it the add button shows the buy popup instead of
        // the form, as unpaidAccountIsStoppedByTheRoomQuota checks.
        app.server.account(app.loginName).addProperty("RoomMax", true);
        HouseAddActivity form = openHouseForm();
        chooseNameAndAddress(form, "Maple Flats", "12 Maple Road");
        // With the add-more toggle off, the header button leads to the single-room form.
        tap(form.btn_head_right);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(RoomAddActivity.class.getName(), next.getComponent().getClassName());

        // The started Intent carries the unsaved house, so the room form can show its name before
        // anything reaches the DB.
        RoomAddActivity room = Robolectric.buildActivity(RoomAddActivity.class, next).setup().get();
        assertEquals("Maple Flats", ((TextView) room.findViewById(R.id.tv_house_name)).getText().toString());
        ((TextView) room.findViewById(R.id.et_room_name)).setText("101");
        ((TextView) room.findViewById(R.id.et_rent)).setText("1500");
        tap(room.findViewById(R.id.tv_save));
        // Saving waits on the server, so this polls up to 20 seconds for the room list to be
        // started.
        Intent list = started(room, 20);
        assertEquals(RoomListActivity.class.getName(), list.getComponent().getClassName());

        List<House> houses = HouseDao.getList();
        assertEquals(1, houses.size());
        House saved = houses.get(0);
        assertEquals("Maple Flats", saved.getHouseName());
        assertEquals("12 Maple Road", saved.getAddress());
        // roomCount is filled when the house list is read; one room was added.
        assertEquals(1, saved.roomCount);
        Room savedRoom = RoomDao.getList(saved).get(0);
        assertEquals("101", savedRoom.getRoomName());
        // Rent is a floating value, compared within 0.001.
        assertEquals(1500, savedRoom.getRent(), 0.001);
        // The room form finishes itself once it has opened the room list.
        assertTrue(room.isFinishing());
    }

    /** The floor grid makes floors × rooms; the whole grid is saved in one call. */
    @Test
    public void addHouseByFloorGrid() {
        app.server.account(app.loginName).addProperty("RoomMax", true);
        HouseAddActivity form = openHouseForm();
        chooseNameAndAddress(form, "Tower", "1 High Street");
        // The floor fields stay hidden until the add-more toggle is switched on.
        assertFalse(form.findViewById(R.id.ll_floor_total).isShown());
        ((android.widget.ToggleButton) form.findViewById(R.id.tb_addMore)).setChecked(true);
        assertTrue(form.findViewById(R.id.ll_floor_total).isShown());
        tap(form.btn_head_right);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(RoomsSelectActivity.class.getName(), next.getComponent().getClassName());

        RoomsSelectActivity grid = Robolectric.buildActivity(RoomsSelectActivity.class, next).setup().get();
        // Accepts the grid as it comes, with every cell checked.
        tap(grid.btn_head_right);
        Intent configs = nextScreen(grid);
        assertEquals(RoomItemsActivity.class.getName(), configs.getComponent().getClassName());

        RoomItemsActivity items = Robolectric.buildActivity(RoomItemsActivity.class, configs).setup().get();
        // This one click saves the house and all 30 rooms.
        items.btn_head_right.performClick();
        assertEquals(RoomListActivity.class.getName(), started(items, 20).getComponent().getClassName());
        House saved = HouseDao.getList().get(0);
        // Grid houses are saved with manage type 0, while saveHouse uses 1.
        assertEquals(0, saved.getManageType());
        assertEquals(6 * 5, saved.roomCount); // the form's defaults: 6 floors, 5 rooms a floor
        List<String> names = new ArrayList<>();
        for (Room r : RoomDao.getList(saved)) {
            names.add(r.getRoomName());
        }
        // Names are floor then room number: 101 is floor 1, room 1, and 605 is floor 6, room 5,
        // the last cell of the 6 by 5 grid.
        assertTrue(names.contains("101") && names.contains("605"));
    }

    /** Rule: with the chosen rooms gone (the app was started again), saving the configurations blocks nothing. */
    @Test
    public void savingWithTheChosenRoomsGoneBlocksNothing() {
        // Reaches the configurations screen with the full grid already chosen.
        Intent configs = gridConfigurations();
        // Clearing the static selection imitates a restart that lost it while the Intent survived.
        RoomsSelectActivity.selectRooms = null;
        RoomItemsActivity items = Robolectric.buildActivity(RoomItemsActivity.class, configs).setup().get();
        // Remembers the latest dialog, so any dialog the save opened would replace it and fail the
        // check below.
        Dialog before = ShadowDialog.getLatestDialog();
        items.btn_head_right.performClick();
        assertSame(before, ShadowDialog.getLatestDialog()); // no progress dialog left up
    }

    /**
     * The grid with a room configuration applied to two rooms: each carries the configuration, its rent, area, payment
     * terms, items and photo (a copy of its own), here and on the server.
     */
    @Test
    public void addHouseByFloorGridWithConfiguration() {
        Intent configsIntent = gridConfigurations();
        RoomItemsActivity items = Robolectric.buildActivity(RoomItemsActivity.class, configsIntent).setup().get();

        // Opens the form for a new room configuration.
        items.findViewById(R.id.ll_add).performClick();
        Intent add = nextScreen(items);
        assertEquals(RoomItemAddActivity.class.getName(), add.getComponent().getClassName());
        RoomItemAddActivity config = Robolectric.buildActivity(RoomItemAddActivity.class, add).setup().get();
        // Apply-to-rooms reopens the grid so the rooms that get this configuration can be picked.
        config.findViewById(R.id.ll_room_apply).performClick();
        Intent apply = nextScreen(config);
        RoomsSelectActivity pick = Robolectric.buildActivity(RoomsSelectActivity.class, apply).setup().get();
        androidx.recyclerview.widget.RecyclerView cells = pick.findViewById(R.id.rv_rooms);
        // Measures and lays out again before every click, since findViewHolderForAdapterPosition
        // finds only holders that are laid out, and a click can rebind cells.
        for (int cell = 1; cell <= 2; cell++) { // floor 1's first and second rooms
            cells.measure(0, 0);
            cells.layout(0, 0, 480, 4000);
            cells.findViewHolderForAdapterPosition(cell).itemView.performClick();
        }
        tap(pick.btn_head_right);
        // Robolectric does not pass results between built activities, so the grid's result is
        // handed to the configuration screen by hand.
        shadowOf(config).receiveResult(apply, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // Starts the picture screen; nextScreen below reads its Intent so the photo result can be
        // answered against it.
        config.findViewById(R.id.iv_photo_img).performClick();
        Picture photo = new Picture(); // as PictureListActivity hands back an uploaded photo
        // nanoTime gives the photo an id that no earlier run used.
        photo.setId("P" + System.nanoTime());
        photo.setWxutUrl("http://127.0.0.1/room.jpg");
        // Wrapped in an ArrayList so the extra is Serializable.
        shadowOf(config).receiveResult(nextScreen(config), Activity.RESULT_OK,
                new Intent().putExtra("pictureList", new ArrayList<>(java.util.Collections.singletonList(photo))));
        ((TextView) config.findViewById(R.id.et_rent)).setText("1800");
        ((TextView) config.findViewById(R.id.et_area)).setText("25");
        // Starts the item picker; its Intent is answered below with one bed item.
        config.findViewById(R.id.ll_add_item).performClick();
        brivario.project.rentalhouse.app.entity.RoomPublicItem bed = new brivario.project.rentalhouse.app.entity.RoomPublicItem();
        bed.setItemName("床");
        shadowOf(config).receiveResult(nextScreen(config), Activity.RESULT_OK,
                new Intent().putExtra("RoomPublicItems", new ArrayList<>(java.util.Collections.singletonList(bed))));
        // Saving the configuration sets the result Intent passed to the configurations screen
        // next.
        tap(config.btn_head_right);
        shadowOf(items).receiveResult(add, Activity.RESULT_OK, shadowOf(config).getResultIntent());
        // The configurations screen now lists exactly the one configuration.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) items.findViewById(R.id.rv_items)).getAdapter().getItemCount());

        items.btn_head_right.performClick();
        assertEquals(RoomListActivity.class.getName(), started(items, 20).getComponent().getClassName());
        List<Room> configured = new ArrayList<>();
        for (Room r : RoomDao.getList(HouseDao.getList().get(0))) {
            // Keeps only the rooms that carry configuration id 1, the one just made; the other
            // grid rooms have none.
            if (r.getConfigId() == 1) {
                configured.add(r);
            }
        }
        // Sorted, so the check does not depend on the order the DB returns rooms in.
        assertEquals(java.util.Arrays.asList("101", "102"),
                configured.stream().map(Room::getRoomName).sorted().collect(java.util.stream.Collectors.toList()));
        assertEquals(1800, configured.get(0).getRent(), 0.001);
        assertEquals(25, configured.get(0).getArea(), 0.001);
        assertEquals(1, configured.get(0).getRentNum()); // the configuration's 付1
        assertEquals("床", brivario.project.rentalhouse.app.dao.RoomItemDao.getListById(configured.get(0).getId()).get(0).getItemName());
        // Each configured room has exactly one picture row of its own.
        for (Room r : configured) {
            assertEquals(1, brivario.project.rentalhouse.app.dao.PictureDao.getListById(r.getId()).size());
        }

        app.logInAgain(); // the phone afresh after a new login: the download brings the rooms, their items and photos back
        assertEquals(1800, RoomDao.getById(configured.get(0).getId()).getRent(), 0.001);
        assertEquals(25, RoomDao.getById(configured.get(0).getId()).getArea(), 0.001);
        assertEquals("床", brivario.project.rentalhouse.app.dao.RoomItemDao.getListById(configured.get(0).getId()).get(0).getItemName());
        for (Room r : configured) {
            // Both rooms still carry the served URL after the round trip.
            assertEquals("http://127.0.0.1/room.jpg", brivario.project.rentalhouse.app.dao.PictureDao.getListById(r.getId()).get(0).getWxutUrl());
        }
    }

    /** Rule for adding a house: an unpaid account with no rooms left gets the buy popup, not the form. */
    @Test
    public void unpaidAccountIsStoppedByTheRoomQuota() {
        // Neither RoomMax nor ResidualCount is set, so the account has no rooms left.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_barhouse).performClick();
        // With an empty DB the tab shows its placeholder, which holds the add button.
        waitFor(() -> main.fl_container_house.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE, 10);
        main.fl_container_house.findViewById(R.id.ll_empty_add_house).performClick();
        // Polls until the buy popup is shown; a PopupWindow is not a Dialog, so ShadowDialog would
        // not see it.
        waitFor(HouseTest::latestPopupShowing, 10);
        // Nothing was started, so the house form never opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Rule for adding a house: a grid larger than the rooms left is stopped on the grid screen; with a floor unchecked, only the checked rooms are saved. */
    @Test
    public void gridLargerThanRoomsLeftIsStopped() {
        // 25 rooms left, fewer than the grid's default 6 floors by 5 rooms, which is 30.
        app.server.account(app.loginName).addProperty("ResidualCount", 25);
        HouseAddActivity form = openHouseForm();
        chooseNameAndAddress(form, "Tower", "1 High Street");
        ((android.widget.ToggleButton) form.findViewById(R.id.tb_addMore)).setChecked(true);
        tap(form.btn_head_right);
        RoomsSelectActivity grid = Robolectric.buildActivity(RoomsSelectActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        tap(grid.btn_head_right);
        // The oversized grid opens nothing and shows the quota popup instead.
        assertNull(nextScreen(grid));
        assertTrue(latestPopupShowing());

        androidx.recyclerview.widget.RecyclerView cells = grid.findViewById(R.id.rv_rooms);
        cells.measure(0, 0);
        // A tall layout so adapter position 30 is laid out and has a holder to click.
        cells.layout(0, 0, 480, 8000);
        cells.findViewHolderForAdapterPosition(30).itemView.performClick(); // floor 6 unchecked: 25 rooms left checked
        // 30 less floor 6's 5 rooms gives 25, no more than the 25 left, so this time the grid
        // moves on.
        tap(grid.btn_head_right);
        RoomItemsActivity items = Robolectric.buildActivity(RoomItemsActivity.class, nextScreen(grid)).setup().get();
        items.btn_head_right.performClick();
        assertEquals(RoomListActivity.class.getName(), started(items, 20).getComponent().getClassName());
        assertEquals(25, HouseDao.getList().get(0).roomCount);
    }

    /** Rules for adding a house: no name or no address shows its message and opens nothing. */
    @Test
    public void houseFormNeedsNameAndAddress() {
        // Built without extras, the form is in add mode with every field empty.
        HouseAddActivity form = Robolectric.buildActivity(HouseAddActivity.class).setup().get();
        tap(form.btn_head_right);
        // The name is checked first, so its message shows even though the address is empty too.
        assertDialogText(form.getString(R.string.not_house_name));
        assertNull(shadowOf(form).getNextStartedActivity());

        ((TextView) form.findViewById(R.id.tv_house_name)).setText("Only a name");
        tap(form.btn_head_right);
        // With a name present, the address check is the one that fails.
        assertDialogText(form.getString(R.string.not_house_address));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Rules for adding a house: an empty room name is refused locally; a server refusal saves nothing. */
    @Test
    public void roomFormRefusalsSaveNothing() {
        House house = new House();
        house.setHouseName("New block");
        house.setAddress("9 Side Street");
        Intent intent = new Intent().putExtra("house", house).putExtra("isAddHouse", true)
                .putParcelableArrayListExtra("accounts", null);
        RoomAddActivity form = Robolectric.buildActivity(RoomAddActivity.class, intent).setup().get();
        tap(form.findViewById(R.id.tv_save));
        // The empty name is refused with a toast before any server call.
        assertEquals(form.getString(R.string.not_room_name), ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.et_room_name)).setText("1A");
        Config.cleanAccessToken(); // the server now answers LOGIN_OVERDUE
        tap(form.findViewById(R.id.tv_save));
        // A LOGIN_OVERDUE answer sends the user to the login screen.
        Intent login = started(form, 20);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        // Neither the house nor any room was written locally.
        assertEquals(0, HouseDao.getHouseCount());
        assertTrue(RoomDao.findUnusedRoomList().isEmpty());
    }

    /** The room list's edit icon opens the form; saving writes the new name and keeps the floors. */
    @Test
    public void editHouseName() {
        // saveHouse stores 3 floors, which the edit must keep.
        House house = saveHouse("Old name", "R1");
        RoomListActivity rooms = Robolectric.buildActivity(RoomListActivity.class,
                new Intent().putExtra("house", house)).setup().get();
        // The edit icon shows only after the room list has loaded the house.
        waitFor(() -> rooms.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE, 10);
        View pencil = rooms.findViewById(R.id.iv_edit);
        // Checks the icon can really be seen: shown, laid out with a height, and holding an image.
        assertTrue(pencil.isShown() && pencil.getHeight() > 0 && ((android.widget.ImageView) pencil).getDrawable() != null);
        pencil.performClick();
        Intent edit = shadowOf(rooms).getNextStartedActivity();
        HouseAddActivity form = Robolectric.buildActivity(HouseAddActivity.class, edit).setup().get();
        assertFalse(form.findViewById(R.id.tb_addMore).isShown()); // an edit offers no add mode and no floors
        assertFalse(form.findViewById(R.id.ll_floor_total).isShown());
        assertEquals("未设置收款账户", brivario.project.rentalhouse.app.abook.Ui.seenText(form, R.id.tv_bank_hint)); // no payee account: no account lines
        assertFalse(form.findViewById(R.id.tv_bank_name).isShown());
        ((TextView) form.findViewById(R.id.tv_house_name)).setText("New name");
        tap(form.btn_head_right);
        // The form finishes once the server accepts the edit.
        waitFor(form::isFinishing, 20);
        assertEquals("New name", HouseDao.getById(house.getId()).getHouseName());
        assertEquals(3, HouseDao.getById(house.getId()).getTotalFloor());
        // The room list built before the edit shows the new name without being rebuilt.
        waitFor(() -> "New name".equals(((TextView) rooms.findViewById(R.id.tv_parent_name)).getText().toString()), 10);
    }

    /** The form's delete button, after its 6-second countdown, deletes the house and its rooms. */
    @Test
    public void deleteHouseFromForm() {
        House house = saveHouse("Doomed", "D1", "D2");
        HouseAddActivity form = Robolectric.buildActivity(HouseAddActivity.class,
                new Intent().putExtra("house", house)).setup().get();
        form.findViewById(R.id.tv_delete).performClick();
        // The confirm dialog keeps its button disabled while its countdown runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Seven seconds of looper time run past the 6-second countdown, so the button is enabled.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        View confirm = dialog.findViewById(R.id.positiveButton);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(form::isFinishing, 20);
        // Both the house and its two rooms are gone locally.
        assertNull(HouseDao.getById(house.getId()));
        assertTrue(RoomDao.getRoomListById(house.getId()).isEmpty());
    }

    /**
     * A house and a room that another phone deleted leave this phone with its next pull, also after a
     * write of its own; its edit of the deleted house is refused with the dialog, which pulls; its tab delete of one is done.
     * The photo the other phone gave a room arrives with the pull, shows from its URL (not that phone's file) and
     * survives this phone's rename of the room.
     */
    @Test
    public void anotherPhonesDeletesArriveWithThePull() throws Exception {
        // The other phone deletes Gone and Swiped and removes one of Kept's rooms; the third house
        // is the one this phone deletes from the tab.
        House gone = saveHouse("Gone", "G1", "G2");
        House kept = saveHouse("Kept", "K1", "K2");
        House swiped = saveHouse("Swiped", "S1");
        // Built now and run later: it writes back the sync versions read here, so this phone looks
        // as if it had not yet seen the other phone's changes.
        SqlInfo synced = new SqlInfo("UPDATE T_Sync SET SumVersion = CASE moduleId WHEN 201 THEN ? ELSE ? END WHERE moduleId IN (201, 301)");
        synced.addBindArg(new KeyValue("house", SynchroDataDao.getVersionByModelId(201)));
        synced.addBindArg(new KeyValue("room", SynchroDataDao.getVersionByModelId(301)));
        // Switches the session to the other phone and keeps this phone's token, restored with
        // setAccessToken below.
        String mine = app.anotherPhone();
        assertEquals("SUCCESS", HouseApi.deleteHouse(gone).resultCode); // the other phone's calls
        assertEquals("SUCCESS", HouseApi.deleteHouse(swiped).resultCode);
        assertEquals("SUCCESS", RoomApi.deleteRoom(RoomDao.getRoomListById(kept.getId()).get(0)).resultCode);
        // Uploads an image straight to the server to get a served URL, as the other phone would.
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(app.server.base() + "file/upload").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==")); // 3x2
        Picture photo = new Picture();
        photo.setId("k2-photo");
        photo.setPath("/sdcard/DCIM/k2.jpg"); // the other phone's file
        // The Url field of the upload's JSON answer becomes the photo's web URL; the path stays
        // the other phone's file.
        photo.setWxutUrl(AppUtils.getStrByJson(new String(org.xutils.common.util.IOUtil.readBytes(upload.getInputStream()), "UTF-8"), "Url"));
        Room k2 = RoomDao.getRoomListById(kept.getId()).get(1);
        k2.pics = new ArrayList<>(java.util.Collections.singletonList(photo));
        // Sends the room with its new photo as the other phone's update.
        assertEquals("SUCCESS", RoomApi.updateOrRentRoom(kept, k2, null, true).resultCode);
        Config.setAccessToken(mine);
        DataBaseHelper.getDbUtils().execNonQuery(synced); // this phone's versions as before them
        Room added = new Room();
        added.setRoomName("K3");
        // This phone's own write before it pulls; the deletes must still arrive afterwards.
        assertEquals("SUCCESS", RoomApi.addRoom(kept, added).resultCode);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_barhouse).performClick();
        ListAdapter list = houseList(main).getAdapter();
        // The tab still lists all three houses, because nothing has pulled the deletes yet.
        waitFor(() -> list.getCount() == 3, 10);
        int row = 0;
        // Finds Swiped by name instead of assuming its row position.
        while (!"Swiped".equals(((House) list.getItem(row)).getHouseName())) {
            row++;
        }
        list.getView(row, null, houseList(main)).findViewById(R.id.btn_del).performClick(); // swipe ▸ 删除
        // Runs past the delete dialog's countdown before confirming.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Deleting a house the server has already deleted still removes it from the list and the
        // DB.
        waitFor(() -> list.getCount() == 2 && HouseDao.getById(swiped.getId()) == null, 20);
        HouseAddActivity form = Robolectric.buildActivity(HouseAddActivity.class, new Intent().putExtra("house", gone)).setup().get();
        ((TextView) form.findViewById(R.id.tv_house_name)).setText("Renamed");
        tap(form.btn_head_right);
        // The server refuses the edit of the deleted house, and the app answers with its
        // deleted-house dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前房产已被删除,将同步数据！") != null, 20);
        // Dismissing the dialog starts the pull that removes the house locally.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了").performClick();
        waitFor(() -> HouseDao.getById(gone.getId()) == null, 20);
        assertTrue(RoomDao.getRoomListById(gone.getId()).isEmpty());
        assertEquals(2, RoomDao.getRoomListById(kept.getId()).size()); // K2 and this phone's K3
        RoomUpdateActivity edit = Robolectric.buildActivity(RoomUpdateActivity.class, new Intent()
                .putExtra("houseId", kept.getId()).putExtra("roomId", k2.getId())).setup().get();
        android.widget.ImageView shown = edit.findViewById(R.id.iv_photo_img);
        waitFor(() -> "1张".equals(((TextView) edit.findViewById(R.id.tv_picNum)).getText().toString())
                && shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 3, 20); // the served 3x2, not the placeholder
        ((TextView) edit.findViewById(R.id.et_room_name)).setText("K2b");
        // The rename must keep the photo that arrived with the pull.
        tap(edit.btn_head_right);
        waitFor(edit::isFinishing, 20);
        com.google.gson.JsonObject posted = app.server.lastRequest("House/Room/UpdRoom"); // the stand-in keeps the posted photos
        // Joined into one string, so one assert checks both the new name and the posted photo URL.
        assertEquals("K2b " + photo.getWxutUrl(), posted.get("RoomName").getAsString() + " "
                + posted.getAsJsonArray("Pics").get(0).getAsJsonObject().get("WxutUrl").getAsString());
    }

    /** Rule for deleting a house: a refused delete keeps the house and shows the login screen. */
    @Test
    public void refusedDeleteKeepsHouse() {
        House house = saveHouse("Kept", "K1");
        HouseAddActivity form = Robolectric.buildActivity(HouseAddActivity.class,
                new Intent().putExtra("house", house)).setup().get();
        form.findViewById(R.id.tv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // The token is cleared after the countdown but before confirming, so the delete's server
        // call is refused.
        Config.cleanAccessToken();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(AppLoginActivity.class.getName(), started(form, 20).getComponent().getClassName());
        assertNotNull(HouseDao.getById(house.getId()));
        // The refused delete leaves the house and its one room in place.
        assertEquals(1, RoomDao.getRoomListById(house.getId()).size());
    }

    /** Pinning a house on the swipe menu puts it first. */
    @Test
    public void pinHouseOnTop() {
        House first = saveHouse("First", "F1");
        House second = saveHouse("Second", "S1");
        // The order numbers are stored through HouseDao.sort; with them the tab lists First at the
        // top before the pin.
        first.setOrderNum(2);
        second.setOrderNum(1);
        HouseDao.sort(java.util.Arrays.asList(first, second));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_barhouse).performClick();
        ListAdapter list = houseList(main).getAdapter();
        waitFor(() -> list.getCount() == 2, 10);
        assertEquals("First", ((House) list.getItem(0)).getHouseName());
        // Pins the second row, Second.
        list.getView(1, null, houseList(main)).findViewById(R.id.btn_top).performClick();
        waitFor(() -> list.getCount() == 2 && "Second".equals(((House) list.getItem(0)).getHouseName()), 20);
        // The pinned order is stored in the DB as well as shown.
        assertEquals("Second", HouseDao.getList().get(0).getHouseName());
    }

    /** Sort mode saves the dragged order to the DB. */
    @Test
    public void sortHouses() {
        saveHouse("First", "F1");
        saveHouse("Second", "S1");
        saveHouse("Third", "T1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_barhouse).performClick();
        ListAdapter list = houseList(main).getAdapter();
        waitFor(() -> list.getCount() == 3, 10);
        // Remembers whichever house is on top, since this test does not fix the starting order.
        String top = ((House) list.getItem(0)).getHouseName();
        TextView sortButton = main.fl_container_house.findViewById(R.id.btn_head_right);
        tap(sortButton);
        // In sort mode the header button reads finish.
        assertEquals(main.getString(R.string.head_title_finish), sortButton.getText().toString());
        brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView sortList =
                main.fl_container_house.findViewById(R.id.list_sort);
        // drop(0, 1) moves the top house to the second place, as a finished drag would.
        dropListener(sortList).drop(0, 1);
        // Leaving sort mode saves the new order.
        tap(sortButton);
        waitFor(() -> main.getString(R.string.head_title_sort).equals(sortButton.getText().toString()), 20);
        assertEquals(top, HouseDao.getList().get(1).getHouseName());
        assertEquals(top, ((House) list.getItem(1)).getHouseName());
        List<String> order = new ArrayList<>();
        HouseDao.getList().forEach(h -> order.add(h.getHouseName()));
        app.logInAgain(); // the server keeps the order
        List<String> kept = new ArrayList<>();
        HouseDao.getList().forEach(h -> kept.add(h.getHouseName()));
        assertEquals(order, kept);
    }

    // ---- helpers ----

    private HouseAddActivity openHouseForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_barhouse).performClick();
        // Works only with an empty DB, because the add button sits on the empty placeholder.
        waitFor(() -> main.fl_container_house.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE, 10);
        main.fl_container_house.findViewById(R.id.ll_empty_add_house).performClick();
        // Opening the form may wait on the quota check, so this polls up to 20 seconds.
        Intent add = started(main, 20);
        assertEquals(HouseAddActivity.class.getName(), add.getComponent().getClassName());
        return Robolectric.buildActivity(HouseAddActivity.class, add).setup().get();
    }

    /** House form (name, address, more rooms) ▸ the floor grid as it comes ▸ the configurations screen that it opens. */
    private Intent gridConfigurations() {
        // Grants room quota, so the 30-room grid is not stopped by the quota popup.
        app.server.account(app.loginName).addProperty("RoomMax", true);
        HouseAddActivity form = openHouseForm();
        chooseNameAndAddress(form, "Tower", "1 High Street");
        ((android.widget.ToggleButton) form.findViewById(R.id.tb_addMore)).setChecked(true);
        tap(form.btn_head_right);
        // nextScreen, not getNextStartedActivity, skips permission-request Intents that have no
        // component.
        RoomsSelectActivity grid = Robolectric.buildActivity(RoomsSelectActivity.class, nextScreen(form)).setup().get();
        tap(grid.btn_head_right);
        return nextScreen(grid);
    }

    /** Picks the name on the place search (typed, "not found ▸ add") and the address on the map screen. */
    static void chooseNameAndAddress(HouseAddActivity form, String name, String address) {
        // Opens the place search, the only way the form takes a house name here.
        form.findViewById(R.id.ll_house).performClick();
        Intent search = shadowOf(form).getNextStartedActivity();
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());
        AddressSearchActivity searchScreen = Robolectric.buildActivity(AddressSearchActivity.class, search).setup().get();
        ((brivario.project.rentalhouse.app.widgets.SearchView) searchScreen.findViewById(R.id.sh_search)).setText(name);
        // tv_add takes the typed text as the name and finishes the search with it as its result.
        searchScreen.findViewById(R.id.tv_add).performClick();
        assertTrue(searchScreen.isFinishing());
        shadowOf(form).receiveResult(search, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());

        form.findViewById(R.id.ll_address).performClick();
        Intent map = shadowOf(form).getNextStartedActivity();
        assertEquals(AddressAMapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen is never built; its answer is written directly as an address extra.
        shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("address", address));
        // Only the name is checked here; callers check the address through the saved house.
        assertEquals(name, ((TextView) form.findViewById(R.id.tv_house_name)).getText().toString());
    }

    /** A house with rooms, added as RoomItemsActivity adds it (HouseApi.addHouse, parseHoseAdd, HouseDao.save). */
    static House saveHouse(String name, String... roomNames) {
        House house = new House();
        house.setHouseName(name);
        house.setAddress("1 Test Street");
        house.setHouseType(1);
        house.setManageType(1);
        house.setTotalFloor(3);
        List<Room> rooms = new ArrayList<>();
        for (String roomName : roomNames) {
            Room room = new Room();
            room.setRoomName(roomName);
            room.setRent(1000);
            rooms.add(room);
        }
        // The house and its rooms are created on the server before anything is stored locally.
        AppApi.AppApiResponse added = HouseApi.addHouse(house, null, null, rooms, new ArrayList<>(), "");
        assertEquals("SUCCESS", added.resultCode);
        // Copies the server's answer into house and rooms, so the DB save below stores the
        // server's ids.
        HouseApi.parseHoseAdd(added.content.toString(), house, rooms, new ArrayList<>());
        // save returns false on failure, which would fail the caller's test here.
        assertTrue(HouseDao.save(house, rooms, null, null));
        return house;
    }

    /** The drop a finished drag reports (a drag needs real touch events). */
    static brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView.DropListener dropListener(
            brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView list) {
        try {
            // The listener is a private field of the list, so it is read by reflection.
            java.lang.reflect.Field f = list.getClass().getDeclaredField("dropListener");
            f.setAccessible(true);
            return (brivario.project.rentalhouse.app.widgets.dragsort.DragSortListView.DropListener) f.get(list);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of handing back null.
            throw new AssertionError(e);
        }
    }

    /** The next screen the activity started, skipping permission requests; null when none. */
    static Intent nextScreen(Activity activity) {
        Intent next;
        // Intents without a component, such as permission requests, are thrown away until a screen
        // Intent or null comes up.
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Waits for the activity to start another screen (permission requests skipped). */
    static Intent started(Activity activity, int seconds) {
        // The deadline is wall-clock time; seconds are turned into milliseconds as a long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        Intent next = nextScreen(activity);
        while (next == null && System.currentTimeMillis() < end) {
            // Runs 200 ms of pending UI work, then sleeps 50 ms of real time so background threads
            // can post their results.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            sleep(50);
            next = nextScreen(activity);
        }
        // Fails with the waiting time in the message when no screen started before the deadline.
        assertNotNull("no screen started within " + seconds + " s", next);
        return next;
    }

    /** A click on a button behind the app's one-second double-click guard. */
    static void tap(View v) {
        // 1050 ms clears the one-second guard, so two taps in a row both register.
        sleep(1050);
        v.performClick();
    }

    private static android.widget.ListView houseList(MainActivity main) {
        return main.fl_container_house.findViewById(R.id.list_house);
    }

    private static boolean latestPopupShowing() {
        // Popup windows are tracked on the application's shadow, not on an activity.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing();
    }

    static void assertDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Looks for the exact text among every TextView in the dialog's view tree.
        assertTrue(text + " not shown", texts(dialog.getWindow().getDecorView()).contains(text));
    }

    /**
     * Depth first; any TextView, a Button included, is taken as text and not searched further, and
     * other non-group views add nothing.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }
}
