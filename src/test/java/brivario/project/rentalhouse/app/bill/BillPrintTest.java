package brivario.project.rentalhouse.app.bill;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.BillBatchPrintActivity;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.BillUnCollectActivity;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.service.BluetoothService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printing bills with a printer: Robolectric's Bluetooth shadows give a paired printer, and the test reads
 * what the real BluetoothService writes into its socket. (Kept apart from BillJobsTest: a batch
 * selection left in BillUnCollectActivity.bills by another test would switch the screen to batch mode.)
 */
@RunWith(RobolectricTestRunner.class)
public class BillPrintTest {

    private TestApp app;
    private Rental rental;

    @Before
    public void setUp() {
        app = TestApp.loggedIn();
        rental = Rental.create();
    }

    /** Bill detail ▸ print ▸ the paired printer connects ▸ print: it gets the bill's receipt (GBK). */
    @Test
    public void printOnPairedPrinter() throws Exception {
        ByteArrayOutputStream received = TestApp.pairedPrinter();

        Bill bill = rental.firstBill();
        BillDetailActivity detail = rental.detail(bill.getId());
        detail.findViewById(R.id.tv_bill_print).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        BillBatchPrintActivity print = Robolectric.buildActivity(BillBatchPrintActivity.class, intent).setup().get();
        BluetoothService service = (BluetoothService) Rental.field(print, "bluetoothService");
        Rental.waitFor(service::getIsConnection);
        print.findViewById(R.id.ll_print).performClick();
        Rental.waitFor(() -> BillDao.getBillById(bill.getId()).getPrintStatus() == 1);
        String text = printed(received, "1500.00");
        assertTrue(text, text.contains(rental.house.getHouseName() + "  101  Tom"));
        assertTrue(text, text.contains("租金:1000.00")); // the rent line
    }

    /**
     * Printing in batch: uncollected bills ▸ batch menu ▸ print ▸ pick the day's group (two tenants' bills)
     * ▸ print: both receipts reach the printer, the server is told both ids, both are marked printed,
     * and the list leaves batch mode.
     */
    @Test
    public void batchPrintUncollected() throws Exception {
        ByteArrayOutputStream received = TestApp.pairedPrinter();
        Rental other = Rental.create();
        String a = rental.firstBill().getId();
        String b = other.firstBill().getId();
        BillUnCollectActivity list = Rental.tapUncollectedGroup(R.id.tv_bill_batch_print, a);
        assertEquals(2, BillUnCollectActivity.bills.stream().filter(x -> x.getId().equals(a) || x.getId().equals(b)).count());
        Rental.click(list, R.id.ll_send);
        Intent intent = shadowOf(list).getNextStartedActivity();
        BillBatchPrintActivity print = Robolectric.buildActivity(BillBatchPrintActivity.class, intent).setup().get();
        BluetoothService service = (BluetoothService) Rental.field(print, "bluetoothService");
        Rental.waitFor(service::getIsConnection);
        print.findViewById(R.id.ll_print).performClick();
        Rental.waitFor(() -> BillDao.getBillById(a).getPrintStatus() == 1 && BillDao.getBillById(b).getPrintStatus() == 1);
        String ids = app.server.lastRequest("bill/billprint").get("BillIds").getAsString();
        assertTrue(ids, ids.contains(a) && ids.contains(b));
        printed(received, other.house.getHouseName() + "  101  Tom");
        printed(received, rental.house.getHouseName() + "  101  Tom");
        Rental.waitFor(() -> BillUnCollectActivity.bills.isEmpty());
        app.logInAgain(); // the server keeps the marks
        assertEquals(1, BillDao.getBillById(a).getPrintStatus());
        assertEquals(1, BillDao.getBillById(b).getPrintStatus());
    }

    /**
     * Printing collected bills, by finger on a phone: 到账账单 ▸ 批量打印 ▸ the bill's box ▸ 打印 ▸ print: the
     * printer gets the bill's receipt and the bill is marked printed.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void batchPrintCollected() throws Exception {
        ByteArrayOutputStream received = TestApp.pairedPrinter();
        String id = rental.firstBill().getId();
        rental.collect(id);
        ActivityController<BillToAccountActivity> screen = Robolectric.buildActivity(BillToAccountActivity.class).setup();
        BillToAccountActivity done = screen.get();
        RecyclerView rv = done.findViewById(R.id.rv_bills);
        Rental.waitFor(() -> rv.getAdapter().getItemCount() == 2); // the day's group and the bill
        assertFalse(done.ll_print.isShown());
        TestApp.finger(done.tv_head_right);
        TestApp.finger(rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.cb_content));
        assertNull(shadowOf(done).getNextStartedActivity()); // in print mode a box only selects
        TestApp.finger(done.ll_print);
        Intent intent = shadowOf(done).getNextStartedActivity();
        assertEquals(BillBatchPrintActivity.class.getName(), intent.getComponent().getClassName());
        BillBatchPrintActivity print = Robolectric.buildActivity(BillBatchPrintActivity.class, intent).setup().get();
        BluetoothService service = (BluetoothService) Rental.field(print, "bluetoothService");
        Rental.waitFor(service::getIsConnection);
        TestApp.finger(print.findViewById(R.id.ll_print));
        Rental.waitFor(() -> BillDao.getBillById(id).getPrintStatus() == 1);
        printed(received, rental.house.getHouseName() + "  101  Tom");
        screen.destroy(); // leaving the screen drops the selection from BillUnCollectActivity.bills
    }

    /** What the printer got so far (GBK), once it contains the text. */
    private static String printed(ByteArrayOutputStream received, String text) {
        return Rental.waitFor(() -> {
            String s = TestApp.gbk(received);
            return s.contains(text) ? s : null;
        });
    }
}
