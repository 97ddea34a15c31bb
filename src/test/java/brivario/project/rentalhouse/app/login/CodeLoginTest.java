/*
 * Drives the SMS-code screens under Robolectric against the test server: quick login, registration
 * and password recovery, each with its success path and its refusals. A test types into fields
 * with text(), taps the code button, waits for the sent toast, then reads the code back with
 * server.lastCode for the typed account and submits it. Success is judged by the next started
 * activity, the access token in Config and the account record the server keeps. Failures are
 * judged by the toast text and by nothing changing on either side.
 */
package brivario.project.rentalhouse.app.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.stub.StubEnv;
import brivario.project.rentalhouse.stub.StubServer;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS quick login, register, password recovery: the verification-code screens. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

    /**
     * Server for the current test, from StubEnv.start; lastCode, lastRequest and account read what
     * the screens sent and what the server stored.
     */
    private StubServer server;
    private String phone;

    @Before
    public void setUp() {
        Config.getSharedPreferences().edit().clear().commit(); // Config keeps one SharedPreferences per JVM
        server = StubEnv.start();
        Config.verifyTime.replaceAll((slot, left) -> 0); // a new process: no countdown left
        // Zero-padded 8-digit random suffix: if nextInt gives 42, the number is 13900000042,
        // eleven digits long and unlikely to repeat across tests.
        phone = "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    @Test
    public void quickLoginWithTheSmsCodeMakesAPasswordlessAccount() {
        AppFastLoginActivity fast = Robolectric.buildActivity(AppFastLoginActivity.class).setup().get();
        text(fast, R.id.activity_fastlogin_user_edt, phone);
        fast.findViewById(R.id.btn_get_verifyCode).performClick();
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20);
        // Once the code is sent, the button stays disabled for its countdown.
        assertFalse(fast.findViewById(R.id.btn_get_verifyCode).isEnabled());
        // Quick login asks for its code with Path 3 in the getcode request.
        assertEquals("3", server.lastRequest("user/getcode").get("Path").getAsString());
        // The server keys codes by the phone with a +86 and space prefix, while the field holds
        // the bare number.
        text(fast, R.id.activity_faselogin_password_edt, server.lastCode("+86 " + phone));
        fast.findViewById(R.id.activity_fastlogin_center_layout).performClick();
        Intent next = TestApp.waitForStart(fast, 20);
        assertEquals(DownLoadDataActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Config.getAccessToken().isEmpty());
        assertEquals(phone, Config.getUserName());
        // The new account has no password, which the server records as PasswordIsNil 1.
        assertEquals(1, server.account("+86 " + phone).get("PasswordIsNil").getAsInt());
    }

    /**
     * The five-digit code and the five-character name are refused at once, with no wait. The
     * six-digit 000000 passes those checks and is refused by the server; nothing is logged in,
     * created or started.
     */
    @Test
    public void aWrongOrShortQuickLoginCodeLogsNobodyIn() {
        AppFastLoginActivity fast = Robolectric.buildActivity(AppFastLoginActivity.class).setup().get();
        text(fast, R.id.activity_fastlogin_user_edt, phone);
        text(fast, R.id.activity_faselogin_password_edt, "12345");
        fast.findViewById(R.id.activity_fastlogin_center_layout).performClick();
        assertEquals("验证码的长度必须为6!", ShadowToast.getTextOfLatestToast());
        text(fast, R.id.activity_fastlogin_user_edt, "12345");
        fast.findViewById(R.id.btn_get_verifyCode).performClick();
        assertEquals("请输入正确的手机格式或者邮箱!", ShadowToast.getTextOfLatestToast());
        text(fast, R.id.activity_fastlogin_user_edt, phone);
        text(fast, R.id.activity_faselogin_password_edt, "000000");
        fast.findViewById(R.id.activity_fastlogin_center_layout).performClick();
        waitFor(() -> "未找到该验证码！".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals("", Config.getAccessToken());
        assertNull(server.account("+86 " + phone));
        assertNull(shadowOf(fast).getNextStartedActivity());
    }

    @Test
    public void registeringMakesTheAccountAndLogsIn() {
        AppRegisterActivity register = Robolectric.buildActivity(AppRegisterActivity.class).setup().get();
        text(register, R.id.activity_register_user_edt, phone);
        register.findViewById(R.id.btn_get_verifyCode).performClick();
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20);
        // The server stores the MD5 of this password, which is checked below with StringUtils.Md5.
        text(register, R.id.activity_register_password_edt, "secret9");
        text(register, R.id.activity_register_yanzhenma_edt, server.lastCode("+86 " + phone));
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        register.findViewById(R.id.actiivty_register_register_btn).performClick();
        Intent next = TestApp.waitForStart(register, 20);
        assertEquals(DownLoadDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StringUtils.Md5("secret9"), server.account("+86 " + phone).get("Password").getAsString());
        assertFalse(Config.getAccessToken().isEmpty());
    }

    @Test
    public void registerRefusesAnUntickedAgreementAndATakenName() {
        TestApp app = TestApp.loggedIn();
        // The account already exists on the server, but its token is cleared, so the final check
        // can show that nothing logged in again.
        Config.cleanAccessToken();
        AppRegisterActivity register = Robolectric.buildActivity(AppRegisterActivity.class).setup().get();
        text(register, R.id.activity_register_user_edt, phone);
        text(register, R.id.activity_register_password_edt, "secret9");
        text(register, R.id.activity_register_yanzhenma_edt, "123456");
        // The agreement box is unticked here, and the refusal toast is checked at once, with no
        // wait.
        register.findViewById(R.id.actiivty_register_register_btn).performClick();
        assertEquals("请阅读并勾选协议!", ShadowToast.getTextOfLatestToast());
        // substring(4) drops the first four characters of the existing login name, the length of
        // the +86 prefix used for server accounts in these tests, so the typed name is already
        // taken.
        text(register, R.id.activity_register_user_edt, app.loginName.substring(4));
        register.findViewById(R.id.btn_get_verifyCode).performClick();
        waitFor(() -> "帐号已存在".equals(ShadowToast.getTextOfLatestToast()), 20);
        // A refused request leaves the code button enabled, with no countdown started.
        assertTrue(register.findViewById(R.id.btn_get_verifyCode).isEnabled());
        // Idles so pending work can finish before checking that no account or token appeared.
        idle(1);
        assertNull(server.account("+86 " + phone));
        assertEquals("", Config.getAccessToken());
    }

    /**
     * The code read back for the existing account opens AppPasswordReset with the bare name in
     * LoginName. That intent then builds the reset screen, where matching passwords end on the
     * login screen and the server holds the new password's MD5.
     */
    @Test
    public void aForgottenPasswordIsResetWithTheCode() {
        TestApp app = TestApp.loggedIn();
        String name = app.loginName.substring(4);
        AppNumberForgetActivity forget = Robolectric.buildActivity(AppNumberForgetActivity.class).setup().get();
        text(forget, R.id.activity_nemberforget_user_edt, name);
        forget.findViewById(R.id.btn_get_verifyCode).performClick();
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20);
        text(forget, R.id.activity_nemberforget_password_edt, server.lastCode(app.loginName));
        forget.findViewById(R.id.tv_find_pwd).performClick();
        Intent reset = TestApp.waitForStart(forget, 20);
        assertEquals(AppPasswordReset.class.getName(), reset.getComponent().getClassName());
        assertEquals(name, reset.getStringExtra("LoginName"));

        Activity resetScreen = Robolectric.buildActivity(AppPasswordReset.class, reset).setup().get();
        text(resetScreen, R.id.activity_passwordreset_newfirst_edt, "newpass1");
        text(resetScreen, R.id.activity_passwordreset_newagin_edt, "newpass1");
        resetScreen.findViewById(R.id.activity_passwordreset_looknumber_rlayout).performClick();
        Intent login = TestApp.waitForStart(resetScreen, 20);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(StringUtils.Md5("newpass1"), server.account(app.loginName).get("Password").getAsString());
    }

    /**
     * An unregistered phone, a wrong code and two bad password pairs are each refused by a toast.
     * The account's stored password is compared before and after to show that none got through.
     */
    @Test
    public void recoveryRefusesAnUnknownNameAndMismatchedPasswords() {
        TestApp app = TestApp.loggedIn();
        AppNumberForgetActivity forget = Robolectric.buildActivity(AppNumberForgetActivity.class).setup().get();
        text(forget, R.id.activity_nemberforget_user_edt, phone);
        forget.findViewById(R.id.btn_get_verifyCode).performClick();
        waitFor(() -> "用户未注册".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertTrue(forget.findViewById(R.id.btn_get_verifyCode).isEnabled());
        // a wrong code does not open the reset screen
        text(forget, R.id.activity_nemberforget_user_edt, app.loginName.substring(4));
        text(forget, R.id.activity_nemberforget_password_edt, "000000");
        forget.findViewById(R.id.tv_find_pwd).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertNull(shadowOf(forget).getNextStartedActivity());

        // The reset screen is built straight from an intent carrying LoginName, without passing
        // the code check.
        String password = server.account(app.loginName).get("Password").getAsString();
        Intent intent = new Intent().putExtra("LoginName", app.loginName.substring(4));
        Activity reset = Robolectric.buildActivity(AppPasswordReset.class, intent).setup().get();
        text(reset, R.id.activity_passwordreset_newfirst_edt, "newpass1");
        text(reset, R.id.activity_passwordreset_newagin_edt, "newpass2");
        reset.findViewById(R.id.activity_passwordreset_looknumber_rlayout).performClick();
        assertEquals("对不起！两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        // new1 against newpass2 still differ, yet the length toast shows, so the 6-to-16 length
        // rule is checked before the match; new1 has 4 characters.
        text(reset, R.id.activity_passwordreset_newfirst_edt, "new1");
        reset.findViewById(R.id.activity_passwordreset_looknumber_rlayout).performClick();
        assertEquals("密录的长度必须是6到16之间!", ShadowToast.getTextOfLatestToast());
        // Idles before reading the password, so any late request would already have reached the
        // server.
        idle(1);
        assertEquals(password, server.account(app.loginName).get("Password").getAsString());
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    /**
     * Sets an EditText's text by view id; the cast fails if the id names another kind of view.
     */
    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
