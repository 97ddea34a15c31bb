/*
 * Walks through the "me" section screens under Robolectric with a logged-in TestApp and its test
 * server. The screens covered are announcements, the service centre, feedback, about, invitation,
 * phone binding and change, and closing the account. Tests put data on the server account JSON, or
 * into the find database, before opening a screen. Afterwards they check the started Intents,
 * toasts, UserDao, Config and the requests the server recorded. Some state outlives a single test
 * in the JVM, so tests that rely on an empty find database clear it themselves. Screen helpers
 * poll with a bound (waitUntil, waitToast, waitStarted) because server answers arrive
 * asynchronously.
 */
package brivario.project.rentalhouse.app.me;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import brivario.project.rentalhouse.app.activity.AgreementActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.me.AboutFDActivity;
import brivario.project.rentalhouse.app.activity.me.AccountOffActivity;
import brivario.project.rentalhouse.app.activity.me.AccountSafeActivity;
import brivario.project.rentalhouse.app.activity.me.BindSelectActivity;
import brivario.project.rentalhouse.app.activity.me.CustomServiceActivity;
import brivario.project.rentalhouse.app.activity.me.FeedBackActivity;
import brivario.project.rentalhouse.app.activity.me.InvitationActivity;
import brivario.project.rentalhouse.app.activity.me.PhoneBindActivity;
import brivario.project.rentalhouse.app.activity.me.RomMessageActivity;
import brivario.project.rentalhouse.app.activity.me.SetActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.entity.NoticeBean;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.StringUtils;

import static brivario.project.rentalhouse.app.me.Screens.clickText;
import static brivario.project.rentalhouse.app.me.Screens.dialogView;
import static brivario.project.rentalhouse.app.me.Screens.started;
import static brivario.project.rentalhouse.app.me.Screens.waitStarted;
import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements, service and feedback, about, phone binding, account safety. */
@RunWith(RobolectricTestRunner.class)
public class MeAccountTest {

    private TestApp app;

    @Before
    public void setUp() {
        brivario.project.rentalhouse.app.me.Screens.freshBroadcasts();
        app = TestApp.loggedIn();
    }

    /** Cached announcements show at once; a tap opens the page with the token appended. */
    @Test
    public void announcementOpensDetailWithToken() throws Exception {
        // The notice is saved into the find database before the screen opens, so the list can show
        // it from the cache.
        NoticeBean notice = new com.google.gson.Gson().fromJson("{\"newsId\":\"7\",\"title\":\"系统维护\","
                + "\"webURL\":\"http://127.0.0.1/notice/7\",\"publishDate\":\"2026-12-01 10:00:00\"}", NoticeBean.class);
        DataBaseHelper_Find.getDbUtils().save(notice);
        Activity rom = Robolectric.buildActivity(RomMessageActivity.class).setup().get();
        ListView list = rom.findViewById(R.id.activity_rom_lv);
        // One second of looper time lets the screen's request go out; the wait then holds until
        // the list has exactly one row.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitUntil("the notice request", 10, () -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The page is the notice's webURL with "?token=" and the current access token appended,
        // passed under the extra "id".
        assertEquals("http://127.0.0.1/notice/7?token=" + Config.getAccessToken(), detail.getStringExtra("id"));
        assertEquals("系统维护", detail.getStringExtra("title"));
    }

    /** New announcements are fetched and kept; reopening asks only for newer ones (NoticeId), so none shows twice. */
    @Test
    public void announcementsAreNotRepeatedOnReopen() throws Exception {
        DataBaseHelper_Find.getDbUtils().delete(NoticeBean.class); // the find database outlives a test in this JVM
        com.google.gson.JsonArray notices = new com.google.gson.JsonArray();
        // Notices 8 and 9 are written with the capitalised keys the server answer uses, not the
        // field names of the cached bean.
        for (int id = 8; id <= 9; id++) {
            notices.add(com.google.gson.JsonParser.parseString("{\"NewsId\":\"" + id + "\",\"Title\":\"公告" + id
                    + "\",\"PublishDate\":\"2026-12-0" + id + " 10:00:00\"}"));
        }
        // Put under "List" on the account, they become the answer to the notice request.
        app.server.account(app.loginName).add("List", notices);
        Activity rom = Robolectric.buildActivity(RomMessageActivity.class).setup().get();
        waitUntil("the new notices", 10, () -> ((ListView) rom.findViewById(R.id.activity_rom_lv)).getAdapter().getCount() == 2);
        Activity again = Robolectric.buildActivity(RomMessageActivity.class).setup().get();
        // The reopened screen asks only for notices newer than the highest kept id, so NoticeId
        // must be "9".
        waitUntil("the newer-than request", 10, () -> "9".equals(app.server.lastRequest("other/GetNotice").get("NoticeId").getAsString()));
        TestApp.idle(2); // the answer's notices, if any, are shown by now
        // Still two rows, so nothing from the cache or the answer was added twice.
        assertEquals(2, ((ListView) again.findViewById(R.id.activity_rom_lv)).getAdapter().getCount());
        // Clearing again keeps these notices out of later tests that share the database.
        DataBaseHelper_Find.getDbUtils().delete(NoticeBean.class);
    }

    /**
     * The service screen on 411x891: the five help groups and the help videos show (the screen scrolls to the videos); copy the service
     * account, call the hotline (with permission), open feedback.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void serviceCentre() {
        // With CALL_PHONE granted, the hotline tap can start ACTION_CALL instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        app.server.account(app.loginName).add("VideoList", com.google.gson.JsonParser.parseString("[{HelpId:1,Title:'收租'},{HelpId:2,Title:'抄表'}]"));
        StringBuilder groups = new StringBuilder();
        int id = 0;
        for (String group : new String[]{"房源", "租客", "账单", "抄表", "账号"}) {
            // Each pass appends one top-level group (ParentId -1) with ids 1 to 5, an icon on the
            // server's base URL and two sub-entries. The first pass opens the array with "[";
            // later ones start with ",".
            groups.append(groups.length() == 0 ? "[" : ",").append("{HelpId:").append(++id).append(",ParentId:-1,IconUrl:'").append(app.server.base())
                    .append("help.png',Title:'").append(group)
                    .append("',SubHelp:[{Title:'添加").append(group).append("'},{Title:'修改").append(group).append("'}]}");
        }
        groups.append(",{HelpId:100,ParentId:1,Title:'删除房源'}"); // an entry of 房源's listed on its own
        // The array is closed here, after the separate child entry, and the whole list is stored
        // as HelpList.
        app.server.account(app.loginName).add("HelpList", com.google.gson.JsonParser.parseString(groups + "]"));
        Activity service = Robolectric.buildActivity(CustomServiceActivity.class).setup().get();
        View videos = service.findViewById(R.id.rv_videos);
        // Waiting for the first video row to have a height ensures the list has been laid out, not
        // just filled.
        waitUntil("the video rows", 10, () -> videos.isShown() && videos.getHeight() > 0
                && ((android.view.ViewGroup) videos).getChildCount() > 0 && ((android.view.ViewGroup) videos).getChildAt(0).getHeight() > 0);
        android.view.ViewGroup helps = service.findViewById(R.id.ll_helps);
        // Five rows: the entry with ParentId 1 appears under 房源 rather than as a sixth group.
        assertEquals(5, helps.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertTrue(helps.getChildAt(i).getHeight() > 0);
        }
        View houses = helps.getChildAt(0);
        houses.findViewById(R.id.ll_left).performClick(); // 房源's entries in full
        waitUntil("房源's own entry", 5, () -> brivario.project.rentalhouse.app.TestApp.findText(houses, "删除房源") != null);
        // The grandparent of the help list is the scrolling container.
        View screen = (View) helps.getParent().getParent();
        screen.scrollTo(0, 100_000); // the user scrolls to the end
        // After the scroll, the video list must lie inside the window.
        brivario.project.rentalhouse.app.abook.Ui.assertInWindow(service, videos);
        service.findViewById(R.id.tv_wx).performClick();
        ClipboardManager clip = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the service account copies it to the clipboard as the first clip item.
        assertEquals("rentapp_service", clip.getPrimaryClip().getItemAt(0).getText().toString());
        service.findViewById(R.id.tv_phone).performClick();
        // The call Intent may be started after the tap returns, so the test waits until one is
        // queued.
        waitUntil("the call", 5, () -> shadowOf(service).peekNextStartedActivity() != null);
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        service.findViewById(R.id.ll_item_Feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(service).getComponent().getClassName());
    }

    /** Feedback needs a message; a sent one reaches the server, thanks the user and closes on confirm. */
    @Test
    public void feedbackNeedsMessage() {
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The phone field is prefilled from the stored user.
        assertEquals(UserDao.getUser().getPhoneNumber(),
                ((EditText) feedback.findViewById(R.id.editTextPhone)).getText().toString());
        feedback.findViewById(R.id.btn_head_right).performClick();
        // An empty message is rejected with a toast before anything is sent.
        waitToast("请输入反馈内容.", 2);
        ((EditText) feedback.findViewById(R.id.editTextContext)).setText("希望增加导出功能");
        feedback.findViewById(R.id.btn_head_right).performClick();
        clickText(dialogView(), "确定");
        // The screen finishes on confirm, before the server has the log, hence the wait below.
        assertTrue(feedback.isFinishing());
        // An AddLog request is counted only once it carries Content, so a recorded AddLog without
        // Content does not end the wait.
        waitUntil("the feedback on the server", 10, () -> app.server.lastRequest("Log/AddLog") != null
                && app.server.lastRequest("Log/AddLog").has("Content"));
        assertEquals("希望增加导出功能", app.server.lastRequest("Log/AddLog").get("Content").getAsString());
    }

    /** About offers invitation, terms, privacy and a version check against the server. */
    @Test
    public void aboutScreen() {
        Activity about = Robolectric.buildActivity(AboutFDActivity.class).setup().get();
        about.findViewById(R.id.tv_item_Share).performClick();
        assertEquals(InvitationActivity.class.getName(), started(about).getComponent().getClassName());
        about.findViewById(R.id.tv_item_used).performClick();
        assertEquals(AgreementActivity.class.getName(), started(about).getComponent().getClassName());
        about.findViewById(R.id.tv_item_privacy).performClick();
        Intent privacy = started(about);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        about.findViewById(R.id.tv_item_check_version).performClick();
        // The version check asks the server and reports the current version as the latest.
        waitToast("当前已是最新版本", 10);
    }

    /** The invitation card opens with the user's name and the invitation, the app's name in bold. */
    @Test
    public void invitationCardOpens() {
        Activity invite = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        android.view.ViewGroup card = invite.findViewById(R.id.sl_recommend);
        // The card is filled asynchronously; one child means it has been built.
        waitUntil("the card", 10, () -> card.getChildCount() == 1);
        assertEquals("我是" + UserDao.getUser().getNickName(),
                ((android.widget.TextView) card.findViewById(R.id.tv_user_name)).getText().toString());
        android.text.Spanned text = (android.text.Spanned) ((android.widget.TextView) card.findViewById(R.id.tv_description)).getText();
        // The first bold span is taken and its text must begin with the app-name phrase.
        Object bold = text.getSpans(0, text.length(), android.text.style.StyleSpan.class)[0];
        String bolded = text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString();
        assertTrue(bolded, bolded.startsWith("这款应用"));
    }

    /** Binding a phone needs the SMS code the server sent to it; a wrong code binds nothing. */
    @Test
    public void bindPhoneWithCode() {
        Activity bind = Robolectric.buildActivity(PhoneBindActivity.class,
                new Intent().putExtra(BindSelectActivity.TYPE, 1)).setup().get();
        EditText phone = bind.findViewById(R.id.et_phone);
        EditText code = bind.findViewById(R.id.et_code);
        phone.setText("13912345678");
        bind.findViewById(R.id.btn_get_verifyCode).performClick();
        waitToast("验证码发送成功！", 10);
        // lastCode returns the code the server sent to this number, written with its "+86 "
        // prefix.
        String sent = app.server.lastCode("+86 13912345678");
        // A wrong code is chosen so it can never equal the sent one: "111111" if the server sent
        // "000000", else "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.tv_bind_phone).performClick();
        waitToast("未找到验证码,请确认验证码是否正确!", 10);
        assertFalse(bind.isFinishing());
        // After the rejected code the screen stays open and the stored phone is unchanged.
        assertFalse("13912345678".equals(UserDao.getUser().getPhoneNumber()));

        code.setText(sent);
        bind.findViewById(R.id.tv_bind_phone).performClick();
        waitToast("绑定成功", 10);
        assertTrue(bind.isFinishing());
        assertEquals("13912345678", UserDao.getUser().getPhoneNumber());
        // A correct code updates both the local user and the server account.
        assertEquals("13912345678", app.server.account(app.loginName).get("PhoneNumber").getAsString());
    }

    /** After a change of phone the new number logs in to the same account, by password and by code; the old one no longer does. */
    @Test
    public void changedPhoneLogsIn() {
        Activity select = Robolectric.buildActivity(BindSelectActivity.class).setup().get();
        select.findViewById(R.id.bsaactivity_changephone_layout).performClick();
        // The Intent the select screen started is reused, so the phone screen opens in change
        // mode.
        Activity change = Robolectric.buildActivity(PhoneBindActivity.class, started(select)).setup().get();
        ((EditText) change.findViewById(R.id.et_phone)).setText("13911112233");
        change.findViewById(R.id.btn_get_verifyCode).performClick();
        waitToast("验证码发送成功！", 10);
        ((EditText) change.findViewById(R.id.et_code)).setText(app.server.lastCode("+86 13911112233"));
        change.findViewById(R.id.tv_bind_phone).performClick();
        waitToast("更换成功", 10);
        assertEquals("13911112233", UserDao.getUser().getPhoneNumber());

        // Logins send the MD5 of the password. After the change, the old login name fails and the
        // new number succeeds.
        String password = StringUtils.Md5("secret1");
        assertEquals("FAILURE", UserApi.userLogin(app.loginName, password).resultCode);
        assertEquals("SUCCESS", UserApi.userLogin("+86 13911112233", password).resultCode);
        // A fresh code is requested for the new number so that fastLogin can use it.
        assertEquals("SUCCESS", UserApi.getYanzhenma("+86 13911112233", "1", "3").resultCode);
        AppApi.AppApiResponse byCode = UserApi.fastLogin("+86 13911112233", app.server.lastCode("+86 13911112233"));
        // The login content is parsed as JSON and its UserInfo object is read.
        com.google.gson.JsonObject user = com.google.gson.JsonParser.parseString(byCode.content.toString())
                .getAsJsonObject().getAsJsonObject("UserInfo");
        assertEquals(1, user.get("SetPassword").getAsInt()); // the account with the password, not a new one
        assertEquals("13911112233", user.get("PhoneNumber").getAsString());
    }

    /** Settings ▸ account safety ▸ close account; after the countdown "DELETE" closes it. */
    @Test
    public void closeAccountFromSettings() {
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.ll_account_security).performClick();
        Intent safeIntent = started(set);
        assertEquals(AccountSafeActivity.class.getName(), safeIntent.getComponent().getClassName());
        Activity safe = Robolectric.buildActivity(AccountSafeActivity.class, safeIntent).setup().get();
        safe.findViewById(R.id.tv_off).performClick();
        Intent offIntent = started(safe);
        assertEquals(AccountOffActivity.class.getName(), offIntent.getComponent().getClassName());
        Activity off = Robolectric.buildActivity(AccountOffActivity.class, offIntent).setup().get();
        // The close button starts disabled and is enabled once 11 seconds of looper time have
        // passed.
        assertFalse(off.findViewById(R.id.tv_off).isEnabled());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(off.findViewById(R.id.tv_off).isEnabled());

        off.findViewById(R.id.tv_off).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getInputEditText().setText("delete");
        clickText(dialogView(), off.getString(R.string.btg_global_confirm));
        waitToast("帐号注销失败，DELETE输入错误", 2);
        assertNotNull(app.server.account(app.loginName));

        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getInputEditText().setText("DELETE");
        clickText(dialogView(), off.getString(R.string.btg_global_confirm));
        // A successful close sends the user to login, deletes the server account and empties the
        // stored token.
        Intent login = waitStarted(off, 10);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(app.server.account(app.loginName));
        assertEquals("", Config.getAccessToken());
    }
}
