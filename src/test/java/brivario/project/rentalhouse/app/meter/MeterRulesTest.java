/*
 * Robolectric tests for the meter screens' refusal rules and rounding. Each test builds the
 * activities directly, drives their views with clicks and the on-screen keypad, then checks the
 * latest toast, whether a next screen was asked for, and what the DAOs or the test server
 * recorded. setUp logs in through TestApp and creates a fresh Rental for the water fee before
 * every test. handReading walks from the meter hub to the hand-reading screen and types a reading,
 * so the hand-reading tests share that path and its background waits.
 */
package brivario.project.rentalhouse.app.meter;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.quick.MeterReadingCalculateReusltActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterEditActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingMainActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartAddActivity;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.fragment.index.MeterHandFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths of the meter screens. */
@RunWith(RobolectricTestRunner.class)
public class MeterRulesTest {

    /**
     * Kept so mainMeterNeedsAHouse can compare the server's last recorded AddMainMeter request
     * before and after save.
     */
    private TestApp app;
    /**
     * Rebuilt per test: handReading picks its house by name, the smart-meter test passes its room,
     * and the rounding test reads its first bill.
     */
    private Rental rental;

    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        rental = Rental.create("水费");
    }

    /** The hand-reading screen of the house for its water fee, with the given reading keyed in. */
    private MeterHandReadingActivity handReading(String keys) {
        // The hub hosts several fragments. The loop keeps the view of the last MeterHandFragment
        // found; if there is none, found stays null and the next findViewById throws a
        // NullPointerException.
        MeterReadingMainActivity main = Robolectric.buildActivity(MeterReadingMainActivity.class).setup().get();
        View found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeterHandFragment) {
                found = f.getView();
            }
        }
        // found is reassigned inside the loop, so it is copied to a local that is never
        // reassigned; only such a local can be captured by the lambdas below.
        View hand = found;
        SingleSelectItem fee = hand.findViewById(R.id.ll_type_select);
        // The house row is clicked only once it reports enabled, so the click is not made while
        // the row is still disabled.
        Rental.waitFor(() -> hand.findViewById(R.id.ll_house_select).isEnabled());
        hand.findViewById(R.id.ll_house_select).performClick();
        Rental.choose(rental.house.getHouseName());
        Rental.idle(2); // the fees of the chosen house load in the background
        // Waiting for the fee selector to read 水费 makes sure tv_start starts reading for that fee
        // and not an earlier default.
        Rental.waitFor(() -> "水费".equals(fee.getTvRight().getText().toString()));
        hand.findViewById(R.id.tv_start).performClick();
        // Robolectric only records the start request, so the intent the hub asked for is replayed
        // into a newly built hand-reading activity.
        MeterHandReadingActivity reading = Robolectric.buildActivity(MeterHandReadingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Rows are read only after the loading view is gone, so item 0 exists.
        Rental.waitFor(() -> reading.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        RecyclerView rv = reading.rv_datas;
        // The first row is selected before any key is pressed, so the typed digits go to it.
        Rental.item(rv, 0).performClick();
        for (char c : keys.toCharArray()) {
            // Each digit indexes the key table by c - '0', for example '4' gives 4 and tv_key_4;
            // '.' uses the dot key, and any other character, such as '-' giving -3, throws
            // ArrayIndexOutOfBoundsException.
            int id = c == '.' ? R.id.tv_key_dot : new int[]{R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2,
                    R.id.tv_key_3, R.id.tv_key_4, R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8,
                    R.id.tv_key_9}[c - '0'];
            reading.keyboardView.findViewById(id).performClick();
        }
        return reading;
    }

    /** A house reading below the last one is refused and the result screen does not open. */
    @Test
    public void handReadingBelowLastIsRefused() {
        // 99 has to stay below the previous reading that Rental seeded for this room, or the
        // screen would move on instead of refusing.
        MeterHandReadingActivity reading = handReading("99");
        Rental.drain(reading);
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        assertEquals("101的本期表读数不能小于上期表读数", ShadowToast.getTextOfLatestToast());
        // A null here means the result screen was never asked for.
        assertNull(shadowOf(reading).getNextStartedActivityForResult());
    }

    /** With whole readings on, 149.3 counts as 150 for the reading and the charge: 50 units at 2 make 100. */
    @Test
    public void wholeReadingsRoundUp() {
        MeterHandReadingActivity reading = handReading("149.3");
        ((Switch) reading.findViewById(R.id.sw_integer)).setChecked(true);
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        // The complete key asks for the result screen; the recorded intent is replayed so
        // submitting can save the bill fees.
        Intent next = shadowOf(reading).getNextStartedActivityForResult().intent;
        MeterReadingCalculateReusltActivity result = Robolectric.buildActivity(MeterReadingCalculateReusltActivity.class, next).setup().get();
        Rental.click(result, R.id.tv_submit);
        // Submitting finishes the result screen, so waiting for isFinishing keeps the fee reads
        // below from running before the save.
        Rental.waitFor(result::isFinishing);
        String billId = rental.firstBill().getId();
        // Checked with a 0.001 tolerance because the values are doubles; the unrounded 149.3 would
        // fail this check.
        assertEquals(150, BillFeeDao.getListByBillId(billId).get(0).getFeeTempThisValue(), 0.001);
        assertEquals(100, BillFeeDao.getListByBillId(billId).get(0).getFeeTempValue(), 0.001);
    }

    /** A smart meter without a number is refused; nothing is registered. */
    @Test
    public void smartMeterNeedsANumber() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MeterSmartAddActivity.class);
        open.putExtra("room", rental.room);
        open.putExtra("smartType", 1);
        // The count is taken before the screen opens, so the last assertion measures only what
        // this save attempt added.
        int before = MeterReadingDao.getListByType(1).size();
        MeterSmartAddActivity add = Robolectric.buildActivity(MeterSmartAddActivity.class, open).setup().get();
        // Lets the screen's initial load settle before save is pressed.
        Rental.idle(1);
        add.findViewById(R.id.btn_head_right).performClick();
        assertEquals("请输入电费编号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(before, MeterReadingDao.getListByType(1).size());
    }

    /** A main-meter reading needs a price. */
    @Test
    public void mainMeterReadingNeedsPrice() {
        MainMeter meter = new MainMeter();
        meter.setMainMeterName("M1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMeterReadingActivity.class);
        intent.putExtra("mainMeter", meter);
        // An empty log list and no price set, so the price is still 0 when save is pressed with a
        // reading of 10.
        intent.putExtra("unGroupLogs", new ArrayList<MainMeterLog>());
        MainMeterReadingActivity reading = Robolectric.buildActivity(MainMeterReadingActivity.class, intent).setup().get();
        ((EditText) reading.findViewById(R.id.et_this_value)).setText("10");
        reading.findViewById(R.id.btn_head_right).performClick();
        assertEquals("单价不能为0", ShadowToast.getTextOfLatestToast());
        assertFalse(reading.isFinishing());
    }

    /** A main meter needs a house: without one the branch picker does not open and save sends nothing. */
    @Test
    public void mainMeterNeedsAHouse() {
        MainMeterEditActivity edit = Robolectric.buildActivity(MainMeterEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_meter_name)).setText("M1");
        Rental.click(edit.findViewById(R.id.ll_branch_select));
        assertEquals("请选择关联房产", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        // The request object is captured before save, so assertSame below proves that no new
        // AddMainMeter request was recorded.
        JsonObject before = app.server.lastRequest("MainMeter/AddMainMeter");
        Rental.click(edit.findViewById(R.id.btn_head_right));
        Rental.idle(1);
        assertEquals("请选择关联房产", ShadowToast.getTextOfLatestToast());
        assertSame(before, app.server.lastRequest("MainMeter/AddMainMeter"));
        assertFalse(edit.isFinishing());
    }

    /** A new main-meter reading starts from last month's; a lower one is refused. */
    @Test
    public void mainMeterReadingBelowLastIsRefused() {
        MainMeter meter = new MainMeter();
        meter.setMainMeterName("M1");
        meter.setPrice(2);
        MainMeterLog last = new MainMeterLog();
        // The log is dated the first day of the current month moved back one month, so the screen
        // takes its value as the last reading.
        last.setReadingDate(CalendarUtils.addMonth(CalendarUtils.getCurYear() + "-" + CalendarUtils.getCurMonth() + "-01", -1));
        last.setCurValue(100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMeterReadingActivity.class);
        intent.putExtra("mainMeter", meter);
        intent.putExtra("unGroupLogs", new ArrayList<>(Collections.singletonList(last)));
        MainMeterReadingActivity reading = Robolectric.buildActivity(MainMeterReadingActivity.class, intent).setup().get();
        // The last value is filled from the log and shown with two decimals: 100 becomes "100.00".
        assertEquals("100.00", ((EditText) reading.findViewById(R.id.et_last_value)).getText().toString());
        ((EditText) reading.findViewById(R.id.et_this_value)).setText("90");
        Rental.click(reading.findViewById(R.id.btn_head_right));
        assertEquals("本期读数不能小于上期读书", ShadowToast.getTextOfLatestToast());
        assertFalse(reading.isFinishing());
    }
}
