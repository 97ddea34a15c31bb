/*
 * Robolectric tests of the report screens. Each test seeds the local database or the TestApp
 * server, starts a screen, waits for its background loads to show, and then reads the visible
 * text. setUp logs in and empties the account-book, room and house tables, so every sum and count
 * starts from nothing. The helpers divide the work: save writes one account-book entry,
 * fourRoomsOneLet sets up the rooms for the idle report, fragment finds a tab's view, and text and
 * rateRow read TextViews for the asserts.
 */
package brivario.project.rentalhouse.app.report;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.me.CountActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookTotalActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleRateDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingReportActivity;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.fragment.index.IdleRoomMonthReportFragment;
import brivario.project.rentalhouse.app.fragment.index.IdleRoomReportFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.abook.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Income/expense statistics, the idle-room report and rates, the utilities summary and the portfolio counts. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        TestApp.loggedIn();
        // Emptying these tables before each test means the totals depend only on what that test
        // saves; portfolioCounts, for example, expects exactly one house and two rooms.
        DataBaseHelper.getDbUtils().delete(AccountBook.class);
        DataBaseHelper.getDbUtils().delete(Room.class);
        DataBaseHelper.getDbUtils().delete(House.class);
    }

    /** Lets the screens' background work post back within this test, not into the next one. */
    @After
    public void settle() throws Exception {
        idle(2);
    }

    /** The month's statistics sum income and expense of to-account entries only; a finger on 切换支出 shows the expense side, on 切换收入 the income again. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void statisticsSumTheMonth() throws Exception {
        String today = CalendarUtils.getCurrentDate() + " 09:00:00";
        // Only entries 8001 to 8004 count. Income is 1000 + 500 + 200 = 1,700.00 and the type-3
        // entry adds -300, so the balance is 1700 - 300 = +1,400.00. Entry 8005 has toAccount 0,
        // and 8006 falls in a month long past.
        save("8001", 1, "1000", today, 1);
        save("8002", 1, "500", today, 1);
        save("8003", 1, "200", today, 1);
        save("8004", 3, "-300", today, 1);
        save("8005", 0, "999", today, 0); // still open: left out
        save("8006", 1, "777", "2001-01-05 09:00:00", 1); // another month: left out

        AbookTotalActivity total = Robolectric.buildActivity(AbookTotalActivity.class).setup().get();
        // The screen loads on a background task, so the test polls, with a limit of 10, until its
        // loading view is gone before it reads any totals.
        waitUntil(() -> total.findViewById(R.id.ll_loading).getVisibility() == View.GONE, 10);
        ListView list = total.findViewById(R.id.lv_abook_total);
        // The list's header is adapter position 0, built here without a recycled view. Its switch
        // texts and its total view are used for both the taps and the checks that follow, so they
        // must all come from this one head view.
        View head = list.getAdapter().getView(0, null, list);
        TextView typeTotal = head.findViewById(R.id.tv_abook_type_total);
        assertEquals("1,700.00", typeTotal.getText().toString());
        assertEquals("结余\n+1,400.00", ((TextView) total.findViewById(R.id.tv_abook_total)).getText().toString());

        TestApp.finger(TestApp.findText(head, "切换支出"));
        // After the switch the same TextView is polled until it shows the expense side: the single
        // type-3 entry, -300.00.
        waitUntil(() -> "-300.00".equals(typeTotal.getText().toString()), 10);
        assertEquals("总支出", text(head, R.id.tv_abook_type));
        TestApp.finger(TestApp.findText(head, "切换收入"));
        waitUntil(() -> "1,700.00".equals(typeTotal.getText().toString()), 10);
        assertEquals("总收入", text(head, R.id.tv_abook_type));
    }

    /** The statistics screen shows the report's list (the month's totals, then its categories) below the month and 结余. */
    @Test
    public void statisticsListShowsOnScreen() throws Exception {
        save("8101", 1, "1000", CalendarUtils.getCurrentDate() + " 09:00:00", 1);
        AbookTotalActivity total = Robolectric.buildActivity(AbookTotalActivity.class).setup().get();
        // The first wait covers the month's total; the second covers the category row, whose
        // reason save builds as 房租 plus the id.
        waitForText(total, "1,000.00", 10);
        waitForText(total, "房租8101", 10);
    }

    /** The counts screen shows houses, rooms and the idle share. */
    @Test
    public void portfolioCounts() throws Exception {
        House house = new House();
        house.setId("9201");
        house.setHouseName("东湖小区");
        Room r1 = new Room();
        r1.setId("9202");
        r1.setRoomName("201");
        Room r2 = new Room();
        r2.setId("9203");
        r2.setRoomName("202");
        // HouseDao.save stores the house together with both rooms; no customer is added, so the
        // counts screen should show zero customers.
        assertTrue(HouseDao.save(house, Arrays.asList(r1, r2), null, null));

        CountActivity count = Robolectric.buildActivity(CountActivity.class).setup().get();
        TextView houses = count.findViewById(R.id.house_count_tv);
        // The screen fills in asynchronously, so the test waits for the house count and then reads
        // the rest. With 2 rooms and no tenant, both rooms are idle: 2/2 gives 100.00%.
        waitUntil(() -> "1".equals(houses.getText().toString()), 10);
        assertEquals("2", ((TextView) count.findViewById(R.id.house_room_tv)).getText().toString());
        assertEquals("0", ((TextView) count.findViewById(R.id.house_allcustomer_tv)).getText().toString());
        assertEquals("(闲置率 100.00%)  2", ((TextView) count.findViewById(R.id.house_waitroom_tv)).getText().toString());
    }

    /** The idle-room report: 4 rooms, 1 let since 10 days ago: 3/4 idle; the first house's room 101 counts 11 days, none idle; its spells list the tenant. */
    @Test
    public void idleReportCountsRooms() throws Exception {
        Rental rental = fourRoomsOneLet();
        IdleReportActivity report = Robolectric.buildActivity(IdleReportActivity.class).setup().get();
        View rooms = fragment(report, IdleRoomReportFragment.class);
        // Of the four rooms only 101 is let, so 3 of 4 are idle: 3/4, or 75.00%. The first house,
        // which holds the let room, shows 0 idle of its 1 room.
        waitUntil(() -> "3/4".equals(text(rooms, R.id.tv_idle_count)), 10);
        assertEquals("75.00%", text(rooms, R.id.tv_percent));
        assertEquals(rental.house.getHouseName(), text(rooms, R.id.tv_house));
        assertEquals("0/1间", text(rooms, R.id.tv_idle_count_house));
        RecyclerView list = rooms.findViewById(R.id.idle_rooms);
        // Having an item count is not enough: the first row must also hold its room-name view
        // before it is read, so both conditions are polled together.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && Rental.item(list, 0).findViewById(R.id.tv_room_name) != null, 10);
        View room = Rental.item(list, 0);
        // The five fields are joined with spaces and checked in one assert. The let room has 0
        // idle days, 0 idle total and 11 days on record, giving 0.00%.
        assertEquals("101 0 0 11 0.00%", text(room, R.id.tv_room_name) + " " + text(room, R.id.tv_idle_day) + " "
                + text(room, R.id.tv_idle_total_day) + " " + text(room, R.id.tv_idle_record_day) + " " + text(room, R.id.tv_idle_percent));
        tap(room);
        // The detail screen is built from the intent the report started on the tap, so it gets the
        // same extras the report put in.
        IdleReportDetailActivity detail = Robolectric.buildActivity(IdleReportDetailActivity.class, nextStart(report, IdleReportDetailActivity.class).intent).setup().get();
        RecyclerView spells = detail.findViewById(R.id.idle_room_details);
        waitUntil(() -> spells.getAdapter().getItemCount() == 1, 10);
        View spell = Rental.item(spells, 0);
        assertEquals("Tom", text(spell, R.id.tv_room_name));
        // The spell runs from the rental's start date up to today, which is why its length shows
        // as 11天.
        assertEquals(rental.customer.getRentalStartDate() + " ~ " + CalendarUtils.getCurrentDate(), text(spell, R.id.tv_idle_date));
        assertEquals("11天", text(spell, R.id.tv_idle_day));
    }

    /** The rate tab, by 月, lists this month; its detail: per house, let room 101 no idle day, the 3 empty rooms today, 100.00%. */
    @Test
    public void idleRateOfTheMonth() throws Exception {
        Rental rental = fourRoomsOneLet();
        IdleReportActivity report = Robolectric.buildActivity(IdleReportActivity.class).setup().get();
        RecyclerView months = fragment(report, IdleRoomMonthReportFragment.class).findViewById(R.id.idle_rooms);
        String month = CalendarUtils.getCurMonth() + "月";
        // The month list fills asynchronously. The wait needs a first row whose name is the
        // current month followed by 月.
        waitUntil(() -> months.getAdapter().getItemCount() > 0 && month.equals(text(Rental.item(months, 0), R.id.tv_room_name)), 10);
        assertEquals("月", seenText(report, R.id.tv_date_filter)); // by month, the filter's first entry
        tap(Rental.item(months, 0));
        IdleRateDetailActivity detail = Robolectric.buildActivity(IdleRateDetailActivity.class, nextStart(report, IdleRateDetailActivity.class).intent).setup().get();
        assertEquals(CalendarUtils.getCurYear() + "年" + month, text(detail.getWindow().getDecorView(), R.id.tv_date));
        RecyclerView rooms = detail.findViewById(R.id.rv_rate_details);
        // Rows 0 and 2 are the two house headers; rows 1 and 3 to 5 are the four rooms. That is
        // why 101 sits at index 1 and 201 at index 3.
        waitUntil(() -> rooms.getAdapter().getItemCount() == 6, 10); // two houses, four rooms
        assertEquals(rental.house.getHouseName(), text(Rental.item(rooms, 0), R.id.tv_group_name));
        assertEquals("101 0天 0.00%", rateRow(Rental.item(rooms, 1)));
        // Room 201 belongs to a house added today and has stayed empty, so its one day on record
        // is idle: 1 of 1 gives 100.00%.
        assertEquals("201 1天 100.00%", rateRow(Rental.item(rooms, 3)));
    }

    /** A house with room 101 let (Rental: Tom since 10 days ago), and one with rooms 201-203 empty. */
    private static Rental fourRoomsOneLet() {
        Rental rental = Rental.create();
        House house = new House();
        // Appends the last five or fewer digits of System.nanoTime to the name, so each run's
        // house gets its own name. For example, a value ending in 1234567 gives 空房34567.
        house.setHouseName("空房" + System.nanoTime() % 100000);
        List<Room> rooms = new ArrayList<>();
        for (String name : new String[]{"201", "202", "203"}) {
            Room room = new Room();
            room.setRoomName(name);
            rooms.add(room);
        }
        // The rooms are created without ids and go to the server through HouseApi.addHouse; the
        // test only checks that the result code is SUCCESS.
        assertEquals("SUCCESS", HouseApi.addHouse(house, null, null, rooms, new ArrayList<>(), "").resultCode);
        return rental;
    }

    private static View fragment(IdleReportActivity report, Class<?> type) {
        // Returns the view of the first fragment that is an instance of type, or null if that
        // fragment has no view yet. When no fragment matches, the AssertionError names the class,
        // so the failure says which tab was missing.
        for (Fragment f : report.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        // Fails with an exception if the id is not found under root or is not a TextView, which
        // makes a missing field show up as a test error.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String rateRow(View room) {
        // Joins the room name, idle days and idle rate with single spaces, so a whole rate row can
        // be compared in one assert.
        return text(room, R.id.tv_room_name) + " " + text(room, R.id.tv_idle_day) + " " + text(room, R.id.tv_idle_rate);
    }

    /**
     * The utilities summary offers the server's main meters; picking one reports its reading of the month
     * (100 to 160 at 1.50) against the 水费 of its house's bills due this month (100 to 130, 60.00).
     */
    @Test
    public void utilitiesSummaryPicksAMainMeter() throws Exception {
        Rental rental = Rental.create();
        // The meter is read from JSON with a single branch name, which is the fee name the bill
        // below uses.
        MainMeter meter = new Gson().fromJson("{MainMeterName:'一号总表',BranchNames:['水费']}", MainMeter.class);
        meter.setHouseId(rental.house.getId());
        // The server's answer content carries the new meter's id under MainMeterId, and the
        // reading below is filed against that id.
        int id = AppUtils.getIdByJson(MeterReadingApi.addOrUpdMainMeter(meter, false).content, "MainMeterId");
        MainMeterLog log = new MainMeterLog();
        // For a date in the form yyyy-MM-dd, the first eight characters keep the year, the month
        // and the separators, and appending 01 moves the reading to the first of the current
        // month.
        log.setReadingDate(CalendarUtils.getCurrentDate().substring(0, 8) + "01");
        log.setLastValue(100);
        log.setCurValue(160);
        log.setPrice(1.5);
        // The reading is filed against a MainMeter built from JSON that holds only the id.
        assertEquals("SUCCESS", MeterReadingApi.mainMeterReading(new Gson().fromJson("{MainMeterId:" + id + "}", MainMeter.class), log).resultCode);
        Bill bill = new Bill();
        bill.setCustomerId(rental.customer.getId());
        bill.setRentDay(CalendarUtils.getCurrentDate());
        BillFee water = new BillFee();
        water.setFeeTempName("水费");
        water.setFeeTempLastValue(100);
        water.setFeeTempThisValue(130);
        water.setFeeTempValue(60);
        bill.billFeeList = Arrays.asList(water);
        // The bill is due today for the rental's customer and carries one water fee: it goes from
        // 100 to 130 and costs 60.
        assertEquals("SUCCESS", BillApi.addBill(bill, "").resultCode);

        MeterReadingReportActivity report = Robolectric.buildActivity(MeterReadingReportActivity.class).setup().get();
        // Lets the screen's startup work run before the filter text is read.
        idle(1);
        assertEquals("全部表", seenText(report, R.id.tv_meter_type)); // the filter's first entry
        tap(report.findViewById(R.id.tv_meter_type));
        // Opens the meter filter, waits up to 10 for the meter's name to appear in a window, then
        // taps the row that holds it.
        tap(row(waitForWindowText("一号总表", 10)));
        TextView type = report.findViewById(R.id.tv_meter_type);
        assertEquals("一号总表", type.getText().toString());
        RecyclerView rows = report.findViewById(R.id.rv_reports);
        // The report row is polled until it exists and has its meter-name view bound.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1 && Rental.item(rows, 0).findViewById(R.id.tv_meter_name) != null, 10);
        View row = Rental.item(rows, 0);
        int[] ids = {R.id.tv_meter_name, R.id.tv_main_used, R.id.tv_branch_used, R.id.tv_diff_used, R.id.tv_main_money,
                R.id.tv_branch_money, R.id.tv_diff_money};
        // Each value is followed by a space, which is why the expected string ends with one.
        StringBuilder shown = new StringBuilder();
        for (int v : ids) {
            shown.append(text(row, v)).append(' ');
        }
        // The main meter used 160 - 100 = 60, costing 60 × 1.5 = 90.00. The bill's branch used 130
        // - 100 = 30 and cost 60.00. The difference is therefore 60 - 30 = 30 in use and 90 - 60 =
        // 30.00 in money.
        assertEquals("一号总表 60.00 30.00 30.00 90.00 60.00 30.00 ", shown.toString());
    }

    private static void save(String id, int type, String money, String date, int toAccount) {
        // The reason text depends on type: type 3 gets 维修费, and every other type gets 房租 plus the
        // id, which statisticsListShowsOnScreen then looks for. The to-account date is set only
        // when toAccount is 1; otherwise it stays empty. The save must succeed, or the test fails
        // at this point.
        AccountBook b = new AccountBook().getNewAccountBook(type);
        b.setId(id);
        b.setMoney(money);
        b.setReason(type == 3 ? "维修费" : "房租" + id);
        b.setHouseName("阳光小区");
        b.setPayDate(date);
        b.setToAccount(toAccount);
        b.setToAccountDate(toAccount == 1 ? date : "");
        assertTrue(AbookDao.save(b));
    }
}
