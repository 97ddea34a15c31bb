package brivario.project.rentalhouse.app.report;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.me.CountActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookTotalActivity;
import brivario.project.rentalhouse.app.activity.quick.idleRoom.IdleReportActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterReadingReportActivity;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.abook.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J103–J107: income/expense statistics, the idle-room report, the utilities summary and the portfolio counts. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        TestApp.loggedIn();
        DataBaseHelper.getDbUtils().delete(AccountBook.class);
        DataBaseHelper.getDbUtils().delete(Room.class);
        DataBaseHelper.getDbUtils().delete(House.class);
    }

    /** Lets the screens' background work post back within this test, not into the next one. */
    @After
    public void settle() throws Exception {
        idle(2);
    }

    /** J103: the month's statistics sum income and expense of to-account entries only; the switch shows the expense side. */
    @Test
    public void statisticsSumTheMonth() throws Exception {
        String today = CalendarUtils.getCurrentDate() + " 09:00:00";
        save("8001", 1, "1000", today, 1);
        save("8002", 1, "500", today, 1);
        save("8003", 1, "200", today, 1);
        save("8004", 3, "-300", today, 1);
        save("8005", 0, "999", today, 0); // still open: left out
        save("8006", 1, "777", "2001-01-05 09:00:00", 1); // another month: left out

        AbookTotalActivity total = Robolectric.buildActivity(AbookTotalActivity.class).setup().get();
        waitUntil(() -> total.findViewById(R.id.ll_loading).getVisibility() == View.GONE, 10);
        ListView list = total.findViewById(R.id.lv_abook_total);
        View head = list.getAdapter().getView(0, null, list);
        TextView typeTotal = head.findViewById(R.id.tv_abook_type_total);
        assertEquals("1,700.00", typeTotal.getText().toString());
        assertEquals("结余\n+1,400.00", ((TextView) total.findViewById(R.id.tv_abook_total)).getText().toString());

        tap(head.findViewById(R.id.ll_abook_type_check));
        waitUntil(() -> "-300.00".equals(typeTotal.getText().toString()), 10);
    }

    /** J103: the screen shows the report's list (the month's totals, then its categories) below the month and 结余. */
    @Test
    public void statisticsListShowsOnScreen() throws Exception {
        save("8101", 1, "1000", CalendarUtils.getCurrentDate() + " 09:00:00", 1);
        AbookTotalActivity total = Robolectric.buildActivity(AbookTotalActivity.class).setup().get();
        waitForText(total, "1,000.00", 10);
        waitForText(total, "房租8101", 10);
    }

    /** J107: the counts screen shows houses, rooms and the idle share. */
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
        assertTrue(HouseDao.save(house, Arrays.asList(r1, r2), null, null));

        CountActivity count = Robolectric.buildActivity(CountActivity.class).setup().get();
        TextView houses = count.findViewById(R.id.house_count_tv);
        waitUntil(() -> "1".equals(houses.getText().toString()), 10);
        assertEquals("2", ((TextView) count.findViewById(R.id.house_room_tv)).getText().toString());
        assertEquals("0", ((TextView) count.findViewById(R.id.house_allcustomer_tv)).getText().toString());
        assertEquals("(闲置率 100.00%)  2", ((TextView) count.findViewById(R.id.house_waitroom_tv)).getText().toString());
    }

    /** J104 + J105: the idle report loads the totals and the month series from the server; with no rooms it shows 0/0. */
    @Test
    public void idleReportLoadsFromServer() throws Exception {
        IdleReportActivity report = Robolectric.buildActivity(IdleReportActivity.class).setup().get();
        waitUntil(() -> "0/0".equals(((TextView) findView(report, R.id.tv_idle_count)).getText().toString()), 10);
        waitForText(report, "月闲置率", 10);
        waitForText(report, "全部房产", 10);
    }

    /** J106: the utilities summary offers the server's main meters; picking one reports that meter. */
    @Test
    public void utilitiesSummaryPicksAMainMeter() throws Exception {
        MainMeter meter = new Gson().fromJson("{MainMeterName:'一号总表',HouseName:'阳光小区'}", MainMeter.class);
        assertEquals("SUCCESS", MeterReadingApi.addOrUpdMainMeter(meter, false).resultCode);
        MeterReadingReportActivity report = Robolectric.buildActivity(MeterReadingReportActivity.class).setup().get();
        idle(1);
        tap(report.findViewById(R.id.tv_meter_type));
        tap(row(waitForWindowText("一号总表", 10)));
        TextView type = report.findViewById(R.id.tv_meter_type);
        assertEquals("一号总表", type.getText().toString());
    }

    private static void save(String id, int type, String money, String date, int toAccount) {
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
