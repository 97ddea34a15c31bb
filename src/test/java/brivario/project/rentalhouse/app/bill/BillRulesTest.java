package brivario.project.rentalhouse.app.bill;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.BillAddActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillReadingActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.MeterChangeActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcLateFeeActivity;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillExpireView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillRentIpView;
import brivario.project.rentalhouse.app.widgets.popupWindow.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and error paths of the bill screens: sums, checks that refuse, arrears. */
@RunWith(RobolectricTestRunner.class)
public class BillRulesTest {

    private TestApp app;
    private Rental rental;

    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        rental = Rental.create("水费");
    }

    /** An added fee row without a name is refused with a message; the bill keeps its fees. */
    @Test
    public void unnamedFeeIsRefused() {
        Bill first = rental.firstBill();
        BillAddActivity add = rental.editBill(first.getId());
        add.findViewById(R.id.ll_add_deratedcost).performClick();
        Rental.click(add, R.id.btn_head_right);
        Rental.idle(1);
        assertEquals("费用名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(1, BillFeeDao.getListByBillId(first.getId()).size());
    }

    /** The detail total: rent + deposit + fixed and manual fees − derated items. */
    @Test
    public void detailTotalSumsTheFees() {
        Bill first = rental.firstBill();
        BillAddActivity add = rental.editBill(first.getId());
        add.findViewById(R.id.ll_add_fee).performClick();
        Intent fee = shadowOf(add).getNextStartedActivityForResult().intent;
        FeeTempAddActivity feeAdd = Robolectric.buildActivity(FeeTempAddActivity.class, fee).setup().get();
        ((EditText) feeAdd.findViewById(R.id.et_fee_temp_name)).setText("网费");
        feeAdd.findViewById(R.id.ll_fee_temp_type).performClick();
        ((WheelView) Rental.find(Rental.dialog(), WheelView.class)).setSeletion(2); // 固定费用
        Rental.clickText(Rental.dialog(), feeAdd.getString(R.string.dlg_bt_confirm));
        ((EditText) feeAdd.findViewById(R.id.et_fee_temp_price)).setText("30");
        Rental.click(feeAdd, R.id.btn_head_right);
        shadowOf(add).receiveResult(fee, Activity.RESULT_OK, shadowOf(feeAdd).getResultIntent());
        add.findViewById(R.id.ll_add_deratedcost).performClick();
        LinearLayout derated = add.findViewById(R.id.ll_deratedcost);
        ((EditText) derated.getChildAt(0).findViewById(R.id.tv_item_key)).setText("discount");
        ((EditText) derated.getChildAt(0).findViewById(R.id.tv_item_value)).setText("20.5");
        Rental.click(add, R.id.btn_head_right);
        Rental.waitFor(add::isFinishing);
        BillDetailActivity detail = rental.detail(first.getId());
        // 1000 rent + 500 deposit + 30 fixed − 20.5 derated (the meter fee has no amount yet)
        assertEquals("1509.50", ((TextView) detail.findViewById(R.id.tv_bill_total_ys)).getText().toString());
    }

    /** A reading below the last one is refused; nothing is saved. */
    @Test
    public void readingBelowLastIsRefused() {
        Bill first = rental.firstBill();
        BillReadingActivity reading = keyReading(rental, first);
        reading.keyboardView.findViewById(R.id.tv_key_9).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_9).performClick();
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        Rental.idle(1);
        assertEquals("水费的本期表读数不能小于上期表读数", ShadowToast.getTextOfLatestToast());
        assertFalse(reading.isFinishing());
        assertEquals(100, BillFeeDao.getListByBillId(first.getId()).get(0).getFeeTempThisValue(), 0.001);
    }

    /** 88.5 units at 1.15 are 101.77 to the cent (half up on 101.77499…), here and as the server keeps it after a new login. */
    @Test
    public void meterFeeIsRoundedToTheCentAsTheAppRoundsIt() {
        Rental priced = Rental.create("电费@1.15");
        Bill first = priced.firstBill();
        BillReadingActivity reading = keyReading(priced, first);
        for (int key : new int[]{R.id.tv_key_1, R.id.tv_key_8, R.id.tv_key_8, R.id.tv_key_dot, R.id.tv_key_5}) {
            reading.keyboardView.findViewById(key).performClick();
        }
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        Rental.waitFor(reading::isFinishing);
        assertEquals(101.77, BillFeeDao.getListByBillId(first.getId()).get(0).getFeeTempValue(), 0.001);
        app.logInAgain();
        assertEquals(101.77, BillFeeDao.getListByBillId(first.getId()).get(0).getFeeTempValue(), 0.001);
    }

    /** The bill's "计算费用" ▸ BillReadingActivity, its first meter row tapped for the keys. */
    private static BillReadingActivity keyReading(Rental rental, Bill bill) {
        BillDetailActivity detail = rental.detail(bill.getId());
        detail.findViewById(R.id.tv_bill_calculate).performClick();
        BillReadingActivity reading = Robolectric.buildActivity(BillReadingActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Rental.idle(1);
        Rental.item(reading.rv_datas, 0).performClick();
        return reading;
    }

    /** A meter change whose old reading is below the last one is refused; the bill is unchanged. */
    @Test
    public void meterChangeBelowLastIsRefused() {
        Bill first = rental.firstBill();
        BillDetailActivity detail = rental.detail(first.getId());
        detail.findViewById(R.id.tv_bill_more).performClick();
        detail.commonPopupWindow.getContentView().findViewById(R.id.tv_meter_change).performClick();
        MeterChangeActivity change = Robolectric.buildActivity(MeterChangeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.et_this_value)).setText("90");
        change.findViewById(R.id.btn_head_right).performClick();
        Rental.idle(1);
        assertEquals("本期表读数不能小于上期表读数", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BillFeeDao.getListByBillId(first.getId()).size());
        assertTrue(TextUtils.isEmpty(BillDao.getBillById(first.getId()).getRemark()));
    }

    /** A fee item with the name and type of one already on the bill is refused. */
    @Test
    public void duplicateFeeItemIsRefused() {
        BillAddActivity add = rental.editBill(rental.firstBill().getId());
        add.findViewById(R.id.ll_add_fee).performClick();
        Intent fee = shadowOf(add).getNextStartedActivityForResult().intent;
        FeeTempAddActivity feeAdd = Robolectric.buildActivity(FeeTempAddActivity.class, fee).setup().get();
        ((EditText) feeAdd.findViewById(R.id.et_fee_temp_name)).setText("水费");
        ((EditText) feeAdd.findViewById(R.id.et_fee_temp_price)).setText("3");
        Rental.click(feeAdd, R.id.btn_head_right);
        assertEquals("已存在同名的费用项目", ShadowToast.getTextOfLatestToast());
        assertFalse(feeAdd.isFinishing());
    }

    /** Paying less shows the arrears, paying more shows what goes into the next bill. */
    @Test
    public void payAmountShowsArrearsOrSurplus() {
        BillToAccountActivity pay = payScreen();
        EditText money = pay.findViewById(R.id.et_bill_rent);
        TextView balance = pay.findViewById(R.id.tv_balance);
        money.setText("1000");
        assertEquals("欠款 500.00", balance.getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_Arrears).getVisibility());
        money.setText("1600");
        assertEquals("100.00将并入下期账单", balance.getText().toString());
        assertEquals(View.GONE, pay.findViewById(R.id.tv_Arrears).getVisibility());
    }

    /** "转为欠款记账" chosen while short, then more than the total paid: no arrears is booked. */
    @Test
    public void overpaymentBooksNoArrears() {
        BillToAccountActivity pay = payScreen();
        EditText money = pay.findViewById(R.id.et_bill_rent);
        money.setText("1000");
        pay.findViewById(R.id.tv_Arrears).performClick();
        Rental.item((RecyclerView) Rental.find(Rental.dialog(), RecyclerView.class), 1).performClick();
        money.setText("1600");
        Rental.click(pay, R.id.btn_head_right);
        assertNull(((Bill) shadowOf(pay).getResultIntent().getSerializableExtra("bill")).getArrearsBook());
    }

    /** The collect screen that the first bill's detail opens with "到账". */
    private BillToAccountActivity payScreen() {
        BillDetailActivity detail = rental.detail(rental.firstBill().getId());
        detail.findViewById(R.id.tv_bill_toaccount).performClick();
        return Robolectric.buildActivity(BillToAccountActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
    }

    /** A late fee on a bill another phone collected is refused with the dialog, whose pull brings the bill collected, with no late fee. */
    @Test
    public void lateFeeOnABillAnotherPhoneCollectedGetsTheDialog() {
        Bill first = rental.firstBill();
        String mine = app.anotherPhone();
        assertEquals("SUCCESS", BillApi.toAccount(first, null, new ArrayList<>(), null, "").resultCode);
        Config.setAccessToken(mine);
        CalcLateFeeActivity calc = lateFeeAtOnePercent(first);
        calc.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(() -> TestApp.findText(Rental.dialog(), "当前账单已到账,将同步数据！"));
        Rental.clickText(Rental.dialog(), "我知道了");
        Rental.waitFor(() -> BillDao.getBillById(first.getId()).getToAccount());
        for (BillFee fee : BillFeeDao.getListByBillId(first.getId())) {
            assertFalse("违约金".equals(fee.getFeeTempName()));
        }
    }

    /** On the total as base the late fee is 1% of 1500 for each of the 10 late days. */
    @Test
    public void lateFeeOnTheTotal() {
        CalcLateFeeActivity calc = lateFeeAtOnePercent(rental.firstBill());
        assertEquals("100.00", ((TextView) calc.findViewById(R.id.tv_fine_money)).getText().toString());
        calc.findViewById(R.id.ll_base).performClick();
        RecyclerView choices = (RecyclerView) Rental.find(Rental.dialog(), RecyclerView.class);
        Rental.item(choices, 1).performClick();
        assertEquals("1500.00", ((TextView) calc.findViewById(R.id.tv_base)).getText().toString());
        assertEquals("150.00", ((TextView) calc.findViewById(R.id.tv_fine_money)).getText().toString());
    }

    /**
     * Lease end: collecting the tenant's last bill of the lease asks whether to relet; "no more
     * relet" (by finger) swaps the next bill for a clearing bill on the lease end that refunds the deposit; the next bill
     * stays gone after a new login.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void leaseEndNotReletMakesClearingBill() throws Exception {
        Rental ending = Rental.create(c -> c.setLeaseTime(
                CalendarUtils.addDay(CalendarUtils.addMonth(c.getRentalStartDate(), 1), -1)));
        Bill first = ending.firstBill();
        BillDetailActivity detail = ending.collect(first.getId());
        BillExpireView prompt = (BillExpireView) Rental.waitFor(() -> field(detail, "billExpireView"));
        assertTrue(prompt.isShowing());
        String next = null;
        for (Bill b : BillDao.getNotToAccountBillByCustomerId(ending.customer.getId(), false)) {
            next = b.getId();
        }
        TestApp.finger(prompt.getContentView().findViewById(R.id.tv_bill_unrelet));
        Rental.waitFor(() -> "已生成清算账单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(next, app.server.lastRequest("bill/addbill").get("NextBillId").getAsString());
        List<Bill> open = BillDao.getNotToAccountBillByCustomerId(ending.customer.getId(), false);
        assertEquals(1, open.size());
        assertEquals(2, open.get(0).getBillType());
        assertEquals(500, open.get(0).getPledge(), 0.001);
        assertEquals(ending.customer.getLeaseTime(), open.get(0).getRentStart());
        app.logInAgain(); // the server dropped the next bill too
        assertNull(BillDao.getBillById(next));
    }

    /**
     * Rent increase on collecting: a step due with the next bill is offered (1000 + 200); confirming raises that bill and the tenant,
     * and the step answered is offered at no later collect, also after a new login.
     */
    @Test
    public void rentIncreaseConfirmedRaisesNextBill() throws Exception {
        Rental raised = Rental.create(c -> {
            RentIP step = new RentIP();
            step.setiPDate(CalendarUtils.addMonth(c.getRentalStartDate(), 1));
            step.setiPMoney(200);
            step.setIsRemind(1);
            c.rentIPList = new ArrayList<>(Collections.singletonList(step));
        });
        Bill first = raised.firstBill();
        BillDetailActivity detail = raised.collect(first.getId());
        BillRentIpView prompt = Rental.waitFor(() -> detail.billRentIpView);
        assertTrue(prompt.isShowing());
        assertEquals("1200.00", ((EditText) Rental.find(prompt.getContentView(), EditText.class)).getText().toString());
        prompt.getContentView().findViewById(R.id.tv_rentip_confirm).performClick();
        Rental.waitFor(() -> "已生成下期账单".equals(ShadowToast.getTextOfLatestToast()));
        Bill next = BillDao.getNotToAccountBillByCustomerId(raised.customer.getId(), false).get(0);
        assertEquals(next.getId(), app.server.lastRequest("house/room/tenant/raiserent").get("BillId").getAsString());
        assertEquals(1200, next.getRent(), 0.001);
        assertEquals(1200, CustomerDao.getById(raised.customer.getId()).getRent(), 0.001);
        BillDetailActivity later = raised.collect(next.getId(), "1200.00"); // the step answered is offered no more
        Rental.waitFor(() -> "到账成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(later.billRentIpView);
        app.logInAgain(); // the server raised them too, and keeps the step answered
        assertEquals(1200, BillDao.getBillById(next.getId()).getRent(), 0.001);
        assertEquals(1200, BillDao.getBillById(next.getId()).getTotalMeoney(), 0.001);
        assertEquals(1200, CustomerDao.getById(raised.customer.getId()).getRent(), 0.001);
        assertNull(BillUtils.getRentIp(BillDao.getNotToAccountBillByCustomerId(raised.customer.getId(), false).get(0),
                CustomerDao.getRentIPList(raised.customer.getId())));
    }

    /** Bill detail ▸ more ▸ late fee, with 1 % a day typed in. */
    private CalcLateFeeActivity lateFeeAtOnePercent(Bill bill) {
        BillDetailActivity detail = rental.detail(bill.getId());
        detail.findViewById(R.id.tv_bill_more).performClick();
        detail.commonPopupWindow.getContentView().findViewById(R.id.tv_calc_late_fee).performClick();
        CalcLateFeeActivity calc = Robolectric.buildActivity(CalcLateFeeActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Rental.idle(1);
        ((EditText) calc.findViewById(R.id.edit_percent)).setText("1");
        return calc;
    }

    private static Object field(Object owner, String name) {
        try {
            return Rental.field(owner, name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
