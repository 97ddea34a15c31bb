/*
 * Drives each bill and fee job through the app's own screens under Robolectric, from a logged-in
 * TestApp whose server keeps what the app sends. Each test gets a fresh Rental: one check-in bill
 * of 1500 (rent 1000, deposit 500) and a water fee read from 100 at 2 a unit. A test builds a
 * screen from an intent, waits for its asynchronous load, clicks, then builds the next screen from
 * the shadow's next started intent. Results are read from BillDao, BillFeeDao, the server's last
 * request, and, after app.logInAgain, what a new login brings back.
 */
package brivario.project.rentalhouse.app.bill;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.telephony.SmsManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.internal.telephony.ISms;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.example.supertextview.SuperTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import brivario.project.rentalhouse.app.activity.house.BillAddActivity;
import brivario.project.rentalhouse.app.activity.house.BillCalculateCostsResultActivity;
import brivario.project.rentalhouse.app.activity.house.BillSendSmsActivity;
import brivario.project.rentalhouse.app.activity.house.bill.BillTabActivity;
import brivario.project.rentalhouse.app.activity.me.BillSnapDetailActivity;
import brivario.project.rentalhouse.app.activity.me.OlRentsDetialActivity;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.BillReadingActivity;
import brivario.project.rentalhouse.app.activity.house.BillReadingActivity.BillCalculateCostsResult;
import brivario.project.rentalhouse.app.activity.house.MeterChangeActivity;
import brivario.project.rentalhouse.app.activity.house.FeeCalculateDetailActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.activity.house.SelectFeeTempListActivity;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.activity.quick.BillUnCollectActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcLateFeeActivity;
import brivario.project.rentalhouse.app.activity.quick.CalcRoundedActivity;
import brivario.project.rentalhouse.app.activity.quick.bill.BillBatchToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.bill.BillBatchToAccountResultActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.fragment.index.BillToAccountFragment;
import brivario.project.rentalhouse.app.widgets.CleanEditTextView;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per bills-and-fees job, each through its real screen. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    /**
     * The logged-in app; its server field is used to queue one-off answers (answerOnce) and to
     * read what the app last sent.
     */
    private TestApp app;
    /**
     * The house, room and tenant "Tom" every test works on, created anew in setUp.
     */
    private Rental rental;

    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        // The fee named 水费 is the metered water fee (type 1) that the reading, meter change and
        // split tests work on.
        rental = Rental.create("水费");
    }

    /** The tenant's bill list shows the tenant and the first bill made at check-in. */
    @Test
    public void tenantBills() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillListActivity.class);
        intent.putExtra("customerId", rental.customer.getId());
        // setup() runs create, start and resume, but the bill rows are loaded asynchronously, so
        // the count is polled.
        BillListActivity list = Robolectric.buildActivity(BillListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_bills);
        // Exactly one row: the check-in bill is the only bill before any test adds one.
        Rental.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Tom", ((TextView) list.findViewById(R.id.tv_parent_name)).getText().toString());
    }

    /**
     * Opens the tenant's bill list and returns once at least one row has loaded, so a click on its
     * add button finds a ready screen.
     */
    private BillListActivity billList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillListActivity.class);
        intent.putExtra("customerId", rental.customer.getId());
        BillListActivity list = Robolectric.buildActivity(BillListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_bills);
        Rental.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return list;
    }

    private Bill firstBill() {
        // After a collection this resolves to the newly made bill, as collectBill's total of 1000
        // rather than 1500 shows.
        return BillDao.getFirstBillByCustomerId(rental.customer.getId());
    }

    /**
     * The screen takes the house, room and customer objects themselves as extras, plus the bill
     * id; it is returned only once its loading overlay is gone, so totals and rows are filled in.
     */
    private BillDetailActivity billDetail(String billId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillDetailActivity.class);
        intent.putExtra("house", rental.house);
        intent.putExtra("room", rental.room);
        intent.putExtra("customer", rental.customer);
        intent.putExtra("billId", billId);
        BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
        Rental.waitFor(() -> detail.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        return detail;
    }

    /** "+" ▸ new bill ▸ BillAddActivity: the next period with a derated item is saved. */
    @Test
    public void createBill() {
        // Kept so the new bill can be told apart from it and its period compared against the first
        // bill's end.
        Bill first = firstBill();
        BillListActivity list = billList();
        list.findViewById(R.id.ll_add).performClick();
        // The add button opens a dialog holding a list; row 0 is the choice that starts
        // BillAddActivity.
        RecyclerView choices = (RecyclerView) Rental.find(Rental.dialog(), RecyclerView.class);
        Rental.item(choices, 0).performClick();
        // getNextStartedActivity removes the intent from the queue, so each start is read once.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BillAddActivity.class.getName(), intent.getComponent().getClassName());
        BillAddActivity add = Robolectric.buildActivity(BillAddActivity.class, intent).setup().get();
        // The save button turns enabled when the form has loaded, so text set before that could be
        // overwritten.
        Rental.waitFor(() -> add.findViewById(R.id.btn_head_right).isEnabled());
        ((EditText) add.findViewById(R.id.et_bill_rent)).setText("1200");
        // Each tap appends one derated row to ll_deratedcost; on a new bill it is the only row,
        // hence child 0.
        add.findViewById(R.id.ll_add_deratedcost).performClick();
        LinearLayout derated = add.findViewById(R.id.ll_deratedcost);
        ((EditText) derated.getChildAt(0).findViewById(R.id.tv_item_key)).setText("discount");
        ((EditText) derated.getChildAt(0).findViewById(R.id.tv_item_value)).setText("50");
        Rental.click(add, R.id.btn_head_right);
        Rental.waitFor(add::isFinishing);
        // Two bills: the check-in bill and the one just saved.
        assertEquals(2, BillDao.getBillCount(rental.customer.getId()));
        Bill next = null;
        // Of the uncollected bills, the one whose id differs from the first is the new one; with
        // two bills there is exactly one such.
        for (Bill b : BillDao.getNotToAccountBillByCustomerId(rental.customer.getId(), false)) {
            if (!b.getId().equals(first.getId())) {
                next = b;
            }
        }
        assertEquals(1200, next.getRent(), 0.001);
        // 1200 rent less the 50 derated item gives 1150.
        assertEquals(1150, next.getTotalMeoney(), 0.001); // the server's total: rent less the derated item
        assertEquals(CalendarUtils.addDay(first.getRentENd(), 1), next.getRentStart()); // follows the open first bill
        boolean found = false;
        // Fee type 3 marks a derated item and type 1 the meter fee; the derated entry must keep
        // its name and value 50.
        for (BillFee fee : BillFeeDao.getListByBillId(next.getId(), rental.customer)) {
            found |= fee.getFeeTempType() == 3 && "discount".equals(fee.getFeeTempName()) && fee.getFeeTempValue() == 50;
            if (fee.getFeeTempType() == 1) {
                // The first bill's water reading of 100 becomes this bill's last value.
                assertEquals(100, fee.getFeeTempLastValue(), 0.001); // its meter starts at the first bill's reading
            }
        }
        assertTrue(found);
    }

    /** BillAddActivity with a bill id updates that bill. */
    @Test
    public void editBill() {
        Bill first = firstBill();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillAddActivity.class);
        intent.putExtra("house", rental.house);
        intent.putExtra("room", rental.room);
        intent.putExtra("customerId", rental.customer.getId());
        // With billId set, the same screen loads that bill and saves over it instead of adding
        // one.
        intent.putExtra("billId", first.getId());
        BillAddActivity add = Robolectric.buildActivity(BillAddActivity.class, intent).setup().get();
        Rental.waitFor(() -> add.findViewById(R.id.btn_head_right).isEnabled());
        ((EditText) add.findViewById(R.id.et_bill_remarks)).setText("paid in cash");
        Rental.click(add, R.id.btn_head_right);
        Rental.waitFor(add::isFinishing);
        // Read back from the DB, so the remark reached the stored bill and not only the form.
        assertEquals("paid in cash", BillDao.getBillById(first.getId()).getRemark());
    }

    /** Bill detail "到账" ▸ BillToAccountActivity ▸ confirm: bill collected, next bill made. */
    @Test
    public void collectBill() throws Exception {
        Bill first = firstBill();
        // Rental.collect runs the 到账 flow on the bill; the checks below read its effects.
        rental.collect(first.getId());
        // The whole 1500 total counts as paid.
        assertEquals(1500, BillDao.getBillById(first.getId()).getPayAmount(), 0.001);
        // Collecting makes the next bill, so the tenant now has two.
        assertEquals(2, BillDao.getBillCount(rental.customer.getId()));
        String title = rental.house.getHouseName() + " - 101 - Tom"; // a collected bill's title names where it was collected
        // The title is read from a freshly opened detail screen, so it reflects the stored bill.
        assertEquals(title, ((TextView) rental.detail(first.getId()).findViewById(R.id.tv_bill_title)).getText().toString());
        assertEquals(1000, firstBill().getTotalMeoney(), 0.001); // the next bill, as the server totalled it
        assertBooksCarryPath(first.getId()); // the report's 交易方式 reads the books' path
        app.logInAgain(); // the server named it too
        // After a new login the bill is rebuilt from the server's data, so the same title shows
        // the server kept where it was collected.
        assertEquals(title, ((TextView) rental.detail(first.getId()).findViewById(R.id.tv_bill_title)).getText().toString());
        assertBooksCarryPath(first.getId());
    }

    /**
     * Each account-book entry written for the bill must carry the bill's receipt path, and the
     * path must not be empty.
     */
    private static void assertBooksCarryPath(String billId) throws Exception {
        String path = BillDao.getBillById(billId).getReceiptPathName();
        assertFalse(TextUtils.isEmpty(path));
        // Looks up account-book rows by their BillId column through the xUtils selector.
        List<AccountBook> books = DataBaseHelper.getDbUtils().selector(AccountBook.class).where("BillId", "=", billId).findAll();
        assertFalse(books.isEmpty());
        for (AccountBook book : books) assertEquals(path, book.getReceiptPathName());
    }

    /** Adds a derated item to a bill through BillAddActivity (edit), as the bill edit test does. */
    private void addDerated(String billId, String name, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillAddActivity.class);
        intent.putExtra("house", rental.house);
        intent.putExtra("room", rental.room);
        intent.putExtra("customerId", rental.customer.getId());
        intent.putExtra("billId", billId);
        BillAddActivity add = Robolectric.buildActivity(BillAddActivity.class, intent).setup().get();
        Rental.waitFor(() -> add.findViewById(R.id.btn_head_right).isEnabled());
        add.findViewById(R.id.ll_add_deratedcost).performClick();
        LinearLayout derated = add.findViewById(R.id.ll_deratedcost);
        // The last child is the row just added, since an edited bill may already show derated
        // rows.
        View row = derated.getChildAt(derated.getChildCount() - 1);
        ((EditText) row.findViewById(R.id.tv_item_key)).setText(name);
        ((EditText) row.findViewById(R.id.tv_item_value)).setText(value);
        Rental.click(add, R.id.btn_head_right);
        Rental.waitFor(add::isFinishing);
    }

    /** The bill detail shows the total (rent 1000 + deposit 500) and the unpaid state, no collected sum and no 欠款/结余 row. */
    @Test
    public void viewBill() {
        BillDetailActivity detail = billDetail(firstBill().getId());
        // 1000 rent plus 500 deposit, shown with two decimals.
        assertEquals("1500.00", ((TextView) detail.findViewById(R.id.tv_bill_total_ys)).getText().toString());
        assertEquals("未到账", ((TextView) detail.findViewById(R.id.tv_bill_state)).getText().toString());
        assertFalse(detail.findViewById(R.id.tv_bill_total_ss).isShown());
        assertFalse(detail.findViewById(R.id.tv_bill_Surplus).isShown());
        assertFalse(detail.findViewById(R.id.tv_bill_surplus_label).isShown());
        assertFalse(detail.findViewById(R.id.iv_toAccount_anima).isShown()); // no 到账 stamp
        // One reading row: the water fee from the rental.
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_readingcost)).getChildCount());
    }

    /** Bill detail ▸ more ▸ delete ▸ confirm: the bill is gone from the server and the DB. */
    @Test
    public void deleteBill() {
        String id = firstBill().getId();
        BillDetailActivity detail = billDetail(id);
        detail.findViewById(R.id.tv_bill_more).performClick();
        // The more button opens commonPopupWindow, whose content holds the delete entry.
        detail.commonPopupWindow.getContentView().findViewById(R.id.tv_bill_delete).performClick();
        // The confirm dialog's button is found by its text, the dlg_delete_left string.
        Rental.clickText(Rental.dialog(), detail.getString(R.string.dlg_delete_left));
        // Polled because the delete reaches the server before the DB row is removed.
        Rental.waitFor(() -> BillDao.getBillById(id) == null);
    }

    /** Bill detail "计算费用" ▸ BillReadingActivity: a reading keyed in shows its computed fee and is saved with its date. */
    @Test
    public void keyInReading() {
        Bill first = firstBill();
        BillDetailActivity detail = billDetail(first.getId());
        detail.findViewById(R.id.tv_bill_calculate).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(BillReadingActivity.class.getName(), intent.getComponent().getClassName());
        BillReadingActivity reading = Robolectric.buildActivity(BillReadingActivity.class, intent).setup().get();
        // Lets the reading rows load before row 0 is tapped.
        Rental.idle(1);
        // Tapping the row selects it for the on-screen keyboard; the keys 1, 5, 0 then type the
        // reading 150.
        Rental.item(reading.rv_datas, 0).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_1).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_5).performClick();
        reading.keyboardView.findViewById(R.id.tv_key_0).performClick();
        // the row's detail: 50 used at 2 a unit, one tenant in the room, is 100
        Rental.item(reading.rv_datas, 0).findViewById(R.id.tv_detail).performClick();
        // The detail link opens FeeCalculateDetailActivity for the row as typed, before anything
        // is saved.
        Intent look = shadowOf(reading).getNextStartedActivity();
        assertEquals(FeeCalculateDetailActivity.class.getName(), look.getComponent().getClassName());
        FeeCalculateDetailActivity calc = Robolectric.buildActivity(FeeCalculateDetailActivity.class, look).setup().get();
        // 150 less the last reading of 100 is 50 used; at 2 a unit that is 100.
        assertEquals("50.00", ((TextView) calc.findViewById(R.id.tv_readingDifferenceValue)).getText().toString());
        assertEquals("100.00", ((TextView) calc.findViewById(R.id.tv_billmoney)).getText().toString());
        // The keyboard's complete key saves the readings and closes the screen.
        Rental.click(reading.keyboardView.findViewById(R.id.tv_key_complete));
        Rental.waitFor(reading::isFinishing);
        // The bill has one fee, the water fee, so index 0 is the one that was read.
        BillFee fee = BillFeeDao.getListByBillId(first.getId()).get(0);
        assertEquals(150, fee.getFeeTempThisValue(), 0.001);
        assertEquals(CalendarUtils.getCurrentDate(), fee.getReadingDate());
        // the computed fee reaches the bill's row and total (1000 rent + 500 deposit + 100)
        detail = billDetail(first.getId());
        assertEquals("1600.00", ((TextView) detail.findViewById(R.id.tv_bill_total_ys)).getText().toString());
        View row = ((LinearLayout) detail.findViewById(R.id.ll_readingcost)).getChildAt(0);
        assertEquals("100.00", ((TextView) row.findViewById(R.id.tv_item_money)).getText().toString());
        // Shows the amount used with its unit, then the last and this reading in brackets.
        assertEquals("50.00吨 (100.00-150.00)", ((TextView) row.findViewById(R.id.tv_item_dvalue)).getText().toString());
        // the server keeps the reading: rounding the bill syncs it back with its fee
        detail.findViewById(R.id.tv_bill_more).performClick();
        detail.commonPopupWindow.getContentView().findViewById(R.id.tv_calc_rounded).performClick();
        CalcRoundedActivity round = Robolectric.buildActivity(CalcRoundedActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Confirming the rounding screen triggers a sync with the server.
        round.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(round::isFinishing);
        // The reading of 150 and the total of 1600 survive that sync, so the server stored the
        // reading and its fee.
        assertEquals(150, BillFeeDao.getListByBillId(first.getId()).get(0).getFeeTempThisValue(), 0.001);
        assertEquals(1600, BillDao.getBillById(first.getId()).getTotalMeoney(), 0.001);
    }

    /** Bill detail ▸ send ▸ SMS: the SMS screen gets the bill text and the bill is marked sent. */
    @Test
    public void sendBillBySms() throws Exception {
        Bill first = firstBill();
        BillDetailActivity detail = billDetail(first.getId());
        detail.findViewById(R.id.tv_bill_send).performClick();
        // The popup is a field of the detail screen, reached by name through Rental.field.
        BillSendPopup popup = (BillSendPopup) Rental.field(detail, "billSendPopup");
        popup.getContentView().findViewById(R.id.tv_bill_sendSms).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the tenant's phone.
        assertEquals("smsto:13900000001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("1500.00"));
        // Polled because the sent mark is written after the SMS intent is started.
        Rental.waitFor(() -> BillDao.getBillById(first.getId()).getBillSent());
        app.logInAgain(); // the server keeps the mark
        assertTrue(BillDao.getBillById(first.getId()).getBillSent());
    }

    /** Bill detail ▸ head button ▸ remind by SMS: the text names the amount and the due day. */
    @Test
    public void remindBySms() {
        Bill first = firstBill();
        BillDetailActivity detail = billDetail(first.getId());
        // Here the reminder entry sits in the popup opened by the head-right button, not the more
        // button.
        detail.findViewById(R.id.btn_head_right).performClick();
        detail.commonPopupWindow.getContentView().findViewById(R.id.ll_bill_sendSms_cz).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:13900000001", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        // The message is passed as the assertion text, so a failure shows the whole SMS body.
        assertTrue(text, text.contains("账单金额:1500.00") && text.contains("交租日期:" + first.getRentDay()));
    }

    /** Bill detail ▸ print ▸ BillBatchPrintActivity: with no printer connected nothing prints. */
    @Test
    public void printWithoutPrinter() {
        BillDetailActivity detail = billDetail(firstBill().getId());
        detail.findViewById(R.id.tv_bill_print).performClick();
        // The print button hands the bill text to BillBatchPrintActivity through the Message
        // extra.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(BillBatchPrintActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("Message").contains("1500.00"));
        BillBatchPrintActivity print = Robolectric.buildActivity(BillBatchPrintActivity.class, intent).setup().get();
        print.findViewById(R.id.ll_print).performClick();
        // Without a connected printer the print button only shows this toast.
        assertEquals("设备未连接，请重新连接！", ShadowToast.getTextOfLatestToast());
    }

    /** Bill detail ▸ more ▸ meter change: the old meter is settled and the fee restarts at the new reading. */
    @Test
    public void meterChange() {
        Bill first = firstBill();
        BillDetailActivity detail = billDetail(first.getId());
        detail.findViewById(R.id.tv_bill_more).performClick();
        // The meter change entry lives in the more popup, like delete and rounding.
        detail.commonPopupWindow.getContentView().findViewById(R.id.tv_meter_change).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        MeterChangeActivity change = Robolectric.buildActivity(MeterChangeActivity.class, intent).setup().get();
        ((EditText) change.findViewById(R.id.et_this_value)).setText("130");
        ((EditText) change.findViewById(R.id.et_new_value)).setText("5");
        change.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(change::isFinishing);
        boolean settled = false;
        for (BillFee fee : BillFeeDao.getListByBillId(first.getId())) {
            // The old meter's settlement is saved as a type 9 fee named after the water fee; since
            // settled is assigned rather than OR-ed, the last type 9 fee decides, and here there
            // is one.
            if (fee.getFeeTempType() == 9) {
                settled = "旧表结算-水费".equals(fee.getFeeTempName()) && fee.getFeeTempThisValue() == 130;
            } else {
                // The remaining fee, the water fee, restarts with both readings at the new meter's
                // 5.
                assertEquals(5, fee.getFeeTempThisValue(), 0.001);
                assertEquals(5, fee.getFeeTempLastValue(), 0.001);
            }
        }
        assertTrue(settled);
        assertEquals("换水费表，旧表读数100.00~130.00", BillDao.getBillById(first.getId()).getRemark());
        // (130 − 100) × 2 = 60 on top of 1500.
        assertEquals(1560, BillDao.getBillById(first.getId()).getTotalMeoney(), 0.001); // with the old meter's 60
    }

    /** Bill detail ▸ more ▸ late fee: 1% of the rent for 10 late days is 100; the server's fee is added to the bill, beside a meter change's fee (also type 9). */
    @Test
    public void lateFee() {
        Bill first = firstBill();
        // A meter change first, so the bill already holds one type 9 fee when the late fee is
        // added.
        BillDetailActivity changed = billDetail(first.getId());
        changed.findViewById(R.id.tv_bill_more).performClick();
        changed.commonPopupWindow.getContentView().findViewById(R.id.tv_meter_change).performClick();
        MeterChangeActivity change = Robolectric.buildActivity(MeterChangeActivity.class, shadowOf(changed).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.et_this_value)).setText("130");
        ((EditText) change.findViewById(R.id.et_new_value)).setText("5");
        change.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(change::isFinishing);
        BillDetailActivity detail = billDetail(first.getId());
        detail.findViewById(R.id.tv_bill_more).performClick();
        detail.commonPopupWindow.getContentView().findViewById(R.id.tv_calc_late_fee).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CalcLateFeeActivity calc = Robolectric.buildActivity(CalcLateFeeActivity.class, intent).setup().get();
        // Lets the late-fee screen finish loading before the percent is typed.
        Rental.idle(1);
        ((EditText) calc.findViewById(R.id.edit_percent)).setText("1");
        // The fine updates as the percent is typed: 1000 × 1% × 10 days = 100.
        assertEquals("100.00", ((TextView) calc.findViewById(R.id.tv_fine_money)).getText().toString());
        calc.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(calc::isFinishing);
        boolean found = false;
        boolean settled = false;
        for (BillFee fee : BillFeeDao.getListByBillId(first.getId())) {
            // Both type 9 fees must be present, so adding the late fee did not replace the meter
            // settlement.
            found |= fee.getFeeTempType() == 9 && "违约金".equals(fee.getFeeTempName()) && fee.getFeeTempValue() == 100;
            settled |= fee.getFeeTempType() == 9 && "旧表结算-水费".equals(fee.getFeeTempName());
        }
        assertTrue(found);
        assertTrue(settled);
        // 1500 + 60 for the old meter + 100 late fee.
        assertEquals(1660, BillDao.getBillById(first.getId()).getTotalMeoney(), 0.001);
    }

    /** Bill detail ▸ more ▸ rounding: 1499.60 rounds up by 0.4; the fill goes to the server and syncs. */
    @Test
    public void rounding() {
        Bill first = firstBill();
        // The 0.4 derated item brings the total to 1499.60, which needs rounding.
        addDerated(first.getId(), "discount", "0.4");
        BillDetailActivity detail = billDetail(first.getId());
        assertEquals("1499.60", ((TextView) detail.findViewById(R.id.tv_bill_total_ys)).getText().toString());
        detail.findViewById(R.id.tv_bill_more).performClick();
        detail.commonPopupWindow.getContentView().findViewById(R.id.tv_calc_rounded).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CalcRoundedActivity calc = Robolectric.buildActivity(CalcRoundedActivity.class, intent).setup().get();
        // The screen offers 0.4 as the fill to reach 1500.
        assertEquals("0.4", ((SuperTextView) calc.findViewById(R.id.ll_rounded)).getRightString());
        calc.findViewById(R.id.btn_head_right).performClick();
        Rental.waitFor(calc::isFinishing);
        assertEquals("填充成功", ShadowToast.getTextOfLatestToast());
        JsonObject fill = app.server.lastRequest("bill/round");
        assertEquals(first.getId(), fill.get("BillId").getAsString());
        // Index 0 is the rounding choice the screen selects by default.
        assertEquals(0, fill.get("RoundedIndex").getAsInt());
        assertEquals(1500, BillDao.getBillById(first.getId()).getTotalMeoney(), 0.001); // the server's rounding, synced
        assertEquals(0.4, BillDao.getBillById(first.getId()).getRoundMoney(), 0.001);
    }

    /**
     * Whether BillUnCollectActivity's static bills list, the picked bills, holds the bill with
     * this id.
     */
    private static boolean picked(String id) {
        boolean picked = false;
        for (Bill b : BillUnCollectActivity.bills) {
            picked |= id.equals(b.getId());
        }
        return picked;
    }

    /**
     * Batch re-send: only tenants bound to WeChat can be re-sent a bill; the stand-in's tenant is not
     * bound, so its bill is not picked and "send" asks for a bill without calling the server.
     */
    @Test
    public void batchSendSkipsUnboundTenant() throws Exception {
        String id = firstBill().getId();
        // Rental.tapUncollectedGroup opens the uncollected list in batch-send mode and taps the
        // group that holds this bill.
        BillUnCollectActivity list = Rental.tapUncollectedGroup(R.id.tv_bill_batch_send, id);
        assertFalse(picked(id));
        Rental.click(list, R.id.ll_send);
        // With nothing picked, send shows this toast.
        assertEquals("请选择账单！", ShadowToast.getTextOfLatestToast());
        JsonObject sent = app.server.lastRequest("bill/sendtotenant");
        // Either no send request was made at all, or the last one did not name this bill.
        assertTrue(sent == null || !sent.toString().contains(id));
    }

    /** Uncollected bills ▸ batch ▸ collect (by finger) ▸ pick the day's group (a bill due today: 今天收租, not 今天付款) ▸ collect ▸ done: the bill is collected, and the result screen holds its receipt path for a later 到账. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void batchCollect() throws Exception {
        String id = firstBill().getId();
        // Setting the bill's rent day to today puts it in today's group on the uncollected list.
        DataBaseHelper.getDbUtils().update(Bill.class, WhereBuilder.b("id", "=", id), new KeyValue("rentDay", CalendarUtils.getCurrentDate()));
        // Opens the list in batch-collect mode and taps the group holding this bill.
        BillUnCollectActivity list = Rental.tapUncollectedGroup(R.id.tv_bill_batch_toaccount, id);
        assertNull(TestApp.findText(list.findViewById(R.id.rv_bills), "今天付款")); // the owners' word, not the tenants' group
        assertTrue(picked(id));
        Rental.click(list, R.id.ll_send);
        // The send button on this list starts the batch collect screen with the picked bills.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BillBatchToAccountActivity.class.getName(), intent.getComponent().getClassName());
        BillBatchToAccountActivity batch = Robolectric.buildActivity(BillBatchToAccountActivity.class, intent).setup().get();
        Rental.idle(1);
        batch.findViewById(R.id.btn_head_right).performClick();
        // waitFor returns the polled value once it is not null, here the next started intent.
        Intent result = Rental.waitFor(() -> shadowOf(batch).getNextStartedActivity());
        assertEquals(BillBatchToAccountResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(BillDao.getBillById(id).getToAccount());
        String path = BillDao.getBillById(id).getReceiptPathName(); // the result screen's 到账 keeps this path on a bill it collects
        assertFalse(path.isEmpty());
        // toAccountPath is read by name from the built result screen; it must equal the path
        // stored on the collected bill.
        assertEquals(path, Rental.field(Robolectric.buildActivity(BillBatchToAccountResultActivity.class, result).setup().get(), "toAccountPath"));
    }

    /** Collected bills of this month list the bill just collected. */
    @Test
    @SuppressWarnings("unchecked")
    public void collectedBills() throws Exception {
        // The bill is collected first, so it belongs in this month's collected list.
        String id = firstBill().getId();
        rental.collect(id);
        // The collected-bills screen from the quick package, written out in full because the other
        // BillToAccountActivity is imported.
        brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity done = Robolectric.buildActivity(
                brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity.class).setup().get();
        BillToAccountFragment list = null;
        // The list lives in a BillToAccountFragment among the screen's fragments; the last one
        // found is used.
        for (Fragment f : done.getSupportFragmentManager().getFragments()) {
            if (f instanceof BillToAccountFragment) {
                list = (BillToAccountFragment) f;
            }
        }
        // The fragment's grouped bills, read by field name; each group holds its bills as
        // children.
        List<Bill> groups = (List<Bill>) Rental.field(list, "bills");
        Rental.waitFor(() -> !groups.isEmpty());
        boolean found = false;
        for (Bill group : groups) {
            for (Object child : group.getChildren()) {
                found |= id.equals(((Bill) child).getId());
            }
        }
        assertTrue(found);
        // The total is shown with thousands separators, which are stripped before parsing; at
        // least the 1500 just collected.
        assertTrue(AppUtils.str2Float2(done.tv_total_customer.getText().toString().replace(",", "")) >= 1500);
    }

    /** Receipt paths ▸ add ▸ name ▸ add: the new path is kept by the server (a new login brings it back) and the DB; deleting it, or a built-in one, drops it. */
    @Test
    public void addReceiptPath() {
        ReceiptPathsActivity paths = Robolectric.buildActivity(ReceiptPathsActivity.class).setup().get();
        Rental.idle(1);
        // The built-in paths already listed; the new one is expected as one more row.
        int before = paths.ll_paths.getChildCount();
        paths.findViewById(R.id.tv_add_item).performClick();
        View dialog = Rental.dialog();
        ((CleanEditTextView) Rental.find(dialog, CleanEditTextView.class)).setText("WeChat");
        // The dialog's add button is found by the head_title_add text.
        Rental.clickText(dialog, paths.getString(R.string.head_title_add));
        Rental.waitFor(() -> paths.ll_paths.getChildCount() == before + 1);
        app.logInAgain();
        // After a new login the path list is rebuilt, so WeChat there shows the server kept it.
        assertTrue(Arrays.asList(ReceiptPathDao.getAllPath()).contains("WeChat"));
        // and delete it again: its row ▸ delete ▸ confirm
        ReceiptPathsActivity again = Robolectric.buildActivity(ReceiptPathsActivity.class).setup().get();
        // A fresh screen; the new path is the row at index before, after the built-in ones.
        Rental.waitFor(() -> again.ll_paths.getChildCount() == before + 1);
        again.ll_paths.getChildAt(before).findViewById(R.id.tv_delete_releay).performClick();
        Rental.clickText(Rental.dialog(), again.getString(R.string.text_app_sure));
        Rental.waitFor(() -> again.ll_paths.getChildCount() == before);
        // Row 0 is a built-in path, deleted the same way.
        again.ll_paths.getChildAt(0).findViewById(R.id.tv_delete_releay).performClick(); // and a built-in one, 现金
        Rental.clickText(Rental.dialog(), again.getString(R.string.text_app_sure));
        // One fewer than at the start: WeChat is gone, and so is the built-in one.
        Rental.waitFor(() -> again.ll_paths.getChildCount() == before - 1);
        app.logInAgain();
        assertFalse(Arrays.asList(ReceiptPathDao.getAllPath()).contains("WeChat"));
        assertFalse(Arrays.asList(ReceiptPathDao.getAllPath()).contains("现金"));
    }

    /** After a sync the picker offers the account's templates (electricity) and the check-ins'; a hidden one is no longer offered. */
    @Test
    public void hideFeeTemplate() {
        // A second rental with 燃气费 puts a template of that name into the picker.
        Rental other = Rental.create("燃气费");
        SelectFeeTempListActivity pick = feeTemplatePicker();
        ListView list = pick.findViewById(R.id.lv_feeTemps);
        int row = -1;
        // The row index of the 燃气費 template; if more than one matches, the last one is used.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            row = "燃气费".equals(((FeeTemplate) list.getAdapter().getItem(i)).getFeeTempName()) ? i : row;
        }
        // getView builds the row's view from the adapter so its delete button can be clicked.
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_del).performClick();
        Rental.clickText(Rental.dialog(), pick.getString(R.string.dlg_delete_left));
        // Polled until no template named 燃气费 remains in FeeTemplateDao.
        Rental.waitFor(() -> {
            for (FeeTemplate t : FeeTemplateDao.getListByName()) {
                if ("燃气费".equals(t.getFeeTempName())) {
                    return false;
                }
            }
            return true;
        });
    }

    /** On a phone, a finger on a template row picks it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void feeTemplatePickedByFinger() {
        SelectFeeTempListActivity pick = feeTemplatePicker();
        ListView list = pick.findViewById(R.id.lv_feeTemps);
        Rental.waitFor(() -> list.getChildCount() > 0);
        // TestApp.finger taps the row showing 电费 as a finger would.
        TestApp.finger(TestApp.findText(list, "电费"));
        Rental.waitFor(pick::isFinishing); // the list clicks once the row's press has shown
        // The picker returns RESULT_OK with the picked template in the feeTemplate extra.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("电费", ((FeeTemplate) shadowOf(pick).getResultIntent().getSerializableExtra("feeTemplate")).getFeeTempName());
    }

    /** After a sync (as a pull to refresh does), which brings the account's electricity: a fee form's template picker. */
    private static SelectFeeTempListActivity feeTemplatePicker() {
        // Runs the same sync a pull to refresh does, then waits until the electricity template is
        // stored.
        SynchroDataUtil.SynchroData();
        Rental.waitFor(() -> FeeTemplateDao.getListByName().stream().anyMatch(t -> "电费".equals(t.getFeeTempName())));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeeTempAddActivity.class);
        // The add screen is given an empty template list, so the picker is not restricted by
        // templates already on the form.
        open.putExtra("feeTemplates", new ArrayList<FeeTemplate>());
        FeeTempAddActivity add = Robolectric.buildActivity(FeeTempAddActivity.class, open).setup().get();
        add.findViewById(R.id.ll_select_templet).performClick();
        // The select button starts the picker for a result; its intent is taken from the shadow's
        // queue.
        Intent intent = shadowOf(add).getNextStartedActivityForResult().intent;
        SelectFeeTempListActivity pick = Robolectric.buildActivity(SelectFeeTempListActivity.class, intent).setup().get();
        Rental.waitFor(() -> ((ListView) pick.findViewById(R.id.lv_feeTemps)).getAdapter().getCount() > 0);
        return pick;
    }

    /** A fee added on a bill (SaveBill) becomes one of the house's fee items, which the next new bill offers. */
    @Test
    public void feeAddedOnABillIsOfferedOnTheNext() {
        // Rental.editBill opens the first bill in BillAddActivity, ready to edit.
        BillAddActivity edit = rental.editBill(firstBill().getId());
        edit.findViewById(R.id.ll_add_fee).performClick();
        // Adding a fee starts FeeTempAddActivity for a result.
        Intent fee = shadowOf(edit).getNextStartedActivityForResult().intent;
        FeeTempAddActivity feeAdd = Robolectric.buildActivity(FeeTempAddActivity.class, fee).setup().get();
        ((EditText) feeAdd.findViewById(R.id.et_fee_temp_name)).setText("热水费");
        ((EditText) feeAdd.findViewById(R.id.et_fee_temp_price)).setText("25");
        Rental.click(feeAdd, R.id.btn_head_right);
        // Robolectric does not deliver results between built activities, so the fee screen's
        // result is handed back to the bill form here.
        shadowOf(edit).receiveResult(fee, Activity.RESULT_OK, shadowOf(feeAdd).getResultIntent());
        Rental.click(edit, R.id.btn_head_right);
        Rental.waitFor(edit::isFinishing);

        BillListActivity list = billList();
        list.findViewById(R.id.ll_add).performClick();
        Rental.item((RecyclerView) Rental.find(Rental.dialog(), RecyclerView.class), 0).performClick();
        BillAddActivity next = Robolectric.buildActivity(BillAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Rental.waitFor(() -> next.findViewById(R.id.btn_head_right).isEnabled());
        // The new bill's form lists 热水费 among its fee rows, carried over from the saved bill.
        assertTrue(TestApp.findText(next.findViewById(R.id.ll_readingcost), "热水费") != null);
    }

    /** A bill paid online (its snapshot comes down with a sync) ▸ payment ▸ snapshot. */
    @Test
    @SuppressWarnings("unchecked")
    public void onlinePaidBill() throws Exception {
        String id = firstBill().getId();
        // Collected first, so the bill is among the collected bills the paid snapshot attaches to.
        rental.collect(id);
        JsonObject snap = new JsonObject();
        snap.addProperty("BillSnapId", 70000 + (int) (System.nanoTime() % 10000));
        snap.addProperty("BillId", id);
        snap.addProperty("HouseName", rental.house.getHouseName());
        snap.addProperty("RoomName", "101");
        snap.addProperty("TenantName", "Tom");
        snap.addProperty("BillType", 1);
        snap.addProperty("TotalMeoney", 1500);
        // 1500 total less the 11.94 pay fee leaves 1488.06 settled.
        snap.addProperty("SettlementMoney", 1488.06);
        snap.addProperty("PayFee", 11.94);
        snap.addProperty("SettlementTime", "2026-12-14 10:00:00");
        snap.addProperty("Status", 4);
        snap.addProperty("IsPay", 1);
        snap.addProperty("BankName", "ICBC");
        snap.addProperty("BankCode", "6222");
        snap.addProperty("PayOrderNumber", "P70");
        JsonObject module = new JsonObject();
        module.addProperty("MId", SynchroDataUtil.BILL_SNAP);
        // Data holds the snapshot list as JSON text, not as a nested array.
        module.addProperty("Data", "[" + snap + "]");
        module.addProperty("Version", 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", "SUCCESS");
        answer.add("List", new JsonArray());
        answer.getAsJsonArray("List").add(module);
        // Queued for the next sync only, which the refresh below triggers.
        app.server.answerOnce("user/sync", answer);

        brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity done = Robolectric.buildActivity(
                brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity.class).setup().get();
        BillToAccountFragment list = null;
        for (Fragment f : done.getSupportFragmentManager().getFragments()) {
            if (f instanceof BillToAccountFragment) {
                list = (BillToAccountFragment) f;
            }
        }
        // The fragment's list, read by field name, is watched until the first load fills it.
        List<Bill> rows = (List<Bill>) Rental.field(list, "bills");
        Rental.waitFor(() -> !rows.isEmpty());
        // pull to refresh: the sync brings the snapshot down and the list reloads
        ((SwipeRefreshLayout.OnRefreshListener) Rental.field(list.swipe_refresh, "mListener")).onRefresh();
        // Polls until the reloaded list holds this bill marked paid online; returning null keeps
        // the wait going, and the found row index is returned.
        int row = Rental.waitFor(() -> {
            for (int i = 0; i < rows.size(); i++) {
                if (id.equals(rows.get(i).getId()) && rows.get(i).isPay == 1) {
                    return i;
                }
            }
            return null;
        });
        View item = Rental.item(list.rv_bills, row);
        // An online-paid row shows the online-pay icon.
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_online_pay).getVisibility());
        item.performClick();
        Intent intent = shadowOf(done).getNextStartedActivity();
        assertEquals(OlRentsDetialActivity.class.getName(), intent.getComponent().getClassName());
        OlRentsDetialActivity pay = Robolectric.buildActivity(OlRentsDetialActivity.class, intent).setup().get();
        TextView order = pay.findViewById(R.id.tv_order_num);
        // The order number arrives asynchronously, so it is awaited before the fields are read.
        Rental.waitFor(() -> order.getText().length() > 0);
        assertEquals("P70", order.getText().toString());
        assertEquals("已到账", ((TextView) pay.findViewById(R.id.tv_bill_state)).getText().toString());
        assertEquals("11.94", ((TextView) pay.findViewById(R.id.tv_bill_fee)).getText().toString());
        // The bank name followed by its code in brackets.
        assertEquals("ICBC(6222)", ((TextView) pay.findViewById(R.id.tv_bank_name)).getText().toString());
        pay.findViewById(R.id.ll_check_detail).performClick();
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(BillSnapDetailActivity.class.getName(), next.getComponent().getClassName());
        int snapId = snap.get("BillSnapId").getAsInt(); // its fee lines as the phone keeps them: a part-yuan fee shows its fraction
        // A fee line saved straight into the local DB under the snapshot's id, with a fractional
        // value of 35.5.
        DataBaseHelper.getDbUtils().save(new com.google.gson.Gson().fromJson("{billFeeSnapId:" + snapId + ",billSnapId:" + snapId
                + ",feeTempName:'打扫',feeTempType:2,feeTempValue:35.5}", brivario.project.rentalhouse.app.entity.BillFeeSnap.class));
        BillSnapDetailActivity detail = Robolectric.buildActivity(BillSnapDetailActivity.class, next).setup().get();
        Rental.waitFor(() -> detail.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        assertNotNull(TestApp.findText(detail.findViewById(R.id.ll_handcost), "35.5"));
        // The whole total shows without decimals, with a thousands separator.
        assertEquals("1,500", ((TextView) detail.findViewById(R.id.tv_bill_total_ys)).getText().toString());
        assertEquals("1,488.06", ((TextView) detail.findViewById(R.id.tv_bill_total_ss)).getText().toString());
        assertEquals("已到账", ((TextView) detail.findViewById(R.id.tv_bill_state)).getText().toString());
    }

    /**
     * Screens with no entry, started directly: BillSendSmsActivity sends its text by SmsManager,
     * BillTabActivity shows the tenant, BillCalculateCostsResultActivity shows the tenant's share
     * of a meter fee and saves it.
     */
    @Test
    public void noEntryScreens() {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), BillSendSmsActivity.class);
        send.putExtra("phone", "13900000001");
        send.putExtra("msg", "rent 1500.00");
        send.putExtra("title", "101");
        BillSendSmsActivity sms = Robolectric.buildActivity(BillSendSmsActivity.class, send).setup().get();
        // a device with an SMS service (divideMessage asks it for the subscription)
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        Rental.click(sms, R.id.btn_head_right);
        // The message goes out as a multipart SMS; its parts joined give back the whole text.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13900000001", sent.getDestinationAddress());
        assertEquals("rent 1500.00", String.join("", sent.getParts()));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), BillTabActivity.class);
        open.putExtra("customerId", rental.customer.getId());
        BillTabActivity tab = Robolectric.buildActivity(BillTabActivity.class, open).setup().get();
        TextView name = tab.findViewById(R.id.tv_parent_name);
        // Polled because the tenant is loaded asynchronously by customerId.
        Rental.waitFor(() -> "Tom".equals(name.getText().toString()));
        assertEquals("13900000001", ((TextView) tab.findViewById(R.id.tv_phone_num)).getText().toString());

        Bill first = firstBill();
        BillFee water = null;
        // The water fee is the bill's type 1 fee; the last such fee found is used.
        for (BillFee fee : BillFeeDao.getListByBillId(first.getId())) {
            water = fee.getFeeTempType() == 1 ? fee : water;
        }
        BillCalculateCostsResultActivity costs = waterSplit(first, String.valueOf(water.getId()));
        // (130 − 100) × 2 = 60 for the one tenant in the room.
        assertEquals("60.00", ((TextView) ((LinearLayout) costs.findViewById(R.id.ll_add)).getChildAt(0).findViewById(R.id.tv_customer_value)).getText().toString());
        Rental.click(costs, R.id.tv_submit);
        Rental.waitFor(costs::isFinishing);
        // Submitting sends the split to the server's calcbilldetail call for this bill.
        assertEquals(first.getId(), app.server.lastRequest("bill/calcbilldetail").get("BillId").getAsString());
        // The 60 water fee is added to 1500.
        assertEquals(1560, BillDao.getBillById(first.getId()).getTotalMeoney(), 0.001);
    }

    /** A meter fee split with the tenant's share count at 0 ("readings only"): the meter fee costs nothing and the bill keeps its total. */
    @Test
    public void shareCountZeroChargesNoMeterFee() throws Exception {
        DataBaseHelper.getDbUtils().update(brivario.project.rentalhouse.app.entity.Customer.class,
                WhereBuilder.b("id", "=", rental.customer.getId()), new KeyValue("totalCustomer", 0));
        Bill first = firstBill();
        BillCalculateCostsResultActivity costs = waterSplit(first, null);
        // With a share count of 0 the tenant's part of the 60 is 0.00.
        assertEquals("0.00", ((TextView) ((LinearLayout) costs.findViewById(R.id.ll_add)).getChildAt(0).findViewById(R.id.tv_customer_value)).getText().toString());
        Rental.click(costs, R.id.tv_submit);
        Rental.waitFor(costs::isFinishing);
        // Nothing is added, so the total stays 1500.
        assertEquals(1500, BillDao.getBillById(first.getId()).getTotalMeoney(), 0.001);
    }

    /** The meter split screen for the bill's water fee read from 100 to 130 at 2 a unit, once its one row shows. */
    private BillCalculateCostsResultActivity waterSplit(Bill bill, String costId) {
        BillCalculateCostsResult result = new BillCalculateCostsResult();
        result.costId = costId;
        result.costName = "水费";
        result.univalent = 2;
        result.aboveReadingValue = 100;
        result.nowReadingValue = 130;
        result.show = true;
        Intent split = new Intent(RuntimeEnvironment.getApplication(), BillCalculateCostsResultActivity.class);
        split.putExtra("bill", bill);
        // The results go in as an ArrayList extra, the form the screen reads.
        split.putExtra("costsResultList", new ArrayList<>(Arrays.asList(result)));
        BillCalculateCostsResultActivity costs = Robolectric.buildActivity(BillCalculateCostsResultActivity.class, split).setup().get();
        LinearLayout rows = costs.findViewById(R.id.ll_add);
        // The screen builds one row per result; with one result, one row.
        Rental.waitFor(() -> rows.getChildCount() == 1);
        return costs;
    }
}
