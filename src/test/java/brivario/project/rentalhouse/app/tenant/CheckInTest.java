/*
 * Robolectric tests that drive the tenant check-in screens end to end for a logged-in TestApp and
 * then read back what the DAOs stored and which intents the screens started. Most tests follow the
 * same path. Rentals.house saves a new house with rooms, then Rentals.openAdd opens the add-tenant
 * form. Rentals.next moves on to FeeTempSetActivity, and its save starts CustomerInActivity.
 * Screens that return a result are built separately, so each result is handed back by hand with
 * receiveResult, in the reverse order of the starts. Clicks go through Rentals.click, which keeps
 * taps at least 1.1 s apart, and the database is shared between tests, so assertions pick rows by
 * id or by text.
 */
package brivario.project.rentalhouse.app.tenant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.abook.Ui;
import brivario.project.rentalhouse.app.activity.AddressListActivity;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerESelectActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerInActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempAddActivity;
import brivario.project.rentalhouse.app.activity.house.FeeTempSetActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerRentIncreasingActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.HousemateAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.HousemateDetailActivity;
import brivario.project.rentalhouse.app.appapi.SynchroDataApi;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A room's tenants, checking a tenant in, identity from a past tenant, housemates (and the search for them), rent increases; the forms' checks and bill split. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * The logged-in app for the current test; only the bind-check test reads it, to reach the fake
     * server's requests and account.
     */
    private TestApp app;

    /**
     * A fresh session before each test; the expired-session test later replaces its token on
     * purpose.
     */
    @Before
    public void setUp() {
        app = TestApp.loggedIn();
    }

    /**
     * Walks the whole check-in and reads the tenant back by the id carried in the done screen's
     * "customer" extra, so the assertions see what was stored and not the form's object.
     */
    @Test
    public void checkInSavesTenantIdentityAndFirstBill() {
        // Rentals.house returns the rooms after the house save, so this room's id is the one the
        // tenant is expected to store.
        Room room = Rentals.house("Elm", "101").get(0);
        // Fills name, phone and a rent of 1500, then returns the fee screen once its tv_to_smart
        // view has gone.
        FeeTempSetActivity set = Rentals.next(Rentals.openAdd(room), "Li Lei", "13900000001", "1500");
        Rentals.click(set.findViewById(R.id.tv_save));
        // Waits until the fee screen starts CustomerInActivity and returns that start intent.
        Intent doneIntent = Rentals.done(set);
        Customer shown = (Customer) doneIntent.getSerializableExtra("customer");

        Customer saved = CustomerDao.getById(shown.getId());
        assertNotNull(saved);
        assertEquals("Li Lei", saved.getName());
        assertEquals("13900000001", saved.getPhone());
        assertEquals(room.getId(), saved.getRoomId());
        assertEquals(1500.0, saved.getRent(), 0.001);
        // One identity row, the tenant's own, since no housemate was added; the housemate test
        // expects two.
        assertEquals(1, IdentityDao.getList(saved.getId()).size());
        // The first bill carries the form's rent of 1500 and starts on the tenant's rental start
        // date.
        List<Bill> bills = BillDao.getNotToAccountBillByCustomerId(saved.getId(), false);
        assertEquals(1, bills.size());
        assertEquals(1500.0, bills.get(0).getRent(), 0.001);
        assertEquals(saved.getRentalStartDate(), bills.get(0).getRentStart());

        // The done screen is built from the very intent the fee screen started, so it shows the
        // tenant just saved.
        CustomerInActivity done = Robolectric.buildActivity(CustomerInActivity.class, doneIntent).setup().get();
        // Lets the done screen's start-up work run before its views are checked.
        Rentals.settle(500);
        assertFalse(done.findViewById(R.id.tv_out).isShown()); // the room was never listed: nothing to unlist
        // Collecting rent opens BillListActivity for this tenant, with isOpenFirstBill set to
        // true.
        Rentals.click(done.findViewById(R.id.tv_to_collect_rent));
        Intent collect = TestApp.waitForStart(done, 5);
        assertEquals(BillListActivity.class.getName(), collect.getComponent().getClassName());
        assertEquals(saved.getId(), collect.getStringExtra("customerId"));
        assertTrue(collect.getBooleanExtra("isOpenFirstBill", false));
    }

    /** Closing the check-in's last screen while its bind check is under way ends the checks. */
    @Test
    public void closedCheckInScreenChecksTheBindNoMore() {
        // Each call to Rentals.house saves a new house, so this Elm house is not the one made by
        // the first test.
        Room room = Rentals.house("Elm", "120").get(0);
        FeeTempSetActivity set = Rentals.next(Rentals.openAdd(room), "Zhao Lei", "13900000030", "1000");
        Rentals.click(set.findViewById(R.id.tv_save));
        Intent doneIntent = Rentals.done(set);
        Customer tenant = (Customer) doneIntent.getSerializableExtra("customer");
        // The helper holds GetQRStatus answers while the screen is opened and left, then releases
        // them. It marks the account as bound on the server and checks that the tenant's bind
        // status stays 0.
        Rentals.bindChecksEndWithTheScreen(app, () -> {
            // setup() runs the screen through create, start and resume, as a launch would.
            org.robolectric.android.controller.ActivityController<CustomerInActivity> done = Robolectric.buildActivity(
                    CustomerInActivity.class, doneIntent).setup();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // its first check starts
            // The screen is left through its head button; the controller then takes it through
            // pause, stop and destroy.
            done.get().findViewById(R.id.btn_head_right).performClick();
            done.pause().stop().destroy();
        }, tenant.getId());
    }

    /** Checking in with a fee item: water at 3 from reading 20 is the first bill's fee and the house's meter fee; the bill keeps its total. */
    @Test
    public void feeItemsOfTheCheckInAreKeptWithTheFirstBillsTotal() {
        // Rent 2350; one meter fee is added before the save.
        Room room = Rentals.house("Birch", "110").get(0);
        FeeTempSetActivity set = Rentals.next(Rentals.openAdd(room), "Ma Li", "13900000020", "2350");
        // ll_add_item starts FeeTempAddActivity, and the started intent is taken at once, without
        // waiting.
        Rentals.click(set.findViewById(R.id.ll_add_item));
        Intent add = shadowOf(set).getNextStartedActivity();
        FeeTempAddActivity fee = Robolectric.buildActivity(FeeTempAddActivity.class, add).setup().get();
        ((TextView) fee.findViewById(R.id.et_fee_temp_name)).setText("水费");
        ((TextView) fee.findViewById(R.id.et_fee_temp_price)).setText("3");
        ((TextView) fee.findViewById(R.id.et_feeTempThisValue)).setText("20");
        // Saving the fee form only sets its result, so that result is passed to the fee screen by
        // hand on the next line.
        Rentals.click(fee.findViewById(R.id.btn_head_right));
        shadowOf(set).receiveResult(add, Activity.RESULT_OK, shadowOf(fee).getResultIntent());
        Rentals.click(set.findViewById(R.id.tv_save));
        Customer tenant = (Customer) Rentals.done(set).getSerializableExtra("customer");

        Bill first = BillDao.getNotToAccountBillByCustomerId(tenant.getId(), false).get(0);
        // The water item adds nothing to the first bill: the total is the rent plus the pledge
        // alone, 2350 + pledge.
        assertEquals(2350 + first.getPledge(), first.getTotalMeoney(), 0.001);
        BillFee water = BillFeeDao.getListByBillId(first.getId()).get(0);
        assertEquals("水费", water.getFeeTempName());
        assertEquals(3, water.getFeeTempPrice(), 0.001);
        assertEquals(20, water.getFeeTempThisValue(), 0.001);
        // Every house listed for meter reading is scanned, because houses from other tests are
        // listed too.
        boolean listed = false;
        for (House house : HouseDao.getListFormeterReading()) {
            listed |= house.getId().equals(room.getHouseId());
        }
        assertTrue(listed);
        // The house's fee templates now start with the water item, so later check-ins into this
        // house are offered it.
        assertEquals("水费", FeeTemplateDao.getFeeTemplateByHouse(room.getHouseId(), true).get(0).getFeeTempName());
    }

    /** A second check-in into the same house: before any sync the fee screen offers the house's fee items (电费 at 1.20, 网费 50). */
    @Test
    public void secondCheckInOffersTheHousesFeeItems() {
        // Two rooms of one house: the first check-in defines the house's fee items, and the second
        // one reads them.
        List<Room> rooms = Rentals.house("Maple", "111", "112");
        FeeTempSetActivity first = Rentals.next(Rentals.openAdd(rooms.get(0)), "Qin Yu", "13900000021", "1800");
        // A null reading takes Rentals.addFee's fixed-fee branch; the reading of 300 on the next
        // line makes 电费 a meter fee.
        Rentals.addFee(first, "网费", "50", null);
        Rentals.addFee(first, "电费", "1.2", "300");
        Rentals.click(first.findViewById(R.id.tv_save));
        Rentals.done(first);

        // The second tenant goes into room 112 of the same house, with no sync in between.
        FeeTempSetActivity second = Rentals.next(Rentals.openAdd(rooms.get(1)), "Bai Lu", "13900000022", "1600");
        ViewGroup fees = second.findViewById(R.id.ll_fees);
        // Exactly two rows, so the items are neither repeated nor mixed with other houses' items.
        assertEquals(2, fees.getChildCount());
        // Prices are shown with two decimals (1.2 becomes "1.20", 50 becomes "50.00"), and 电费
        // comes first although 网费 was added first.
        String[][] shown = {{"电费", "1.20"}, {"网费", "50.00"}}; // meter fees first
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i][0], ((TextView) fees.getChildAt(i).findViewById(R.id.tv_feeTempName)).getText().toString());
            assertEquals(shown[i][1], ((TextView) fees.getChildAt(i).findViewById(R.id.et_feeTempPrice)).getText().toString());
        }
    }

    @Test
    public void roomScreenListsItsTenantsAndOpensTheAddForm() {
        Room room = Rentals.house("Oak", "201").get(0);
        // A full check-in through Rentals, so the room has one tenant before its list is opened.
        Customer tenant = Rentals.checkIn(room, "Han Mei", "13900000002", "900");

        // The list screen is opened by roomId alone.
        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                new Intent().putExtra("roomId", room.getId())).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_customers);
        // Waits for both the single row and the add button, since the list loads after setup.
        TestApp.waitFor(() -> rv.getAdapter().getItemCount() == 1
                && list.findViewById(R.id.ll_add).isShown(), 10);
        // The scrolling container sits two levels above the recycler view.
        View scroll = (View) rv.getParent().getParent();
        Ui.assertInWindow(list, scroll); // on 320x470 the user scrolls the room's parts up to its tenant's row
        // Scrolls by an offset far beyond the content, to bring the bottom of the room screen,
        // where the tenant's row is, into the window.
        scroll.scrollTo(0, 100_000);
        Ui.assertInWindow(list, rv.getChildAt(0));
        View row = Rental.item(rv, 0);
        // The row names the tenant's place as house name and room name joined by a hyphen.
        assertEquals("Oak-201", ((TextView) row.findViewById(R.id.tv_tenants_room)).getText().toString());
        // Tapping the row's content opens that tenant's bills, not the tenant's details.
        Rentals.click(row.findViewById(R.id.ll_content));
        Intent bills = TestApp.waitForStart(list, 5);
        assertEquals(BillListActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals(tenant.getId(), bills.getStringExtra("customerId"));
        list.findViewById(R.id.ll_add).performClick();
        Intent add = TestApp.waitForStart(list, 5);
        assertEquals(CustomerAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(room.getId(), add.getStringExtra("roomId"));
    }
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp") // the details screen lists housemates below the lease
    public void housemateAddedOnTheFormIsSavedAndShownInDetails() {
        // The details screen is tested through the housemate list, so a tall screen is configured
        // to show it below the lease.
        Room room = Rentals.house("Ash", "102").get(0);
        CustomerAddActivity add = Rentals.openAdd(room);
        // ll_add_housemate starts HousemateAddActivity for this form.
        Rentals.click(add.findViewById(R.id.ll_add_housemate));
        Intent start = TestApp.waitForStart(add, 5);
        assertEquals(HousemateAddActivity.class.getName(), start.getComponent().getClassName());
        HousemateAddActivity mate = Robolectric.buildActivity(HousemateAddActivity.class, start).setup().get();
        // Waits until the housemate form has its name field.
        TestApp.waitFor(() -> mate.findViewById(R.id.et_name) != null, 5);
        ((TextView) mate.findViewById(R.id.et_name)).setText("Zhou Min");
        ((TextView) mate.findViewById(R.id.et_phone)).setText("13900000011");
        Rentals.click(mate.findViewById(R.id.btn_head_right));
        assertEquals(Activity.RESULT_OK, shadowOf(mate).getResultCode());
        // The housemate form's result is handed to the add form, which then shows one housemate
        // row.
        shadowOf(add).receiveResult(start, Activity.RESULT_OK, shadowOf(mate).getResultIntent());
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.ll_housemate)).getChildCount());

        // Checks the tenant in on this same form, so the housemate is saved with the tenant.
        Customer tenant = Rentals.checkIn(add, "Wu Gang", "13900000012", "600");
        List<Identity> identities = IdentityDao.getList(tenant.getId());
        // Two identities: the tenant's own and the housemate's.
        assertEquals(2, identities.size());
        boolean found = false;
        for (Identity identity : identities) {
            // The housemate's identity is told apart from the tenant's own by a contact value
            // other than 1.
            found |= identity.getContact() != 1 && "Zhou Min".equals(identity.getName());
        }
        assertTrue(found);

        CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
                new Intent().putExtra("customerId", tenant.getId())).setup().get();
        // Rentals.row scrolls the list until a row shows the name, then taps that row's content.
        Rentals.click(Rentals.row(detail.findViewById(R.id.rv_housemates), "Zhou Min").findViewById(R.id.cl_content));
        Intent view = TestApp.waitForStart(detail, 5);
        assertEquals(HousemateDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("Zhou Min", ((Identity) view.getSerializableExtra("identity")).getName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get(); // the tenant is no housemate of hers
        // The search field is the first EditText inside the sh_search view.
        EditText box = TestApp.first(search.findViewById(R.id.sh_search), EditText.class);
        // The typed text is a prefix of both the tenant's phone (13900000012) and the housemate's
        // (13900000011).
        box.setText("1390000001");
        // The search runs on the keyboard's search action, not on each typed character.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits up to 20 s for the tenant heading before checking the housemate heading.
        TestApp.waitFor(() -> TestApp.findText(search.findViewById(R.id.rv_search), "找到租客(1)") != null, 20);
        assertNotNull(TestApp.findText(search.findViewById(R.id.rv_search), "找到同住人(1)"));
    }

    @Test
    public void rentIncreasePlannedOnTheFormIsSavedWithTheTenant() {
        Room room = Rentals.house("Yew", "103").get(0);
        CustomerAddActivity add = Rentals.openAdd(room);
        ((TextView) add.findViewById(R.id.et_customer_rent)).setText("1000");
        Rentals.click(add.findViewById(R.id.ll_rent_increasing));
        Intent start = TestApp.waitForStart(add, 5);
        assertEquals(CustomerRentIncreasingActivity.class.getName(), start.getComponent().getClassName());
        CustomerRentIncreasingActivity plan = Robolectric.buildActivity(CustomerRentIncreasingActivity.class, start).setup().get();
        // Adds one step and saves it with its defaults, without typing an amount.
        Rentals.click(plan.findViewById(R.id.ll_add_increasing));
        Rentals.click(plan.findViewById(R.id.btn_head_right));
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        shadowOf(add).receiveResult(start, Activity.RESULT_OK, shadowOf(plan).getResultIntent());
        // The form's hint now reports the count of steps (1).
        assertEquals("1条租金调整设置", ((TextView) add.findViewById(R.id.tv_rent_increasing_hint)).getText().toString());

        Customer tenant = Rentals.checkIn(add, "Zheng Hao", "13900000013", "1000");
        List<RentIP> plans = CustomerDao.getRentIPList(tenant.getId());
        assertEquals(1, plans.size());
        // A default step saved on a rent of 1000 raises the rent by 100.
        assertEquals(100.0, plans.get(0).getiPMoney(), 0.001);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void reductionStepLowersTheRent() { // 降租 stood outside the step, so 1000 and 300 gave 调整为1300.00
        // A phone-sized screen, so the plan screen's steps lie as they would on a device.
        CustomerAddActivity add = Rentals.openAdd(Rentals.house("Alder", "111").get(0));
        ((TextView) add.findViewById(R.id.et_customer_rent)).setText("1000");
        Rentals.click(add.findViewById(R.id.ll_rent_increasing));
        CustomerRentIncreasingActivity plan = Robolectric.buildActivity(CustomerRentIncreasingActivity.class, TestApp.waitForStart(add, 5)).setup().get();
        Rentals.click(plan.findViewById(R.id.ll_add_increasing));
        View step = ((ViewGroup) plan.findViewById(R.id.ll_content)).getChildAt(0);
        // Chooses the reduction inside the step itself.
        Rentals.clickText(step, "降租");
        ((TextView) step.findViewById(R.id.et_customer_changvalue)).setText("300");
        // 1000 − 300 = 700, shown with two decimals.
        assertEquals("调整为700.00", ((TextView) step.findViewById(R.id.tv_rent)).getText().toString());
        Rentals.click(plan.findViewById(R.id.btn_head_right));
        // The plan's result intent carries its steps as a list under "rentIPList"; the cast is
        // unchecked.
        RentIP saved = ((List<RentIP>) shadowOf(plan).getResultIntent().getSerializableExtra("rentIPList")).get(0);
        // A reduction is saved as a negative amount (−300), with the rent after it (700).
        assertEquals(-300.0, saved.getiPMoney(), 0.001);
        assertEquals(700.0, saved.getRent(), 0.001);
    }

    /** On a phone the rent plan's steps scroll, so a second step's amount is typed and saved. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void secondStepAmountIsTypedAndSaved() {
        // Taps in this test go through TestApp.finger rather than Rentals.click.
        CustomerAddActivity add = Rentals.openAdd(Rentals.house("Aspen", "112").get(0));
        ((TextView) add.findViewById(R.id.et_customer_rent)).setText("1000");
        TestApp.finger(add.findViewById(R.id.ll_rent_increasing));
        CustomerRentIncreasingActivity plan = Robolectric.buildActivity(CustomerRentIncreasingActivity.class, TestApp.waitForStart(add, 5)).setup().get();
        TestApp.finger(plan.findViewById(R.id.ll_add_increasing));
        // Two taps on the add button give two steps; child 1 of ll_content is the second one.
        TestApp.finger(plan.findViewById(R.id.ll_add_increasing));
        EditText amount = ((ViewGroup) plan.findViewById(R.id.ll_content)).getChildAt(1).findViewById(R.id.et_customer_changvalue);
        TestApp.finger(amount);
        // The second step's amount field takes focus from the tap, so it is reachable on this
        // screen size.
        assertTrue(amount.hasFocus());
        amount.setText("150");
        TestApp.sleep(1100); // AppUtils.isFastDoubleClick drops a save within 1 s of another test's
        TestApp.finger(plan.findViewById(R.id.btn_head_right));
        RentIP second = ((List<RentIP>) shadowOf(plan).getResultIntent().getSerializableExtra("rentIPList")).get(1);
        assertEquals(150.0, second.getiPMoney(), 0.001);
        // The second step builds on the first: 1000 + 100 (the first step's default) + 150 = 1250.
        assertEquals(1250.0, second.getRent(), 0.001);
    }

    /** A drag from the middle of the reminder stepper's lower part, once its full-width ＋ strip, scrolls the form and leaves the days; 收租提醒 off hides them. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void dragOnTheReminderDaysScrollsTheForm() {
        CustomerAddActivity add = Rentals.openAdd(Rentals.house("Hazel", "113").get(0));
        // The reminder-days stepper on the add form, inside the form's scroll view sl_content.
        AddAndSubtractView days = add.findViewById(R.id.customer_remind_day);
        View form = add.findViewById(R.id.sl_content);
        TestApp.finger(days); // on its number, which brings the whole stepper on screen
        // The form's scroll position after the tap, compared after the drag.
        int scrolled = form.getScrollY();
        // Drags from the stepper's horizontal middle at 90% of its height, moving 200 px up.
        TestApp.drag(days, 0.5f, 0.9f, 0, -200);
        assertTrue(form.getScrollY() > scrolled);
        // The days keep the form's starting value of 3, so the drag did not step them.
        assertEquals(3, days.getValue());
        Rentals.click(Rentals.switchOf(add.findViewById(R.id.stv_remind))); // 收租提醒 off hides the days
        assertFalse(days.isShown());
    }

    /** The new tenant's form hides 居住人数 (the fee screen sets it); on edit a ＋ held by finger on it is saved. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void sharingPeopleAreSetOnTheEditForm() {
        // The new-tenant form must hide the people count.
        Room room = Rentals.house("Larch", "114").get(0);
        CustomerAddActivity add = Rentals.openAdd(room);
        assertFalse(add.findViewById(R.id.totalCustomer).isShown());
        Customer tenant = Rentals.checkIn(add, "Gu Wen", "13900000020", "800");
        // Reopens the add form in edit mode with both customerId and roomId.
        CustomerAddActivity edit = Robolectric.buildActivity(CustomerAddActivity.class,
                new Intent().putExtra("customerId", tenant.getId()).putExtra("roomId", room.getId())).setup().get();
        AddAndSubtractView people = edit.findViewById(R.id.totalCustomer);
        // Waits for the stored count of 1 to load into the stepper.
        TestApp.waitFor(() -> people.getValue() == 1, 10);
        TestApp.finger(people.findViewById(R.id.tv_num)); // brings the stepper on screen
        View plus = people.findViewById(R.id.tv_add);
        // The ＋ button's on-screen rectangle gives the point where the touch is dispatched.
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(plus.getGlobalVisibleRect(shown));
        long t = android.os.SystemClock.uptimeMillis();
        // A hand-built ACTION_DOWN at the centre of ＋, dispatched from the root view so it passes
        // through the whole view tree.
        plus.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        TestApp.waitFor(() -> people.getValue() == 2, 5); // held until the first step lands
        // The ACTION_UP comes 100 ms after the down, so the hold ends once the first step has
        // landed.
        plus.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        // Lets any queued repeat run, to show the release stopped the count at 2.
        TestApp.idle(1);
        assertEquals(2, people.getValue());
        Rentals.click(edit.findViewById(R.id.btn_head_right));
        // Saving from the head button writes the count; the test waits for the stored value to
        // become 2.
        TestApp.waitFor(() -> CustomerDao.getById(tenant.getId()).getTotalCustomer() == 2, 10);
    }

    @Test
    public void emptyNameIsRefusedAndNothingOpens() {
        Room room = Rentals.house("Fir", "104").get(0);
        // Only the phone is filled, so the name check is the one that fails.
        CustomerAddActivity add = Rentals.openAdd(room);
        ((TextView) add.findViewById(R.id.et_phone)).setText("13900000014");
        Rentals.click(add.findViewById(R.id.btn_head_right));
        // Gives a refused save time to show its toast, or to start a screen if the check were
        // passed.
        Rentals.settle(500);
        assertEquals("租客姓名不能为空", ShadowToast.getTextOfLatestToast());
        // No fee screen was started.
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void malformedIdNumberIsRefused() {
        Room room = Rentals.house("Lime", "105").get(0);
        CustomerAddActivity add = Rentals.openAdd(room);
        ((TextView) add.findViewById(R.id.et_name)).setText("Feng Jie");
        ((TextView) add.findViewById(R.id.et_phone)).setText("13900000015");
        ((TextView) add.findViewById(R.id.et_code)).setText("12345");
        Rentals.click(add.findViewById(R.id.btn_head_right));
        Rentals.settle(500);
        assertEquals("身份证号格式错误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void expiredSessionOnSaveWritesNothingAndAsksToLogIn() {
        Room room = Rentals.house("Elder", "106").get(0);
        FeeTempSetActivity set = Rentals.next(Rentals.openAdd(room), "Chen Lu", "13900000016", "500");
        // The token is replaced after the fee screen has opened, so the save itself reaches the
        // server with a bad session.
        Config.setAccessToken("expired");
        Rentals.click(set.findViewById(R.id.tv_save));
        // The refused save opens the login screen within 10 s.
        Intent login = TestApp.waitForStart(set, 10);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        // Nothing was stored for the room.
        assertEquals(0, CustomerDao.getCustomerList(room).size());
    }
    @Test
    public void pastTenantPickedFromContactsFillsThePerson() {
        Room room = Rentals.house("Hazel", "107").get(0);
        // Seeds the tenant history with one past tenant of this very room, as the sync would store
        // it.
        SynchroDataApi.SyncDataResult sync = new SynchroDataApi.SyncDataResult();
        sync.Data = "[{\"id\":\"h-7\",\"customerName\":\"Sun Li\",\"phone\":\"13900000017\",\"roomId\":\""
                + room.getId() + "\",\"houseName\":\"Hazel\",\"roomName\":\"107\",\"relieveDate\":\"2026-01-31\","
                + "\"rent\":900,\"deposit\":900,\"totalCustomer\":1,\"paymentNum\":1,\"paymentPeriods\":\"月\","
                + "\"CostSettlementCycle\":1,\"CostSettlementUnit\":\"月\",\"BillCategory\":0}]";
        // The sync DAO returns true once the record is stored.
        assertTrue(SynchroDataDao.SynchroData_TenantsHistory(sync));
        CustomerAddActivity add = Rentals.openAdd(room);

        // The phone icon opens the contacts screen, whose history entry opens the past-tenant
        // picker.
        Rentals.click(add.findViewById(R.id.btn_phone_img));
        Intent contacts = TestApp.waitForStart(add, 5);
        assertEquals(AddressListActivity.class.getName(), contacts.getComponent().getClassName());
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, contacts).setup().get();
        Rentals.click(list.findViewById(R.id.ll_customer_history));
        Intent pick = TestApp.waitForStart(list, 5);
        assertEquals(CustomerESelectActivity.class.getName(), pick.getComponent().getClassName());
        CustomerESelectActivity select = Robolectric.buildActivity(CustomerESelectActivity.class, pick).setup().get();
        ListView lv = select.findViewById(R.id.lv_owner_house);
        // Waits for the one history row before picking it.
        TestApp.waitFor(() -> lv.getAdapter().getCount() == 1, 10);
        shadowOf(lv).performItemClick(0);

        // Results are passed back in reverse order: the picker's into the contacts screen, then
        // the contacts screen's into the form.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        shadowOf(add).receiveResult(contacts, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Sun Li", ((TextView) add.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13900000017", ((TextView) add.findViewById(R.id.et_phone)).getText().toString());
    }
    @Test
    public void separateFeeBillSplitsRentAndFees() {
        Room room = Rentals.house("Teak", "108").get(0);
        FeeTempSetActivity set = Rentals.next(Rentals.openAdd(room), "He Jun", "13900000018", "1100");
        // Turning on the switch in the fee screen's stv_remind row is what makes this check-in
        // split rent and fees.
        Rentals.click(Rentals.switchOf(set.findViewById(R.id.stv_remind)));
        Rentals.click(set.findViewById(R.id.tv_save));
        Customer tenant = (Customer) Rentals.done(set).getSerializableExtra("customer");

        // The tenant is stored with bill category 1.
        assertEquals(1, CustomerDao.getById(tenant.getId()).getBillCategory());
        List<Bill> bills = BillDao.getNotToAccountBillByCustomerId(tenant.getId(), false);
        assertEquals(2, bills.size());
        // The two bills come back in no fixed order, so each one is picked by its category: 1 for
        // rent, 2 for fees.
        Bill rent = bills.get(0).getBillCategory() == 1 ? bills.get(0) : bills.get(1);
        Bill fees = bills.get(0).getBillCategory() == 2 ? bills.get(0) : bills.get(1);
        assertEquals(1, rent.getBillCategory());
        assertEquals(1100.0, rent.getRent(), 0.001);
        assertEquals(2, fees.getBillCategory());
        // The fee bill carries no rent; the 1100 is on the rent bill only.
        assertEquals(0.0, fees.getRent(), 0.001);
    }

    @Test
    public void noSharingPeopleNeedsConfirmation() {
        Room room = Rentals.house("Palm", "109").get(0);
        FeeTempSetActivity set = Rentals.next(Rentals.openAdd(room), "Lu Yao", "13900000019", "900");
        ((AddAndSubtractView) set.findViewById(R.id.totalCustomer)).setValue(0);
        // The save asks for confirmation first.
        Rentals.click(set.findViewById(R.id.tv_save));
        // Cancelling leaves the fee screen open, starts nothing and stores no tenant.
        Rentals.clickText(Rentals.dialog(), "取消");
        Rentals.settle(1000);
        assertNull(shadowOf(set).getNextStartedActivity());
        assertEquals(0, CustomerDao.getCustomerList(room).size());

        // The same save confirmed this time goes through and stores a people count of 0.
        Rentals.click(set.findViewById(R.id.tv_save));
        Rentals.clickText(Rentals.dialog(), "确定");
        Customer tenant = (Customer) Rentals.done(set).getSerializableExtra("customer");
        assertEquals(0, CustomerDao.getById(tenant.getId()).getTotalCustomer());
    }
}
