/*
 * Drives the owner screens end to end under Robolectric and checks both what the screens show and
 * what OwnerDao reads back from the local database. Screens are not chained by the framework here:
 * each step reads the intent the previous screen started, builds the next activity from it, and
 * hands results back with receiveResult where the caller waits for one. Background work is awaited
 * with idle and polling waitUntil calls. setUp gives every test a logged-in app, empty owner and
 * owner-bill tables and one house with id 9101. Most tests create their owners through addOwner,
 * the way a user would.
 */
package brivario.project.rentalhouse.app.owner;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.house.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractsActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerAddActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillAddActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerCheckOutSureActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerHouseActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerListActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerReletActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.UncollectedOwnerBillActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RemindUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillExpireView;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.abook.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Owners, their leases and their bills, worked through the owner screens. */
@RunWith(RobolectricTestRunner.class)
public class OwnerTest {

    /**
     * Logged-in app handle; its server can be told how to answer, and it can log in again or act
     * as another phone.
     */
    private TestApp app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.loggedIn();
        // Both tables are emptied so the counts asserted below, such as one unpaid bill or no
        // owners at all, start from zero.
        DataBaseHelper.getDbUtils().delete(Owner.class);
        DataBaseHelper.getDbUtils().delete(OwnerBill.class);
        // The only house; addOwner picks it by id 9101, and its name is what the list rows and
        // detail screens are checked for.
        House house = new House();
        house.setId("9101");
        house.setHouseName("金桥公寓");
        assertTrue(HouseDao.save(house, null, null, null));
        Config.setImportPhone(0); // the user declined copying owners into the phone contacts
    }

    /** Lets the screens' background work post back within this test, not into the next one. */
    @After
    public void settle() throws Exception {
        idle(2);
    }

    /** An owner added from the owner list is saved with its house and first bill, and listed. */
    @Test
    public void addOwnerFromList() throws Exception {
        // With rent 2000 and an empty deposit, the save produces exactly one unpaid bill whose
        // rent is the entered rent.
        Owner owner = addOwner("王业主", "2000");
        assertEquals("9101", owner.getHouseID());
        assertEquals(2000d, owner.getRentMoney(), 0.001);
        assertTrue(owner.getOwnerId() > 0);
        List<OwnerBill> bills = OwnerDao.getNotToPayBillByOwnerId(owner.getOwnerId());
        assertEquals(1, bills.size());
        assertEquals(2000d, bills.get(0).getRent(), 0.001);
        // A list built after the add, so the row must come from what the add saved.
        OwnerListActivity list = openList();
        waitForText(list, "王业主", 10);
        waitForText(list, "金桥公寓", 10); // the owner's house on his row
    }

    /** Rules for adding an owner: a missing name, then a missing house, are refused with their messages. */
    @Test
    public void addOwnerRejectsMissingNameAndHouse() throws Exception {
        // The add screen is reached the way a user reaches it, from the list's add button.
        OwnerListActivity list = openList();
        tap(list.findViewById(R.id.ll_owner_add));
        OwnerAddActivity add = Robolectric.buildActivity(OwnerAddActivity.class,
                nextStart(list, OwnerAddActivity.class).intent).setup().get();
        idle(1);
        // Saving with every field empty fails on the name before anything else is checked.
        tap(add.findViewById(R.id.btn_head_right));
        assertEquals(add.getString(R.string.error_owner_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_owner_name)).setText("李业主");
        ((EditText) add.findViewById(R.id.et_owner_phone)).setText("13900002222");
        // Name and phone are now set but no house was picked, so the house check fires next.
        tap(add.findViewById(R.id.btn_head_right));
        assertEquals(add.getString(R.string.error_owner_house_empty), ShadowToast.getTextOfLatestToast());
        // Letting any pending work run first makes the empty table prove that neither refused save
        // wrote an owner.
        idle(1);
        assertTrue(OwnerDao.getOwners(null, 0).isEmpty());
    }

    /**
     * The unpaid bill is listed, the owner can be texted, paid from its detail screen, booked as expense, and the
     * next bill follows; the owner deleted from the list with his account books has none after a new login.
     */
    @Test
    public void payOwnerBill() throws Exception {
        Owner owner = addOwner("王业主", "2000");
        // The first unpaid bill, whose id is followed through the bill list, the detail screen and
        // the account book.
        OwnerBill first = OwnerDao.getNotToPayBillByOwnerId(owner.getOwnerId()).get(0);

        UncollectedOwnerBillActivity unpaid = Robolectric.buildActivity(UncollectedOwnerBillActivity.class).setup().get();
        waitForText(unpaid, "王业主", 10);

        OwnerListActivity list = openList();
        // Tapping the owner's row opens his bill list, and the intent it started is reused to
        // build that screen.
        tap(findView(list, R.id.ll_content));
        Intent billsIntent = nextStart(list, OwnerBillListActivity.class).intent;
        OwnerBillListActivity bills = Robolectric.buildActivity(OwnerBillListActivity.class, billsIntent).setup().get();
        idle(1);
        tap(bills.findViewById(R.id.tv_parent_depict)); // the owner's phone menu ▸ SMS
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送短信");
        // The number is the one addOwner typed, so the texting intent targets smsto: followed by
        // that number.
        Intent sms = shadowOf(bills).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900001111", sms.getDataString());
        tap(findView(bills, R.id.cv_content));
        Intent detailIntent = nextStart(bills, OwnerBillDetailActivity.class).intent;
        // The detail screen is keyed by the billId extra; a missing extra would give -1 and fail
        // here.
        assertEquals(first.getOwnerBillId(), detailIntent.getIntExtra("billId", -1));

        OwnerBillDetailActivity detail = Robolectric.buildActivity(OwnerBillDetailActivity.class, detailIntent).setup().get();
        pay(detail);
        // Paying runs in the background, so the test polls until the stored bill shows pay status
        // 1.
        waitUntil(() -> OwnerDao.getOwnerBillById(first.getOwnerBillId()).getPayStatus() == 1, 10);

        // Paying one period creates the next one: still exactly one unpaid bill, but with a
        // different id.
        List<OwnerBill> open = OwnerDao.getNotToPayBillByOwnerId(owner.getOwnerId());
        assertEquals(1, open.size());
        assertTrue(open.get(0).getOwnerBillId() != first.getOwnerBillId());
        // The payment is booked as an account-book row linked by BillId; its money is negative
        // because paying an owner is an expense.
        AccountBook expense = DataBaseHelper.getDbUtils().selector(AccountBook.class)
                .where("BillId", "=", String.valueOf(first.getOwnerBillId())).findFirst();
        assertNotNull(expense);
        assertTrue(Double.parseDouble(expense.getMoney()) < 0);

        list = openList();
        // Deleting from the list opens a confirm dialog whose check box also removes the owner's
        // account books.
        tap(findView(list, R.id.btn_del));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestApp.first(dialog, CheckBox.class).setChecked(true); // 同时删除该业主的记账记录
        clickText(dialog, list.getString(R.string.dlg_delete_left));
        waitUntil(() -> OwnerDao.getOwnerById(owner.getOwnerId()) == null, 10);
        Rental.drain(list); // the screens started so far, so that the login waits for its own
        // After a fresh login and its sync, no account-book row for the paid bill may remain.
        app.logInAgain();
        assertEquals(0, DataBaseHelper.getDbUtils().selector(AccountBook.class).where("BillId", "=", String.valueOf(first.getOwnerBillId())).count());
    }

    /** An edit of a bill another phone paid is refused with the dialog, which pulls the payment; the edit is not kept. */
    @Test
    public void editOfABillAnotherPhonePaidGetsTheDialog() throws Exception {
        Owner owner = addOwner("王业主", "2000");
        OwnerBill first = OwnerDao.getNotToPayBillByOwnerId(owner.getOwnerId()).get(0);
        String mine = app.anotherPhone(); // the other phone (its own session) pays the bill
        // Under the other phone's session the bill is paid through the API directly, so this
        // phone's local copy still shows it unpaid.
        assertEquals("SUCCESS", OwnerApi.toAccount(first, null, new ArrayList<>(), "").resultCode);
        // Restoring this phone's token makes the screens below act as this phone.
        Config.setAccessToken(mine);

        OwnerBillDetailActivity detail = Robolectric.buildActivity(OwnerBillDetailActivity.class,
                new Intent().putExtra("billId", first.getOwnerBillId())).setup().get();
        idle(1);
        tap(detail.findViewById(R.id.btn_head_right)); // 编辑
        OwnerBillAddActivity edit = Robolectric.buildActivity(OwnerBillAddActivity.class,
                nextStart(detail, OwnerBillAddActivity.class).intent).setup().get();
        // The edit screen enables its save button only after its data has loaded, so typing before
        // that could be lost.
        waitUntil(() -> edit.findViewById(R.id.btn_head_right).isEnabled(), 10);
        ((DecimalLimit2EditText) edit.findViewById(R.id.et_bill_rent)).setText("4250");
        tap(edit.findViewById(R.id.btn_head_right));
        waitForWindowText("当前业主账单已到账,将同步数据！", 10);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        // Acknowledging the dialog pulls the other phone's payment: the bill turns paid while its
        // rent stays at 2000.
        waitUntil(() -> OwnerDao.getOwnerBillById(first.getOwnerBillId()).getPayStatus() == 1, 20);
        assertEquals(2000d, OwnerDao.getOwnerBillById(first.getOwnerBillId()).getRent(), 0.001);
    }

    /** An owner bill's total is its rent, deposit and fees, paid out (signed as on its detail screen), and the unpaid list sums them. */
    @Test
    public void ownerBillTotals() throws Exception {
        // Worked total: Wang's first bill is 3500 rent plus 1000 deposit, 4500; Li's is 4200.50;
        // together 8700.50, shown paid out as "-8,700.50" with a thousands separator.
        Owner owner = addOwner("王业主", "3500", "1000", null);
        addOwner("李业主", "4200.50");
        UncollectedOwnerBillActivity unpaid = Robolectric.buildActivity(UncollectedOwnerBillActivity.class).setup().get();
        waitForText(unpaid, "总金额：-8,700.50", 10);
        // Wang's own bill list shows only his bill, signed the same way as on the unpaid list.
        OwnerBillListActivity bills = Robolectric.buildActivity(OwnerBillListActivity.class,
                new Intent().putExtra("ownerId", owner.getOwnerId())).setup().get();
        waitForText(bills, "-4,500.00", 10);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = TestApp.first(search.findViewById(R.id.sh_search), EditText.class);
        box.setText("王业主");
        // Sending the search action is what the keyboard's search key does, and it starts the
        // lookup by name.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "-4,500.00", 10);
    }

    /** Deleting an owner from the list removes it and its bills; a refusal keeps them. */
    @Test
    public void deleteOwnerFromList() throws Exception {
        Owner owner = addOwner("王业主", "2000");
        OwnerListActivity list = openList();
        waitForText(list, "王业主", 10);

        // The current token is kept so the second delete below can run with it again.
        String token = Config.getAccessToken();
        // With a token the server refuses, the delete does not go through.
        Config.setAccessToken("expired-token");
        tap(findView(list, R.id.btn_del));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.dlg_delete_left));
        // The refused delete makes the list start another screen, and the owner is still stored
        // afterwards.
        TestApp.waitForStart(list, 10);
        assertNotNull(OwnerDao.getOwnerById(owner.getOwnerId()));

        Config.setAccessToken(token);
        tap(findView(list, R.id.btn_del));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.dlg_delete_left));
        // With the valid token restored, the same delete removes the owner, and his bills go with
        // him.
        waitUntil(() -> OwnerDao.getOwnerById(owner.getOwnerId()) == null, 10);
        assertTrue(OwnerDao.getOwnerBills(owner.getOwnerId()).isEmpty());
    }

    /**
     * Paying the bill that reaches the lease end offers 续租, which opens the renewal; renewing by one period with
     * +10 % rent moves the lease end by a month and saves the new rent.
     */
    @Test
    public void reletOwnerRaisesRentAndExtendsLease() throws Exception {
        // The lease ends one day before the same day next month, so the first monthly bill already
        // reaches the lease end; for today D the end is D plus one month minus one day.
        Owner owner = addOwner("王业主", "2000", "", null, CalendarUtils.addDay(CalendarUtils.addMonth(CalendarUtils.getCurrentDate(), 1), -1));
        OwnerBillDetailActivity detail = Robolectric.buildActivity(OwnerBillDetailActivity.class, new Intent()
                .putExtra("billId", OwnerDao.getNotToPayBillByOwnerId(owner.getOwnerId()).get(0).getOwnerBillId())).setup().get();
        pay(detail);
        waitUntil(() -> !detail.findViewById(R.id.tv_bill_toaccount).isEnabled(), 10); // paid: the lease-end popup shows
        // The lease-end popup is read from the detail's billExpireView field, because the test
        // needs its content view to tap 续租.
        BillExpireView prompt = (BillExpireView) Rental.field(detail, "billExpireView");
        tap(prompt.getContentView().findViewById(R.id.tv_bill_relet));
        OwnerReletActivity relet = Robolectric.buildActivity(OwnerReletActivity.class,
                nextStart(detail, OwnerReletActivity.class).intent).setup().get();
        TextView newEnd = relet.findViewById(R.id.tv_owner_leaseTime_new);
        waitUntil(() -> newEnd.getText().length() > 0, 10);
        // Renewing by one period proposes an end exactly one month after the current lease end.
        assertEquals(CalendarUtils.addMonth(owner.getEndRental(), 1), newEnd.getText().toString());
        // Percent mode with value 10 raises the rent by 10 %, 2000 × 1.10 = 2200, as checked
        // below.
        relet.findViewById(R.id.rb_owner_percent).performClick();
        ((EditText) relet.findViewById(R.id.et_owner_changvalue)).setText("10");
        tap(relet.findViewById(R.id.btn_head_right));
        // The relet screen finishes once its save is done, and only then are the stored values
        // read.
        waitUntil(relet::isFinishing, 10);
        Owner renewed = OwnerDao.getOwnerById(owner.getOwnerId());
        assertEquals(2200d, renewed.getRentMoney(), 0.001);
        assertEquals(newEnd.getText().toString(), renewed.getEndRental());
    }

    /** The owner detail shows the lease; end lease makes a clearing bill; paying it moves the owner to the past owners. */
    @Test
    public void endOwnerLease() throws Exception {
        Owner owner = addOwner("王业主", "2000");
        OwnerDetailActivity detail = Robolectric.buildActivity(OwnerDetailActivity.class,
                new Intent().putExtra("ownerId", owner.getOwnerId())).setup().get();
        idle(1);
        assertEquals("13900001111", ((TextView) detail.findViewById(R.id.tv_owner_phone)).getText().toString());
        // 退租 creates the clearing bill, so the owner then has two bills: the first monthly one and
        // the clearing one.
        tap(detail.findViewById(R.id.tv_owner_tz));
        waitUntil(() -> OwnerDao.getOwnerBills(owner.getOwnerId()).size() == 2, 10);
        Intent cleanIntent = nextStart(detail, OwnerBillDetailActivity.class).intent;
        OwnerBill clean = OwnerDao.getOwnerBillById(cleanIntent.getIntExtra("billId", -1));
        // Bill type 2 marks the clearing bill this test goes on to settle.
        assertEquals(2, clean.getBillType());

        OwnerBillDetailActivity cleanDetail = Robolectric.buildActivity(OwnerBillDetailActivity.class, cleanIntent).setup().get();
        idle(1);
        // Clearing opens the check-out confirmation; its result intent is handed back to the bill
        // detail by hand, as the real framework would deliver it.
        tap(cleanDetail.findViewById(R.id.tv_bill_clear));
        ShadowActivity.IntentForResult sure = nextStart(cleanDetail, OwnerCheckOutSureActivity.class);
        OwnerCheckOutSureActivity checkOut = Robolectric.buildActivity(OwnerCheckOutSureActivity.class, sure.intent).setup().get();
        idle(1);
        tap(checkOut.findViewById(R.id.tv_sure));
        shadowOf(cleanDetail).receiveResult(sure.intent, Activity.RESULT_OK, shadowOf(checkOut).getResultIntent());
        waitUntil(() -> OwnerDao.getOwnerBillById(clean.getOwnerBillId()).getPayStatus() == 1, 10);

        // The paid clearing bill moves the owner out of the active owners and into the past
        // owners, with today's date as his check-out date.
        assertTrue(OwnerDao.getOwners(null, 0).isEmpty());
        assertEquals(1, OwnerDao.getHOwners(null).size());
        assertEquals(CalendarUtils.getCurrentDate(), OwnerDao.getHOwners(null).get(0).getCheckOutTime());
        OwnerDetailActivity past = Robolectric.buildActivity(OwnerDetailActivity.class,
                new Intent().putExtra("ownerId", owner.getOwnerId())).setup().get();
        idle(1);
        assertEquals("金桥公寓整栋", ((TextView) past.findViewById(R.id.tv_owner_house)).getText().toString()); // the past owner's house
    }

    /** An owner's lease ending in the set number of days is reminded at the set time. */
    @Test
    public void ownerLeaseEndIsRemindedAtTheSetTime() throws Exception {
        addOwner("王业主", "2000", "", null, CalendarUtils.addDay(CalendarUtils.getCurrentDate(), 3));
        // The check compares the set minute with the current minute, so past second 50 the sleep
        // lets the minute roll over before it is read.
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(11_000); // the set minute and the check's minute stay the same
        }
        ExpireSet set = new ExpireSet();
        set.setIsRemind(1);
        set.setRemindDay(3);
        set.setRemindHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        set.setRemindMinute(Calendar.getInstance().get(Calendar.MINUTE));
        // Reminder settings stored under the OwnerExpire key: switched on, 3 days ahead, which
        // matches the lease set above, at the current hour and minute.
        Config.setBeanInfo("OwnerExpire", set);
        Context context = RuntimeEnvironment.getApplication();
        // Notifications are read right after this call with no waiting, so the reminder has to be
        // posted while loadRemind runs.
        new RemindUtils(context).loadRemind();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        // All titles are collected so that a failed assertion prints what was posted.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(shadowOf(n).getContentTitle().toString());
        }
        assertTrue(titles.toString(), titles.contains("业主到期提醒"));
    }

    /** After the server refused the clearing bill, the next 退租 makes it and opens it. */
    @Test
    public void endOwnerLeaseAgainAfterARefusal() throws Exception {
        Owner owner = addOwner("王业主", "2000");
        OwnerDetailActivity detail = Robolectric.buildActivity(OwnerDetailActivity.class,
                new Intent().putExtra("ownerId", owner.getOwnerId())).setup().get();
        idle(1);
        JsonObject refused = new JsonObject();
        refused.addProperty("Result", "FAILURE");
        // Only the next addbill request gets the FAILURE reply; later ones are answered normally.
        app.server.answerOnce("owner/ownerbill/addbill", refused);
        tap(detail.findViewById(R.id.tv_owner_tz));
        // The refused first 退租 shows the app's message for FAILURE as a toast.
        waitUntil(() -> AppApi.getMessageByResultCode("FAILURE").equals(ShadowToast.getTextOfLatestToast()), 10);
        // The second 退租 must still make the clearing bill: two bills in all, and its detail screen
        // is opened.
        tap(detail.findViewById(R.id.tv_owner_tz));
        waitUntil(() -> OwnerDao.getOwnerBills(owner.getOwnerId()).size() == 2, 10);
        OwnerBill clean = OwnerDao.getOwnerBillById(nextStart(detail, OwnerBillDetailActivity.class).intent.getIntExtra("billId", -1));
        assertEquals(2, clean.getBillType());
    }

    /** On a phone, a finger on the name row's 合同 opens the owner's contract list. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void contractsLinkOpensTheOwnersContracts() throws Exception {
        Owner owner = addOwner("王业主", "2000");
        OwnerDetailActivity detail = Robolectric.buildActivity(OwnerDetailActivity.class,
                new Intent().putExtra("ownerId", owner.getOwnerId())).setup().get();
        idle(1);
        // The touch is aimed at the 合同 text inside the name row rather than at the whole row.
        TestApp.finger(TestApp.findText(detail.findViewById(R.id.stv_owner_name), "合同"));
        assertEquals(owner.getOwnerId(), nextStart(detail, LeaseContractsActivity.class).intent.getIntExtra("ownerId", -1));
    }

    /** The default tab lists the newest owner first; "按到租日" lists the owner whose unpaid rent is due first. */
    @Test
    public void ownerListSortModes() throws Exception {
        addOwner("乙业主", "1000", "", "2026-01-05");
        // With no start date given, the owner starts on the screen's default date, and he is the
        // owner added last.
        addOwner("甲业主", "1000", "", null); // starts today, added last
        OwnerListActivity list = openList();
        // A smaller top means higher on screen: the default tab puts the newest owner first.
        assertTrue(top(list, "甲业主") < top(list, "乙业主"));
        TabLayout tabs = list.findViewById(R.id.table_layout);
        // The second tab is the 按到租日 sort, which reorders the list after it reloads.
        tap(tabs.getTabAt(1).view);
        idle(1);
        assertTrue(top(list, "乙业主") < top(list, "甲业主"));
    }

    /** The bill detail's 到账 ▸ the pay screen's save, its result handed back to the detail. */
    private static void pay(OwnerBillDetailActivity detail) throws Exception {
        // Lets the detail finish loading before 到账 is tapped.
        idle(1);
        tap(detail.findViewById(R.id.tv_bill_toaccount));
        ShadowActivity.IntentForResult pay = nextStart(detail, BillToAccountActivity.class);
        BillToAccountActivity toAccount = Robolectric.buildActivity(BillToAccountActivity.class, pay.intent).setup().get();
        idle(1);
        tap(toAccount.findViewById(R.id.btn_head_right));
        // The pay screen's result intent is passed back to the detail, which then marks the bill
        // paid.
        shadowOf(detail).receiveResult(pay.intent, Activity.RESULT_OK, shadowOf(toAccount).getResultIntent());
    }

    private static int top(OwnerListActivity list, String name) throws Exception {
        // The row holding the name; its top position is compared to find the list order.
        return row(waitForText(list, name, 10)).getTop();
    }

    /**
     * Opens a fresh owner list and lets its first load run before it is returned.
     */
    private static OwnerListActivity openList() throws Exception {
        OwnerListActivity list = Robolectric.buildActivity(OwnerListActivity.class).setup().get();
        idle(1);
        return list;
    }

    /** Adds an owner of the whole house through owner list ▸ add, as a user does. */
    private Owner addOwner(String name, String rent) throws Exception {
        // No deposit, and the start date and lease end are left as the add screen sets them.
        return addOwner(name, rent, "", null);
    }

    private Owner addOwner(String name, String rent, String deposit, String start) throws Exception {
        return addOwner(name, rent, deposit, start, null);
    }

    private Owner addOwner(String name, String rent, String deposit, String start, String leaseEnd) throws Exception {
        // The list is opened only to obtain the intent its add button starts.
        ActivityController<OwnerListActivity> listScreen = Robolectric.buildActivity(OwnerListActivity.class).setup();
        idle(1);
        tap(listScreen.get().findViewById(R.id.ll_owner_add));
        Intent addIntent = nextStart(listScreen.get(), OwnerAddActivity.class).intent;
        listScreen.pause().stop().destroy(); // its reload is checked on a fresh list
        OwnerAddActivity add = Robolectric.buildActivity(OwnerAddActivity.class, addIntent).setup().get();
        idle(1);
        ((EditText) add.findViewById(R.id.et_owner_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_owner_phone)).setText("13900001111");
        ((DecimalLimit2EditText) add.findViewById(R.id.et_owner_rent)).setText(rent);
        ((DecimalLimit2EditText) add.findViewById(R.id.et_owner_deposit)).setText(deposit);
        if (start != null) { // as the start-date picker leaves it
            ((TextView) add.findViewById(R.id.tv_owner_rentalStartDate)).setText(start);
        }
        if (leaseEnd != null) { // as the lease-end picker leaves it
            ((TextView) add.findViewById(R.id.tv_owner_leaseTime)).setText(leaseEnd);
        }
        // The house picker is not run; its result is handed back as it would be for the whole
        // house 9101, which the add screen then shows.
        tap(add.findViewById(R.id.ll_owner_house));
        ShadowActivity.IntentForResult pick = nextStart(add, OwnerHouseActivity.class);
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("roomType", 1).putExtra("houseId", "9101").putExtra("houseName", "金桥公寓"));
        tap(add.findViewById(R.id.btn_head_right));
        // The add screen finishes only after a successful save, so an owner can be searched for
        // afterwards.
        waitUntil(add::isFinishing, 10);
        Owner saved = null;
        // All stored owners are scanned, and the last one with this name is returned.
        for (Owner o : OwnerDao.getOwners(null, 0)) {
            saved = name.equals(o.getOwnerName()) ? o : saved;
        }
        assertNotNull(saved);
        return saved;
    }
}
