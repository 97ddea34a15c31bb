/*
 * Robolectric tests of the e-signing certification screens, run against the server held by
 * TestApp. contract() puts a contract record into the logged-in account on that server. The tests
 * then start a screen, tap its views, and wait for a started intent, a toast or a request the
 * server recorded. setUp drops receivers, logs in and grants the camera and audio permissions that
 * the certification screens use. pause waits out the click guard between two taps on the same
 * screen.
 */
package brivario.project.rentalhouse.app.shop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.fangliju.enterprise.gallerypick.config.GalleryPickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.AuthenticationActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ECWebAuthActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContactCompanyStep2Activity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContactCompanyStep3Activity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.ElecContractDetailActivity;
import brivario.project.rentalhouse.app.entity.ElecContract;
import brivario.project.rentalhouse.app.fragment.me.ElecContractCompanyFragment;

import static brivario.project.rentalhouse.app.me.Screens.clickText;
import static brivario.project.rentalhouse.app.me.Screens.started;
import static brivario.project.rentalhouse.app.me.Screens.waitStarted;
import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name certification for e-signing, once the test has given the account bought contracts. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    private TestApp app;

    @Before
    public void setUp() {
        TestApp.dropReceivers();
        app = TestApp.loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Builds the account's contract record and adds it under Contract for the login name. The
     * object is returned so certificationPollsUntilDone can change its Status after adding it,
     * relying on the account holding this same JsonObject.
     */
    private JsonObject contract(int status) {
        JsonObject c = new JsonObject();
        c.addProperty("ContractCount", 3);
        c.addProperty("Status", status);
        c.addProperty("Type", 0);
        c.addProperty("AuthenticationCount", 1);
        c.addProperty("AuthUrl", "http://127.0.0.1/auth/1");
        c.addProperty("RealName", "王房东");
        c.addProperty("IdentityCode", "110101199001011234");
        app.server.account(app.loginName).add("Contract", c);
        return c;
    }

    /** Certifying opens the web check and polls the status until the server reports it done. */
    @Test
    public void certificationPollsUntilDone() {
        JsonObject c = contract(0);
        Activity ec = Robolectric.buildActivity(ElecContractActivity.class).setup().get();
        // The screen loads the contract info asynchronously; the count 3 comes from the
        // ContractCount field set in contract().
        waitUntil("the contract info", 10, () -> "3".equals(((TextView) ec.findViewById(R.id.tv_contract_count)).getText().toString()));
        ec.findViewById(R.id.tv_certification).performClick();
        // waitStarted waits up to 5 for the activity the tap starts; the web check receives the
        // AuthUrl from the record.
        Intent web = waitStarted(ec, 5);
        assertEquals(ECWebAuthActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/auth/1", web.getStringExtra("authUrl"));
        // Status changes from 0 to 1 only after the web check has opened. The success toast can
        // therefore appear only if the screen asks for the status again afterwards.
        c.addProperty("Status", 1);
        waitToast("认证成功", 15);
    }

    /** A certified account shows its real-name data; clearing the signature is sent to the server. */
    @Test
    public void certifiedDataAndClearSignature() {
        contract(1);
        Activity ec = Robolectric.buildActivity(ElecContractActivity.class).setup().get();
        RecyclerView rv = ec.findViewById(R.id.rv_contracts);
        waitUntil("the certified card", 10, () -> rv.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no view holders until it has been measured and laid out, so
        // without these two calls findViewHolderForAdapterPosition(0) would return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_signature).performClick();
        Intent detailIntent = started(ec);
        assertEquals(ElecContractDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(ElecContractDetailActivity.class, detailIntent).setup().get();
        assertEquals("王房东", ((TextView) detail.findViewById(R.id.tv_real_name)).getText().toString());
        detail.findViewById(R.id.tv_clear).performClick();
        // Clearing is checked only by whether the server recorded a request to Contract/Clear.
        waitUntil("the clear request", 10, () -> app.server.lastRequest("Contract/Clear") != null);
    }
    /** The form certification checks the ID number, then the server refuses it: no approval shows. */
    @Test
    public void formCertificationIsRefused() {
        Activity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.et_name)).setText("王房东");
        ((EditText) auth.findViewById(R.id.et_code)).setText("110105194912310021");
        ((EditText) auth.findViewById(R.id.et_phone_num)).setText("13912345678");
        ((EditText) auth.findViewById(R.id.et_sms_verify)).setText("123456");
        // The first try uses an ID number the screen refuses, so the format toast has to appear
        // within 2 of the tap.
        auth.findViewById(R.id.tv_next).performClick();
        waitToast("身份证号格式错误！", 2);

        ((EditText) auth.findViewById(R.id.et_code)).setText("11010519491231002X");
        pause(); // xutils drops a second click on the same handler within 300 ms
        auth.findViewById(R.id.btn_verify_code).performClick();
        waitToast("验证码发送成功！", 10);
        ((EditText) auth.findViewById(R.id.et_sms_verify)).setText(app.server.lastCode("13912345678"));
        pause();
        auth.findViewById(R.id.tv_next).performClick();
        waitToast("暂不支持该服务", 10);
        // The refusal comes from the server, not the form, so the recorded Authentication request
        // must still carry the name that was typed.
        assertEquals("王房东", app.server.lastRequest("Contract/Authentication").get("RealName").getAsString());
    }

    /** Choosing 企业 shows the company form, whose next opens the company's second step. */
    @Test
    public void companyCertificationStep() {
        Activity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        clickText(auth.findViewById(R.id.rg_type), "企业");
        // The company form appears inside fl_company after the choice; its next button is looked
        // up within that container, not in the whole screen.
        waitUntil("the company form", 5, () -> auth.findViewById(R.id.fl_company).findViewById(R.id.tv_next) != null);
        auth.findViewById(R.id.fl_company).findViewById(R.id.tv_next).performClick();
        assertEquals(ElecContactCompanyStep2Activity.class.getName(), started(auth).getComponent().getClassName());
    }

    /** The company's licence photo is uploaded, and its address goes on with the form to step three. */
    @Test
    public void companyPhotoGoesOnToStepThree() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity step2 = Robolectric.buildActivity(ElecContactCompanyStep2Activity.class).setup().get();
        step2.findViewById(R.id.ll_img).performClick();
        // The tap on the photo area must start the gallery picker; building that picker from the
        // same intent keeps its extras.
        Intent pick = waitStarted(step2, 10);
        assertEquals(GalleryPickActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(GalleryPickActivity.class, pick).setup().get();
        java.io.File image = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.jpg");
        // Writes four bytes to licence.jpg in the cache directory, so the result below has a real
        // file to point to.
        java.nio.file.Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Answers the picker's own next started activity with RESULT_OK and the file's Uri, as if
        // an image had been chosen.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        ((EditText) step2.findViewById(R.id.et_company_name)).setText("某某物业有限公司");
        ((EditText) step2.findViewById(R.id.et_company_code)).setText("91110105MA01234567");
        ((EditText) step2.findViewById(R.id.et_name)).setText("王房东");
        ((EditText) step2.findViewById(R.id.et_code)).setText("11010519491231002X");
        // The company form is the fragment in fl_container. Its ElecContract gets the upload's URL
        // in Url1.
        ElecContractCompanyFragment form = (ElecContractCompanyFragment) ((FragmentActivity) step2)
                .getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The upload runs in the background. Until Url1 is set, the form would go on without the
        // photo's address.
        waitUntil("the uploaded photo", 20, () -> form.getElecContract().getUrl1() != null);
        pause();
        step2.findViewById(R.id.tv_next).performClick();
        ElecContract sent = (ElecContract) started(step2).getSerializableExtra("elecContract");
        // Passing the URL as the message means a failure shows the address that was actually sent.
        assertTrue(sent.getUrl1(), sent.getUrl1().startsWith("http://127.0.0.1"));
    }

    /** Step three, the company's agent: a finger on the photo opens the album. */
    @Test
    public void agentPhotoOpensTheAlbum() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Step three is started with an empty ElecContract in the elecContract extra, the same key
        // step two uses when it starts step three.
        Activity step3 = Robolectric.buildActivity(ElecContactCompanyStep3Activity.class,
                new Intent().putExtra("elecContract", new ElecContract())).setup().get();
        step3.findViewById(R.id.ll_img).performClick();
        assertEquals(GalleryPickActivity.class.getName(), waitStarted(step3, 10).getComponent().getClassName());
    }

    /** A company's real-name data: a finger on the entrust letter opens that letter full size, not the signature. */
    @Test
    public void companyDetailOpensTheEntrustLetter() {
        ElecContract company = new com.google.gson.Gson().fromJson("{Type:1,Status:1,CompanyName:'某某物业有限公司',"
                + "Url1:'http://127.0.0.1/entrust.jpg',SignUrl:'http://127.0.0.1/sign.png'}", ElecContract.class);
        Activity detail = Robolectric.buildActivity(ElecContractDetailActivity.class, new Intent().putExtra("contract", company)).setup().get();
        detail.findViewById(R.id.ll_entrust).performClick();
        // The full-size picture screen receives its address in singlePicPath, and it must be Url1,
        // not SignUrl.
        assertEquals("http://127.0.0.1/entrust.jpg", started(detail).getStringExtra("singlePicPath"));
    }

    private static void pause() {
        try {
            // Waits 400 ms of real time and then runs the main looper forward by the same 400 ms,
            // which is more than the 300 ms guard on either clock. If the sleep is interrupted,
            // the interrupt flag is set again so it is not lost.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
