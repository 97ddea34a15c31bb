package brivario.project.rentalhouse.app.dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Room;

import static org.junit.Assert.assertEquals;

/** The overdue days that the room screen shows for each tenant (CustomerDao.getCustomerList). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDaoTest {

    private final Room room = new Room();

    @Before
    public void database() {
        DataBaseHelper.cleanDb();
        room.setId("room-1");
    }

    @Test
    public void overdueDaysAreTheLargerGapOfUnpaidBillAndUnsettledBook() throws Exception {
        customer("c1", "2024-01-01 10:00:00");
        bill("c1", daysAgo(5), false);
        book("c1", daysAgo(2), 0);
        assertEquals(5, overdue("c1"));
    }

    @Test
    public void anUnsettledBookCountsWhenTheBillIsNotDueYet() throws Exception {
        customer("c1", "2024-01-01 10:00:00");
        bill("c1", daysAgo(-3), false);
        book("c1", daysAgo(3), 0);
        assertEquals(3, overdue("c1"));
    }

    @Test
    public void paidBillsAndSettledBooksGiveNoOverdueAndTheTenantStaysListed() throws Exception {
        customer("c1", "2024-01-01 10:00:00");
        customer("c2", "2024-02-01 10:00:00");
        bill("c1", daysAgo(9), true);
        book("c1", daysAgo(9), 1);
        List<Customer> list = CustomerDao.getCustomerList(room);
        assertEquals(2, list.size());
        assertEquals("c2", list.get(0).getId()); // newest first
        assertEquals(0, overdue("c1"));
        assertEquals(0, overdue("c2"));
    }

    private int overdue(String id) {
        for (Customer c : CustomerDao.getCustomerList(room)) {
            if (c.getId().equals(id)) {
                return c.getOverDubBillDay();
            }
        }
        throw new AssertionError("tenant " + id + " not listed");
    }

    private void customer(String id, String createTime) throws Exception {
        Customer c = new Customer();
        c.setId(id);
        c.setName("tenant " + id);
        c.setRoomId(room.getId());
        c.setCreateTime(createTime);
        DataBaseHelper.getDbUtils().save(c);
    }

    private void bill(String customerId, String rentDay, boolean paid) throws Exception {
        Bill b = new Bill();
        b.setId("bill-" + customerId + rentDay);
        b.setCustomerId(customerId);
        b.setRentDay(rentDay);
        b.setToAccount(paid);
        DataBaseHelper.getDbUtils().save(b);
    }

    private void book(String tenantId, String payDate, int toAccount) throws Exception {
        AccountBook a = new AccountBook();
        a.setId("book-" + tenantId + payDate);
        a.setTenantId(tenantId);
        a.setPayDate(payDate);
        a.setToAccount(toAccount);
        DataBaseHelper.getDbUtils().save(a);
    }

    private static String daysAgo(int days) {
        TimeZone utc = TimeZone.getTimeZone("UTC"); // SQLite's date('now') is UTC
        Calendar c = Calendar.getInstance(utc);
        c.add(Calendar.DAY_OF_MONTH, -days);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(utc);
        return format.format(c.getTime());
    }
}
