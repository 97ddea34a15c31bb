/*
 * Robolectric tests that drive a house's room screens from end to end. Each test saves a house
 * with named rooms through HouseTest.saveHouse and opens one of the room screens: the room list,
 * the add form, the edit form, the room screen or the idle-rooms list. It then clicks views and
 * checks what RoomDao and ForRentDao read back, which screen started next, and any toast, dialog
 * or popup shown. Screens load and save asynchronously, so checks poll with waitFor instead of
 * asserting right after a click. openRoomList, listRoom and text are shared helpers used by the
 * tests below.
 */
package brivario.project.rentalhouse.app.house;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.room.RoomAddActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.quick.RoomUnusedActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.widgets.MyPullView;

import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static brivario.project.rentalhouse.app.house.HouseTest.dropListener;
import static brivario.project.rentalhouse.app.house.HouseTest.nextScreen;
import static brivario.project.rentalhouse.app.house.HouseTest.saveHouse;
import static brivario.project.rentalhouse.app.house.HouseTest.started;
import static brivario.project.rentalhouse.app.house.HouseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A house's room list, adding, editing, deleting, taking off market, idle rooms. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * Logged-in test app from setUp. Its server and loginName let tests set account properties and
     * log in again.
     */
    private TestApp app;

    /**
     * Runs before every test, so each one starts logged in and from the state HouseTest.freshState
     * leaves, whatever order the tests run in.
     */
    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        HouseTest.freshState();
    }

    @After
    public void tearDown() {
        // Removes the receivers registered by this test's screens, so they don't react to
        // broadcasts sent in the next test.
        TestApp.dropReceivers();
    }

    /** The room list shows the house's rooms and counts; a row opens the room screen. */
    @Test
    public void roomListShowsRoomsAndOpensRoomScreen() {
        // Two rooms, so openRoomList must see an adapter count of 2 before it returns.
        House house = saveHouse("Elm House", "E1", "E2");
        RoomListActivity screen = openRoomList(house, 2);
        assertEquals("Elm House", text(screen, R.id.tv_parent_name));
        // For a house with two rooms, the count label reads 2/2.
        assertEquals("2/2", text(screen, R.id.tv_room_count));
        ListView list = screen.findViewById(R.id.list_house);
        // Clicking row 0 must start CustomerListActivity, with that row's room id in the roomId
        // extra.
        shadowOf(list).performItemClick(0);
        Intent room = nextScreen(screen);
        assertEquals(CustomerListActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(((Room) list.getAdapter().getItem(0)).getId(), room.getStringExtra("roomId"));
    }

    /** On a phone, a finger pulled down below the rows refreshes the list: the sync runs and its reload ends the spinner. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void fingerPulledBelowTheRowsRefreshes() {
        ShadowView.setUseRealDrawTraversals(true); // the spinner's move ends, and calls the listener, as it is drawn
        RoomListActivity screen = openRoomList(saveHouse("Elm House", "E1"), 1);
        // The first child is the only row. The touch point is 20 pixels in from its left and 10
        // below its bottom edge, so the gesture starts on empty list space under the rows.
        View row = ((ListView) screen.findViewById(R.id.list_house)).getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + 20, y = at[1] + row.getHeight() + 10;
        // All events share one timestamp. The loop sends a down at dy 0, then moves at 20, 150 and
        // 300 pixels, and the up ends the 300-pixel pull at the same point.
        long t = SystemClock.uptimeMillis();
        for (int dy : new int[]{0, 20, 150, 300}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, dy == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + 300, 0));
        MyPullView pull = screen.findViewById(R.id.pullView);
        // Refreshing right after the up shows the pull passed the trigger distance. The wait then
        // needs the sync's reload to clear it within the timeout.
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing(), 20);
        // Turns real draw traversals back off, so later tests run with the default drawing.
        ShadowView.setUseRealDrawTraversals(false);
    }

    /** Sort mode saves the dragged order; pinning puts a room first. */
    @Test
    public void sortAndPinRooms() {
        House house = saveHouse("Elm House", "E1", "E2", "E3");
        RoomListActivity screen = openRoomList(house, 3);
        ListAdapter list = ((ListView) screen.findViewById(R.id.list_house)).getAdapter();
        // Name of the top row before sorting. After it is dropped from position 0 to 2, it must be
        // the third room stored.
        String first = ((Room) list.getItem(0)).getRoomName();
        // The first click switches the list into sort mode and the second tap saves. The header
        // button's text returning to the sort title shows the save finished.
        screen.btn_head_right.performClick();
        dropListener(screen.findViewById(R.id.list_sort)).drop(0, 2);
        tap(screen.btn_head_right);
        waitFor(() -> screen.getString(R.string.head_title_sort).equals(screen.btn_head_right.getText().toString()), 20);
        assertEquals(first, RoomDao.getList(house).get(2).getRoomName());
        List<String> order = new ArrayList<>();
        RoomDao.getList(house).forEach(r -> order.add(r.getRoomName()));
        // The order is captured before this login and compared after it, so a match shows the
        // reloaded rooms kept the dragged order.
        app.logInAgain(); // the server keeps the order
        List<String> kept = new ArrayList<>();
        RoomDao.getList(house).forEach(r -> kept.add(r.getRoomName()));
        assertEquals(order, kept);

        String last = RoomDao.getList(house).get(2).getRoomName();
        // getView builds a fresh row for position 2 to reach its pin button. The pinned room must
        // become first in RoomDao and then in the adapter.
        list.getView(2, null, screen.findViewById(R.id.list_house)).findViewById(R.id.btn_top).performClick();
        waitFor(() -> last.equals(RoomDao.getList(house).get(0).getRoomName()), 20);
        waitFor(() -> last.equals(((Room) list.getItem(0)).getRoomName()), 10);
    }

    /** Add ▸ room form ▸ save writes the room under the house; the list reloads. */
    @Test
    public void addRoomToHouse() {
        // With RoomMax set on the account, the add button opens the form. addRoomStoppedByQuota
        // leaves it unset and gets the buy popup instead.
        app.server.account(app.loginName).addProperty("RoomMax", true);
        House house = saveHouse("Elm House", "E1");
        RoomListActivity screen = openRoomList(house, 1);
        screen.findViewById(R.id.ll_add).performClick();
        // The add click must start RoomAddActivity within the wait. That intent is used to build
        // the form, so the form receives the same extras.
        Intent add = started(screen, 20);
        assertEquals(RoomAddActivity.class.getName(), add.getComponent().getClassName());
        RoomAddActivity form = Robolectric.buildActivity(RoomAddActivity.class, add).setup().get();
        // Waiting for the house name shows the form has loaded before its fields are typed into.
        waitFor(() -> "Elm House".equals(text(form, R.id.tv_house_name)), 10);
        ((TextView) form.findViewById(R.id.et_room_name)).setText("E2");
        ((TextView) form.findViewById(R.id.et_area)).setText("30");
        tap(form.findViewById(R.id.tv_save));
        waitFor(form::isFinishing, 20);
        List<Room> rooms = RoomDao.getList(house);
        assertEquals(2, rooms.size());
        // The order of the two stored rooms isn't asserted, so the added room is picked by its
        // name.
        Room added = rooms.get(0).getRoomName().equals("E2") ? rooms.get(0) : rooms.get(1);
        assertEquals(30, added.getArea(), 0.001);
        assertNotNull(added.getId());
        // The list reloads after the form closes, so its count reaching 2 is polled separately.
        waitFor(() -> ((ListView) screen.findViewById(R.id.list_house)).getAdapter().getCount() == 2, 10);
    }

    /** Rule for adding a room: an unpaid account with no rooms left gets the buy popup. */
    @Test
    public void addRoomStoppedByQuota() {
        House house = saveHouse("Elm House", "E1");
        RoomListActivity screen = openRoomList(house, 1);
        screen.findViewById(R.id.ll_add).performClick();
        // The latest popup is read from the application shadow. The wait ends once one is showing,
        // and no screen may have started.
        waitFor(() -> {
            android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        }, 10);
        assertNull(nextScreen(screen));
    }

    /** The edit form saves the new name and rent. */
    @Test
    public void editRoom() {
        House house = saveHouse("Elm House", "E1");
        Room room = RoomDao.getList(house).get(0);
        // The form is built directly with houseId and roomId extras, skipping the list screen.
        RoomUpdateActivity form = Robolectric.buildActivity(RoomUpdateActivity.class, new Intent()
                .putExtra("houseId", house.getId()).putExtra("roomId", room.getId())).setup().get();
        // The stored name appearing in the field shows the room has loaded, so typing won't be
        // overwritten by the load.
        waitFor(() -> "E1".equals(text(form, R.id.et_room_name)), 10);
        ((TextView) form.findViewById(R.id.et_room_name)).setText("E1b");
        ((TextView) form.findViewById(R.id.et_rent)).setText("2200");
        tap(form.btn_head_right);
        waitFor(form::isFinishing, 20);
        Room saved = RoomDao.getById(room.getId());
        assertEquals("E1b", saved.getRoomName());
        assertEquals(2200, saved.getRent(), 0.001);
    }

    /** Rule for editing a room: an empty room name is refused and nothing is written. */
    @Test
    public void editRoomNeedsName() {
        House house = saveHouse("Elm House", "E1");
        Room room = RoomDao.getList(house).get(0);
        RoomUpdateActivity form = Robolectric.buildActivity(RoomUpdateActivity.class, new Intent()
                .putExtra("houseId", house.getId()).putExtra("roomId", room.getId())).setup().get();
        waitFor(() -> "E1".equals(text(form, R.id.et_room_name)), 10);
        ((TextView) form.findViewById(R.id.et_room_name)).setText("");
        tap(form.btn_head_right);
        // The refusal is checked three ways: the not_room_name toast, the form still open, and the
        // stored name unchanged.
        assertEquals(form.getString(R.string.not_room_name), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals("E1", RoomDao.getById(room.getId()).getRoomName());
    }

    /** The swipe delete, confirmed, removes the room from the server's answer and the DB. */
    @Test
    public void deleteRoomFromList() {
        House house = saveHouse("Elm House", "E1", "E2");
        RoomListActivity screen = openRoomList(house, 2);
        ListView list = screen.findViewById(R.id.list_house);
        Room doomed = (Room) list.getAdapter().getItem(0);
        // A fresh row view from the adapter gives the delete button without a swipe. Its click
        // opens a confirm dialog, whose positive button starts the delete.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The room is first gone from the database, and only then does the list drop to one row.
        waitFor(() -> RoomDao.getById(doomed.getId()) == null, 20);
        waitFor(() -> list.getAdapter().getCount() == 1, 10);
    }

    /** Room screen ▸ more ▸ delete, confirmed: the room is gone and the screen closes. */
    @Test
    public void deleteRoomFromRoomScreen() {
        House house = saveHouse("Elm House", "E1", "E2");
        Room doomed = RoomDao.getList(house).get(0);
        CustomerListActivity screen = Robolectric.buildActivity(CustomerListActivity.class,
                new Intent().putExtra("roomId", doomed.getId())).setup().get();
        waitFor(() -> doomed.getRoomName().equals(text(screen, R.id.tv_room_name)), 10);
        // The more button in the bottom bar opens a popup. Its delete item opens the confirm
        // dialog.
        screen.view_bottom.findViewById(R.id.tv_room_more).performClick();
        android.widget.PopupWindow more = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(screen::isFinishing, 20);
        // Only the deleted room is gone; the house's other room remains.
        assertNull(RoomDao.getById(doomed.getId()));
        assertEquals(1, RoomDao.getList(house).size());
    }

    /** Rule for deleting a room: a refused delete keeps the room. */
    @Test
    public void refusedRoomDeleteKeepsRoom() {
        House house = saveHouse("Elm House", "E1");
        RoomListActivity screen = openRoomList(house, 1);
        ListView list = screen.findViewById(R.id.list_house);
        Room kept = (Room) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_del).performClick();
        // The token is cleared after the dialog opens but before confirming, so the delete is sent
        // without a token. The screen must then start AppLoginActivity and keep the room.
        Config.cleanAccessToken();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(AppLoginActivity.class.getName(), started(screen, 20).getComponent().getClassName());
        assertNotNull(RoomDao.getById(kept.getId()));
    }

    /** A listed room is taken off the market from the room list. */
    @Test
    public void takeListingOffMarket() {
        House house = saveHouse("Elm House", "E1");
        // listRoom marks the first room as published, which turns the row's edit button into the
        // take-off button whose label is asserted next.
        Room room = listRoom(house);
        RoomListActivity screen = openRoomList(house, 1);
        ListView list = screen.findViewById(R.id.list_house);
        TextView button = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_edit);
        assertEquals("下架", button.getText().toString());
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // "确定"
        // A take-off clears the room's isRelease flag and sets the ForRent status, looked up by
        // the room id, to 0.
        waitFor(() -> !RoomDao.getById(room.getId()).isRelease(), 20);
        assertEquals(0, ForRentDao.getById(room.getId()).getStatus());
        waitFor(() -> "下架成功!".equals(ShadowToast.getTextOfLatestToast()), 10);
    }

    /** Rule for taking a room off the market: a refused take-off keeps the listing. */
    @Test
    public void refusedTakeOffKeepsListing() {
        House house = saveHouse("Elm House", "E1");
        Room room = listRoom(house);
        RoomListActivity screen = openRoomList(house, 1);
        ListView list = screen.findViewById(R.id.list_house);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_edit).performClick();
        // As in refusedRoomDeleteKeepsRoom, the token is removed between opening the dialog and
        // confirming it.
        Config.cleanAccessToken();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals(AppLoginActivity.class.getName(), started(screen, 20).getComponent().getClassName());
        // The release flag and the status 1 written by listRoom both remain.
        assertTrue(RoomDao.getById(room.getId()).isRelease());
        assertEquals(1, ForRentDao.getById(room.getId()).getStatus());
    }

    /** Idle rooms lists every room without tenants; a row opens the room screen. */
    @Test
    public void idleRoomsListed() {
        // Three rooms in two houses and no tenants give two headers plus three rooms, which is the
        // adapter count of 5.
        saveHouse("Elm House", "E1", "E2");
        saveHouse("Oak House", "O1");
        RoomUnusedActivity screen = Robolectric.buildActivity(RoomUnusedActivity.class).setup().get();
        RecyclerView rooms = screen.findViewById(R.id.rv_rooms);
        // two house headers, each expanded over its rooms
        waitFor(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 5, 10);
        // The list is measured and laid out by hand so view holders exist. Position 1 is the first
        // room, below the first header.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 480, 2000);
        rooms.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent room = nextScreen(screen);
        assertEquals(CustomerListActivity.class.getName(), room.getComponent().getClassName());
    }

    // ---- helpers ----

    static RoomListActivity openRoomList(House house, int rooms) {
        // The house is passed as a serializable extra. The method waits until the adapter holds
        // exactly the expected number of rooms and the add button is visible, because tests click
        // both right after it returns. A wrong count, such as 2 for a one-room house, fails by
        // timeout.
        RoomListActivity screen = Robolectric.buildActivity(RoomListActivity.class,
                new Intent().putExtra("house", house)).setup().get();
        ListView list = screen.findViewById(R.id.list_house);
        waitFor(() -> list.getAdapter().getCount() == rooms
                && screen.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE, 10);
        return screen;
    }

    /** A room listed for rent, written by the app's own DAO as a publish would. */
    static Room listRoom(House house) {
        // Publishes the house's first room with ForRent status 1. Asserting that update returns
        // true stops the test here if the write fails.
        Room room = RoomDao.getList(house).get(0);
        ForRent forRent = new ForRent();
        forRent.setStatus(1);
        forRent.setContact("Li");
        forRent.setTel("13800000000");
        assertTrue(RoomDao.update(house, room, forRent));
        return room;
    }

    /**
     * Reads a view's text by id. The id must belong to a TextView or one of its subclasses,
     * otherwise the cast throws.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
