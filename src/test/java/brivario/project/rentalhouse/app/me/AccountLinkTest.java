/*
 * Exercises account linking on AccountSafeActivity and a refused account close, against the test
 * server held by TestApp. Each test edits the logged-in account's JSON on app.server before
 * opening a screen. Afterwards it reads the server's recorded requests (lastRequest) and the
 * widgets. setUp refreshes broadcasts before logging in. openSafe opens the safety screen and
 * waits until its user info has loaded. authResponse builds the Intent that WXEntryActivity
 * receives, so the WeChat round trip runs without the WeChat app.
 */
package brivario.project.rentalhouse.app.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.me.AccountOffActivity;
import brivario.project.rentalhouse.app.activity.me.AccountSafeActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.wxapi.WXEntryActivity;

import static brivario.project.rentalhouse.app.me.Screens.clickText;
import static brivario.project.rentalhouse.app.me.Screens.dialogView;
import static brivario.project.rentalhouse.app.me.Screens.text;
import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Beyond MeAccountTest: linking WeChat/QQ on the account-safety screen, and a refused account close. */
@RunWith(RobolectricTestRunner.class)
public class AccountLinkTest {

    private TestApp app;

    @Before
    public void setUp() {
        Screens.freshBroadcasts();
        app = TestApp.loggedIn();
    }

    /** The code WeChat hands back through wxapi.WXEntryActivity is bound, and stays bound on reopen; the row then offers to unbind. */
    @Test
    public void wechatAuthCodeIsBoundToTheAccount() {
        // The nickname is set before binding and checked at the end, so binding must leave it
        // unchanged.
        app.server.account(app.loginName).addProperty("NickName", "老王");
        AccountSafeActivity safe = openSafe();
        Intent fromWeChat = authResponse("wx-code-42");
        // WXEntryActivity receives the response Intent as if WeChat had returned it, and it
        // finishes once it has handled it.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        waitToast("绑定成功", 10);
        assertTrue(entry.isFinishing());
        JsonObject req = app.server.lastRequest("user/BindOtherAccount");
        // Type 0 is the WeChat link; unbinding uses the same type, and the auth code itself
        // travels as OpenId.
        assertEquals(0, req.get("Type").getAsInt());
        assertEquals("wx-code-42", req.get("OpenId").getAsString());
        // The safety screen opened before binding updates its switch and label in place, with no
        // reopen needed.
        assertTrue(((Switch) safe.findViewById(R.id.sc_bind_wx)).isChecked());
        assertEquals("已绑定", text(safe, R.id.tv_name_wx));
        // A fresh safety screen reads the bound state back from the server.
        assertTrue(((Switch) openSafe().findViewById(R.id.sc_bind_wx)).isChecked());
        assertEquals("老王", app.server.account(app.loginName).get("NickName").getAsString());

        safe.findViewById(R.id.ll_bind_wx).performClick(); // bound now: a second tap offers to unbind
        assertNotNull(Screens.findText(dialogView(), "确认解绑"));
    }

    /** A bound WeChat account is unbound after the confirm dialog; the row clears, also on reopen. */
    @Test
    public void boundWechatIsUnboundAfterConfirm() {
        JsonObject account = app.server.account(app.loginName);
        // The open id and the nickname are put on the server account before the screen opens, so
        // it loads as already bound.
        account.addProperty("WeChatOpenId", "wx-open-1");
        account.addProperty("WXNickName", "房东微信");
        AccountSafeActivity safe = openSafe();
        Switch wx = safe.findViewById(R.id.sc_bind_wx);
        assertTrue(wx.isChecked());
        assertEquals("房东微信", text(safe, R.id.tv_name_wx));

        safe.findViewById(R.id.ll_bind_wx).performClick();
        clickText(dialogView(), safe.getString(R.string.text_app_sure));
        waitToast("解绑成功", 10);
        assertEquals(0, app.server.lastRequest("user/UnBindOtherAccount").get("Type").getAsInt());
        // The same Switch object fetched before unbinding turns off, so the row is updated in
        // place.
        assertFalse(wx.isChecked());
        assertEquals("", text(safe, R.id.tv_name_wx));
        assertFalse(((Switch) openSafe().findViewById(R.id.sc_bind_wx)).isChecked());
    }

    /** A cancelled QQ sign-in binds nothing; with no WeChat app the wait dialog still closes after 3 s. */
    @Test
    public void linkingThatCannotCompleteBindsNothing() {
        AccountSafeActivity safe = openSafe();
        safe.findViewById(R.id.ll_bind_qq).performClick();
        // One second of main-looper time lets the QQ attempt end; the switch must still be off
        // afterwards.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(((Switch) safe.findViewById(R.id.sc_bind_qq)).isChecked());

        safe.findViewById(R.id.ll_bind_wx).performClick();
        // Tapping the WeChat row raises the wait dialog, and three seconds of looper time close it
        // again without any bind.
        assertTrue(safe.isShowProcess());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(safe.isShowProcess());
        assertFalse(((Switch) safe.findViewById(R.id.sc_bind_wx)).isChecked());
        // Null here means no bind request reached the server at all.
        assertNull(app.server.lastRequest("user/BindOtherAccount"));
    }

    /** A refused close keeps the session and the screen, and shows the server's message. */
    @Test
    public void refusedAccountCloseKeepsTheSession() {
        String token = Config.getAccessToken();
        JsonObject refusal = new JsonObject();
        refusal.addProperty("Result", "FAILURE");
        refusal.addProperty("MSG", "帐号有未结清的订单");
        // answerOnce makes only the next user/off call fail, with this result and message.
        app.server.answerOnce("user/off", refusal);
        AccountOffActivity off = Robolectric.buildActivity(AccountOffActivity.class).setup().get();
        // Eleven seconds cover the countdown that keeps the close button disabled (see
        // closeAccountFromSettings).
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        off.findViewById(R.id.tv_off).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getInputEditText().setText("DELETE");
        // The input typed is the correct word, so any failure comes from the server's refusal and
        // not from the input check.
        clickText(dialogView(), off.getString(R.string.btg_global_confirm));
        waitToast("帐号有未结清的订单", 10);
        assertNotNull(app.server.lastRequest("user/off"));
        assertFalse(off.isShowProcess());
        // Nothing is started, so the user is not sent to login; the token and the server account
        // both survive.
        assertNull(shadowOf(off).getNextStartedActivity());
        assertEquals(token, Config.getAccessToken());
        assertNotNull(app.server.account(app.loginName));
    }

    /** Opens the safety screen and waits for its user-info load (the phone row shows the login name). */
    private AccountSafeActivity openSafe() {
        AccountSafeActivity safe = Robolectric.buildActivity(AccountSafeActivity.class).setup().get();
        // The phone row shows the login name only once the user-info request has answered; the
        // wait is bounded at 10.
        waitUntil("user info", 10, () -> app.loginName.equals(text(safe, R.id.bsaactivity_bind_phone_tv)));
        return safe;
    }

    /** A successful SendAuth response Intent as the WeChat app hands it to wxapi.WXEntryActivity. */
    private static Intent authResponse(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK with a code marks the response as a successful sign-in that the entry activity
        // hands on to binding.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_fdlq";
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the extras that the entry activity reads back.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER";
        int sdkVersion = 0x27000D00;
        String wxPackage = "com.tencent.mm";
        // content, sdkVersion and wxPackage each go in twice: once as their own extras and once as
        // arguments for the checksum extra, so all must change together.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wxPackage)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wxPackage))
                .putExtra("_wxapi_command_type", resp.getType());
    }
}
