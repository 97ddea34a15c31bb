package brivario.project.rentalhouse.app.tenant;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerAddActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerListActivity;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J38 a room's tenants, J39 checking a tenant in. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    private TestApp app;

    @Before
    public void setUp() {
        app = TestApp.loggedIn();
    }

    @Test
    public void checkInSavesTenantIdentityAndFirstBill() {
        Room room = Rentals.house("Elm", "101").get(0);
        Customer shown = Rentals.checkIn(room, "Li Lei", "13900000001", "1500");

        Customer saved = CustomerDao.getById(shown.getId());
        assertNotNull(saved);
        assertEquals("Li Lei", saved.getName());
        assertEquals("13900000001", saved.getPhone());
        assertEquals(room.getId(), saved.getRoomId());
        assertEquals(1500.0, saved.getRent(), 0.001);
        assertEquals(1, IdentityDao.getList(saved.getId()).size());
        List<Bill> bills = BillDao.getNotToAccountBillByCustomerId(saved.getId(), false);
        assertEquals(1, bills.size());
        assertEquals(1500.0, bills.get(0).getRent(), 0.001);
        assertEquals(saved.getRentalStartDate(), bills.get(0).getRentStart());
    }

    @Test
    public void roomScreenListsItsTenantsAndOpensTheAddForm() {
        Room room = Rentals.house("Oak", "201").get(0);
        Rentals.checkIn(room, "Han Mei", "13900000002", "900");

        CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class,
                new Intent().putExtra("roomId", room.getId())).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_customers);
        Rentals.until(() -> rv.getAdapter().getItemCount() == 1
                && list.findViewById(R.id.ll_add).isShown(), 10);
        list.findViewById(R.id.ll_add).performClick();
        Intent add = TestApp.waitForStart(list, 5);
        assertEquals(CustomerAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(room.getId(), add.getStringExtra("roomId"));
    }
}
