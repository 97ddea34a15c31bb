/*
 * Drives the rental-listing screens under Robolectric: building activities from the intents
 * earlier screens started, clicking their views, then checking what the DAOs hold and which
 * screen, toast or popup follows. Each test starts from a logged-in app with state reset in setUp,
 * and receivers are dropped in tearDown. Helpers shared with HouseTest and RoomTest create houses,
 * list rooms and read started intents. describe, openPublishForm and roomScreen prepare a room or
 * open its screens. Saves and loads finish after the click, so tests poll with waitFor and a time
 * limit before asserting on stored data or loaded views.
 */
package brivario.project.rentalhouse.app.house;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.abook.Ui;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.house.ForRentPerActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomUpdateActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.ForRentsActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.HouseEditActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.RoomForRentSelectActivity;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;

import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static brivario.project.rentalhouse.app.house.HouseTest.nextScreen;
import static brivario.project.rentalhouse.app.house.HouseTest.saveHouse;
import static brivario.project.rentalhouse.app.house.HouseTest.tap;
import static brivario.project.rentalhouse.app.house.RoomTest.listRoom;
import static brivario.project.rentalhouse.app.house.RoomTest.openRoomList;
import static brivario.project.rentalhouse.app.house.RoomTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a room for rent and reviewing the listings. */
@RunWith(RobolectricTestRunner.class)
public class ListingTest {

    /**
     * Kept so a test can change the fake server's account mid-test, as the quota tests do by
     * adding the RoomMax property.
     */
    private TestApp app;

    @Before
    public void setUp() {
        // publishNewRoomNeedsQuota expects the empty listings view, so it depends on the state
        // reset here before every test.
        app = TestApp.loggedIn();
        HouseTest.freshState();
    }

    @After
    public void tearDown() {
        // Runs after every test, so the next test does not carry over receivers registered by this
        // one.
        TestApp.dropReceivers();
    }

    /** 发布招租's room list offers the room; room list ▸ "招租" ▸ publish form (a stairs room's floor, the picked 付3押1) ▸ publish: the listing is stored and the share sheet opens. */
    @Test
    public void publishRoomForRent() throws Exception {
        // A house named "Elm House" with a single room E1; openPublishForm reads row 0, so it
        // relies on there being only this room.
        House house = saveHouse("Elm House", "E1");
        // Gives the room floor 2 of 6 by stairs and a 3-rent, 1-deposit cycle, which the form must
        // show back below.
        Room room = describe(house);
        // 发布招租's room list offers the free room with its arrow
        RoomForRentSelectActivity pick = Robolectric.buildActivity(RoomForRentSelectActivity.class).setup().get();
        // Waits up to 10 for the E1 row, then looks for the arrow inside that row rather than
        // anywhere on screen.
        android.widget.ImageView arrow = Ui.row(Ui.waitForText(pick, "E1", 10)).findViewById(R.id.iv_arrow);
        // Checks that the arrow is laid out with a height and has an image, not merely present in
        // the view tree.
        assertTrue(arrow.isShown() && arrow.getHeight() > 0 && arrow.getDrawable() != null);
        RoomUpdateActivity form = openPublishForm(house);
        // Built from describe's values: elevator 1 gives 楼梯, floor 2 gives 第2层 and total floor 6
        // gives 共6层.
        assertEquals("楼梯/第2层/共6层", Ui.seenText(form, R.id.tv_floor));
        form.findViewById(R.id.ll_paymentNum).performClick();
        // Closes the payment picker through its negativeButton; the label still reads 付3押1, from
        // describe's rentNum 3 and depositNum 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals("付3押1", Ui.seenText(form, R.id.tv_paymentNum));
        // a highlight chip holds its word only, and a checked one reads unlike an unchecked one
        android.view.ViewGroup lights = form.findViewById(R.id.fbl_high_light);
        // Highlight chips load after the form opens, so this waits until more than one is present
        // before reading the first.
        waitFor(() -> lights.getChildCount() > 1, 10);
        TextView chip = lights.getChildAt(0).findViewById(R.id.tv_item_text);
        // The chip must contain no input field, only its word.
        assertNull(Ui.findInput(lights.getChildAt(0)));
        // Colour and background state drawable are taken before the tap, because selecting the
        // chip changes both.
        int uncheckedColour = chip.getCurrentTextColor();
        android.graphics.drawable.Drawable uncheckedLook = chip.getBackground().getCurrent();
        tap(chip);
        assertTrue(chip.isSelected());
        // Both the text colour and the current background drawable must differ from the unchecked
        // ones.
        assertTrue(chip.getCurrentTextColor() != uncheckedColour && chip.getBackground().getCurrent() != uncheckedLook);
        ((TextView) form.findViewById(R.id.et_name)).setText("Wang");
        ((TextView) form.findViewById(R.id.et_phone)).setText("13900000000");
        // The header's right button publishes; name and phone were set just above because
        // publishing refuses an empty contact.
        tap(form.btn_head_right);
        // The listing is stored under the room's id; its status goes from 0 to 1 once published,
        // as publishNeedsContact shows the 0 case.
        waitFor(() -> ForRentDao.getById(room.getId()).getStatus() == 1, 20);
        assertTrue(RoomDao.getById(room.getId()).isRelease());
        assertEquals("Wang", ForRentDao.getById(room.getId()).getContact());
        // After a successful publish the share sheet opens as a popup window, which may appear
        // after the save.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 10);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // Closing the share sheet must also finish the publish form.
        share.getContentView().findViewById(R.id.tv_close).performClick();
        assertTrue(form.isFinishing());
    }

    /** Publishing needs a contact; nothing is stored without one. */
    @Test
    public void publishNeedsContact() {
        House house = saveHouse("Elm House", "E1");
        Room room = describe(house);
        RoomUpdateActivity form = openPublishForm(house);
        ((TextView) form.findViewById(R.id.et_name)).setText("");
        // The contact was cleared first, so the publish should stop at the check rather than store
        // anything.
        tap(form.btn_head_right);
        assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
        // Status stays 0 and the room is not marked released, so nothing was written on the
        // refused publish.
        assertEquals(0, ForRentDao.getById(room.getId()).getStatus());
        assertFalse(RoomDao.getById(room.getId()).isRelease());
    }

    /** The listings screen shows listed rooms; a listed row opens its web page. */
    @Test
    public void reviewListings() {
        House house = saveHouse("Elm House", "E1");
        // listRoom publishes the room so the listings screen has something to show.
        Room room = listRoom(house);
        ForRentsActivity screen = Robolectric.buildActivity(ForRentsActivity.class).setup().get();
        RecyclerView rents = screen.findViewById(R.id.rv_rents);
        waitFor(() -> rents.getAdapter().getItemCount() == 2, 10); // the group and its one room
        assertEquals(View.GONE, screen.findViewById(R.id.view_empty).getVisibility());
        // The RecyclerView has no size until measured and laid out, and
        // findViewHolderForAdapterPosition finds no row before that; 480 by 2000 leaves room for
        // both rows.
        rents.measure(0, 0);
        rents.layout(0, 0, 480, 2000);
        // Position 0 is the house group and position 1 its room, per the count of 2 awaited above.
        View row = rents.findViewHolderForAdapterPosition(1).itemView;
        // Room rows name the room as house name and room name joined by a hyphen.
        assertEquals("Elm House-E1", ((TextView) row.findViewById(R.id.tv_room_name)).getText().toString());
        row.performClick();
        Intent web = nextScreen(screen);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The web page's URL carries the room's id, so the page is for that listing.
        assertTrue(web.getStringExtra("webUrl").contains(room.getId()));
    }

    /** The room screen's preview opens the listing's preview page for that room. */
    @Test
    public void previewListing() {
        House house = saveHouse("Elm House", "E1");
        Room room = listRoom(house);
        // roomScreen returns only after the room's name is shown, so the bottom bar is ready to
        // click.
        CustomerListActivity screen = roomScreen(room);
        screen.view_bottom.findViewById(R.id.tv_preview).performClick();
        Intent preview = nextScreen(screen);
        assertEquals(ForRentPerActivity.class.getName(), preview.getComponent().getClassName());
        // The preview screen gets the room through the roomId extra.
        assertEquals(room.getId(), preview.getStringExtra("roomId"));
        ForRentPerActivity page = Robolectric.buildActivity(ForRentPerActivity.class, preview).setup().get();
        assertEquals("发布预览", text(page, R.id.tv_head_middle));
        WebView web = page.findViewById(R.id.webview);
        // The preview loads a page whose URL ends in the houseInfo route for this room's id.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("#/houseInfo?roomId=" + room.getId()));
    }

    /** With no room to list, publishing a new room needs room quota; a paid account goes on. */
    @Test
    public void publishNewRoomNeedsQuota() {
        // After the reset there is no house, so the listings screen shows its empty view.
        ForRentsActivity screen = Robolectric.buildActivity(ForRentsActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE, 10);
        // Without room quota, send opens a popup instead of starting the publish form, as the null
        // next screen confirms.
        screen.findViewById(R.id.ll_send).performClick();
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        }, 20);
        assertEquals(null, nextScreen(screen));

        // Granting RoomMax on the fake server account lets the same button go on to the form.
        app.server.account(app.loginName).addProperty("RoomMax", true);
        tap(screen.findViewById(R.id.ll_send)); // xutils drops a click within 300 ms of the last one
        // Waits up to 20 for the started intent, as the quota check may finish after the tap.
        Intent publish = HouseTest.started(screen, 20);
        assertEquals(RoomUpdateActivity.class.getName(), publish.getComponent().getClassName());
        // A new room carries RENT_NEW_HOUSE, unlike openPublishForm's status 1 for an existing
        // room.
        assertEquals(RoomUpdateActivity.RENT_NEW_HOUSE, publish.getIntExtra("currRoomStatus", 0));
    }

    /** Publishing a new room in a new house: the house form, then the listing, stored together. */
    @Test
    public void publishNewRoomInNewHouse() {
        // Quota is granted before the screen opens, so send starts the form directly.
        app.server.account(app.loginName).addProperty("RoomMax", true);
        ForRentsActivity screen = Robolectric.buildActivity(ForRentsActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE, 10);
        screen.findViewById(R.id.ll_send).performClick();
        RoomUpdateActivity form = Robolectric.buildActivity(RoomUpdateActivity.class,
                HouseTest.started(screen, 20)).setup().get();
        // The check-in field filling in is taken as the sign that the form finished loading.
        waitFor(() -> !text(form, R.id.tv_check_in).isEmpty(), 10);
        // With no house yet, choosing the house opens the house edit form.
        form.findViewById(R.id.ll_house).performClick();
        Intent edit = HouseTest.started(form, 10);
        assertEquals(HouseEditActivity.class.getName(), edit.getComponent().getClassName());

        HouseEditActivity houseForm = Robolectric.buildActivity(HouseEditActivity.class, edit).setup().get();
        tap(houseForm.findViewById(R.id.ll_house)); // xutils drops a click within 300 ms of the last one
        // The name picker is answered by feeding its result to the intent it was started with,
        // with no picker screen built.
        shadowOf(houseForm).receiveResult(nextScreen(houseForm), Activity.RESULT_OK,
                new Intent().putExtra("houseName", "Birch Court"));
        tap(houseForm.findViewById(R.id.ll_address));
        // The address picker is answered the same way.
        shadowOf(houseForm).receiveResult(nextScreen(houseForm), Activity.RESULT_OK,
                new Intent().putExtra("address", "3 Birch Lane"));
        tap(houseForm.btn_head_right);
        waitFor(houseForm::isFinishing, 20);
        // The reset left no houses, so the first stored house is the one just saved.
        House house = HouseDao.getList().get(0);
        assertEquals("Birch Court", house.getHouseName());
        // The house form's result is handed back to the publish form, which then shows the new
        // house's name.
        shadowOf(form).receiveResult(edit, Activity.RESULT_OK, shadowOf(houseForm).getResultIntent());
        assertEquals("Birch Court", text(form, R.id.tv_house_name));

        ((TextView) form.findViewById(R.id.et_room_name)).setText("B1");
        // Floor, layout and payment are set on the parameter view directly, skipping their
        // pickers.
        RentReleaseParmView parms = form.findViewById(R.id.rp_view);
        parms.setFloor(0, 1, 5, 5, false);
        parms.setHouseType(1, 1, 1);
        parms.setPaymentNum(1, 1);
        ((TextView) form.findViewById(R.id.et_area)).setText("20");
        ((TextView) form.findViewById(R.id.et_rent)).setText("900");
        ((TextView) form.findViewById(R.id.et_name)).setText("Zhao");
        ((TextView) form.findViewById(R.id.et_phone)).setText("13700000000");
        // Saving stores the room and its listing together, checked below under the new house.
        tap(form.btn_head_right);
        // Waits until the new house holds its single room.
        waitFor(() -> RoomDao.getRoomListById(house.getId()).size() == 1, 20);
        Room room = RoomDao.getRoomListById(house.getId()).get(0);
        assertEquals("B1", room.getRoomName());
        assertTrue(room.isRelease());
        // The listing is stored with status 1, published.
        assertEquals(1, ForRentDao.getById(room.getId()).getStatus());
    }

    /** The room screen's share opens the share sheet, its rows named, for a listed room only. */
    @Test
    public void shareListedRoom() throws Exception {
        // Two rooms, E1 and E2, so one can be listed and one left unlisted.
        House house = saveHouse("Elm House", "E1", "E2");
        Room listed = listRoom(house);
        List<Room> rooms = RoomDao.getList(house);
        // Which room listRoom lists is not assumed; the other one is chosen by comparing ids.
        Room other = rooms.get(0).getId().equals(listed.getId()) ? rooms.get(1) : rooms.get(0);
        CustomerListActivity unlistedScreen = roomScreen(other);
        unlistedScreen.findViewById(R.id.tv_room_share).performClick();
        // Sharing an unlisted room only shows this toast.
        assertEquals("请先发布房源", ShadowToast.getTextOfLatestToast());

        CustomerListActivity screen = roomScreen(listed);
        screen.findViewById(R.id.tv_room_share).performClick();
        // Waits until the showing popup is the share sheet, told apart by its tv_send_wx row, not
        // just any popup.
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.tv_send_wx) != null;
        }, 10);
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The row's text must be on screen with a height, not just present in the layout.
        assertTrue(Ui.waitForWindowText("微信好友", 10).getHeight() > 0);
        assertEquals(View.GONE, share.getContentView().findViewById(R.id.tv_send_wjz).getVisibility()); // 公众号: showWjz only
        assertEquals("分享", ((TextView) share.getContentView().findViewById(R.id.tv_title)).getText().toString());
    }

    /** The room screen's send icon ▸ SMS opens the messaging screen with the room's configuration. */
    @Test
    public void sendRoomConfigurationBySms() {
        House house = saveHouse("Elm House", "E1");
        // The house's only room, given one item so its configuration has something to send.
        Room room = RoomDao.getList(house).get(0);
        RoomItem bed = new RoomItem();
        bed.setItemName("Bed");
        bed.setItemValue("1.8m");
        room.itemList = new java.util.ArrayList<>(java.util.Collections.singletonList(bed));
        // Stores the item list with the room; the null listing leaves the room unlisted.
        assertTrue(RoomDao.update(house, room, null));
        CustomerListActivity screen = roomScreen(room);
        screen.findViewById(R.id.iv_send).performClick();
        // The send icon opens its choices as a popup window.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.tv_send_sms).performClick();
        // Choosing SMS starts a view intent for the messaging screen rather than sending anything
        // itself.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        String body = sms.getStringExtra("sms_body");
        // The body opens with house name, two spaces, the room name and 的房间信息.
        assertTrue(body, body.startsWith("Elm House  E1的房间信息"));
        // Each item is written as name, two spaces, colon, two spaces, value.
        assertTrue(body, body.contains("Bed  :  1.8m"));
    }

    /**
     * Opens the room screen for a room by its id and returns only after tv_room_name shows that
     * room's name. Callers then click buttons that depend on the loaded room.
     */
    private static CustomerListActivity roomScreen(Room room) {
        CustomerListActivity screen = Robolectric.buildActivity(CustomerListActivity.class,
                new Intent().putExtra("roomId", room.getId())).setup().get();
        waitFor(() -> room.getRoomName().equals(text(screen, R.id.tv_room_name)), 10);
        return screen;
    }

    /** A room with the floor, layout, area, rent and rent cycle a listing needs. */
    private static Room describe(House house) {
        // Takes the house's first room, sets the listing fields and stores them with a null
        // listing, asserting the update succeeded.
        Room room = RoomDao.getList(house).get(0);
        room.setFloor(2);
        room.setTotalFloor(6);
        room.setElevator(1); // stairs
        room.setBedroom(1);
        room.setArea(25);
        room.setRentNum(3);
        room.setDepositNum(1);
        assertTrue(RoomDao.update(house, room, null));
        return room;
    }

    /**
     * Walks from the room list to the publish form. Row 0's view is taken from the adapter without
     * a layout pass, so the house should hold only the one room. Its button must read 招租, shown
     * for an unlisted room. The click must start the form with currRoomStatus 1, and the form is
     * returned once it shows E1.
     */
    private static RoomUpdateActivity openPublishForm(House house) {
        RoomListActivity screen = openRoomList(house, 1);
        ListView list = screen.findViewById(R.id.list_house);
        TextView button = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_edit);
        assertEquals("招租", button.getText().toString());
        button.performClick();
        Intent publish = nextScreen(screen);
        assertEquals(1, publish.getIntExtra("currRoomStatus", 0));
        RoomUpdateActivity form = Robolectric.buildActivity(RoomUpdateActivity.class, publish).setup().get();
        waitFor(() -> "E1".equals(text(form, R.id.et_room_name)), 10);
        return form;
    }
}
