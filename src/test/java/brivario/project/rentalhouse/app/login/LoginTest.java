/*
 * Robolectric tests that drive AppLoginActivity's password, QQ and WeChat logins against a stub
 * server, with TestApp and StubEnv supplying the accounts and server replies. Each test checks the
 * outcome the screen leaves behind: the latest toast, the access token, user name and login type
 * held by Config, and whether DownLoadDataActivity was started. Before each test, setUp wipes the
 * shared preferences and drops broadcast receivers so nothing carries over between tests. The fill
 * helper types both fields, sets the agreement box and taps the login button, so each call is one
 * full login attempt.
 */
package brivario.project.rentalhouse.app.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.stub.StubEnv;
import brivario.project.rentalhouse.stub.StubServer;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, QQ login, WeChat login, through AppLoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // commit() writes synchronously, so the preferences are already empty when the test builds
        // its first activity.
        Config.getSharedPreferences().edit().clear().commit(); // Config keeps one SharedPreferences per JVM
        // so does LocalBroadcastManager: the login screens of earlier tests would get GetWxCode too
        TestApp.dropReceivers();
    }

    /** The password shows masked; a right one logs in and opens the download. */
    @Test
    public void passwordLoginOpensTheDownload() {
        // An account known to the stub server, whose token is then cleared at the next line so the
        // non-empty token checked at the end can only come from this screen's own login.
        TestApp app = TestApp.loggedIn();
        Config.cleanAccessToken();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        // The login name without its first four characters is what gets typed as the phone, and it
        // is also what Config must store as the user name.
        String phone = app.loginName.substring(4);
        fill(login, phone, "secret1", true);
        EditText password = login.findViewById(R.id.activity_login_password_edt);
        // "secret1" has seven characters, so the masked field must show exactly seven bullets.
        assertEquals("•••••••", password.getTransformationMethod().getTransformation(password.getText(), password).toString());
        // Waits, with a limit of 20, for the activity the login starts.
        Intent next = TestApp.waitForStart(login, 20);
        assertEquals(DownLoadDataActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Config.getAccessToken().isEmpty());
        assertEquals(phone, Config.getUserName());
        // A phone-and-password login is stored as login type 0; the WeChat test below expects 3.
        assertEquals(0, Config.getLoginType());
    }

    @Test
    public void loginFieldRulesStopBeforeTheServer() {
        StubServer server = StubEnv.start();
        // A snapshot of the last login request, so the assertSame at the end proves no new request
        // reached the server (if it is null, it must still be null).
        JsonObject before = server.lastRequest("user/login");
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        // The agreement box is checked first: valid fields still give the agreement toast while it
        // is unticked.
        fill(login, "13900000001", "secret1", false);
        assertEquals("请阅读并勾选协议!", ShadowToast.getTextOfLatestToast());
        fill(login, "13900000001", "", true);
        assertEquals("用户名和密码不能为空!", ShadowToast.getTextOfLatestToast());
        // Five and seventeen characters test both ends of the allowed length range of 6 to 16.
        fill(login, "13900000001", "12345", true);
        assertEquals("密码的长度必须是6到16之间!", ShadowToast.getTextOfLatestToast());
        fill(login, "13900000001", "12345678901234567", true);
        assertEquals("密码的长度必须是6到16之间!", ShadowToast.getTextOfLatestToast());
        // Lets any queued work run, so a stray request would have reached the stub before the
        // check.
        idle(1);
        assertSame(before, server.lastRequest("user/login"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageAndKeepsNoToken() {
        TestApp app = TestApp.loggedIn();
        Config.cleanAccessToken();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        fill(login, app.loginName.substring(4), "secret2", true);
        // The server's own failure message is what the toast must show.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals("", Config.getAccessToken());
        assertNull(shadowOf(login).getNextStartedActivity());
        // an email is sent as typed (login type 1)
        fill(login, "landlord@example.com", "secret1", true);
        // A second attempt on the same screen; the request must carry the email unchanged as
        // LoginName.
        waitFor(() -> app.server.lastRequest("user/login") != null
                && "landlord@example.com".equals(app.server.lastRequest("user/login").get("LoginName").getAsString()), 20);
    }

    @Test
    public void aCancelledQqLoginLeavesNoSession() {
        StubEnv.start();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_qq_layout).performClick();
        // The QQ button also refuses to start until the agreement is ticked.
        assertEquals("请阅读并勾选协议!", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.activity_login_qq_layout).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // After three seconds of main-looper time the progress dialog is closed, and neither a
        // token nor a next screen exists.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        assertEquals("", Config.getAccessToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theWeChatCodeLogsIn() {
        StubServer server = StubEnv.start();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        login.findViewById(R.id.activity_login_wechat_layout).performClick();
        // what WXEntryActivity passes on when WeChat returns an authorisation code
        String code = "wx-" + System.nanoTime();
        // The same action string the login screen listens for; only this test's screen receives
        // it, because setUp dropped earlier receivers.
        LocalBroadcastManager.getInstance(login).sendBroadcast(
                new Intent("brivario.project.rentalhouse.app.common.Constants.GetWxCode").putExtra("code", code));
        Intent next = TestApp.waitForStart(login, 20);
        assertEquals(DownLoadDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, server.lastRequest("user/loginbywechat").get("Code").getAsString());
        assertFalse(Config.getAccessToken().isEmpty());
        assertEquals(3, Config.getLoginType());
    }

    @Test
    public void aRefusedWeChatLoginSaysSoAndKeepsNoToken() {
        StubServer server = StubEnv.start();
        JsonObject refusal = new JsonObject();
        refusal.addProperty("Result", "FAILURE");
        refusal.addProperty("MSG", "授权码无效");
        // Only the next WeChat login gets the refusal; the toast expected below is a general
        // failure text, not the refusal's MSG.
        server.answerOnce("user/loginbywechat", refusal);
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        // The code is broadcast without ticking the agreement or tapping the WeChat button, and
        // the screen still sends it to the server.
        LocalBroadcastManager.getInstance(login).sendBroadcast(
                new Intent("brivario.project.rentalhouse.app.common.Constants.GetWxCode").putExtra("code", "wx-bad"));
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals("", Config.getAccessToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Each call overwrites both fields and the box, so one screen can be reused for several
     * attempts.
     */
    private static void fill(AppLoginActivity login, String user, String password, boolean agree) {
        ((EditText) login.findViewById(R.id.activity_login_user_edt)).setText(user);
        ((EditText) login.findViewById(R.id.activity_login_password_edt)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(agree);
        login.findViewById(R.id.activity_login_center_btn).performClick();
    }
}
