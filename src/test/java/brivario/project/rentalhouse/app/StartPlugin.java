package brivario.project.rentalhouse.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.FLJPlugin.FLJPlugin;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.me.Screens;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plug-in's host example (README): does the part of the DCloud runtime (a stand-in here) for
 * FLJPlugin: builds the real plug-in, hands it a page (IWebview) over the started MainActivity of a
 * logged-in stand-in account, calls its JavaScript methods by name with a JSONArray of arguments, as
 * the runtime does, and prints what each returns and the callbacks it answers the page with. Where a
 * method waits for the user, the user's tap is made and printed. Not a test: surefire runs it only
 * when named with -Dtest=StartPlugin.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlugin {

    private final FLJPlugin plugin = new FLJPlugin();
    private IWebview page;
    private JSUtil.Callback lastCallback;
    private final Set<Object> shown = new HashSet<>();

    @Test
    public void start() throws Exception {
        TestApp.loggedIn();
        UserInfo user = UserDao.getUser(); // the new account's profile, as the user fills it in (Me ▸ profile)
        user.setNickName("房东老王");
        user.setArea("广东省 深圳市");
        UserDao.update(user);
        Config.setLocation("中国", "广东省", "深圳市", "南山区"); // the place AMapLocationManager keeps from a location fix
        Config.setFdhNotice(true); // Find's notices on: the tab shows the page's count
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // the Find tab's web app needs it
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_barfind).performClick(); // the Find tab starts the web app that loads the plug-in
        View web = main.findViewById(R.id.fl_container_fdh);
        shown.add(ShadowDialog.getLatestDialog());
        shown.add(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        page = new IWebview() {
            public Activity getActivity() {
                return main;
            }

            public View obtainWebview() {
                return web;
            }

            public IApp obtainApp() {
                return null;
            }
        };
        call("GetUserInfo", 0);
        call("getUserArea", 0);
        File png = new File(main.getCacheDir(), "plugin.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call("PNGuploadFun", 20, "cb1", "", new JSONObject().put("imgPath", new JSONArray().put(png.getPath())).toString());
        String picUrl = lastCallback == null ? "" : new JSONArray(lastCallback.message).getJSONObject(0).getString("picUrl");
        call("share", 1, "cb2", "", new JSONObject().put("title", "招租").put("image", "").put("url", "http://127.0.0.1/r/1")
                .put("type", 1).put("descri", "两室一厅").toString());
        call("actionSheet", 1, "cb3", new JSONObject().put("title", "操作").put("buttons", new JSONArray()
                .put(new JSONObject().put("title", "编辑")).put(new JSONObject().put("title", "删除").put("style", "destructive"))).toString());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        call("showAlert", 1, "cb4", "已保存", "提示", "知道了");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了");
        call("closeImWindow", 1); // hides the keyboard while an editor holds the input method (none does under Robolectric)
        InputMethodManager ime = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        System.out.println("   the keyboard is " + (shadowOf(ime).isSoftInputVisible() ? "shown" : "hidden"));
        View loading = main.findViewById(R.id.ll_loading_fdh);
        System.out.println("   the loading view is " + (loading.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        call("closeLoading", 2); // it fades out over 1.6 s
        System.out.println("   the loading view is " + (loading.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        call("setRedCount", 1, 5);
        TextView badge = main.findViewById(R.id.tv_fdh_count);
        System.out.println("   the Find tab's badge " + (badge.getVisibility() == View.VISIBLE ? "shows " + badge.getText() : "is hidden"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call("requestImagePermission", 5, "cb6");
        call("showImagesInWindow", 1, "cb5", new JSONObject().put("curIndex", 0)
                .put("images", new JSONArray().put(picUrl)).toString());
        Intent viewer = shadowOf(main).getNextStartedActivity();
        System.out.println("== started " + viewer.getComponent().getShortClassName());
        Activity images = Robolectric.buildActivity(Class.forName(viewer.getComponent().getClassName())
                .asSubclass(Activity.class), viewer).setup().get();
        tap(images.getWindow().getDecorView(), "操作");
        call("photoBrowsersAction", 1, "cb7", new JSONObject().put("title", "图片操作").put("buttons", new JSONArray()
                .put(new JSONObject().put("title", "保存")).put(new JSONObject().put("title", "删除"))).toString());
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        call("showWaiting", 1, "请稍候");
        Dialog waiting = ShadowDialog.getLatestDialog();
        call("closeWaiting", 1);
        System.out.println("   the waiting dialog is " + (waiting.isShowing() ? "shown" : "closed"));
    }

    /** Calls the plug-in's method by name, as the runtime does, and prints its answers for up to the given seconds. */
    private void call(String method, int seconds, Object... args) throws Exception {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        System.out.println("== " + method + array);
        Object value = FLJPlugin.class.getMethod(method, IWebview.class, JSONArray.class).invoke(plugin, page, array);
        if (value != null) {
            System.out.println("   returns " + value);
        }
        answers(seconds);
    }

    /** A tap of the user's on the view with this text, then the answers it brings. */
    private void tap(View root, String text) {
        System.out.println("== the user taps " + text);
        Screens.clickText(root, text);
        answers(1);
    }

    /** Runs the app until a new callback comes or the seconds pass; prints a new dialog or popup and the callback. */
    private void answers(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            TestApp.sleep(50);
        } while (JSUtil.getLastCallback() == lastCallback && System.currentTimeMillis() < end);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
            print("dialog", dialog.getWindow().getDecorView());
        } else if (popup != null && popup.isShowing() && shown.add(popup)) {
            print("popup", popup.getContentView());
        }
        if (JSUtil.getLastCallback() != lastCallback) {
            lastCallback = JSUtil.getLastCallback();
            System.out.println("   callback " + lastCallback.callbackId + ": " + lastCallback.message
                    + (lastCallback.keepCallback ? " (kept)" : ""));
        }
    }

    private static void print(String what, View view) {
        StringBuilder sb = new StringBuilder();
        StartApp.texts(view, sb);
        System.out.println("   shows a " + what + ":" + sb);
    }
}
