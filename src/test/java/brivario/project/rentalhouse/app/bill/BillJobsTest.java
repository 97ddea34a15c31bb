package brivario.project.rentalhouse.app.bill;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;

import static org.junit.Assert.assertEquals;

/** One test per bills-and-fees job (J54-J71), each through its real screen. */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest {

    private TestApp app;
    private Rental rental;

    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        rental = Rental.create("水费");
    }

    /** J54: the tenant's bill list shows the tenant and the first bill made at check-in. */
    @Test
    public void j54TenantBills() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillListActivity.class);
        intent.putExtra("customerId", rental.customer.getId());
        BillListActivity list = Robolectric.buildActivity(BillListActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_bills);
        Rental.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Tom", ((TextView) list.findViewById(R.id.tv_parent_name)).getText().toString());
    }
}
