/*
 * Robolectric tests that drive the account-book entry screens end to end: each test builds an
 * activity, reads the intent it starts, builds the next screen from that intent, and passes
 * results back by hand with receiveResult. Robolectric records started activities and does not
 * launch them, so each screen is chained this way. The checks read the local database through
 * AbookDao or DbUtils, and the requests the test server received through app.server. Each test
 * starts from a logged-in TestApp. The helpers tenantBook and count give a prefilled entry
 * template and the total stored row count.
 */
package brivario.project.rentalhouse.app.abook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookListActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookReasonActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordTempActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookSearchCustomerActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookWaterDetailActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.abook.Ui.*;
import static org.robolectric.Shadows.shadowOf;

/** Receivables/payables and the quick income/expense entry, recorded through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AbookRecordTest {

    /**
     * Kept so the edit tests can read the last request the server got for a given endpoint.
     */
    private TestApp app;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with a fresh logged-in app.
        app = TestApp.loggedIn();
    }

    /** Lets the screens' background work post back within this test, not into the next one. */
    @After
    public void settle() throws Exception {
        idle(2);
    }

    /** The receivables list opens the record form; a reason added on the reason screen and the house found on the search screen are picked; the entry is saved and listed. */
    @Test
    public void recordReceivableFromListWithNewReason() throws Exception {
        // This house id matches the one tenantBook fills in, so entries and the search screen
        // point at the same house.
        House house = new House();
        house.setId("9001");
        house.setHouseName("阳光小区");
        // The house search screen later looks for this name, so the save must succeed first.
        assertTrue(HouseDao.save(house, null, null, null));

        // Type 0 selects receivables, the same type that getAbookByType(0) reads back below.
        AbookListActivity list = Robolectric.buildActivity(AbookListActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        // Waits until the list is up and the record button exists before tapping it.
        waitUntil(() -> !list.isFinishing() && list.findViewById(R.id.ll_record) != null, 5);
        idle(1);
        tap(list.findViewById(R.id.ll_record));
        // The list only records the intent it started; the record form is built from that intent
        // so it gets the list's extras.
        Intent recordIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(AbookRecordActivity.class.getName(), recordIntent.getComponent().getClassName());

        AbookRecordActivity record = Robolectric.buildActivity(AbookRecordActivity.class, recordIntent).setup().get();
        // the form's own 保存 / 再记一笔 are never wired: only the header's 保存 shows
        assertFalse(record.findViewById(R.id.tv_save).isShown() || record.findViewById(R.id.tv_save_again).isShown());
        ((DecimalLimit2EditText) record.findViewById(R.id.et_account)).setText("1500");
        tap(record.findViewById(R.id.ll_about_reason));
        // The for-result request is kept because receiveResult must be given the same intent to
        // route the reason back to the form.
        ShadowActivity.IntentForResult forReason = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(AbookReasonActivity.class.getName(), forReason.intent.getComponent().getClassName());

        AbookReasonActivity reasons = Robolectric.buildActivity(AbookReasonActivity.class, forReason.intent).setup().get();
        // Adding a reason opens a dialog whose input and confirm button are reached through its
        // decor view.
        tap(reasons.findViewById(R.id.tv_reason_add));
        Dialog add = ShadowDialog.getLatestDialog();
        findInput(add.getWindow().getDecorView()).setText("押金");
        clickText(add.getWindow().getDecorView(), "确定");
        // The new reason appears only after background work, hence the wait of up to 10.
        TextView item = (TextView) waitForText(reasons, "押金", 10);
        // Picking the row finishes the reason screen with the chosen text in its result, under the
        // "reason" extra.
        clickUp(item, R.id.cl_content);
        assertTrue(reasons.isFinishing());
        Intent reasonResult = shadowOf(reasons).getResultIntent();
        assertEquals("押金", reasonResult.getStringExtra("reason"));
        shadowOf(record).receiveResult(forReason.intent, Activity.RESULT_OK, reasonResult);

        tap(record.findViewById(R.id.ll_about_house));
        // nextStart gives the pending for-result start, expected here to target the house search
        // screen.
        ShadowActivity.IntentForResult forHouse = nextStart(record, AbookSearchCustomerActivity.class);
        AbookSearchCustomerActivity search = Robolectric.buildActivity(AbookSearchCustomerActivity.class, forHouse.intent).setup().get();
        // row climbs from the matched text to its list row, and tapping the row picks the house.
        tap(row(waitForText(search, "阳光小区", 10)));
        assertTrue(search.isFinishing());
        shadowOf(record).receiveResult(forHouse.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The form shows the picked house name, which proves the result was applied before saving.
        assertEquals("阳光小区", ((TextView) record.findViewById(R.id.tv_about_house)).getText().toString());

        // On this form the header's right button is the save.
        tap(record.findViewById(R.id.btn_head_right));
        // The form finishes only once the save has gone through, so the wait covers the network
        // round trip.
        waitUntil(record::isFinishing, 10);

        // The type 0 list may hold other entries, so the loop keeps the last one whose reason is
        // 押金 and otherwise leaves saved unchanged.
        AccountBook saved = null;
        for (AccountBook b : AbookDao.getAbookByType(0)) {
            saved = "押金".equals(b.getReason()) ? b : saved;
        }
        assertNotNull(saved);
        assertEquals("押金", saved.getReason());
        // Money is stored as a string, so it is parsed; 1500 typed gives 1500.0.
        assertEquals(1500d, Double.parseDouble(saved.getMoney()), 0.001);
        // The house id came back from the search screen's result, not from the form's starting
        // intent.
        assertEquals(house.getId(), saved.getHouseId());
        assertTrue(Long.parseLong(saved.getId()) > 0); // the FeeId the server gave

        // the list reloads on the add broadcast and shows the entry
        waitForText(list, "阳光小区", 10);
    }

    /** The quick entry from tenant bills (保存 and 再记一笔 in the window) saves an income row that is already to account. */
    @Test
    public void quickIncomeEntrySavedToAccount() throws Exception {
        // The quick entry gets a type 1 template that already carries house, room and tenant under
        // the "accountBook" extra.
        AbookRecordTempActivity temp = Robolectric.buildActivity(AbookRecordTempActivity.class,
                new Intent().putExtra("accountBook", tenantBook(1))).setup().get();
        // Lets the fragment pages attach so that getFragments() is not empty.
        idle(2);
        // The first fragment's view is the page holding the amount and reason fields.
        View page = ((FragmentActivity) temp).getSupportFragmentManager().getFragments().get(0).getView();
        ((DecimalLimit2EditText) page.findViewById(R.id.et_account)).setText("88");
        tap(page.findViewById(R.id.ll_about_reason));
        ShadowActivity.IntentForResult forReason = shadowOf(temp).getNextStartedActivityForResult();
        // The reason screen is not built here; its result is faked directly with 停车费.
        shadowOf(temp).receiveResult(forReason.intent, Activity.RESULT_OK, new Intent().putExtra("reason", "停车费"));
        assertEquals("停车费", ((TextView) page.findViewById(R.id.tv_about_reason)).getText().toString());

        assertInWindow(temp, page.findViewById(R.id.tv_save_again)); // on 320x470, below the fields
        tap(page.findViewById(R.id.tv_save));
        waitUntil(temp::isFinishing, 10);

        // The row is looked up by its reason, which no other test in this class uses for a quick
        // entry.
        AccountBook saved = DataBaseHelper.getDbUtils().selector(AccountBook.class).where("reason", "=", "停车费").findFirst();
        assertNotNull(saved);
        assertEquals(1, saved.getType());
        // The template never set to-account, so a value of 1 comes from the quick entry's save.
        assertEquals(1, saved.getToAccount());
        assertEquals(88d, Double.parseDouble(saved.getMoney()), 0.001);
        // The house name comes from the template passed in, not from any pick.
        assertEquals("阳光小区", saved.getHouseName());
    }

    /** Quick entry rules: an empty amount or a missing reason is refused with its message and nothing is saved. */
    @Test
    public void quickEntryRejectsEmptyAmountAndReason() throws Exception {
        AbookRecordTempActivity temp = Robolectric.buildActivity(AbookRecordTempActivity.class,
                new Intent().putExtra("accountBook", tenantBook(1))).setup().get();
        idle(2);
        View page = temp.getSupportFragmentManager().getFragments().get(0).getView();
        // The row count taken before the taps shows afterwards that nothing was written.
        long before = count();
        tap(page.findViewById(R.id.tv_save));
        // With both fields empty, the amount message is shown, so the amount is checked before the
        // reason.
        assertEquals(temp.getString(R.string.error_abook_moneyempty), ShadowToast.getTextOfLatestToast());

        ((DecimalLimit2EditText) page.findViewById(R.id.et_account)).setText("50");
        tap(page.findViewById(R.id.tv_save));
        // Once the amount is 50, the reason becomes the refused field.
        assertEquals(temp.getString(R.string.error_abook_reasonempty), ShadowToast.getTextOfLatestToast());
        // Lets any queued work run before asserting that the screen is still open and the count is
        // unchanged.
        idle(1);
        assertTrue(!temp.isFinishing());
        assertEquals(before, count());
    }

    /** A refused add (session expired) leaves the local book unchanged and sends the user to login. */
    @Test
    public void refusedAddLeavesBookUnchanged() throws Exception {
        // Type 2 with a reason already set, so the form's own checks pass and the refusal must
        // come from the server.
        AccountBook book = tenantBook(2);
        book.setReason("维修费");
        AbookRecordActivity record = Robolectric.buildActivity(AbookRecordActivity.class,
                new Intent().putExtra("accountBook", book)).setup().get();
        ((DecimalLimit2EditText) record.findViewById(R.id.et_account)).setText("300");
        long before = count();
        // Replacing the token makes the server refuse the add as an expired session.
        Config.setAccessToken("expired-token");
        tap(record.findViewById(R.id.btn_head_right));
        // Waits up to 10 for the next started activity, which must be the login screen.
        Intent login = TestApp.waitForStart(record, 10);
        assertEquals("brivario.project.rentalhouse.app.login.AppLoginActivity", login.getComponent().getClassName());
        assertEquals(before, count());
    }

    /** A payable edited from its detail: the new amount goes to the server and the book as an outgoing sum, and the detail shows it. */
    @Test
    public void editPayableFromDetail() throws Exception {
        // A type 2 payable is stored with a negative sum: id 7401, money -350, not to account.
        AbookDao.save(AbookWorkTest.book("7401", 2, "-350", "2026-03-05 10:00:00", 0, ""));
        AbookDetailActivity detail = Robolectric.buildActivity(AbookDetailActivity.class,
                new Intent().putExtra("abookId", "7401")).setup().get();
        // On the detail, the header's right button opens the edit form for result.
        tap(detail.findViewById(R.id.btn_head_right));
        ShadowActivity.IntentForResult forEdit = nextStart(detail, AbookRecordActivity.class);
        AbookRecordActivity record = Robolectric.buildActivity(AbookRecordActivity.class, forEdit.intent).setup().get();
        DecimalLimit2EditText amount = record.findViewById(R.id.et_account);
        assertEquals(350d, amount.getDouble(), 0.001); // shown without the payable's sign
        amount.setText("400");
        tap(record.findViewById(R.id.btn_head_right));
        waitUntil(record::isFinishing, 10);
        // The update carries FeeId 7401, so the server edits the existing entry rather than adding
        // one.
        assertEquals("7401", app.server.lastRequest("AccountBook/UpdateAccountBook").get("FeeId").getAsString());
        // The typed 400 is stored as -400 because the payable's sign is applied again on save.
        assertEquals(-400d, Double.parseDouble(AbookDao.getAbookById("7401").getMoney()), 0.001);

        // The detail refreshes from the form's result intent, shown signed: -400.
        shadowOf(detail).receiveResult(forEdit.intent, Activity.RESULT_OK, shadowOf(record).getResultIntent());
        assertEquals(-400d, Double.parseDouble(((TextView) detail.findViewById(R.id.tv_account)).getText().toString()), 0.001);
    }

    /** An expense edited from its flow detail is saved on its own page as an outgoing sum, and the detail shows it. */
    @Test
    public void editExpenseFromFlowDetail() throws Exception {
        // Today's date puts the entry in the current flow and year.
        String today = CalendarUtils.getCurrentDate() + " 09:00:00";
        // A type 3 expense of -300, already to account, with due and received dates both today.
        AbookDao.save(AbookWorkTest.book("7402", 3, "-300", today, 1, today));
        AbookWaterDetailActivity detail = Robolectric.buildActivity(AbookWaterDetailActivity.class,
                new Intent().putExtra("accountBook", AbookDao.getAbookById("7402"))).setup().get();
        tap(detail.findViewById(R.id.btn_head_right));
        ShadowActivity.IntentForResult forEdit = nextStart(detail, AbookRecordTempActivity.class);
        AbookRecordTempActivity temp = Robolectric.buildActivity(AbookRecordTempActivity.class, forEdit.intent).setup().get();
        idle(2);
        // The expense page is taken from the activity's expendFragment field; its amount field is
        // edited.
        View page = ((Fragment) Rental.field(temp, "expendFragment")).getView();
        ((DecimalLimit2EditText) page.findViewById(R.id.et_account)).setText("320");
        // This time the save is the activity's header button, not the page's own save.
        tap(temp.findViewById(R.id.btn_head_right));
        waitUntil(temp::isFinishing, 10);
        AccountBook saved = AbookDao.getAbookById("7402");
        assertEquals(3, saved.getType());
        // The typed 320 becomes -320 because an expense is stored as an outgoing sum.
        assertEquals(-320d, Double.parseDouble(saved.getMoney()), 0.001);
        assertEquals("7402", app.server.lastRequest("AccountBook/UpdateAccountBook").get("FeeId").getAsString());

        shadowOf(detail).receiveResult(forEdit.intent, Activity.RESULT_OK, shadowOf(temp).getResultIntent());
        // The detail shows the signed sum with two decimals, so -320 appears as "-320.00".
        waitForText(detail, "-320.00", 10);
    }

    /**
     * Builds a template from getNewAccountBook(type) with house 9001, room 9002 and tenant 9003;
     * the money and, except in one test, the reason are left to the caller.
     */
    private static AccountBook tenantBook(int type) {
        AccountBook book = new AccountBook().getNewAccountBook(type);
        book.setHouseId("9001");
        book.setHouseName("阳光小区");
        book.setRoomId("9002");
        book.setRoomName("101");
        book.setTenantId("9003");
        book.setTenantName("张三");
        return book;
    }

    private static long count() throws Exception {
        // Counts every AccountBook row in the local database, whatever its type.
        return DataBaseHelper.getDbUtils().selector(AccountBook.class).count();
    }

    /** Reasons are renamed in sort mode (staying in their own list) and deleted from the list, on the server. */
    @Test
    public void renameAndDeleteReasons() throws Exception {
        // Opens the reasons of type 0 directly, without a calling form.
        AbookReasonActivity reasons = Robolectric.buildActivity(AbookReasonActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        // Each reason is awaited before the next add, so the dialogs of the two adds never
        // overlap.
        for (String name : new String[]{"水费", "电费"}) {
            tap(reasons.findViewById(R.id.tv_reason_add));
            Dialog add = ShadowDialog.getLatestDialog();
            findInput(add.getWindow().getDecorView()).setText(name);
            clickText(add.getWindow().getDecorView(), "确定");
            waitForText(reasons, name, 10);
        }

        tap(reasons.findViewById(R.id.btn_head_right)); // sort mode: a tap renames
        tap(row(waitForText(reasons, "水费", 10)));
        Dialog rename = ShadowDialog.getLatestDialog();
        findInput(rename.getWindow().getDecorView()).setText("自来水费");
        clickText(rename.getWindow().getDecorView(), "确定");
        waitForText(reasons, "自来水费", 10);
        // Queries the server's type 1 reasons directly; the renamed reason must not appear there.
        assertFalse(AbookApi.getABookReasons(1).content.toString().contains("自来水费")); // the renamed reason keeps its type
        tap(reasons.findViewById(R.id.ll_head_left)); // back to picking

        // The delete button is found inside the 电费 row, so the other row is not touched.
        tap(row(waitForText(reasons, "电费", 10)).findViewById(R.id.tv_del));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), reasons.getString(R.string.text_app_sure));
        waitUntil(() -> findText(reasons.getWindow().getDecorView(), "电费") == null, 10);
        String onServer = AbookApi.getABookReasons(0).content.toString();
        // 自来水费 contains 水费, so the check looks for a quote before 水费: a JSON string starting with
        // 水费 must be gone, while "自来水费" stays.
        assertTrue(onServer, onServer.contains("自来水费") && !onServer.contains("电费") && !onServer.contains("\"水费"));
    }
}
