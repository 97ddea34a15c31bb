/*
 * Robolectric tests that drive the app's meter-reading screens end to end: hand and smart
 * readings, price changes, smart meter registration and number correction, main meters, and
 * several pickers. Each test starts from a logged-in TestApp and a new Rental (house, room 101,
 * tenant, open bill with a 水费 fee), then builds screens with Robolectric.buildActivity. A screen's
 * started intent is taken from its shadow and used to build the next screen, and results for
 * startActivityForResult are handed back with receiveResult. Because screens load and save on
 * background threads, steps are separated by Rental.waitFor and Rental.idle. Results are checked
 * on screen, in the local DAOs and in the requests the test app's server recorded.
 */
package brivario.project.rentalhouse.app.meter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.abook.Ui;
import brivario.project.rentalhouse.app.activity.quick.MeterReadingCalculateReusltActivity;
import brivario.project.rentalhouse.app.activity.quick.MeterReadingReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.SelectReadingActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomMeterSmartActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterEditActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterListActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterLogsActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterBranchActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHouseActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterRoomActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartAddActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartReplaceActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingSmartActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartSelectSingleHR;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.MeterSmartBind;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterPriceChangeActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingMainActivity;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.fragment.index.MeterHandFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterPriceFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterSmartFragment;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per meter-reading job, each through its real screen. */
@RunWith(RobolectricTestRunner.class)
public class MeterJobsTest {

    /**
     * Logged-in test application, recreated per test; its server is used to script answers
     * (answerOnce), feed smart meter readings and read back the last request sent to a path.
     */
    private TestApp app;
    /**
     * House, room, customer and first bill made for this test with a 水费 fee; most ids, names and
     * expected amounts are checked against it.
     */
    private Rental rental;

    /**
     * Runs before every test: logs in first, then creates the rental with its 水费 fee, so each test
     * gets its own house, room and bill.
     */
    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        rental = Rental.create("水费");
    }

    /**
     * Returns the root view of the first fragment of the given type that main's support fragment
     * manager holds; a tab is looked up by class, not by position.
     */
    private View tab(MeterReadingMainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // No fragment of that type is attached, for example because its tab was never selected;
        // the test fails with the type's name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A water meter of room 101 for its 水费, registered with the calls MeterSmartAddActivity makes. */
    private MeterSmart bindWaterMeter(String code) {
        // Fields a MeterSmartAddActivity save sends: house id and name plus room name, with the
        // bind giving room id and fee name.
        MeterSmart meter = new MeterSmart();
        meter.setHouseId(rental.house.getId());
        meter.setHouseName(rental.house.getHouseName());
        meter.setRoomName(rental.room.getRoomName());
        // The suffix is nanoTime modulo 100000 (0 to 99999), so W73- and W73b- in one test, and
        // meters from other tests in the same JVM, are unlikely to share a code.
        meter.setCode(code + System.nanoTime() % 100000);
        MeterSmartBind bind = new MeterSmartBind();
        bind.setRoomId(rental.room.getId());
        bind.setFeeTempName("水费");
        meter.setMeterSmartBind(bind);
        // One list object is passed to the server call, the parser and the DAO, so whatever
        // parseSmart sets on the meter is what gets stored.
        List<MeterSmart> meters = Collections.singletonList(meter);
        // Registers the meter on the server with an empty second list; the test stops here unless
        // the answer's resultCode is SUCCESS.
        AppApi.AppApiResponse added = MeterReadingApi.meterSmartAdd(meters, new ArrayList<>());
        assertEquals("SUCCESS", added.resultCode);
        // Reads the server's answer back into the same meter objects before they are stored
        // locally.
        MeterReadingApi.parseSmart(added.content.toString(), meters);
        // Stores the meters in the local DB with null as the second argument; a false return fails
        // the test.
        assertTrue(MeterReadingDao.meterSmartAdd(meters, null));
        // The returned meter carries the generated code, which tests then use for server readings
        // and screen lookups.
        return meter;
    }

    /** The bill detail's rounding of the bill on the server, then a sync: the bill comes back with its fees as the server keeps them. */
    private static List<BillFee> roundAndSync(String billId) {
        // The sync version of model 501 is read before the round; the wait below needs this
        // earlier value to tell when a sync has brought new data.
        String version = SynchroDataDao.getVersionByModelId(501);
        // Rounds the bill on the server with 0 and the version just read.
        assertEquals("SUCCESS", BillApi.fillBillRound(billId, 0, version).resultCode);
        SynchroDataUtil.SynchroData();
        // Waits until the stored version differs from the one read before rounding; reading fees
        // earlier could return the rows as they were before the sync.
        Rental.waitFor(() -> !version.equals(SynchroDataDao.getVersionByModelId(501)));
        // The fees now stored locally, as the server returned them in the sync.
        return BillFeeDao.getListByBillId(billId);
    }

    /** After a row tap the reading keyboard slides up: every key is shown, with a size, inside the window. */
    private static void assertKeysOnScreen(Activity screen, View keyboard) {
        // One second of idling covers the keyboard's 400 ms slide-in animation.
        Rental.idle(1); // the 400 ms slide
        // Height of the window's decor view: the lowest y a key may reach, in the same window
        // coordinates as getLocationInWindow.
        int bottom = screen.getWindow().getDecorView().getHeight();
        int keys = 0;
        // Every R.id field whose name starts with tv_key_ is looked up by name inside the
        // keyboard; ids of that kind not under the keyboard give null and are skipped.
        for (java.lang.reflect.Field id : R.id.class.getFields()) {
            View key = id.getName().startsWith("tv_key_") ? keyboard.findViewById(screen.getResources().getIdentifier(id.getName(), "id", screen.getPackageName())) : null;
            if (key != null) {
                int[] at = new int[2];
                key.getLocationInWindow(at);
                // A key passes when shown, taller than 0, with its top at or below 0 and its
                // bottom inside the window; for example a 40 px key at y 420 in a 470 px window
                // ends at 460 and passes.
                assertTrue(id.getName() + " at " + at[1] + " of " + bottom, key.isShown() && key.getHeight() > 0 && at[1] >= 0 && at[1] + key.getHeight() <= bottom);
                keys++;
            }
        }
        // Exactly fifteen tv_key_ views must be found in the keyboard; one more or one less key id
        // inside it fails the test.
        assertEquals(15, keys);
    }

    /**
     * After a row tap the keys cover the screen's lower part and the list gets a bottom margin as tall: scrolled to its
     * end (a list of its own scrolls to the row), the screen shows the tapped row's value (shown, with a size) between
     * its top and the keys.
     */
    public static void assertValueAboveKeys(Activity screen, View value, View keyboard) {
        // One second covers the 400 ms slide plus the bottom margin the list gets afterwards.
        Rental.idle(1); // the 400 ms slide, then the list's margin
        // The list's grandparent is the screen's scrolling container when there is one.
        View list = screen.findViewById(R.id.rv_datas), scroll = (View) list.getParent().getParent();
        if (scroll instanceof androidx.core.widget.NestedScrollView) {
            // A y of 100000 lies beyond any content height here, so the container goes to its end.
            scroll.scrollTo(0, 100_000); // the user scrolls to the end
        } else {
            // Without a NestedScrollView the list itself scrolls to the row, so the list's top is
            // the upper bound.
            scroll = list;
        }
        // Lets the scroll and relayout settle before positions are read.
        Rental.idle(0.2);
        int[] at = new int[2];
        int[] top = new int[2];
        int[] keys = new int[2];
        value.getLocationInWindow(at);
        scroll.getLocationInWindow(top);
        keyboard.getLocationInWindow(keys);
        // The value must lie between the top of the scrolling area and the top of the keys; for
        // example value 300..330 with the area from 60 and keys from 340 passes, keys from 320
        // fail.
        assertTrue("value at " + at[1] + ".." + (at[1] + value.getHeight()) + ", screen from " + top[1] + ", keys from " + keys[1],
                value.isShown() && value.getHeight() > 0 && at[1] >= top[1] && at[1] + value.getHeight() <= keys[1]);
    }

    /** Hand reading ▸ house and fee ▸ start ▸ reading 150 ▸ next ▸ save: 50 units at 2 go into the open bill. */
    @Test
    public void handReading() {
        // The tenant's open bill, whose first fee should receive the reading.
        String billId = BillDao.getFirstBillByCustomerId(rental.customer.getId()).getId();
        MeterReadingMainActivity main = Robolectric.buildActivity(MeterReadingMainActivity.class).setup().get();
        // The hand-reading tab is the fragment shown first, so it needs no tab selection.
        View hand = tab(main, MeterHandFragment.class);
        // Its right-hand text shows the fee chosen for the selected house.
        SingleSelectItem fee = hand.findViewById(R.id.ll_type_select);
        // The house selector stays disabled until the tab has loaded its houses.
        Rental.waitFor(() -> hand.findViewById(R.id.ll_house_select).isEnabled());
        hand.findViewById(R.id.ll_house_select).performClick();
        Rental.choose(rental.house.getHouseName());
        // Fees load in the background after a house is chosen; the wait below then checks the
        // chosen fee.
        Rental.idle(2); // the fees of the chosen house load in the background
        Rental.waitFor(() -> "水费".equals(fee.getTvRight().getText().toString()));
        hand.findViewById(R.id.tv_start).performClick();
        // Start launches the hand-reading screen; its intent carries the house and fee chosen on
        // the tab.
        Intent intent = shadowOf(main).getNextStartedActivity();
        MeterHandReadingActivity reading = Robolectric.buildActivity(MeterHandReadingActivity.class, intent).setup().get();
        // The loading view goes away when the rows are ready; tapping earlier would find no row 0.
        Rental.waitFor(() -> reading.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        Rental.item(reading.rv_datas, 0).performClick();
        // Robolectric's default screen size applies because this test sets no qualifiers.
        assertKeysOnScreen(reading, reading.keyboardView); // on Robolectric's default 320x470 dp screen
        assertValueAboveKeys(reading, reading.rv_datas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_reading_this), reading.keyboardView);
        // An animation on the row's right_line view marks the row being typed into.
        assertTrue(reading.rv_datas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.right_line).getAnimation() != null); // the typed row's mark blinks
        reading.keyboardView.findViewById(R.id.tv_key_1).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_5).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_0).performClick();
        // Rental.click is used here, not performClick, because complete starts the result screen,
        // which is read back through getNextStartedActivityForResult.
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        Intent next = shadowOf(reading).getNextStartedActivityForResult().intent;
        MeterReadingCalculateReusltActivity result = Robolectric.buildActivity(MeterReadingCalculateReusltActivity.class, next).setup().get();
        Rental.click(result, R.id.tv_submit);
        Rental.waitFor(result::isFinishing);
        // Values saved locally: this reading 150 and, with the last reading 100 at price 2, (150 -
        // 100) * 2 = 100 as the fee.
        BillFee saved = BillFeeDao.getListByBillId(billId).get(0);
        assertEquals(150, saved.getFeeTempThisValue(), 0.001);
        assertEquals(100, saved.getFeeTempValue(), 0.001);
        // The same values after rounding on the server and syncing show the server kept the
        // reading rather than only the local DB.
        BillFee kept = roundAndSync(billId).get(0);
        assertEquals(150, kept.getFeeTempThisValue(), 0.001);
        assertEquals(100, kept.getFeeTempValue(), 0.001);
        // Total of the bill after the reading is added.
        assertEquals(1600, BillDao.getBillById(billId).getTotalMeoney(), 0.001);
    }

    /**
     * Two water meters bound to room 101 show 150 ▸ smart tab ▸ the house ▸ start: the first row shows room, tenant,
     * rent day and the bill's reading 100 as the last ▸ 下一间 ▸ save: the reading goes to the server; reopened with the
     * first meter at 140, the saved 150 is the last, and saving is refused. The sync after saving brings the reading onto the tenant's open bill.
     */
    @Test
    public void smartReading() {
        // Two meters, so the list has a second meter row for the next-room key.
        MeterSmart meter = bindWaterMeter("W73-"), next = bindWaterMeter("W73b-");
        // Both meters report 150 on the server; the first is later lowered to 140 to test the
        // refusal.
        app.server.smartReading(app.loginName, meter.getCode(), 150);
        app.server.smartReading(app.loginName, next.getCode(), 150);
        MeterReadingMainActivity main = Robolectric.buildActivity(MeterReadingMainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.table_layout)).getTabAt(1).select();
        // Gives the smart tab time to attach after its selection.
        Rental.idle(0.5);
        View smart = tab(main, MeterSmartFragment.class);
        Rental.waitFor(() -> smart.findViewById(R.id.ll_house_select).isEnabled());
        Rental.click(smart.findViewById(R.id.ll_house_select));
        // The house picker here is a dialog with a RecyclerView of checkable house rows.
        RecyclerView houses = (RecyclerView) Rental.find(Rental.dialog(), RecyclerView.class);
        int row = 0;
        // Steps through rows until the row's cb_check text equals the rental's house name.
        while (!rental.house.getHouseName().equals(((TextView) Rental.item(houses, row).findViewById(R.id.cb_check)).getText().toString())) {
            row++;
        }
        Rental.item(houses, row).performClick();
        // 确定 confirms the ticked house in the dialog.
        Rental.clickText(Rental.dialog(), "确定");
        Rental.click(smart.findViewById(R.id.tv_start));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The reading screen is opened for the chosen house id.
        assertEquals(rental.house.getId(), intent.getStringExtra("houseId"));
        MeterSmartReadingActivity reading = Robolectric.buildActivity(MeterSmartReadingActivity.class, intent).setup().get();
        // Three items: the fee header at 0 and one row per meter at 1 and 2.
        Rental.waitFor(() -> reading.rv_datas.getAdapter().getItemCount() == 3); // the fee header and the meters
        View meterRow = Rental.item(reading.rv_datas, 1);
        // This reading comes from the server's 150; the last reading 100 is the bill's.
        assertEquals("150.00", ((TextView) meterRow.findViewById(R.id.tv_reading_this)).getText().toString());
        assertEquals("101-Tom", ((TextView) meterRow.findViewById(R.id.tv_room_name)).getText().toString());
        // Rent day is prefixed with 收租日： as shown on the row.
        assertEquals("收租日：" + rental.firstBill().getRentDay(), ((TextView) meterRow.findViewById(R.id.tv_rent_day)).getText().toString());
        assertEquals("100.00", ((TextView) meterRow.findViewById(R.id.tv_reading_last)).getText().toString());
        meterRow.performClick();
        assertKeysOnScreen(reading, reading.keyboardView);
        assertValueAboveKeys(reading, reading.rv_datas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_reading_this), reading.keyboardView);
        // 下一间 moves input to the second meter's row, which must then also sit above the keys.
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_next)); // 下一间: the second meter's reading shows whole above the keys
        Rental.idle(0.5);
        assertValueAboveKeys(reading, reading.rv_datas.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_reading_this), reading.keyboardView);
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        Rental.waitFor(reading::isFinishing);
        // First entry of the list sent to SmartMeter/Save List, checked for fee name and this
        // reading.
        JsonObject saved = app.server.lastRequest("SmartMeter/SaveList").getAsJsonArray("List").get(0).getAsJsonObject();
        assertEquals("水费", saved.get("FeeTempName").getAsString());
        assertEquals(150, saved.get("FeeTempThisValue").getAsDouble(), 0.001);
        String billId = rental.firstBill().getId();
        // The reading reaches the bill only through a sync, so the test waits for this value
        // rather than reading it once.
        Rental.waitFor(() -> BillFeeDao.getListByBillId(billId).get(0).getFeeTempThisValue() == 150);
        // (150 - 100) * 2 = 100 for the fee.
        assertEquals(100, BillFeeDao.getListByBillId(billId).get(0).getFeeTempValue(), 0.001); // 50 at 2
        assertEquals(1600, BillDao.getBillById(billId).getTotalMeoney(), 0.001);
        // 140 is below the 150 just saved, which becomes the last reading.
        app.server.smartReading(app.loginName, meter.getCode(), 140);
        // Same intent as before, so the screen reopens for the same house.
        MeterSmartReadingActivity again = Robolectric.buildActivity(MeterSmartReadingActivity.class, intent).setup().get();
        Rental.waitFor(() -> again.rv_datas.getAdapter().getItemCount() == 3);
        assertEquals("150.00", ((TextView) Rental.item(again.rv_datas, 1).findViewById(R.id.tv_reading_last)).getText().toString());
        Rental.click(again.keyboardView.findViewById(R.id.tv_key_complete));
        // Saving with a this reading below the last is refused with this toast, naming the room,
        // tenant and fee.
        assertEquals("101-Tom水费的本期表读数不能小于上期表读数", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal.
        assertFalse(again.isFinishing());
    }

    /** Price tab ▸ start ▸ new price 3 for every room, then 3 typed in the room's row ▸ save: sent to the server, then synced and closed. */
    @Test
    public void priceChange() {
        MeterReadingMainActivity main = Robolectric.buildActivity(MeterReadingMainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.table_layout)).getTabAt(2).select();
        Rental.idle(0.5);
        View price = tab(main, MeterPriceFragment.class);
        SingleSelectItem fee = price.findViewById(R.id.ll_fee_select);
        Rental.waitFor(() -> price.findViewById(R.id.ll_house_select).isEnabled());
        price.findViewById(R.id.ll_house_select).performClick();
        Rental.choose(rental.house.getHouseName());
        Rental.idle(2); // the fees of the chosen house load in the background
        // The price tab names the fee with the 抄表费用- prefix.
        Rental.waitFor(() -> "抄表费用-水费".equals(fee.getTvRight().getText().toString()));
        price.findViewById(R.id.tv_start).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MeterPriceChangeActivity change = Robolectric.buildActivity(MeterPriceChangeActivity.class, intent).setup().get();
        Rental.waitFor(() -> change.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        // One row, for room 101, with the fee's old price 2.
        assertEquals(1, change.datas.size());
        assertEquals(2, change.datas.get(0).oldPrice, 0.001);
        EditText bulk = change.findViewById(R.id.et_new_price);
        // The bulk field starts empty.
        assertEquals("", bulk.getText().toString()); // 批量设置新单价 is the empty field's hint
        bulk.setText("3");
        MeterPrice row = change.datas.get(0);
        // Typing into the bulk field sets the new price of each row, here the only one.
        assertEquals(3, row.newPrice, 0.001);
        // 逐个修改 (each row from its old price): on 320x470 the tapped row's price shows above the keys; 3 typed there
        Rental.click(change, R.id.sw_integer);
        // Switching to per-row editing resets the row's new price to its old price 2.
        assertEquals(2, row.newPrice, 0.001);
        View item = Rental.item(change.rv_datas, 0);
        item.performClick();
        // Checked on the screen's own list with tv_price as the value.
        assertValueAboveKeys(change, item.findViewById(R.id.tv_price), change.keyboardView);
        assertTrue(item.findViewById(R.id.right_line).getAnimation() != null); // the typed row's mark blinks
        change.keyboardView.findViewById(R.id.tv_key_3).performClick();
        change.keyboardView.findViewById(R.id.tv_key_complete).performClick();
        // The typed 3 replaces the reset price 2 for this row.
        assertEquals(3, row.newPrice, 0.001);
        // Lets the keyboard close before save is tapped.
        Rental.idle(1);
        Rental.click(change, R.id.tv_save);
        Rental.waitFor(change::isFinishing);
        String billId = BillDao.getFirstBillByCustomerId(rental.customer.getId()).getId();
        // The price on the bill's fee is 3 only after the server applied the change and a sync
        // stored it.
        assertEquals(3, BillFeeDao.getListByBillId(billId).get(0).getFeeTempPrice(), 0.001); // the server's change, synced
    }

    /**
     * Room screen ▸ 智能 ▸ water group ▸ add ▸ number ▸ old meter at 130 ▸ save: the meter is registered on the server and in
     * the DB, with its house; the open bill's fees (the new meter from 0, the old one's settlement: 30 at 2) are kept on the server.
     */
    @Test
    public void addSmartMeter() {
        // The room screen opens for the rental's room id.
        CustomerListActivity roomScreen = Robolectric.buildActivity(CustomerListActivity.class,
                new Intent().putExtra("roomId", rental.room.getId())).setup().get();
        // Waits on the screen's house field before the bottom bar is used.
        Rental.waitFor(() -> roomScreen.house);
        roomScreen.view_bottom.findViewById(R.id.tv_room_smart).performClick();
        Intent open = shadowOf(roomScreen).getNextStartedActivity();
        RoomMeterSmartActivity smart = Robolectric.buildActivity(RoomMeterSmartActivity.class, open).setup().get();
        RecyclerView rv = smart.findViewById(R.id.rv_smarts);
        // At least two meter groups are listed; row 0 is the water group.
        Rental.waitFor(() -> rv.getAdapter().getItemCount() >= 2);
        Rental.item(rv, 0).findViewById(R.id.ll_group).performClick();
        Intent intent = shadowOf(smart).getNextStartedActivity();
        // smartType 0 is the water type, the same value the registry's water tab uses.
        assertEquals(0, intent.getIntExtra("smartType", -1));
        MeterSmartAddActivity add = Robolectric.buildActivity(MeterSmartAddActivity.class, intent).setup().get();
        SuperTextView fee = add.findViewById(R.id.stv_fee);
        Rental.waitFor(() -> "水费".equals(fee.getRightString()));
        // nanoTime modulo 1000000 gives a number of up to six digits after W, so repeated runs are
        // unlikely to repeat a code.
        String code = "W" + System.nanoTime() % 1000000;
        ((EditText) add.findViewById(R.id.et_code)).setText(code);
        ((EditText) add.findViewById(R.id.et_smart_value)).setText("0");
        // Waits until the old meter's settlement field appears.
        Rental.waitFor(() -> add.findViewById(R.id.et_this_value)); // the old meter's settlement row
        ((EditText) add.findViewById(R.id.et_this_value)).setText("130");
        // The header's right button saves.
        add.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(add::isFinishing);
        String houseId = rental.house.getId();
        // The first meter in the add request must carry the rental's house id.
        assertEquals(houseId, app.server.lastRequest("SmartMeter/Add").getAsJsonArray("MeterSmarts").get(0).getAsJsonObject().get("HouseId").getAsString());
        // The server's answer gives the meter its room and fee (RoomId, FeeName) from the bind.
        boolean found = false;
        // Scans all type 0 meters for the new code; |= keeps found true once a match is seen.
        for (MeterSmart m : MeterReadingDao.getListByType(0)) {
            found |= code.equals(m.getCode()) && rental.room.getId().equals(m.getRoomId()) && "水费".equals(m.getFeeName())
                    && houseId.equals(m.getHouseId());
        }
        assertTrue(found);
        String billId = rental.firstBill().getId();
        double settled = 0;
        for (BillFee kept : roundAndSync(billId)) {
            // Adds the value of the 旧表结算-水费 fee read at 130; (130 - 100) * 2 = 60.
            settled += "旧表结算-水费".equals(kept.getFeeTempName()) && kept.getFeeTempThisValue() == 130 ? kept.getFeeTempValue() : 0;
            // Every other fee either has type 9 or a this reading of 0, the new meter's start.
            assertTrue(kept.getFeeTempType() == 9 || kept.getFeeTempThisValue() == 0);
        }
        assertEquals(60, settled, 0.001);
        // Total of the bill with the settlement fee.
        assertEquals(1560, BillDao.getBillById(billId).getTotalMeoney(), 0.001);
    }

    /** A new smart meter's save refused by the server, then saved again: the server gets the meter and its bill once. */
    @Test
    public void addSmartMeterAgainAfterARefusal() {
        // Opened directly with the room and smartType 0, without the room screens.
        MeterSmartAddActivity add = Robolectric.buildActivity(MeterSmartAddActivity.class,
                new Intent().putExtra("room", rental.room).putExtra("smartType", 0)).setup().get();
        SuperTextView fee = add.findViewById(R.id.stv_fee);
        Rental.waitFor(() -> "水费".equals(fee.getRightString()));
        ((EditText) add.findViewById(R.id.et_code)).setText("W" + System.nanoTime() % 1000000);
        ((EditText) add.findViewById(R.id.et_smart_value)).setText("0");
        Rental.waitFor(() -> add.findViewById(R.id.et_this_value));
        ((EditText) add.findViewById(R.id.et_this_value)).setText("130");
        JsonObject refusal = new JsonObject();
        refusal.addProperty("Result", "FAILURE");
        refusal.addProperty("MSG", "请稍后再试");
        // Only the next add request gets this FAILURE answer with its MSG; the retry gets the
        // normal answer.
        app.server.answerOnce("smartmeter/add", refusal);
        add.findViewById(R.id.btn_head_right).performClick();
        // Waits until the refused request was sent, so the second click is a new save.
        Rental.waitFor(() -> app.server.lastRequest("SmartMeter/Add"));
        Rental.click(add.findViewById(R.id.btn_head_right));
        Rental.waitFor(add::isFinishing);
        // The request from the second save.
        JsonObject sent = app.server.lastRequest("SmartMeter/Add");
        // One meter and one bill in the retry, so the refused attempt added nothing to what is
        // sent.
        assertEquals(1, sent.getAsJsonArray("MeterSmarts").size());
        assertEquals(1, sent.getAsJsonArray("Bills").size());
    }

    /** A water meter's detail offers 更正表号, which opens the number correction for that meter. */
    @Test
    public void correctMeterNumber() {
        MeterSmart meter = bindWaterMeter("W75-");
        Activity detail = Robolectric.buildActivity(MeterSmartDetailActivity.class, new Intent().putExtra("meterSmart", meter)).setup().get();
        // Ui.seenText reads the tv_replace label shown on the detail.
        assertEquals("更正表号", Ui.seenText(detail, R.id.tv_replace));
        Rental.click(detail, R.id.tv_replace);
        Intent replace = shadowOf(detail).getNextStartedActivity();
        assertEquals(MeterSmartReplaceActivity.class.getName(), replace.getComponent().getClassName());
        // The replace screen receives the same meter, checked by its code.
        assertEquals(meter.getCode(), ((MeterSmart) replace.getSerializableExtra("meterSmart")).getCode());
        MeterSmartReplaceActivity correct = Robolectric.buildActivity(MeterSmartReplaceActivity.class, replace).setup().get();
        // The new number is the old one with B appended.
        String code = meter.getCode() + "B";
        ((EditText) correct.findViewById(R.id.et_code)).setText(code);
        Rental.click(correct, R.id.btn_head_right);
        Rental.waitFor(correct::isFinishing);
        // Logging in again reloads meters from the server, so the DB now shows what the server
        // holds.
        app.logInAgain(); // the server keeps the one meter, with its new number
        List<MeterSmart> kept = MeterReadingDao.getListByType(0);
        // Exactly one meter, with the new code and the same room: corrected in place, not added.
        assertEquals(1, kept.size());
        assertEquals(code, kept.get(0).getCode());
        assertEquals(rental.room.getId(), kept.get(0).getRoomId());
    }

    /** The smart meter registry (no entry: MeterReadingMain's header button is hidden): the water tab lists the room's meter; add opens the room picker for water meters. */
    @Test
    public void smartMeterRegistry() {
        MeterSmart meter = bindWaterMeter("W76-");
        MeterReadingSmartActivity registry = Robolectric.buildActivity(MeterReadingSmartActivity.class).setup().get();
        View water = null;
        for (Fragment f : registry.getSupportFragmentManager().getFragments()) {
            // Each fragment's arguments name its smartType; the one with 0 is the water tab.
            if (f.getArguments().getInt("smartType") == 0) {
                water = f.getView();
            }
        }
        RecyclerView rv = water.findViewById(R.id.rv_smarts);
        Rental.waitFor(() -> {
            // Rows without tv_meter_no are skipped; the row with the bound meter's code must show
            // room 101.
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                TextView no = Rental.item(rv, i).findViewById(R.id.tv_meter_no);
                if (no != null && meter.getCode().equals(no.getText().toString())) {
                    return "101".equals(((TextView) Rental.item(rv, i).findViewById(R.id.tv_room_name)).getText().toString());
                }
            }
            return false;
        });
        Rental.click(water.findViewById(R.id.ll_smart_add));
        Intent add = shadowOf(registry).getNextStartedActivity();
        // Add opens MeterSmartSelectSingleHR for water meters.
        assertEquals(MeterSmartSelectSingleHR.class.getName(), add.getComponent().getClassName());
        assertEquals(0, add.getIntExtra("smartType", -1));
    }

    /** The meter fee picker (no entry): the house's meter fees to read ▸ 水费: handed back as the chosen template. */
    @Test
    public void meterFeePicker() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MeterReadingReadingActivity.class);
        // The picker lists the meter fees of this house.
        open.putExtra("house", rental.house);
        MeterReadingReadingActivity picker = Robolectric.buildActivity(MeterReadingReadingActivity.class, open).setup().get();
        RecyclerView rv = picker.findViewById(R.id.rv_list);
        // The rental's house has exactly one meter fee.
        Rental.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("水费", ((TextView) Rental.item(rv, 0).findViewById(R.id.tv_name)).getText().toString());
        Rental.item(rv, 0).performClick();
        // Tapping a row sets RESULT_OK and puts the chosen FeeTemplate under feeTemplate.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("水费", ((FeeTemplate) shadowOf(picker).getResultIntent().getSerializableExtra("feeTemplate")).getFeeTempName());
    }

    /** The reading picker (no entry) marks the current item and hands back the tapped one's index. */
    @Test
    public void readingPicker() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectReadingActivity.class);
        // Two items; itemName names the current one, at index 1.
        open.putExtra("list", new ArrayList<>(Arrays.asList("上期读数", "本期读数")));
        open.putExtra("itemName", "本期读数");
        SelectReadingActivity picker = Robolectric.buildActivity(SelectReadingActivity.class, open).setup().get();
        ListView lv = picker.findViewById(R.id.lv_select);
        // Rows are built with getView and no convertView, so the marks are checked without layout.
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_selected).getVisibility());
        // Tapping position 0 returns 0 under index, whatever item is current.
        lv.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("index", -1));
    }

    /** The house pick's row of the rental's house: the room pick it opens. */
    private Intent toRooms(MeterHouseActivity house) {
        // The house list is found as the ListView under fl_content.
        ListView houses = (ListView) Rental.find(house.findViewById(R.id.fl_content), ListView.class);
        Rental.waitFor(() -> houses.getAdapter().getCount() > 0);
        int row = 0;
        // The adapter's items are compared with the house name; the loop steps until the rental's
        // house row.
        while (!rental.house.getHouseName().equals(houses.getAdapter().getItem(row))) {
            row++;
        }
        houses.performItemClick(null, row, 0);
        // A house row opens the room pick for result; the intent is returned for building that
        // screen.
        return shadowOf(house).getNextStartedActivityForResult().intent;
    }

    /** On a phone, a finger on room 101's box ticks it for 完成. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fingerOnARoomsBoxPicksIt() {
        // The 360x640 dp mdpi qualifiers give a phone-sized screen.
        MeterHouseActivity house = Robolectric.buildActivity(MeterHouseActivity.class).setup().get();
        MeterRoomActivity room = Robolectric.buildActivity(MeterRoomActivity.class, toRooms(house)).setup().get();
        RecyclerView rooms = room.findViewById(R.id.rv_rooms);
        Rental.waitFor(() -> rooms.getChildCount() > 0);
        // TestApp.finger acts on the box of the first visible room row, room 101.
        TestApp.finger(rooms.getChildAt(0).findViewById(R.id.cb_select));
        Rental.click(room.findViewById(R.id.btn_head_right));
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
        MeterHouseRoom picked = (MeterHouseRoom) shadowOf(room).getResultIntent().getSerializableExtra("houseRoom");
        // The room result must hold room 101's id as its first room.
        assertEquals(rental.room.getId(), picked.getRooms().get(0).getRoomId());
    }

    /** Main meters ▸ add ▸ name, house ▸ room 101, branch 水费, price ▸ save: listed; then its edit screen ▸ delete. */
    @Test
    public void mainMeterAddAndDelete() {
        MainMeterListActivity list = Robolectric.buildActivity(MainMeterListActivity.class).setup().get();
        Rental.click(list.findViewById(R.id.csb_add));
        // Waits up to 20 seconds for add to start the edit screen.
        MainMeterEditActivity edit = Robolectric.buildActivity(MainMeterEditActivity.class, TestApp.waitForStart(list, 20)).setup().get();
        ((EditText) edit.findViewById(R.id.et_meter_name)).setText("M77");
        Rental.click(edit.findViewById(R.id.ll_house_select));
        // The house selector opens the house pick for result.
        Intent toHouse = shadowOf(edit).getNextStartedActivityForResult().intent;
        MeterHouseActivity house = Robolectric.buildActivity(MeterHouseActivity.class, toHouse).setup().get();
        Intent toRoom = toRooms(house);
        MeterRoomActivity room = Robolectric.buildActivity(MeterRoomActivity.class, toRoom).setup().get();
        // Ticks room 101, the only room row.
        Rental.item(room.findViewById(R.id.rv_rooms), 0).performClick();
        Rental.click(room.findViewById(R.id.btn_head_right));
        assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
        // Results go back by hand, room to house and house to edit, since separately built
        // activities do not pass results to each other.
        shadowOf(house).receiveResult(toRoom, Activity.RESULT_OK, shadowOf(room).getResultIntent());
        shadowOf(edit).receiveResult(toHouse, Activity.RESULT_OK, shadowOf(house).getResultIntent());
        // The selection shows the house name and room 101 after a colon.
        assertEquals(rental.house.getHouseName() + ":101", ((TextView) edit.findViewById(R.id.tv_house_select)).getText().toString());
        Rental.click(edit.findViewById(R.id.ll_branch_select));
        Intent toBranch = shadowOf(edit).getNextStartedActivityForResult().intent;
        MeterBranchActivity branch = Robolectric.buildActivity(MeterBranchActivity.class, toBranch).setup().get();
        RecyclerView meters = branch.findViewById(R.id.rv_meters);
        // The branch list is usable once the screen hides its progress.
        Rental.waitFor(() -> !branch.isShowProcess());
        Rental.item(meters, 0).performClick();
        Rental.click(branch.findViewById(R.id.btn_head_right));
        assertEquals(Activity.RESULT_OK, shadowOf(branch).getResultCode());
        shadowOf(edit).receiveResult(toBranch, Activity.RESULT_OK, shadowOf(branch).getResultIntent());
        assertEquals("水费", ((TextView) edit.findViewById(R.id.tv_branch_select)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_price)).setText("1.5");
        Rental.click(edit.findViewById(R.id.btn_head_right));
        Rental.waitFor(edit::isFinishing);
        RecyclerView rv = list.findViewById(R.id.rv_meters);
        // Two items: the house header and the new meter.
        Rental.waitFor(() -> rv.getAdapter().getItemCount() == 2); // the house header and the meter
        assertEquals(rental.house.getHouseName(), ((TextView) Rental.item(rv, 0).findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("M77", ((TextView) Rental.item(rv, 1).findViewById(R.id.tv_meter_name)).getText().toString());
        // The server's main meter list holds the new meter's name and room id.
        String stored = MeterReadingApi.getMainMeterList().content.toString();
        assertTrue(stored, stored.contains("\"MainMeterName\":\"M77\"") && stored.contains(rental.room.getId()));
        // The meter's logs screen ▸ edit ▸ delete ▸ confirm: gone from the server and the list.
        Rental.item(rv, 1).performClick();
        // The logs screen is kept as a controller so it can be destroyed at the end.
        ActivityController<MainMeterLogsActivity> screen = Robolectric.buildActivity(MainMeterLogsActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        MainMeterLogsActivity logs = screen.get();
        Rental.click(logs.findViewById(R.id.ic_edit));
        MainMeterEditActivity change = Robolectric.buildActivity(MainMeterEditActivity.class, shadowOf(logs).getNextStartedActivity()).setup().get();
        // The edit screen loads the meter first; deleting before the name appears would act on an
        // empty form.
        Rental.waitFor(() -> "M77".equals(((EditText) change.findViewById(R.id.et_meter_name)).getText().toString()));
        Rental.click(change.findViewById(R.id.tv_del));
        // The confirm button carries the app's text_app_sure string.
        Rental.clickText(Rental.dialog(), RuntimeEnvironment.getApplication().getString(R.string.text_app_sure));
        Rental.waitFor(change::isFinishing);
        // Deleting also closes the logs screen.
        Rental.waitFor(logs::isFinishing);
        screen.destroy(); // closed: its receiver would reload the deleted meter on a later test's sync
        // After deletion a single row without a meter-name view remains.
        Rental.waitFor(() -> rv.getAdapter().getItemCount() == 1 && Rental.item(rv, 0).findViewById(R.id.tv_meter_name) == null);
        // The server's list is empty after the delete.
        assertTrue(MeterReadingApi.getMainMeterList().content.toString().contains("\"list\":[]"));
    }

    /** A main meter's edit screen shows its rooms and branch meters; price 3 ▸ save: the server's meter is updated. */
    @Test
    public void mainMeterEdit() {
        assertEquals("SUCCESS", RoomApi.updateOrRentRoom(rental.house, rental.room, null, true).resultCode); // a room edit: its answer names no house
        // Main meter for room 101 with branch 水费 at price 2, added through the API, not the
        // screens.
        MainMeter meter = new MainMeter();
        meter.setMainMeterName("M1");
        meter.setHouseId(rental.house.getId());
        meter.setRoomIds(Collections.singletonList(rental.room.getId()));
        meter.setBranchNames(new ArrayList<>(Collections.singletonList("水费")));
        meter.setPrice(2);
        // The new meter's id is read from the MainMeterId in the answer.
        int id = AppUtils.getIdByJson(MeterReadingApi.addOrUpdMainMeter(meter, false).content, "MainMeterId");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainMeterEditActivity.class);
        open.putExtra("mainMeterId", id);
        MainMeterEditActivity edit = Robolectric.buildActivity(MainMeterEditActivity.class, open).setup().get();
        // The edit screen has loaded once the branch shows 水费.
        Rental.waitFor(() -> "水费".equals(((TextView) edit.findViewById(R.id.tv_branch_select)).getText().toString()));
        assertEquals(rental.house.getHouseName() + ":101", ((TextView) edit.findViewById(R.id.tv_house_select)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_price)).setText("3");
        Rental.click(edit.findViewById(R.id.btn_head_right));
        Rental.waitFor(edit::isFinishing);
        // Reads the meter back from the server to check the saved price and room.
        MainMeter stored = MainMeter.objectFromData(AppUtils.getStrByJson(MeterReadingApi.getMainMeterInfo(id).content, "MainMeter"));
        assertEquals(3, stored.getPrice(), 0.001);
        assertEquals(rental.room.getId(), stored.getHouseArray().get(0).getRoomId());
        // Counts MainMeterId in the list by splitting: one meter gives two parts, 2 - 1 = 1, so
        // the save updated the meter rather than adding one.
        assertEquals(1, MeterReadingApi.getMainMeterList().content.toString().split("\"MainMeterId\"").length - 1);
    }

    /** A main meter's logs ▸ read ▸ this month 120 ▸ save: the log shows it; the log ▸ delete ▸ confirm: gone. */
    @Test
    public void mainMeterReading() {
        MainMeter meter = new MainMeter();
        meter.setMainMeterName("M1");
        meter.setHouseId(rental.house.getId());
        meter.setRoomIds(Collections.singletonList(rental.room.getId()));
        meter.setBranchNames(new ArrayList<>(Collections.singletonList("水费")));
        meter.setPrice(2);
        // Same main meter setup as the edit test, with its answer checked first.
        AppApi.AppApiResponse added = MeterReadingApi.addOrUpdMainMeter(meter, false);
        assertEquals("SUCCESS", added.resultCode);
        int id = AppUtils.getIdByJson(added.content, "MainMeterId");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainMeterLogsActivity.class);
        open.putExtra("mainMeterId", id);
        // Kept as a controller so the screen can be destroyed at the end.
        ActivityController<MainMeterLogsActivity> screen = Robolectric.buildActivity(MainMeterLogsActivity.class, open).setup();
        MainMeterLogsActivity logs = screen.get();
        TextView branches = logs.findViewById(R.id.tv_meter_branch);
        // The branch label shows 水费 once the logs screen has loaded its meter.
        Rental.waitFor(() -> "水费".equals(branches.getText().toString()));
        Rental.click(logs.findViewById(R.id.csb_reading));
        MainMeterReadingActivity reading = Robolectric.buildActivity(MainMeterReadingActivity.class, shadowOf(logs).getNextStartedActivity()).setup().get();
        ((EditText) reading.findViewById(R.id.et_this_value)).setText("120");
        Rental.click(reading.findViewById(R.id.btn_head_right));
        Rental.waitFor(reading::isFinishing);
        RecyclerView rv = logs.findViewById(R.id.rv_meter_logs);
        // Two items: the year header and the new reading.
        Rental.waitFor(() -> rv.getAdapter().getItemCount() == 2); // the year header and the reading
        assertEquals("120.00", ((TextView) Rental.item(rv, 1).findViewById(R.id.tv_this_value)).getText().toString());
        // The server keeps the reading as the string 120.0 under CurValue.
        assertTrue(MeterReadingApi.getMainMeterLogs(id).content.toString().contains("\"CurValue\":\"120.0\""));
        // A tapped log opens the reading screen again for that log.
        Rental.item(rv, 1).performClick();
        MainMeterReadingActivity log = Robolectric.buildActivity(MainMeterReadingActivity.class, shadowOf(logs).getNextStartedActivity()).setup().get();
        Rental.click(log.findViewById(R.id.csb_del));
        Rental.clickText(Rental.dialog(), RuntimeEnvironment.getApplication().getString(R.string.text_app_sure));
        Rental.waitFor(log::isFinishing);
        // After the delete a single row without a this-value view remains.
        Rental.waitFor(() -> rv.getAdapter().getItemCount() == 1 && Rental.item(rv, 0).findViewById(R.id.tv_this_value) == null);
        // The server's log list is empty.
        assertTrue(MeterReadingApi.getMainMeterLogs(id).content.toString().contains("\"MainMeterLogList\":[]"));
        screen.destroy(); // closed, as in j77
    }

    /** A main meter's logs whose meter could not be fetched ▸ edit: the meter's edit screen opens. */
    @Test
    public void mainMeterLogsEditWhenTheMeterWasNotFetched() {
        JsonObject refusal = new JsonObject();
        refusal.addProperty("Result", "FAILURE");
        refusal.addProperty("MSG", "请稍后再试");
        // The next GetInfo request only is answered with FAILURE, so the logs screen cannot fetch
        // its meter.
        app.server.answerOnce("mainmeter/getinfo", refusal);
        ActivityController<MainMeterLogsActivity> screen = Robolectric.buildActivity(MainMeterLogsActivity.class,
                new Intent().putExtra("mainMeterId", 7)).setup();
        Rental.waitFor(() -> app.server.lastRequest("MainMeter/GetInfo"));
        // Gives the screen time to handle the refused answer before edit is tapped.
        Rental.idle(1);
        Rental.click(screen.get().findViewById(R.id.ic_edit));
        // Edit carries the id the screen was opened with; 0 as the default marks a missing extra.
        assertEquals(7, shadowOf(screen.get()).getNextStartedActivity().getIntExtra("mainMeterId", 0));
        screen.destroy(); // closed, as in j77
    }
}
