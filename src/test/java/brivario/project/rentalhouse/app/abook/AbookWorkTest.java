package brivario.project.rentalhouse.app.abook;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookListActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterDetailActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.abook.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J84, J85: working a receivable (collect, delete) and the income/expense flow by year. */
@RunWith(RobolectricTestRunner.class)
public class AbookWorkTest {

    @Before
    public void setUp() throws Exception {
        TestApp.loggedIn();
        DataBaseHelper.getDbUtils().delete(AccountBook.class);
    }

    /** Lets the screens' background work post back within this test, not into the next one. */
    @After
    public void settle() throws Exception {
        idle(2);
    }

    /** J84: collecting a monthly receivable marks it to account and books the next month's one. */
    @Test
    public void collectRepeatingReceivableBooksNextPeriod() throws Exception {
        AccountBook due = book("7001", 0, "800", "2026-03-05 10:00:00", 0, "");
        due.setRepeat(1);
        AbookDao.save(due);

        AbookDetailActivity detail = Robolectric.buildActivity(AbookDetailActivity.class,
                new Intent().putExtra("abookId", "7001")).setup().get();
        assertEquals("800.00", ((TextView) detail.findViewById(R.id.tv_account)).getText().toString());
        tap(detail.findViewById(R.id.tv_toaccount));
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(BillToAccountActivity.class.getName(), pay.intent.getComponent().getClassName());

        BillToAccountActivity toAccount = Robolectric.buildActivity(BillToAccountActivity.class, pay.intent).setup().get();
        idle(1);
        tap(toAccount.findViewById(R.id.btn_head_right));
        shadowOf(detail).receiveResult(pay.intent, android.app.Activity.RESULT_OK, shadowOf(toAccount).getResultIntent());
        waitUntil(() -> AbookDao.getAbookById("7001").getToAccount() == 1, 10);

        List<AccountBook> open = AbookDao.getAbookByType(0);
        assertEquals(1, open.size());
        assertEquals("2026-04-05", open.get(0).getPayDate(0));
        assertEquals(800d, Double.parseDouble(open.get(0).getMoney()), 0.001);
    }

    /** J84: deleting a receivable from the list removes the row once the server agrees. */
    @Test
    public void deleteReceivableFromList() throws Exception {
        AbookDao.save(book("7002", 0, "120", "2026-03-05 10:00:00", 0, ""));
        AbookListActivity list = Robolectric.buildActivity(AbookListActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        waitForText(list, "阳光小区", 10);
        tap(findView(list, R.id.btn_del));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.dlg_delete_left));
        waitUntil(() -> AbookDao.getAbookById("7002") == null, 10);
    }

    /** J84 rule: a delete the server refuses (session expired) keeps the row and sends the user to login. */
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

    /** J85: the flow sums only to-account entries of the shown year; the year arrows move the filter. */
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

    /** J85: a flow entry opens its detail screen. */
    @Test
    public void waterEntryOpensDetail() throws Exception {
        String today = CalendarUtils.getCurrentDate() + " 09:00:00";
        AbookDao.save(book("7201", 1, "66", today, 1, today));
        AbookWaterActivity water = Robolectric.buildActivity(AbookWaterActivity.class).setup().get();
        waitForText(water, "66.00", 10);
        tap(findView(water, R.id.main));
        Intent next = shadowOf(water).getNextStartedActivity();
        assertEquals(AbookWaterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7201", ((AccountBook) next.getSerializableExtra("accountBook")).getId());
        assertNull(shadowOf(water).getNextStartedActivity());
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
