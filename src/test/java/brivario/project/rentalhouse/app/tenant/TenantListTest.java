/*
 * Drives the tenant list screens end to end under Robolectric. Each test builds houses and tenants
 * through the Rentals helpers, or stores past tenants and bills straight through the sync DAO,
 * then opens a list screen, finds a row by its text and clicks it. It then checks which screen the
 * click starts and with which extras. Started screens are only captured as intents; a test that
 * follows one builds that activity itself from the intent. Clicks go through Rentals.click, which
 * spaces them past the app's double-click guard.
 */
package brivario.project.rentalhouse.app.tenant;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.supertextview.SuperTextView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.abook.Ui;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.BillListHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.activity.quick.LeaseExpireActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.CustomerHistoryActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.IndexSelectHR;
import brivario.project.rentalhouse.app.activity.quick.tenants.IndexTenantListActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.RentBatchChangeActivity;
import brivario.project.rentalhouse.app.meter.MeterJobsTest;
import brivario.project.rentalhouse.app.activity.quick.tenants.RentChangeSelectTenantsActivity;
import brivario.project.rentalhouse.app.appapi.SynchroDataApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.fragment.index.IndexTenantsByDFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** All tenants, past tenants and their bills, lease expiry list and reminder switch, batch rent change. */
@RunWith(RobolectricTestRunner.class)
public class TenantListTest {

    /**
     * Set before each test by setUp; none of the tests below reads the field itself.
     */
    private TestApp app;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts logged in. Rows that earlier tests stored can
        // still be listed, which is why lookups go by text through Rentals.row and never by
        // position.
        app = TestApp.loggedIn();
    }

    @Test
    public void allTenantsByHouseAndDateOpenBillsAndAddShortcut() {
        // Two rooms, so the add shortcut at the end can pick the second one while the first holds
        // the tenant.
        List<Room> rooms = Rentals.house("Birch", "401", "402");
        // checkIn returns the Customer handed to the done screen, and its id is what each
        // bill-list intent below must carry as customerId.
        Customer tenant = Rentals.checkIn(rooms.get(0), "Zhang Wei", "13900000004", "800");

        // The list may fill only after background work, so rows are looked up with Rentals.row,
        // which polls for up to ten seconds.
        IndexTenantListActivity list = Robolectric.buildActivity(IndexTenantListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_tenants);
        // A tenant row opens that tenant's bill list. waitForStart only captures the intent, so
        // the list screen stays in front for the next steps.
        Rentals.click(Rentals.row(rv, "Zhang Wei"));
        Intent bills = TestApp.waitForStart(list, 5);
        assertEquals(BillListActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals(tenant.getId(), bills.getStringExtra("customerId"));

        // by start date: the tenant sits in this month's group
        ((TabLayout) list.findViewById(R.id.table_layout)).getTabAt(1).select();
        // Keeps the last IndexTenantsByDFragment among the attached fragments; only that
        // fragment's own list holds the date groups.
        Fragment byDate = null;
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            byDate = fragment instanceof IndexTenantsByDFragment ? fragment : byDate;
        }
        // The date is sliced as year at 0 to 4 and month at 5 to 7, so a date starting 2026-03
        // gives the heading 2026年03月. That group row must show before the tenant row is looked up
        // under it.
        String today = CalendarUtils.getCurrentDate();
        RecyclerView dated = byDate.getView().findViewById(R.id.rv_tenants);
        Rentals.row(dated, today.substring(0, 4) + "年" + today.substring(5, 7) + "月");
        Rentals.click(Rentals.row(dated, "Zhang Wei"));
        // The by-date row must hand over the same customerId as the by-house row did.
        assertEquals(tenant.getId(), TestApp.waitForStart(list, 5).getStringExtra("customerId"));

        // The add shortcut goes through a room picker. The room chosen there must reach
        // CustomerAddActivity as roomId, the same extra that Rentals.openAdd passes.
        Rentals.click(list.findViewById(R.id.ll_tenant_add));
        Intent pick = TestApp.waitForStart(list, 5);
        assertEquals(IndexSelectHR.class.getName(), pick.getComponent().getClassName());
        IndexSelectHR select = Robolectric.buildActivity(IndexSelectHR.class, pick).setup().get();
        // 402 is rooms.get(1), the room the roomId assertion below expects.
        Rentals.click(Rentals.row(select.findViewById(R.id.rv_rooms), "402"));
        Intent add = TestApp.waitForStart(select, 5);
        assertEquals(CustomerAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(rooms.get(1).getId(), add.getStringExtra("roomId"));
    }

    @Test
    public void pastTenantsOpenTheirBillsAndCanBeDeleted() {
        Room room = Rentals.house("Cedar", "501").get(0);
        // a past tenant reaches the phone as the server's sync sends it
        SynchroDataApi.SyncDataResult sync = new SynchroDataApi.SyncDataResult();
        // One history record in the sync's JSON array. Its id h-1 is what the bill list must
        // receive, and its roomId ties it to the new room, so the delete can be checked per room.
        sync.Data = "[{\"id\":\"h-1\",\"customerName\":\"Kong Ming\",\"phone\":\"13900000005\",\"roomId\":\""
                + room.getId() + "\",\"houseName\":\"Cedar\",\"roomName\":\"501\",\"relieveDate\":\"2026-01-31\"}]";
        // Stores the record the way a server sync does, with no screen involved.
        assertTrue(SynchroDataDao.SynchroData_TenantsHistory(sync));

        CustomerHistoryActivity history = Robolectric.buildActivity(CustomerHistoryActivity.class).setup().get();
        RecyclerView rv = history.findViewById(R.id.rv_tenants);
        View pastRow = Rentals.row(rv, "Kong Ming");
        // Counted after the row has appeared, so the final wait for one row fewer measures this
        // delete alone.
        int before = rv.getAdapter().getItemCount();
        // The tap goes to fl_content and not to the whole row, because the row also holds the
        // delete button.
        Rentals.click(pastRow.findViewById(R.id.fl_content));
        Intent bills = TestApp.waitForStart(history, 5);
        assertEquals(BillListHistoryActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals("h-1", bills.getStringExtra("customerId"));

        Rentals.click(pastRow.findViewById(R.id.btn_del));
        // Rentals.dialog waits until the confirm dialog is showing before its button is looked up.
        Rentals.clickText(Rentals.dialog(), "删除");
        // Both the stored history for this room and the list's count are waited on, each with its
        // own timeout.
        TestApp.waitFor(() -> CustomerDao.getHistoryListByRoomId(room.getId()).isEmpty(), 10);
        TestApp.waitFor(() -> rv.getAdapter().getItemCount() == before - 1, 5);
    }

    @Test
    public void leaseEndingWithinThreeMonthsIsListed() {
        // MainActivity is built only so that its load fills Config's TenantsExpire bean. The wait
        // allows up to 20 s for it.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitFor(() -> Config.getBeanInfo("TenantsExpire") != null, 20);
        Room room = Rentals.house("Maple", "601").get(0);
        CustomerAddActivity add = Rentals.openAdd(room);
        // tv_3 is picked on the open form before checkIn fills it in, giving the lease term that
        // puts the tenant on the three-month expiry list.
        Rentals.click(add.findViewById(R.id.tv_3));
        Customer tenant = Rentals.checkIn(add, "Qian Yu", "13900000006", "700");

        // isTenants set to true opens the expiry screen for tenants.
        LeaseExpireActivity expire = Robolectric.buildActivity(LeaseExpireActivity.class,
                new Intent().putExtra("isTenants", true)).setup().get();
        RecyclerView rv = expire.findViewById(R.id.rv_leases);
        View tenantRow = Rentals.row(rv, "Qian Yu");
        Rentals.click(tenantRow);
        Intent bills = TestApp.waitForStart(expire, 5);
        assertEquals(BillListActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals(tenant.getId(), bills.getStringExtra("customerId"));
    }

    @Test
    public void batchRentChangeSendsNewRentsAndCloses() {
        Room room = Rentals.house("Willow", "701").get(0);
        Customer tenant = Rentals.checkIn(room, "Li Na", "13900000007", "1000");

        RentChangeSelectTenantsActivity select = Robolectric.buildActivity(RentChangeSelectTenantsActivity.class).setup().get();
        // The select screen's list has no id of its own; it is the first child of fl_content.
        RecyclerView rv = (RecyclerView) ((android.view.ViewGroup) select.findViewById(R.id.fl_content)).getChildAt(0);
        Rentals.click(Rentals.row(rv, "Willow")); // the house row ticks its tenants
        // The header's right button goes on with the ticked tenants.
        Rentals.click(select.findViewById(R.id.btn_head_right));
        Intent next = TestApp.waitForStart(select, 5);
        assertEquals(RentBatchChangeActivity.class.getName(), next.getComponent().getClassName());

        RentBatchChangeActivity batch = Robolectric.buildActivity(RentBatchChangeActivity.class, next).setup().get();
        TextView value = batch.findViewById(R.id.et_change_value);
        assertEquals("", value.getText().toString()); // 批量调整数值 is the empty field's hint
        assertEquals("批量调整数值", value.getHint().toString());
        // Worked number: rent 1000 plus the batch value 100 gives 1100. It is read straight from
        // the adapter, before anything is sent.
        value.setText("100");
        assertEquals(1100.0, ((Customer) batch.mAdapter.getData().get(0)).getNewRent(), 0.001);
        // 逐个修改: the row's tap opens the keyboard on it, and 1200 typed there is the tenant's new rent
        Rentals.click(batch.findViewById(R.id.sw_single));
        View row = Rentals.row(batch.findViewById(R.id.rv_datas), "Li Na");
        Rentals.click(row);
        // The new-rent field of the tapped row must sit above the custom keyboard, not under it.
        MeterJobsTest.assertValueAboveKeys(batch, row.findViewById(R.id.tv_new_rent), batch.keyboardView); // on 320x470
        // Keys 1, 2, 0, 0 pressed in that order type 1200.
        for (int key : new int[]{R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_0, R.id.tv_key_0}) {
            batch.keyboardView.findViewById(key).performClick();
        }
        // The complete key submits the change; the test then waits up to 15 s for the screen to
        // finish.
        Rentals.click(batch.keyboardView.findViewById(R.id.tv_key_complete));
        TestApp.waitFor(batch::isFinishing, 15);
        assertEquals(1200.0, CustomerDao.getById(tenant.getId()).getRent(), 0.001); // the server's change, synced
    }
    @Test
    public void expiryReminderSwitchIsKeptOnceTheServerAccepts() {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitFor(() -> Config.getBeanInfo("TenantsExpire") != null, 20);
        LeaseExpireActivity expire = Robolectric.buildActivity(LeaseExpireActivity.class,
                new Intent().putExtra("isTenants", true)).setup().get();
        // The child count is checked first so switchOf, which throws when it finds no switch, is
        // not asked before the row is built.
        ViewGroup row = expire.findViewById(R.id.stv_expire);
        // A checked switch is the reminder as loaded: on.
        TestApp.waitFor(() -> row.getChildCount() > 0 && Rentals.switchOf(row).isChecked(), 10);
        SuperTextView time = (SuperTextView) Ui.findView(expire, R.id.stv_remind_time);
        assertEquals("前3天 20:10", time.getRightString()); // the server's remind time
        // A height above zero shows the time row is laid out, not only present in the tree.
        assertTrue(time.getHeight() > 0);
        Rentals.click(Rentals.switchOf(row));
        // Passes only once the stored bean reports the reminder off after the switch is tapped.
        TestApp.waitFor(() -> !((ExpireSet) Config.getBeanInfo("TenantsExpire")).getIsRemind(), 10);
        // the next Home load reads the settings back: the group months were sent and kept with them
        Config.setBeanInfo("TenantsExpire", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.waitFor(() -> Config.getBeanInfo("TenantsExpire") != null, 20);
        // The group months must come back as 1 and 3 after the round trip.
        assertArrayEquals(new int[]{1, 3}, ((ExpireSet) Config.getBeanInfo("TenantsExpire")).getGroupMonths());
    }
    @Test
    public void pastTenantBillListOpensBillAndTenantDetails() {
        Room room = Rentals.house("Rowan", "502").get(0);
        SynchroDataApi.SyncDataResult tenant = new SynchroDataApi.SyncDataResult();
        // A past tenant's record with dates and a rent of 800. Its id h-9 is what the bill below
        // points to.
        tenant.Data = "[{\"id\":\"h-9\",\"customerName\":\"Yan Bo\",\"phone\":\"13900000009\",\"roomId\":\""
                + room.getId() + "\",\"houseName\":\"Rowan\",\"roomName\":\"502\",\"rentalStartDate\":\"2025-12-01\","
                + "\"leaseTime\":\"2026-01-31\",\"relieveDate\":\"2026-01-31\",\"rent\":800,\"BillCategory\":0}]";
        assertTrue(SynchroDataDao.SynchroData_TenantsHistory(tenant));
        SynchroDataApi.SyncDataResult bill = new SynchroDataApi.SyncDataResult();
        // The bill links to the tenant by customerId h-9. Worked number: rent 800 plus pledge 1700
        // gives the totalMeoney of 2500.
        bill.Data = "[{\"id\":\"b-9\",\"customerId\":\"h-9\",\"rentStart\":\"2025-12-01\",\"rentENd\":\"2025-12-31\","
                + "\"rentDay\":\"2025-12-01\",\"rent\":800,\"pledge\":1700,\"totalMeoney\":2500,\"billType\":1,\"BillCategory\":0,\"toAccount\":0}]";
        assertTrue(SynchroDataDao.SynchroData_Bill(bill));

        BillListHistoryActivity bills = Robolectric.buildActivity(BillListHistoryActivity.class,
                new Intent().putExtra("customerId", "h-9")).setup().get();
        RecyclerView rv = bills.findViewById(R.id.rv_bills);
        // Exactly one row means only this bill is listed for h-9.
        TestApp.waitFor(() -> rv.getChildCount() == 1, 10);
        Rentals.click(rv.getChildAt(0).findViewById(R.id.main));
        Intent detail = TestApp.waitForStart(bills, 5);
        assertEquals(BillDetailHistoryActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b-9", detail.getStringExtra("billId"));
        // the unpaid check-in bill shows its rent and deposit, and no refund of the deposit, collected sum, arrears or 到账 stamp
        BillDetailHistoryActivity screen = Robolectric.buildActivity(BillDetailHistoryActivity.class, detail).setup().get();
        // The pledge shown with two decimals is the sign that the detail screen has bound the
        // bill, so the visibility checks below run on the filled screen.
        TestApp.waitFor(() -> "1700.00".contentEquals(((TextView) screen.findViewById(R.id.tv_bill_get_pledge)).getText()), 10);
        for (int shown : new int[]{R.id.tv_bill_rent, R.id.tv_bill_get_pledge}) {
            assertTrue(Ui.findView(screen, shown).getHeight() > 0);
        }
        // isShown is false when the view or any parent is not visible, so each of these fields is
        // hidden however its layout nests it.
        for (int hidden : new int[]{R.id.tv_bill_back_pledge, R.id.tv_bill_total_ss, R.id.tv_bill_Surplus, R.id.tv_bill_receipt_path, R.id.iv_toAccount_anima}) {
            assertFalse(screen.findViewById(hidden).isShown());
        }

        // The edit icon on the past tenant's bill list opens that tenant's detail screen.
        Rentals.click(bills.findViewById(R.id.iv_edit));
        Intent info = TestApp.waitForStart(bills, 5);
        assertEquals(CustomerDetailActivity.class.getName(), info.getComponent().getClassName());
        CustomerDetailActivity past = Robolectric.buildActivity(CustomerDetailActivity.class, info).setup().get();
        TextView name = past.findViewById(R.id.tv_customer_name);
        // Name and phone share one view, on two lines.
        TestApp.waitFor(() -> "Yan Bo\n13900000009".contentEquals(name.getText()), 10);
        Ui.assertInWindow(past, name); // a past tenant is offered no check-out, move, relet, more, bind or reminder
        for (int hidden : new int[]{R.id.tv_customer_tz, R.id.tv_customer_hf, R.id.tv_customer_xz, R.id.tv_customer_more, R.id.tv_customer_bind, R.id.tv_rent_remind}) {
            assertFalse(past.findViewById(hidden).isShown());
        }
    }
}
