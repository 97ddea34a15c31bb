/*
 * Robolectric tests that run a logged-in test app through the tenant detail screen and the screens
 * it opens. setUp builds a new house with two rooms and checks a tenant into the first. Each test
 * opens the detail with openDetail, taps a control, and catches the started Intent with
 * TestApp.waitForStart. It then builds the next activity from that Intent by hand, because
 * Robolectric does not launch started activities itself, and checks the result through the local
 * DAOs or the server API classes. The static houses counter keeps names unique across tests,
 * moveWithFees replaces the tenant and otherRoom fields, and openMove must run before confirmMove.
 */
package brivario.project.rentalhouse.app.tenant;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.abook.Ui;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.ChangeHouseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerChangeHouseDetailActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerReletActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerRequestBindActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailHistoryActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomCheckOutSureActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.HousemateDetailActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractsActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.activity.quick.tenants.CustomerHistoryActivity;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Tenant details, edit, relet, room change, check-out, bind/unbind, delete, phone menu. */
@RunWith(RobolectricTestRunner.class)
public class TenantDetailTest {

    /**
     * Logged-in app from setUp; the bind tests use its server fixture and login name, and
     * logInAgain reloads the phone's data from the server.
     */
    private TestApp app;
    /**
     * Checked into the first room at rent 1200 by setUp; moveWithFees replaces it with its own
     * tenant, so openDetail and confirmMove then act on that one.
     */
    private Customer tenant;
    /**
     * Target of a room change: openMove picks its row by room name, and confirmMove waits until
     * the tenant's roomId equals its id.
     */
    private Room otherRoom;
    /**
     * Static, so it counts setUp runs across every test in the class; assertions rebuild names
     * such as "Pine" + houses from it, and it also gives the housemate a negative id.
     */
    private static int houses;

    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        String n = String.valueOf(++houses); // room names stay unique while the database outlives a test
        // The first room gets the tenant and the second stays empty as the room-change target.
        List<Room> rooms = Rentals.house("Pine" + n, "301-" + n, "302-" + n);
        otherRoom = rooms.get(1);
        // This rent of 1200 is the baseline for the relet tests: +200 gives 1400, and a refused
        // relet leaves 1200.
        tenant = Rentals.checkIn(rooms.get(0), "Wang Fang", "13900000003", "1200");
    }

    private CustomerDetailActivity openDetail() {
        // Only customerId is passed, and the screen fills its views after it is built, so waiting
        // for a non-empty name ensures later reads see loaded data.
        CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
                new Intent().putExtra("customerId", tenant.getId())).setup().get();
        TextView name = detail.findViewById(R.id.tv_customer_name);
        TestApp.waitFor(() -> name.getText().length() > 0, 10);
        return detail;
    }

    @Test
    public void detailShowsTenantAndEditSavesNewRent() throws Exception {
        // The remark is written straight into the local Customer row before the screen is built,
        // so the loaded detail must show it.
        DataBaseHelper.getDbUtils().update(Customer.class, WhereBuilder.b("id", "=", tenant.getId()), new KeyValue("remark", "月底交租"));
        CustomerDetailActivity detail = openDetail();
        // The name label holds the name and phone on two lines.
        assertEquals("Wang Fang\n13900000003", ((TextView) detail.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("月底交租", ((TextView) detail.findViewById(R.id.tv_remark)).getText().toString());
        assertNull(TestApp.findText(detail.findViewById(R.id.ll_lease_info), "月底交租")); // the remark shows once
        assertFalse(detail.findViewById(R.id.tv_pic_num).isShown() || detail.findViewById(R.id.iv_pic_arrow).isShown()); // no photo: no count, no arrow
        assertSame(detail.findViewById(R.id.rl_image), detail.findViewById(R.id.iv_customer_img).getParent()); // the thumbnail sits on the 租客照片 row

        // The header's right button opens the edit form for this tenant.
        Rentals.click(detail.findViewById(R.id.btn_head_right));
        Intent edit = TestApp.waitForStart(detail, 5);
        assertEquals(CustomerAddActivity.class.getName(), edit.getComponent().getClassName());
        CustomerAddActivity add = Robolectric.buildActivity(CustomerAddActivity.class, edit).setup().get();
        TextView rent = add.findViewById(R.id.et_customer_rent);
        // The form shows the rent with two decimals, so 1200 appears as "1200.00"; waiting on that
        // text means the form has loaded.
        TestApp.waitFor(() -> "1200.00".equals(rent.getText().toString()), 10);
        rent.setText("1350");
        Rentals.click(add.findViewById(R.id.btn_head_right));
        // Saving is asynchronous, so the test polls the stored rent rather than checking right
        // after the click.
        TestApp.waitFor(() -> CustomerDao.getById(tenant.getId()).getRent() == 1350.0, 10);
        // The open, not-yet-collected bill follows the new rent as well as the customer record.
        assertEquals(1350.0, BillDao.getNotToAccountBillByCustomerId(tenant.getId(), false).get(0).getRent(), 0.001);
        // The bill list is built before the sync, so the row check below sees the list after the
        // pulled data arrives.
        BillListActivity bills = Robolectric.buildActivity(BillListActivity.class, new Intent().putExtra("customerId", tenant.getId())).setup().get();
        SynchroDataUtil.SynchroData(); // the pull brings the bill's total as the server recomputed it
        // The row is matched by its formatted total with a thousands separator: 1350 becomes
        // "1,350.00".
        assertNotNull(Rentals.row(bills.findViewById(R.id.rv_bills), "1,350.00"));
    }

    @Test
    public void reletRaisesRentAndExtendsLease() {
        CustomerDetailActivity detail = openDetail();
        Ui.assertInWindow(detail, detail.findViewById(R.id.tv_customer_xz)); // below the tenant's parts, which scroll
        Rentals.click(detail.findViewById(R.id.tv_customer_xz));
        Intent intent = TestApp.waitForStart(detail, 5);
        assertEquals(CustomerReletActivity.class.getName(), intent.getComponent().getClassName());
        CustomerReletActivity relet = Robolectric.buildActivity(CustomerReletActivity.class, intent).setup().get();
        TextView newEnd = relet.findViewById(R.id.tv_customer_leaseTime_new);
        // The relet screen has loaded once it shows the proposed new lease end.
        TestApp.waitFor(() -> newEnd.getText().length() > 0, 10);

        ((TextView) relet.findViewById(R.id.et_customer_changvalue)).setText("200");
        // With the default operation the change value is added, so 1200 + 200 = 1400; the lease
        // end moves one year past the old one.
        Rentals.click(relet.findViewById(R.id.btn_head_right));
        // The relet screen finishes only after a successful save; reletToNegativeRentIsRefused
        // relies on the opposite.
        TestApp.waitFor(relet::isFinishing, 10);
        Customer saved = CustomerDao.getById(tenant.getId());
        assertEquals(1400.0, saved.getRent(), 0.001);
        assertEquals(CalendarUtils.addYear(tenant.getLeaseTime(), 1), saved.getLeaseTime());
    }

    /**
     * Check-out: the collected clearing bill makes the tenant a past tenant, here and on the server (the download, and a sync for a
     * phone that still holds him); his draft is still edited, and once deleted from 历史租客 he stays gone after a new login.
     */
    @Test
    public void checkOutSettlesTheClearingBill() throws Exception {
        CustomerDetailActivity detail = openDetail();
        // Check-out opens the bill screen for the tenant's clearing bill.
        Rentals.click(detail.findViewById(R.id.tv_customer_tz));
        Intent bill = TestApp.waitForStart(detail, 10);
        assertEquals(BillDetailActivity.class.getName(), bill.getComponent().getClassName());
        // The clearing bill already exists when check-out starts, and the started Intent carries
        // its id.
        Bill clear = BillDao.getClearBill(tenant.getId());
        assertNotNull(clear);
        assertEquals(clear.getId(), bill.getStringExtra("billId"));

        BillDetailActivity clearing = Robolectric.buildActivity(BillDetailActivity.class, bill).setup().get();
        TestApp.waitFor(() -> clearing.findViewById(R.id.tv_bill_clear) != null
                && clearing.findViewById(R.id.tv_bill_clear).isShown(), 10);
        Rentals.click(clearing.findViewById(R.id.tv_bill_clear));
        Rentals.clickText(Rentals.dialog(), "确定"); // the first rent bill is still open
        Intent sure = TestApp.waitForStart(clearing, 5);
        assertEquals(RoomCheckOutSureActivity.class.getName(), sure.getComponent().getClassName());
        // The confirm button becomes enabled only after the confirm screen has loaded.
        RoomCheckOutSureActivity confirm = Robolectric.buildActivity(RoomCheckOutSureActivity.class, sure).setup().get();
        TestApp.waitFor(() -> confirm.findViewById(R.id.tv_sure).isEnabled(), 10);
        Rentals.click(confirm.findViewById(R.id.tv_sure));
        // The click sets RESULT_OK at once, which the assertion reads with no wait.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // Robolectric does not pass results between hand-built activities, so the confirm screen's
        // result is fed back into the bill screen, which then collects the bill.
        shadowOf(clearing).receiveResult(sure, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        // Collection is asynchronous; the bill's to-account flag marks its end.
        TestApp.waitFor(() -> BillDao.getBillById(clear.getId()).getToAccount(), 10);
        // the tenant is a past tenant now: gone from the room, listed under 历史租客
        assertNull(CustomerDao.getById(tenant.getId()));
        CustomerHistoryActivity history = Robolectric.buildActivity(CustomerHistoryActivity.class).setup().get();
        Rentals.row(history.findViewById(R.id.rv_tenants), "Wang Fang");
        // 到账账单 still names him on his collected bill, and a tap opens the past tenant's bill screen
        Activity done = Robolectric.buildActivity(brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity.class).setup().get();
        // The row label joins house, room and tenant name with " - "; the third setUp run gives
        // "Pine3 - 301-3 - " followed by the name.
        Rentals.click(Rentals.row(done.findViewById(R.id.rv_bills), "Pine" + houses + " - 301-" + houses + " - Wang Fang"));
        // getNextStartedActivity is read without waiting, so the tap starts the bill screen at
        // once.
        Intent opened = shadowOf(done).getNextStartedActivity();
        assertEquals(BillDetailHistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Wang Fang", ((CustomerHistory) opened.getSerializableExtra("customerHistory")).getCustomerName());

        app.logInAgain(); // the server moved him too: the download holds him as a past tenant only
        assertNull(CustomerDao.getById(tenant.getId()));
        CustomerHistory past = CustomerDao.getHistoryById(tenant.getId());
        // The past-tenant record keeps house, room and a relieve date equal to the clearing bill's
        // to-account date.
        assertEquals("Pine" + houses + " 301-" + houses + " " + BillDao.getBillById(clear.getId()).getToAccountDate(),
                past.getHouseName() + " " + past.getRoomName() + " " + past.getRelieveDate());
        // an account book entry naming him is still taken, as an edit of his earlier payments is: account books outlive what they name
        AccountBook book = new AccountBook();
        book.setTenantId(tenant.getId());
        book.setMoney("100");
        // The server still accepts an account book entry for a tenant who has only a past-tenant
        // record.
        assertEquals("SUCCESS", AbookApi.addABook(book).resultCode);
        DataBaseHelper.getDbUtils().save(tenant); // a phone that synced before the check-out
        // With the history row removed, only the stale current record is left, as on a phone that
        // synced before the check-out.
        DataBaseHelper.getDbUtils().delete(past);
        // Sets the stored sync version of those modules back to 0, so the next SynchroData runs as
        // it would for that phone.
        DataBaseHelper.getDbUtils().execNonQuery("UPDATE T_Sync SET SumVersion = 0 WHERE moduleId IN (401, 402)");
        SynchroDataUtil.SynchroData();
        // The sync has worked once the stale current record is gone and a past-tenant record is
        // back.
        TestApp.waitFor(() -> CustomerDao.getById(tenant.getId()) == null && CustomerDao.getHistoryById(tenant.getId()) != null, 20);
        // his lease draft is still edited; once another phone deleted him from 历史租客 (with his entries), it is refused
        java.util.function.Supplier<String> draftEdit = () -> ElecContractApi.modifyLeaseContract(tenant.getId(), 0, new LeaseContract(),
                null, null, 0, "").resultCode;
        assertEquals("SUCCESS", draftEdit.get());
        assertEquals("SUCCESS", CustomerApi.deleteCustomerHistory(tenant.getId(), true).resultCode);
        // After the history deletion the same call returns "TENANTDELETED" instead of "SUCCESS".
        assertEquals("TENANTDELETED", draftEdit.get());
        app.logInAgain(); // he stays gone, with his bills and account book entries
        assertNull(CustomerDao.getHistoryById(tenant.getId()));
        assertNull(BillDao.getBillById(clear.getId()));
        // The count includes the entry added above, so deleting the history also removed it from
        // what the server sends.
        assertEquals(0, DataBaseHelper.getDbUtils().selector(AccountBook.class).where("TenantId", "=", tenant.getId()).count());
    }

    @Test
    public void bindOpensInvitationForUnboundTenant() {
        CustomerDetailActivity detail = openDetail();
        Rentals.click(detail.findViewById(R.id.tv_customer_bind));
        Intent bind = TestApp.waitForStart(detail, 5);
        assertEquals(CustomerRequestBindActivity.class.getName(), bind.getComponent().getClassName());
        // The invitation screen gets the tenant's id as its customerId extra.
        assertEquals(tenant.getId(), bind.getStringExtra("customerId"));
    }

    /** Without a QR link the bind screen fetches one and checks from then on: the tenant's bind is reported once. */
    @Test
    public void bindScreenWithoutQrLinkReportsTheBindOnce() {
        // A one-slot array lets the anonymous receiver increment a counter the test can read.
        int[] binds = {0};
        // The receiver is registered before the screen is built, so a bind reported during setup
        // is counted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                binds[0]++;
            }
        }, new android.content.IntentFilter("brivario.project.rentalhouse.app.common.Constants.CustomerBind"));
        app.server.account(app.loginName).addProperty("QRStatus", 1); // the tenant has scanned the code
        // No qrCodeUrl extra is passed, so the screen has to fetch the link before its checks
        // begin.
        Activity bind = Robolectric.buildActivity(CustomerRequestBindActivity.class,
                new Intent().putExtra("customerId", tenant.getId())).setup().get();
        // The screen finishes after it reports the bind.
        TestApp.waitFor(bind::isFinishing, 10);
        TestApp.idle(6); // a second round of checks would bind 3 s later
        // Exactly one broadcast, even after the extra idle time.
        assertEquals(1, binds[0]);
    }

    /** Cancelling the bind screen while its check is under way ends the checks. */
    @Test
    public void cancelledBindScreenChecksNoMore() {
        // The runnable builds the screen with a QR link from the test server, so no fetch is
        // needed, then cancels and destroys it; the tenant id is passed for the checks.
        Rentals.bindChecksEndWithTheScreen(app, () -> {
            org.robolectric.android.controller.ActivityController<CustomerRequestBindActivity> bind = Robolectric.buildActivity(
                    CustomerRequestBindActivity.class, new Intent().putExtra("customerId", tenant.getId())
                            .putExtra("qrCodeUrl", app.server.base() + "qr.png")).setup();
            // The header's left button cancels the screen.
            bind.get().findViewById(R.id.ll_head_left).performClick();
            // The controller has to drive the lifecycle to destroyed by hand, because Robolectric
            // does not tear down a finished activity on its own.
            bind.pause().stop().destroy();
        }, tenant.getId());
    }

    @Test
    public void deleteFromMoreMenuRemovesTenant() {
        CustomerDetailActivity detail = openDetail();
        Rentals.click(detail.findViewById(R.id.tv_customer_more));
        // The more button shows a popup; Robolectric's shadow application keeps the latest popup,
        // whose content view holds the delete item.
        Rentals.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete));
        // Deletion goes through a confirmation dialog.
        Rentals.clickText(Rentals.dialog(), "删除");
        TestApp.waitFor(detail::isFinishing, 10);
        assertNull(CustomerDao.getById(tenant.getId()));
    }

    @Test
    public void phoneMenuSendsSms() {
        CustomerDetailActivity detail = openDetail();
        Rentals.click(detail.findViewById(R.id.iv_phone));
        Rentals.clickText(Rentals.dialog(), "发送短信");
        Intent sms = TestApp.waitForStart(detail, 5);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS Intent targets an "smsto:" URI built from the phone given in setUp.
        assertEquals("smsto:13900000003", sms.getData().toString());
    }

    /** On a phone, a finger on the house row's 合同 opens the tenant's contract list. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void contractsLinkOpensTheTenantsContracts() {
        CustomerDetailActivity detail = openDetail();
        // TestApp.finger sends a touch to the "合同" text inside the house row instead of a click,
        // under the phone-sized screen set by the qualifiers.
        TestApp.finger(TestApp.findText(detail.findViewById(R.id.stv_house_name), "合同"));
        Intent open = TestApp.waitForStart(detail, 5);
        assertEquals(LeaseContractsActivity.class.getName(), open.getComponent().getClassName());
        // The contract list is opened for this tenant's id.
        assertEquals(tenant.getId(), open.getStringExtra("customerId"));
    }

    /** A finger on a housemate's name, dispatched to his row as the window does, opens him. */
    @Test
    public void tapOnHousematesNameOpensHim() throws Exception {
        Identity mate = new Identity();
        mate.setId(-houses); // the server numbers identities from 1
        mate.setTenantId(tenant.getId());
        mate.setName("Zhou Min");
        mate.setTel("13900000011");
        // The housemate is saved only in the local table before the screen opens, so the detail
        // reads it from there.
        DataBaseHelper.getDbUtils().save(mate);
        CustomerDetailActivity detail = openDetail();
        View row = Rentals.row(detail.findViewById(R.id.rv_housemates), "Zhou Min");
        // The touch goes to the name view inside the row, not to the row itself.
        TestApp.finger(row.findViewById(R.id.tv_name));
        Intent open = TestApp.waitForStart(detail, 5);
        assertEquals(HousemateDetailActivity.class.getName(), open.getComponent().getClassName());
        // The Intent carries the whole serialized Identity, not just an id.
        assertEquals("Zhou Min", ((Identity) open.getSerializableExtra("identity")).getName());
    }
    /** Tenant detail "换房" ▸ ChangeHouseActivity ▸ the other room: the settlement screen, once loaded. */
    private CustomerChangeHouseDetailActivity openMove(CustomerDetailActivity detail) {
        // The "换房" control opens the room picker.
        Rentals.click(detail.findViewById(R.id.tv_customer_hf));
        Intent pick = TestApp.waitForStart(detail, 5);
        assertEquals(ChangeHouseActivity.class.getName(), pick.getComponent().getClassName());
        ChangeHouseActivity change = Robolectric.buildActivity(ChangeHouseActivity.class, pick).setup().get();
        RecyclerView rv = change.findViewById(R.id.rv_room);
        // The target row is found by otherRoom's name.
        Rentals.click(Rentals.row(rv, otherRoom.getRoomName()));
        Intent confirm = TestApp.waitForStart(change, 5);
        assertEquals(CustomerChangeHouseDetailActivity.class.getName(), confirm.getComponent().getClassName());

        CustomerChangeHouseDetailActivity move = Robolectric.buildActivity(CustomerChangeHouseDetailActivity.class, confirm).setup().get();
        TextView newRent = move.findViewById(R.id.et_customer_rent_new);
        // The settlement screen pre-fills the new rent once loaded, so the returned screen is
        // ready for its fields to be edited.
        TestApp.waitFor(() -> newRent.getText().length() > 0, 10);
        return move;
    }

    /** Confirms the room change on its settlement screen and waits until the tenant is in the other room. */
    private void confirmMove(CustomerChangeHouseDetailActivity move) {
        // Confirming asks again in a dialog before the move is saved.
        Rentals.click(move.findViewById(R.id.tv_change_confirm));
        Rentals.clickText(Rentals.dialog(), "确定");
        // The move is saved asynchronously; the test waits until the local record points at
        // otherRoom.
        TestApp.waitFor(() -> otherRoom.getId().equals(CustomerDao.getById(tenant.getId()).getRoomId()), 10);
    }

    @Test
    public void changeRoomMovesTenantAndItsBill() {
        CustomerDetailActivity detail = openDetail();
        CustomerChangeHouseDetailActivity move = openMove(detail);
        ((TextView) move.findViewById(R.id.et_customer_rent_new)).setText("1250");
        confirmMove(move);
        assertEquals(1250.0, CustomerDao.getById(tenant.getId()).getRent(), 0.001);
        List<Bill> open = BillDao.getNotToAccountBillByCustomerId(tenant.getId(), false);
        assertEquals(1, open.size()); // the open first bill moves with the tenant
        assertEquals(1250.0, open.get(0).getRent(), 0.001);
        // The detail names the new place as house name, a hyphen and room name, read from the
        // database.
        String moved = HouseDao.getById(otherRoom.getHouseId()).getHouseName() + "-" + otherRoom.getRoomName();
        // The detail refreshes after the move, so the test waits for the new label.
        TestApp.waitFor(() -> TestApp.findText(detail.findViewById(R.id.stv_house_name), moved) != null, 10);
    }
    /** A room change with fees on one bill: the moved bill keeps 网费 and gets the old room's electricity settled, with one total. */
    @Test
    public void changeRoomKeepsTheBillsFeesAndTotal() {
        moveWithFees(false);
    }

    /** A room change for a tenant billed apart (水电单独出账): the same on its fee bill. */
    @Test
    public void changeRoomKeepsTheFeeBillOfATenantBilledApart() {
        moveWithFees(true);
    }

    /**
     * Checks a tenant in with 网费 50 and electricity at 1.20 from 100 (on the fee bill when billed apart), moves it with
     * the old meter read at 150: the open bill holds 网费 50 and 换房结算-电费 60.00, and its stored total is the one its
     * detail adds up from the fees (rent and deposit on one bill, 110.00 on a fee bill).
     */
    private void moveWithFees(boolean apart) {
        // The "a"/"b" suffix keeps the two Cedar houses apart from each other and from the Pine
        // ones: with houses at 3 they are "Cedar3a" and "Cedar3b".
        String n = houses + (apart ? "b" : "a");
        List<Room> rooms = Rentals.house("Cedar" + n, "401-" + n, "402-" + n);
        // Replaces otherRoom so openMove and confirmMove use this house's second room.
        otherRoom = rooms.get(1);
        // Goes through the add form to the fee setup screen for a tenant at rent 1000.
        FeeTempSetActivity set = Rentals.next(Rentals.openAdd(rooms.get(0)), "Jiang Yi", "13900000023", "1000");
        if (apart) {
            // Turning on the remind row's switch bills this tenant's fees apart from the rent.
            Rentals.click(Rentals.switchOf(set.findViewById(R.id.stv_remind)));
        }
        Rentals.addFee(set, "网费", "50", null);
        // Electricity at 1.2 per unit, with 100 as the starting meter reading.
        Rentals.addFee(set, "电费", "1.2", "100");
        Rentals.click(set.findViewById(R.id.tv_save));
        // The finished flow returns the new Customer, which becomes the tenant that openDetail
        // opens.
        tenant = (Customer) Rentals.done(set).getSerializableExtra("customer");
        CustomerChangeHouseDetailActivity move = openMove(openDetail());
        // The old meter readings sit in the fee-bill block when billed apart and in the rent-bill
        // block otherwise.
        ViewGroup oldReadings = move.findViewById(apart ? R.id.ll_old_fee_add_hy : R.id.ll_old_fee_add_rent);
        ((TextView) oldReadings.getChildAt(0).findViewById(R.id.et_this_value)).setText("150");
        confirmMove(move);

        Bill bill = null;
        // Keeps the last open bill of category 2 when billed apart, or of category 0 otherwise.
        for (Bill open : BillDao.getNotToAccountBillByCustomerId(tenant.getId(), false)) {
            bill = open.getBillCategory() == (apart ? 2 : 0) ? open : bill;
        }
        Map<String, Double> fees = new HashMap<>();
        // Fees are keyed by name, so two fees with the same name would keep only the last value.
        for (BillFee fee : BillFeeDao.getListByBillId(bill.getId())) {
            fees.put(fee.getFeeTempName(), fee.getFeeTempValue());
        }
        assertEquals(50, fees.get("网费"), 0.001);
        assertEquals(60, fees.get("换房结算-电费"), 0.001);
        // 110 is 网费 50 plus settled electricity 60; on a fee bill the rent and deposit are
        // expected to be zero, leaving 110.00.
        double total = bill.getRent() + bill.getPledge() + 110;
        assertEquals(total, bill.getTotalMeoney(), 0.001);
        // The bill screen is built with the house, room, customer and bill id extras the test
        // passes it.
        BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, new Intent()
                .putExtra("house", HouseDao.getById(otherRoom.getHouseId())).putExtra("room", otherRoom)
                .putExtra("customer", CustomerDao.getById(tenant.getId())).putExtra("billId", bill.getId())).setup().get();
        TextView shown = detail.findViewById(R.id.tv_bill_total_ys);
        // The shown total must equal the expected total formatted by AppUtils.doble2Str2.
        TestApp.waitFor(() -> AppUtils.doble2Str2(total).contentEquals(shown.getText()), 10);
    }

    @Test
    public void reletToNegativeRentIsRefused() {
        CustomerDetailActivity detail = openDetail();
        Rentals.click(detail.findViewById(R.id.tv_customer_xz));
        CustomerReletActivity relet = Robolectric.buildActivity(CustomerReletActivity.class,
                TestApp.waitForStart(detail, 5)).setup().get();
        TextView newEnd = relet.findViewById(R.id.tv_customer_leaseTime_new);
        TestApp.waitFor(() -> newEnd.getText().length() > 0, 10);
        ((RadioGroup) relet.findViewById(R.id.rg_customer_changoperate)).check(R.id.rb_jian);
        ((TextView) relet.findViewById(R.id.et_customer_changvalue)).setText("2000");
        Rentals.click(relet.findViewById(R.id.btn_head_right));
        // Lets pending work run before the checks, since a refusal gives no finishing to wait on.
        Rentals.settle(1000);
        assertFalse(relet.isFinishing());
        Customer saved = CustomerDao.getById(tenant.getId());
        assertEquals(1200.0, saved.getRent(), 0.001);
        assertEquals(tenant.getLeaseTime(), saved.getLeaseTime());
    }

    @Test
    public void deleteWithExpiredSessionKeepsTenantAndAsksToLogIn() {
        CustomerDetailActivity detail = openDetail();
        // Replaces the access token, so the server rejects the delete request.
        Config.setAccessToken("expired");
        Rentals.click(detail.findViewById(R.id.tv_customer_more));
        Rentals.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete));
        Rentals.clickText(Rentals.dialog(), "删除");
        // The rejection leads to the login screen instead of a deletion.
        Intent login = TestApp.waitForStart(detail, 10);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        // The tenant is still stored locally.
        assertNotNull(CustomerDao.getById(tenant.getId()));
    }
    @Test
    public void boundTenantCanBeUnbound() {
        CustomerDetailActivity detail = openDetail();
        TextView bind = detail.findViewById(R.id.tv_customer_bind);
        // the invitation screen announces a tenant who has bound
        LocalBroadcastManager.getInstance(detail).sendBroadcast(
                new Intent("brivario.project.rentalhouse.app.common.Constants.CustomerBind"));
        // The bind label turns to "解除绑定" once the detail has handled the broadcast.
        TestApp.waitFor(() -> "解除绑定".contentEquals(bind.getText()), 10);
        // The broadcast also stores bind status 1 for the tenant.
        assertEquals(1, CustomerDao.getById(tenant.getId()).getTenantBindStatus());

        // Tapping the label while bound unbinds, returning it to "邀请绑定" and the status to 0.
        Rentals.click(bind);
        TestApp.waitFor(() -> "邀请绑定".contentEquals(bind.getText()), 10);
        assertEquals(0, CustomerDao.getById(tenant.getId()).getTenantBindStatus());
    }

    @Test
    public void phoneMenuCallsWithPermissionAndCopiesNumber() {
        // The permission is granted before the menu is used, so "拨打电话" starts ACTION_CALL
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        CustomerDetailActivity detail = openDetail();
        Rentals.click(detail.findViewById(R.id.iv_phone));
        Rentals.clickText(Rentals.dialog(), "拨打电话");
        Intent call = TestApp.waitForStart(detail, 5);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getData().toString());

        // The menu is opened a second time, because choosing an item closes it.
        Rentals.click(detail.findViewById(R.id.iv_phone));
        Rentals.clickText(Rentals.dialog(), "复制号码");
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the tenant's phone number as plain text.
        assertEquals("13900000003", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
