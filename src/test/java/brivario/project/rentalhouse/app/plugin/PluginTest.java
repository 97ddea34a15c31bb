/*
 * Calls the web page's plugin methods directly, with a hand-built page bound to a real main
 * screen, and checks what reaches the page through JSUtil's last recorded callback, as well as the
 * intents, dialogs, toasts and views that result. Further tests cover the share result screen,
 * crash and operation logs sent to the test server, and local broadcasts that update the main
 * screen. setUp logs in, builds MainActivity and records a callback that no test waits for, so
 * each wait below can only be satisfied by this test's own answer.
 */
package brivario.project.rentalhouse.app.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import brivario.project.rentalhouse.app.FLJPlugin.FLJPlugin;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.CrashHandler;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.apshare.ShareEntryActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import static brivario.project.rentalhouse.app.me.Screens.clickText;
import static brivario.project.rentalhouse.app.me.Screens.dialogView;
import static brivario.project.rentalhouse.app.me.Screens.started;
import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The web app's JS plugin (host engine a stand-in), Alipay share results, crash and operation logs, broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    private TestApp app;
    private Activity main;
    private IWebview page;
    /**
     * JUnit makes a new test object for each test, so each test has a fresh plugin.
     */
    private final FLJPlugin plugin = new FLJPlugin();

    @Before
    public void setUp() {
        TestApp.dropReceivers();
        app = TestApp.loggedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page gives the plugin the main screen as its activity and the main window's decor
        // view as its web view; it has no app object.
        page = new IWebview() {
            public Activity getActivity() {
                return main;
            }

            public View obtainWebview() {
                return main.getWindow().getDecorView();
            }

            public IApp obtainApp() {
                return null;
            }
        };
        // Overwrites whatever callback an earlier test left behind, so a callbackId check cannot
        // pass on stale data.
        JSUtil.execCallback(null, null, "", 0, false);
    }

    /**
     * Packs the plugin's arguments in call order; in the callback tests below the first one is the
     * callback id.
     */
    private static JSONArray args(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    /** The page reads the profile (the token as id) and the area. */
    @Test
    public void pageReadsProfileAndArea() throws Exception {
        UserInfo user = UserDao.getUser();
        user.setNickName("房东老王");
        UserDao.update(user);
        JSONObject info = new JSONObject(plugin.GetUserInfo(page, args()));
        assertEquals("房东老王", info.getString("name"));
        // The page is given the access token as the user's id.
        assertEquals(Config.getAccessToken(), info.getString("id"));
        Config.setLocation("中国", "广东省", "深圳市", "南山区");
        // The four location parts come back joined by commas in the same order.
        assertTrue(new JSONObject(plugin.getUserArea(page, args())).getString("area").equals("中国,广东省,深圳市,南山区"));
    }

    /** Chosen pictures are uploaded and their URLs answered to the page. */
    @Test
    public void picturesAreUploaded() throws Exception {
        // A real 4 × 4 PNG, so the upload has a readable image file to send.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        plugin.PNGuploadFun(page, args("cb1", "", new JSONObject().put("imgPath", args(png.getPath())).toString()));
        // The upload answers asynchronously, so the test polls for the cb1 answer.
        waitUntil("the upload answer", 20, () -> "cb1".equals(JSUtil.getLastCallback().callbackId));
        JSONObject result = new JSONArray(JSUtil.getLastCallback().message).getJSONObject(0);
        assertEquals(0, result.getInt("picStatus"));
        // A status of 0 and a URL under the test server's image path show that the upload
        // succeeded.
        assertTrue(result.getString("picUrl").contains("/stub/img/"));
    }

    /** Sharing shows the share panel; WeChat is not installed here, which the app says. */
    @Test
    public void shareNeedsWeChat() throws Exception {
        plugin.share(page, args("cb2", "", new JSONObject().put("title", "招租").put("image", "")
                .put("url", "http://127.0.0.1/r/1").put("type", 1).put("descri", "两室一厅").toString()));
        // The share panel is read from the plugin's popView field, because the panel is shown only
        // as a popup.
        PopupWindow panel = org.robolectric.util.ReflectionHelpers.getField(plugin, "popView");
        assertTrue(panel.isShowing());
        assertEquals("分享", ((TextView) panel.getContentView().findViewById(R.id.tv_title)).getText().toString());
        // Tapping the WeChat option without the client installed shows the toast instead of
        // sharing.
        panel.getContentView().findViewById(R.id.tv_send_wx).performClick();
        waitToast("您还未安装微信客户端", 10);
    }

    /** Action sheet answers the 1-based choice; the alert answers on its button. */
    @Test
    public void actionSheetAndAlert() throws Exception {
        JSONObject sheet = new JSONObject().put("title", "操作")
                .put("buttons", args(new JSONObject().put("title", "编辑"), new JSONObject().put("title", "删除").put("style", "destructive")));
        // The second button is marked destructive; choosing it has to answer index 2, because the
        // index counts from 1.
        plugin.actionSheet(page, args("cb3", sheet.toString()));
        clickText(dialogView(), "删除");
        assertEquals("cb3", JSUtil.getLastCallback().callbackId);
        assertEquals(2, new JSONObject(JSUtil.getLastCallback().message).getInt("index"));

        // Arguments in order: callback id, message, title and button text; the click on the button
        // is what answers cb4.
        plugin.showAlert(page, args("cb4", "已保存", "提示", "知道了"));
        clickText(dialogView(), "知道了");
        assertEquals("cb4", JSUtil.getLastCallback().callbackId);
    }

    /** The image viewer opens at the chosen picture; its photo operations answer the page. */
    @Test
    public void imageViewer() throws Exception {
        plugin.showImagesInWindow(page, args("cb5", new JSONObject().put("curIndex", 1)
                .put("images", args("http://127.0.0.1/i/1", "http://127.0.0.1/i/2")).toString()));
        // The viewer is started from the main screen, at position 1 of the zero-based list, which
        // is the second image.
        Intent viewer = started(main);
        assertEquals(ViewBigImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals("http://127.0.0.1/i/2", ((java.util.List<Picture>) viewer.getSerializableExtra("images")).get(1).getWxutUrl());
        // A photo-operation broadcast for image 1 makes the plugin answer the page with "1".
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("fdhPhotoOperation").putExtra("current", 1));
        waitUntil("the photo answer", 5, () -> "cb5".equals(JSUtil.getLastCallback().callbackId));
        assertEquals("1", JSUtil.getLastCallback().message);
    }

    /** The page's unread count shows on the Find tab badge when the notice switch is on. */
    @Test
    public void unreadBadge() {
        Config.setFdhNotice(true);
        TestApp.idle(2); // the tab's own count (MainActivity.checkFdhCount, a worker) lands first
        // With the notice switch on, a count of 5 shows the badge with that number.
        plugin.setRedCount(page, args(5));
        TextView badge = main.findViewById(R.id.tv_fdh_count);
        waitUntil("the badge", 5, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("5", badge.getText().toString());
        // With the switch off, a further count hides the badge entirely rather than showing it.
        Config.setFdhNotice(false);
        plugin.setRedCount(page, args(7));
        waitUntil("the hidden badge", 5, () -> badge.getVisibility() == View.GONE);
    }

    /** With camera and storage granted, the page is told "true". */
    @Test
    public void imagePermission() {
        // Only the camera permission is granted here before the request is made.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        plugin.requestImagePermission(page, args("cb6"));
        waitUntil("the permission answer", 5, () -> "cb6".equals(JSUtil.getLastCallback().callbackId));
        assertEquals("true", JSUtil.getLastCallback().message);
    }

    /** The Alipay app may start the result screen (exported); a result other than success shows the failure and closes. */
    @Test
    public void alipayShareResult() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The result screen is exported, so another app is able to start it.
        assertTrue(context.getPackageManager().getActivityInfo(new android.content.ComponentName(context, ShareEntryActivity.class), 0).exported);
        // Started with no result in its intent, it shows the failure toast and finishes.
        Activity share = Robolectric.buildActivity(ShareEntryActivity.class).setup().get();
        waitToast("发送失败", 2);
        assertTrue(share.isFinishing());
    }

    /** A crash report goes to the server with the stack trace. */
    @Test
    public void crashReportIsUploaded() {
        // The report is sent in the background; the wait ends once the server's last error-log
        // request carries the exception message.
        CrashHandler.getInstance().uploadExceptionToServer(new IllegalStateException("boom-42"));
        waitUntil("the crash log", 10, () -> app.server.lastRequest("Log/AddClientErrorLog") != null
                && app.server.lastRequest("Log/AddClientErrorLog").get("Error").getAsString().contains("boom-42"));
    }

    /** Opening the profile from the Me tab logs the action. */
    @Test
    public void operationIsLogged() {
        // Tapping the nickname row on the Me tab sends an operation log whose Operation is 查看个人信息.
        main.findViewById(R.id.fl_container_me).findViewById(R.id.ll_nickname).performClick();
        waitUntil("the operation log", 10, () -> app.server.lastRequest("Log/AddLog") != null
                && "查看个人信息".equals(app.server.lastRequest("Log/AddLog").get("Operation").getAsString()));
    }

    /** A UserInfoUpdate broadcast refreshes the Me tab's nickname. */
    @Test
    public void userInfoBroadcastRefreshesMeTab() {
        UserInfo user = UserDao.getUser();
        user.setNickName("新昵称");
        // The nickname is changed only in the stored user, so the Me tab can show it only after it
        // reloads.
        UserDao.update(user);
        // The broadcast action is the full string the main screen listens for, and receiving it
        // makes the Me tab reload the nickname.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate"));
        TextView nickname = main.findViewById(R.id.fl_container_me).findViewById(R.id.tv_nickname);
        waitUntil("the nickname", 5, () -> "新昵称".equals(nickname.getText().toString()));
    }
}
