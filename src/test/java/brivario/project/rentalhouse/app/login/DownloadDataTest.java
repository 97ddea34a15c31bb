/*
 * Exercises the data download screen that follows login. On success it marks the data downloaded,
 * stores the user and opens MainActivity on a cleared task. On a refused request or an unreachable
 * archive it swaps the loading view for a retry view, and with an unknown token it returns to
 * login. One test builds a rental and a tenant with an identity, photo and rent increase under one
 * account, switches to another account, and checks that the first account's data all return when
 * it logs in again.
 */
package brivario.project.rentalhouse.app.login;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.bill.Rental;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RentIP;
import java.util.ArrayList;
import java.util.Collections;

import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Data download: success, failure with retry, and an expired session. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDataTest {

    @Before
    public void setUp() {
        Config.getSharedPreferences().edit().clear().commit(); // Config keeps one SharedPreferences per JVM
    }

    @Test
    public void theDownloadMarksDataReadyAndOpensMain() {
        TestApp app = TestApp.loggedIn();
        DownLoadDataActivity download = Robolectric.buildActivity(DownLoadDataActivity.class).setup().get();
        assertFalse(Config.DataIsDownLoad());
        Intent main = TestApp.waitForStart(download, 20);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag is tested by mask, so other intent flags may be set as well.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Config.DataIsDownLoad());
        assertNotNull(UserDao.getUser());
        assertTrue(download.isFinishing());
    }

    @Test
    public void aFailedDownloadShowsRetryAndTheRetryCompletes() {
        TestApp app = TestApp.loggedIn();
        JsonObject refusal = new JsonObject();
        refusal.addProperty("Result", "FAILURE");
        refusal.addProperty("MSG", "busy");
        // A FAILURE result with a message leaves the screen on retry.
        DownLoadDataActivity download = endsOnRetry(app, refusal);
        // Tapping retry hides the failure view at once. The answer queued with answerOnce was
        // already used, so this request gets the server's usual answer and completes.
        download.findViewById(R.id.tv_load).performClick();
        assertEquals(View.GONE, download.findViewById(R.id.ll_loading_fail).getVisibility());
        Intent main = TestApp.waitForStart(download, 20);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(Config.DataIsDownLoad());
    }

    /** A data archive that cannot be fetched ends on the retry screen, not on the loading screen for good. */
    @Test
    public void aFailedArchiveDownloadShowsRetry() {
        TestApp app = TestApp.loggedIn();
        JsonObject missing = new JsonObject();
        missing.addProperty("Result", "SUCCESS");
        // A SUCCESS answer whose DataPath cannot be fetched still ends on retry.
        missing.addProperty("DataPath", "http://127.0.0.1/stub/img/none.zip");
        endsOnRetry(app, missing);
    }

    /** The download screen, given this answer to the data request, ends on its retry view with no data marked ready. */
    private DownLoadDataActivity endsOnRetry(TestApp app, JsonObject answer) {
        // Queued before the activity is built, because the download has started by the time setup
        // returns.
        app.server.answerOnce("user/syncdata", answer);
        DownLoadDataActivity download = Robolectric.buildActivity(DownLoadDataActivity.class).setup().get();
        View failed = download.findViewById(R.id.ll_loading_fail);
        waitFor(() -> failed.getVisibility() == View.VISIBLE, 20);
        // Both views are checked, so the screen is neither still loading nor finished.
        assertEquals(View.GONE, download.findViewById(R.id.ll_loading).getVisibility());
        assertFalse(Config.DataIsDownLoad());
        return download;
    }

    /** Another account's download starts the phone afresh; the first account's own download brings all its data back, its default fee templates and the tenant's identity, photo and rent increase included. */
    @Test
    public void anotherAccountStartsAfreshAndTheFirstGetsItsDataBack() {
        TestApp first = TestApp.loggedIn();
        // The fee name given here is read back later from the bill's first fee after the download.
        Rental rental = Rental.create("水费");
        String billId = rental.firstBill().getId();
        Customer tom = CustomerDao.getById(rental.customer.getId()); // edited as CustomerAddActivity.updateCustomer saves it
        Identity id = new Identity();
        id.setName("Tom");
        id.setIdentityCode("110101199001011234");
        tom.identities = new ArrayList<>(Collections.singletonList(id));
        Picture photo = new Picture();
        photo.setId("tom-1");
        photo.setWxutUrl("http://127.0.0.1/tom.jpg");
        tom.pics = new ArrayList<>(Collections.singletonList(photo));
        RentIP increase = new RentIP();
        increase.setiPDate("2027-01-01");
        increase.setiPMoney(100);
        tom.rentIPList = new ArrayList<>(Collections.singletonList(increase));
        // Saves the extended tenant to the server first, with the local sync version for its
        // model, so the server holds the identity, photo and increase that the download must
        // return.
        AppApi.AppApiResponse saved = CustomerApi.updateCustomer(tom, null, SynchroDataDao.getVersionByModelId(401));
        // The first id parsed from the reply becomes the identity's id before the local update, so
        // the local and server copies carry the same id.
        id.setId(Integer.parseInt(CustomerApi.parseUpdCustomer(saved.content.toString()).get(0)));
        assertTrue(CustomerDao.update(tom, null));
        TestApp.loggedIn(); // a second account on the same phone
        // The new account starts with an empty house table on this phone.
        assertEquals(0, HouseDao.getHouseCount());

        first.logInAgain(); // no sync: the download alone
        // Each read below goes to local tables that only the download has refilled, looked up by
        // the ids from before the switch.
        assertEquals(rental.house.getHouseName(), HouseDao.getById(rental.house.getId()).getHouseName());
        assertEquals("Tom", CustomerDao.getById(rental.customer.getId()).getName());
        assertEquals("110101199001011234", IdentityDao.getList(tom.getId()).get(0).getIdentityCode()); // the tenant's identity, photo and increase
        assertEquals("http://127.0.0.1/tom.jpg", PictureDao.getListById(tom.getId()).get(0).getWxutUrl());
        assertEquals(100, CustomerDao.getRentIPList(tom.getId()).get(0).getiPMoney(), 0.001);
        assertEquals(1500, BillDao.getBillById(billId).getTotalMeoney(), 0.001);
        assertEquals(rental.house.getId(), HouseDao.getListFormeterReading().get(0).getId()); // 集中抄表: its check-in gave it fee templates
        assertEquals("水费", BillFeeDao.getListByBillId(billId).get(0).getFeeTempName());
        // String.matches needs the whole name to equal one of the two alternatives, so exactly two
        // such templates must exist.
        assertEquals(2, FeeTemplateDao.getListByName().stream().filter(t -> t.getFeeTempName().matches("水费|电费")).count()); // the picker
        assertNotEquals("0", SynchroDataDao.getVersionByModelId(SynchroDataUtil.HOUSE)); // the next sync brings only later changes
    }

    /**
     * An unknown token makes the download return to AppLoginActivity, clearing the token and
     * leaving the data flag off.
     */
    @Test
    public void anExpiredSessionGoesBackToLogin() {
        TestApp.loggedIn();
        Config.setAccessToken("expired-token");
        DownLoadDataActivity download = Robolectric.buildActivity(DownLoadDataActivity.class).setup().get();
        Intent login = TestApp.waitForStart(download, 20);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", Config.getAccessToken());
        assertFalse(Config.DataIsDownLoad());
    }
}
