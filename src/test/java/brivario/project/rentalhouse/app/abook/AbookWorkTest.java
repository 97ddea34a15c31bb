package brivario.project.rentalhouse.app.abook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.Function;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookListActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterFilterActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.service.BluetoothService;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.BillSendPopup;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.abook.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Working a receivable (collect, send, print, delete) and the income/expense flow by year. */
@RunWith(RobolectricTestRunner.class)
public class AbookWorkTest {

    private TestApp app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.loggedIn();
        DataBaseHelper.getDbUtils().delete(AccountBook.class);
    }

    /** Lets the screens' background work post back within this test, not into the next one. */
    @After
    public void settle() throws Exception {
        idle(2);
    }

    /** Collecting a monthly receivable marks it to account and books the next month's one. */
    @Test
    public void collectRepeatingReceivableBooksNextPeriod() throws Exception {
        AccountBook due = book("7001", 0, "800", "2026-03-05 10:00:00", 0, "");
        due.setRepeat(1);
        AbookDao.save(due);

        collect("7001");
        waitUntil(() -> AbookDao.getAbookById("7001").getToAccount() == 1, 10);

        List<AccountBook> open = AbookDao.getAbookByType(0);
        assertEquals(1, open.size());
        assertEquals("2026-04-05", open.get(0).getPayDate(0));
        assertEquals(800d, Double.parseDouble(open.get(0).getMoney()), 0.001);
    }

    /** Collecting a receivable another phone deleted is refused with the dialog, which pulls; nothing is kept. */
    @Test
    public void collectOfAnEntryAnotherPhoneDeletedGetsTheDialog() throws Exception {
        AccountBook due = dueWithAnotherPhonesCall(AbookApi::deleteCredit);

        collect(due.getId());
        waitForWindowText("当前账本已被删除,将同步数据！", 10);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        waitUntil(() -> AbookDao.getAbookById(due.getId()) == null, 20);
        assertTrue(AbookDao.getAbookByType(0).isEmpty()); // no next month's entry came with the pull
    }

    /** Collecting a receivable another phone collected is refused with the dialog, which pulls its collect; nothing is kept. */
    @Test
    public void collectOfAnEntryAnotherPhoneCollectedGetsTheDialog() throws Exception {
        AccountBook due = dueWithAnotherPhonesCall(book -> AbookApi.abookToAccount(book, null, "0"));

        collect(due.getId());
        waitForWindowText("当前账本已被到账,将同步数据！", 10);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        waitUntil(() -> AbookDao.getAbookById(due.getId()).getToAccount() == 1, 20);
        assertTrue(AbookDao.getAbookByType(0).isEmpty()); // this phone's next month's entry was not kept
    }

    /** A repeating 800 receivable kept by the server and this phone, on which the other phone (its own session) then makes the call, taken. */
    private AccountBook dueWithAnotherPhonesCall(Function<AccountBook, AppApi.AppApiResponse> call) {
        AccountBook due = book("", 0, "800", "2026-03-05 10:00:00", 0, "");
        due.setRepeat(1);
        due.setId(AppUtils.getStrByJson(AbookApi.addABook(due).content, "FeeId"));
        AbookDao.save(due);
        String mine = app.anotherPhone();
        assertEquals("SUCCESS", call.apply(due).resultCode);
        Config.setAccessToken(mine);
        return due;
    }

    /** Receivable detail ▸ 到账 ▸ the pay screen's save, its result handed back to the detail. */
    private static void collect(String abookId) throws Exception {
        AbookDetailActivity detail = Robolectric.buildActivity(AbookDetailActivity.class,
                new Intent().putExtra("abookId", abookId)).setup().get();
        assertEquals("800.00", ((TextView) detail.findViewById(R.id.tv_account)).getText().toString());
        tap(detail.findViewById(R.id.tv_toaccount));
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(BillToAccountActivity.class.getName(), pay.intent.getComponent().getClassName());

        BillToAccountActivity toAccount = Robolectric.buildActivity(BillToAccountActivity.class, pay.intent).setup().get();
        idle(1);
        assertNotNull(TestApp.findText(toAccount.findViewById(R.id.stv_date), "收款日期"));
        tap(toAccount.findViewById(R.id.btn_head_right));
        shadowOf(detail).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(toAccount).getResultIntent());
    }

    /** Deleting a receivable from the list asks about the entry and removes the row once the server agrees. */
    @Test
    public void deleteReceivableFromList() throws Exception {
        AbookDao.save(book("7002", 0, "120", "2026-03-05 10:00:00", 0, ""));
        AbookListActivity list = Robolectric.buildActivity(AbookListActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        waitForText(list, "阳光小区", 10);
        tap(findView(list, R.id.btn_del));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要删除该笔账目吗？"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.dlg_delete_left));
        waitUntil(() -> AbookDao.getAbookById("7002") == null, 10);
    }

    /** A delete the server refuses (session expired) keeps the row and sends the user to login. */
    @Test
    public void refusedDeleteKeepsRow() throws Exception {
        AbookDao.save(book("7003", 0, "120", "2026-03-05 10:00:00", 0, ""));
        AbookListActivity list = Robolectric.buildActivity(AbookListActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        waitForText(list, "阳光小区", 10);
        Config.setAccessToken("expired-token");
        tap(findView(list, R.id.btn_del));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.dlg_delete_left));
        TestApp.waitForStart(list, 10);
        assertNotNull(AbookDao.getAbookById("7003"));
    }

    /** The flow sums only to-account entries of the shown year; the year arrows move the filter. */
    @Test
    public void waterSumsByYear() throws Exception {
        int year = CalendarUtils.getCurYear();
        String today = CalendarUtils.getCurrentDate() + " 09:00:00";
        AbookDao.save(book("7101", 1, "1000", today, 1, today));
        AbookDao.save(book("7102", 3, "-300", today, 1, today));
        AbookDao.save(book("7103", 0, "444", today, 0, "")); // not to account: left out
        AbookDao.save(book("7104", 1, "500", (year - 1) + "-06-15 09:00:00", 1, (year - 1) + "-06-15 09:00:00"));

        AbookWaterActivity water = Robolectric.buildActivity(AbookWaterActivity.class).setup().get();
        waitForText(water, "700.00", 10);
        assertEquals("1000.00", ((TextView) findView(water, R.id.tv_income)).getText().toString());
        assertEquals("-300.00", ((TextView) findView(water, R.id.tv_expend)).getText().toString());

        tap(water.findViewById(R.id.iv_left));
        waitForText(water, "500.00", 10);
        assertEquals((year - 1) + "年", ((TextView) water.findViewById(R.id.tv_year)).getText().toString());
        assertEquals("-0.00", ((TextView) findView(water, R.id.tv_expend)).getText().toString());
    }

    /** A tapped month opens its entries; the receipt-path filter narrows the totals and the entries to that path. */
    @Test
    public void waterByMonthAndReceiptPath() throws Exception {
        int month = CalendarUtils.getCurMonth() == 1 ? 2 : CalendarUtils.getCurMonth() - 1;
        String day = String.format("%d-%02d-10 09:00:00", CalendarUtils.getCurYear(), month);
        AccountBook cash = book("7301", 1, "1000", day, 1, day);
        cash.setReceiptPathName("现金");
        AccountBook wechat = book("7302", 1, "200", day, 1, day);
        wechat.setReason("押金");
        wechat.setReceiptPathName("微信");
        AbookDao.save(cash);
        AbookDao.save(wechat);

        AbookWaterActivity water = Robolectric.buildActivity(AbookWaterActivity.class).setup().get();
        waitForText(water, "1200.00", 10);
        tap(row(waitForText(water, month + "月", 10)));
        waitForText(water, "房租", 10);
        waitForText(water, "押金", 10);

        tap(water.findViewById(R.id.iv_filter));
        ShadowActivity.IntentForResult forFilter = nextStart(water, AbookWaterFilterActivity.class);
        AbookWaterFilterActivity filter = Robolectric.buildActivity(AbookWaterFilterActivity.class, forFilter.intent).setup().get();
        tap(row(waitForText(filter, "微信", 10)));
        tap(filter.findViewById(R.id.tv_sure));
        shadowOf(water).receiveResult(forFilter.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitUntil(() -> findText(water.getWindow().getDecorView(), "房租") == null, 10);
        waitForText(water, "收 200.00", 10); // the month's income: the cash entry left out
        waitForText(water, "押金", 10);
    }

    /** The date switch moves an entry from its received month (按实收日) to its due month (按应收日). */
    @Test
    public void waterDateSwitchMovesEntryToDueMonth() throws Exception {
        int year = CalendarUtils.getCurYear();
        AbookDao.save(book("7401", 1, "300", year + "-03-10 09:00:00", 1, year + "-05-20 09:00:00"));
        AbookWaterActivity water = Robolectric.buildActivity(AbookWaterActivity.class).setup().get();
        waitUntil(() -> "收 300.00".equals(monthIncome(water, 5)), 10);
        assertEquals("收 0.00", monthIncome(water, 3));

        tap(water.findViewById(R.id.ll_date_type));
        tap(row(waitForWindowText("按应收日", 10)));
        waitUntil(() -> "收 300.00".equals(monthIncome(water, 3)), 10);
        assertEquals("收 0.00", monthIncome(water, 5));
        assertEquals("按应收日", ((TextView) water.findViewById(R.id.tv_date_type)).getText().toString());
    }

    /** The month row's income text; scrolls to the row first (month m sits below the header at 13 - m). */
    private static String monthIncome(Activity water, int month) {
        ((RecyclerView) water.findViewById(R.id.rv_water)).scrollToPosition(13 - month);
        View v = findText(findView(water, R.id.rv_water), month + "月");
        return v == null ? null : ((TextView) row(v).findViewById(R.id.tv_income)).getText().toString();
    }

    /** A flow entry opens its detail; deleting it there (更多 ▸ 删除 by finger) removes it on the server and locally, and the flow reloads. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void deleteWaterEntryFromDetail() throws Exception {
        String today = CalendarUtils.getCurrentDate() + " 09:00:00";
        AbookDao.save(book("7201", 1, "66", today, 1, today));
        AbookWaterActivity water = Robolectric.buildActivity(AbookWaterActivity.class).setup().get();
        waitForText(water, "66.00", 10);
        tap(findView(water, R.id.main));
        AbookWaterDetailActivity detail = Robolectric.buildActivity(AbookWaterDetailActivity.class,
                nextStart(water, AbookWaterDetailActivity.class).intent).setup().get();
        TestApp.finger(detail.findViewById(R.id.tv_more));
        TestApp.finger(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.dlg_delete_left));
        waitUntil(detail::isFinishing, 10);
        assertEquals("7201", app.server.lastRequest("AccountBook/DeleteAccountBook").get("FeeId").getAsString());
        assertNull(AbookDao.getAbookById("7201"));
        waitUntil(() -> findText(water.getWindow().getDecorView(), "66.00") == null, 10);
    }

    /** A fee row deleted in a flow entry's detail is left out of the slip printed afterwards. */
    @Test
    public void deletedFeeRowLeftOutOfPrint() throws Exception {
        String today = CalendarUtils.getCurrentDate() + " 09:00:00";
        AccountBook entry = book("7501", 1, "300", today, 1, today);
        entry.setFeeType(1);
        AbookDao.save(entry);
        for (String[] f : new String[][]{{"7502", "房租", "200"}, {"7503", "水费", "100"}}) {
            AccountBook fee = book(f[0], 1, f[2], today, 1, today);
            fee.setReason(f[1]);
            fee.setBillId("7501");
            AbookDao.save(fee);
        }
        AbookWaterDetailActivity detail = Robolectric.buildActivity(AbookWaterDetailActivity.class,
                new Intent().putExtra("accountBook", entry)).setup().get();
        View fees = detail.findViewById(R.id.ll_fees);
        View water = waitForText(detail, "水费", 10);
        while (water.getParent() != fees) water = (View) water.getParent();
        tap(water.findViewById(R.id.tv_delete_releay));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.dlg_delete_left));
        waitUntil(() -> findText(fees, "水费") == null, 10);
        tap(detail.findViewById(R.id.tv_print));
        String slip = nextStart(detail, BillBatchPrintActivity.class).intent.getStringExtra("Message");
        assertTrue(slip, slip.contains("房租") && !slip.contains("水费"));
    }

    /** Receivable detail ▸ send ▸ WeChat service: the server gets the entry, it is marked sent, and the result is shown. */
    @Test
    public void sendReceivableToTenant() throws Exception {
        AccountBook due = book("7005", 0, "260", "2026-03-05 10:00:00", 0, "");
        due.setTenantId("9003");
        due.setTenantName("张三");
        AbookDao.save(due);
        AbookDetailActivity detail = Robolectric.buildActivity(AbookDetailActivity.class,
                new Intent().putExtra("abookId", "7005")).setup().get();
        tap(detail.findViewById(R.id.tv_send));
        BillSendPopup popup = (BillSendPopup) Rental.field(detail, "billSendPopup");
        tap(popup.getContentView().findViewById(R.id.tv_bill_sendwjz));
        waitForWindowText("租客未绑定", 10); // the stand-in's answer: the tenant has not bound the service
        JsonObject sent = app.server.lastRequest("Bill/SendToTenant");
        assertEquals("7005", sent.getAsJsonArray("Bills").get(0).getAsJsonObject().get("FeeId").getAsString());
        assertEquals(1, AbookDao.getAbookById("7005").getBillSent());
    }

    /** Receivable detail ▸ print ▸ the paired printer gets the entry's slip (GBK), and the entry is marked printed. */
    @Test
    public void printReceivableOnPairedPrinter() throws Exception {
        ByteArrayOutputStream received = TestApp.pairedPrinter();
        AbookDao.save(book("7006", 0, "260", "2026-03-05 10:00:00", 0, ""));
        AbookDetailActivity detail = Robolectric.buildActivity(AbookDetailActivity.class,
                new Intent().putExtra("abookId", "7006")).setup().get();
        tap(detail.findViewById(R.id.tv_print));
        BillBatchPrintActivity print = Robolectric.buildActivity(BillBatchPrintActivity.class,
                nextStart(detail, BillBatchPrintActivity.class).intent).setup().get();
        BluetoothService service = (BluetoothService) Rental.field(print, "bluetoothService");
        waitUntil(service::getIsConnection, 10);
        tap(print.findViewById(R.id.ll_print));
        waitUntil(() -> TestApp.gbk(received).contains("[未收款]"), 10);
        String text = TestApp.gbk(received);
        assertTrue(text, text.contains("阳光小区" + detail.getString(R.string.text_receivable)) && text.contains("房租:260.00"));
        waitUntil(() -> AbookDao.getAbookById("7006").getPrintStatus() == 1, 10);
    }

    static AccountBook book(String id, int type, String money, String payDate, int toAccount, String toAccountDate) {
        AccountBook b = new AccountBook().getNewAccountBook(type);
        b.setId(id);
        b.setMoney(money);
        b.setReason("房租");
        b.setHouseId("9001");
        b.setHouseName("阳光小区");
        b.setPayDate(payDate);
        b.setToAccount(toAccount);
        b.setToAccountDate(toAccountDate);
        b.setAlertDay(-1);
        return b;
    }
}
