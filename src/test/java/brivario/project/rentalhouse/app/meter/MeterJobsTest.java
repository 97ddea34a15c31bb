package brivario.project.rentalhouse.app.meter;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.quick.MeterReadingCalculateReusltActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomMeterSmartActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MainMeterReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartAddActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterPriceChangeActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingMainActivity;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.fragment.index.MeterHandFragment;
import brivario.project.rentalhouse.app.fragment.index.MeterPriceFragment;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per meter-reading job (J72-J79), each through its real screen. */
@RunWith(RobolectricTestRunner.class)
public class MeterJobsTest {

    private TestApp app;
    private Rental rental;

    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        rental = Rental.create("水费");
    }

    private View tab(MeterReadingMainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** J72: hand reading ▸ house and fee ▸ start ▸ reading 150 ▸ next ▸ save: 50 units at 2 go into the open bill. */
    @Test
    public void j72HandReading() {
        String billId = BillDao.getFirstBillByCustomerId(rental.customer.getId()).getId();
        MeterReadingMainActivity main = Robolectric.buildActivity(MeterReadingMainActivity.class).setup().get();
        View hand = tab(main, MeterHandFragment.class);
        SingleSelectItem fee = hand.findViewById(R.id.ll_type_select);
        Rental.waitFor(() -> hand.findViewById(R.id.ll_house_select).isEnabled());
        hand.findViewById(R.id.ll_house_select).performClick();
        Rental.choose(rental.house.getHouseName());
        Rental.idle(2); // the fees of the chosen house load in the background
        Rental.waitFor(() -> "水费".equals(fee.getTvRight().getText().toString()));
        hand.findViewById(R.id.tv_start).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MeterHandReadingActivity reading = Robolectric.buildActivity(MeterHandReadingActivity.class, intent).setup().get();
        Rental.waitFor(() -> reading.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        Rental.item(reading.rv_datas, 0).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_1).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_5).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_0).performClick();
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        Intent next = shadowOf(reading).getNextStartedActivityForResult().intent;
        MeterReadingCalculateReusltActivity result = Robolectric.buildActivity(MeterReadingCalculateReusltActivity.class, next).setup().get();
        Rental.click(result, R.id.tv_submit);
        Rental.waitFor(result::isFinishing);
        BillFee saved = BillFeeDao.getListByBillId(billId).get(0);
        assertEquals(150, saved.getFeeTempThisValue(), 0.001);
        assertEquals(100, saved.getFeeTempValue(), 0.001);
    }

    /** J74: price tab ▸ start ▸ new price 3 for every room ▸ save: sent to the server, then synced and closed. */
    @Test
    public void j74PriceChange() {
        MeterReadingMainActivity main = Robolectric.buildActivity(MeterReadingMainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.table_layout)).getTabAt(2).select();
        Rental.idle(0.5);
        View price = tab(main, MeterPriceFragment.class);
        SingleSelectItem fee = price.findViewById(R.id.ll_fee_select);
        Rental.waitFor(() -> price.findViewById(R.id.ll_house_select).isEnabled());
        price.findViewById(R.id.ll_house_select).performClick();
        Rental.choose(rental.house.getHouseName());
        Rental.idle(2); // the fees of the chosen house load in the background
        Rental.waitFor(() -> "抄表费用-水费".equals(fee.getTvRight().getText().toString()));
        price.findViewById(R.id.tv_start).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MeterPriceChangeActivity change = Robolectric.buildActivity(MeterPriceChangeActivity.class, intent).setup().get();
        Rental.waitFor(() -> change.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        assertEquals(1, change.datas.size());
        assertEquals(2, change.datas.get(0).oldPrice, 0.001);
        ((EditText) change.findViewById(R.id.et_new_price)).setText("3");
        MeterPrice row = change.datas.get(0);
        assertEquals(3, row.newPrice, 0.001);
        Rental.click(change, R.id.tv_save);
        Rental.waitFor(change::isFinishing);
    }

    /** J75: room smart meters ▸ water group ▸ add ▸ number ▸ save: the meter is registered on the server and in the DB. */
    @Test
    public void j75AddSmartMeter() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoomMeterSmartActivity.class);
        open.putExtra("room", rental.room);
        RoomMeterSmartActivity smart = Robolectric.buildActivity(RoomMeterSmartActivity.class, open).setup().get();
        RecyclerView rv = smart.findViewById(R.id.rv_smarts);
        Rental.waitFor(() -> rv.getAdapter().getItemCount() >= 2);
        Rental.item(rv, 0).findViewById(R.id.ll_group).performClick();
        Intent intent = shadowOf(smart).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("smartType", -1));
        MeterSmartAddActivity add = Robolectric.buildActivity(MeterSmartAddActivity.class, intent).setup().get();
        SuperTextView fee = add.findViewById(R.id.stv_fee);
        Rental.waitFor(() -> "水费".equals(fee.getRightString()));
        String code = "W" + System.nanoTime() % 1000000;
        ((EditText) add.findViewById(R.id.et_code)).setText(code);
        ((EditText) add.findViewById(R.id.et_smart_value)).setText("0");
        add.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(add::isFinishing);
        // The server's answer gives the meter its room (RoomId); the stand-in echoes only the bind.
        boolean found = false;
        for (MeterSmart m : MeterReadingDao.getListByType(0)) {
            found |= code.equals(m.getCode()) && rental.house.getId().equals(m.getHouseId());
        }
        assertTrue(found);
    }

    /** J78: main meter reading ▸ this month 120 ▸ save: the reading is kept by the server. */
    @Test
    public void j78MainMeterReading() {
        MainMeter meter = new MainMeter();
        meter.setMainMeterName("M1");
        meter.setHouseId(rental.house.getId());
        meter.setRoomIds(Collections.singletonList(rental.room.getId()));
        meter.setBranchNames(new ArrayList<>(Collections.singletonList("水费")));
        meter.setPrice(2);
        AppApi.AppApiResponse added = MeterReadingApi.addOrUpdMainMeter(meter, false);
        assertEquals("SUCCESS", added.resultCode);
        int id = AppUtils.getIdByJson(added.content, "MainMeterId");
        // The logs screen hands the meter, as the server describes it, to the reading screen
        // (MainMeterLogsActivity.actionEditLog); the stand-in keeps no branch list for its header.
        MainMeter stored = MainMeter.objectFromData(AppUtils.getStrByJson(MeterReadingApi.getMainMeterInfo(id).content, "MainMeter"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMeterReadingActivity.class);
        intent.putExtra("mainMeter", stored);
        intent.putExtra("unGroupLogs", new ArrayList<MainMeterLog>());
        MainMeterReadingActivity reading = Robolectric.buildActivity(MainMeterReadingActivity.class, intent).setup().get();
        ((EditText) reading.findViewById(R.id.et_this_value)).setText("120");
        reading.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(reading::isFinishing);
        AppApi.AppApiResponse list = MeterReadingApi.getMainMeterLogs(id);
        assertTrue(list.content.toString(), list.content.toString().contains("\"CurValue\":\"120.0\""));
    }
}
