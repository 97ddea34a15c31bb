/*
 * Exercises the Me tab and its settings, profile, password, area and gesture-lock screens under
 * Robolectric. Each change is checked in two places: in Config or the UserDao user row, and in the
 * account that app.server holds. Tests put fields on the server account before building a screen,
 * so the screen's first load reads them, and then wait on polled conditions or toasts because the
 * requests answer asynchronously. Helpers draw a gesture by sending touch events across a 3-by-3
 * grid, pick a named row from an area list, and walk the area screens one pick at a time. Contacts
 * is a content provider registered in a single test so that contact inserts can be counted.
 */
package brivario.project.rentalhouse.app.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fangliju.enterprise.gallerypick.config.GalleryPickActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.ExpireActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockEditActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.activity.me.IsSetPasswordActivity;
import brivario.project.rentalhouse.app.activity.me.LocationProvinceAcitivty;
import brivario.project.rentalhouse.app.activity.me.RenewAccountActivity;
import brivario.project.rentalhouse.app.activity.me.SetActivity;
import brivario.project.rentalhouse.app.activity.me.UpdateUserInfoActivty;
import brivario.project.rentalhouse.app.activity.me.UserInformationActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.gestureLock.GestureDrawline;

import static brivario.project.rentalhouse.app.me.Screens.clickText;
import static brivario.project.rentalhouse.app.me.Screens.dialogView;
import static brivario.project.rentalhouse.app.me.Screens.started;
import static brivario.project.rentalhouse.app.me.Screens.waitStarted;
import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Me tab, settings, profile, password and gesture lock, and the way into the expired screen. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private TestApp app;

    @Before
    public void setUp() {
        // Broadcasts are reset before each fresh login, as in the other Me tests.
        brivario.project.rentalhouse.app.me.Screens.freshBroadcasts();
        app = TestApp.loggedIn();
    }

    /**
     * Reads the text of a TextView found under any root, whether an activity's decor view or a
     * fragment's container.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Me card shows the server's gold info (e-contracts left included) and opens the renew screen with it. */
    @Test
    public void meCardShowsGoldInfo() {
        // All the gold fields go on the server account before MainActivity is built, so its first
        // load shows them.
        app.server.account(app.loginName).addProperty("ContractCount", 4);
        app.server.account(app.loginName).addProperty("Gold", 12);
        app.server.account(app.loginName).addProperty("DaysRemaining", 30);
        app.server.account(app.loginName).addProperty("RoomCount", 20);
        app.server.account(app.loginName).addProperty("ResidualCount", 5);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = main.findViewById(R.id.fl_container_me);
        // Each value is shown with its own decoration: Gold 12 becomes "12金币", RoomCount 20
        // becomes "/20间", and ContractCount 4 becomes "剩余4份"; DaysRemaining and ResidualCount are
        // shown bare.
        waitUntil("gold on the Me card", 20, () -> "12金币".equals(text(me, R.id.stv_gold_account)));
        assertEquals("30", text(me, R.id.tv_remaining_day));
        assertEquals("5", text(me, R.id.tv_remaining_room));
        assertEquals("/20间", text(me, R.id.tv_total_room));
        assertEquals("剩余4份", ((com.example.supertextview.SuperTextView) me.findViewById(R.id.stv_elec_contract)).getRightString());
        // Drains every activity started at launch, so the started(main) call after the card tap
        // returns the renew screen and nothing earlier.
        while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // drop the screens started at launch
        }
        main.findViewById(R.id.rl_barme).performClick();
        // The card has a height only once the Me tab has been shown and laid out, so this is
        // polled after the tab tap.
        waitUntil("the Me tab laid out", 10, () -> me.findViewById(R.id.cv_content).getHeight() > 0);
        View card = me.findViewById(R.id.cv_content);
        // The card's bottom must lie within the Me container, so the whole card fits on screen.
        assertTrue(card.isShown() && card.getBottom() <= me.getHeight()); // the card holds the days and rooms, on screen
        // assertSame shows that the day and room views found from the container are the ones
        // inside the card.
        assertSame(card.findViewById(R.id.tv_remaining_day), me.findViewById(R.id.tv_remaining_day));
        assertSame(card.findViewById(R.id.tv_total_room), me.findViewById(R.id.tv_total_room));
        card.performClick();
        Intent renew = started(main);
        assertEquals(RenewAccountActivity.class.getName(), renew.getComponent().getClassName());
        assertTrue(renew.getExtras().containsKey("goldInfo"));
    }

    /** An overdue account (OverdueStatus 1) is sent to the expired screen. */
    @Test
    public void overdueAccountOpensExpireScreen() {
        app.server.account(app.loginName).addProperty("OverdueStatus", 1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each poll consumes one started intent. The loop therefore passes over any other screens
        // started at launch until ExpireActivity turns up, or until the time runs out.
        waitUntil("the expired screen", 20, () -> {
            Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            return next != null && ExpireActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** Bill send format (wheel, confirm), WeChat share mode (confirm) and the Find-tab badge switch are kept in Config. */
    @Test
    public void settingsKeepBillFormatAndShareMode() {
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.ll_change_send_type).performClick();
        View dialog = dialogView();
        ((brivario.project.rentalhouse.app.widgets.popupWindow.WheelView) dialog.findViewById(R.id.wl_view)).setSeletion(1);
        clickText(dialog, "确定");
        assertTrue(Config.getBillTxtSend());
        assertEquals("发送账单文字", text(set.getWindow().getDecorView(), R.id.tv_bill_send_type));

        // The share mode is checked relative to its current value, so the test holds whichever way
        // Config starts.
        boolean before = Config.getWxSendType();
        set.findViewById(R.id.stv_wx_send_type).performClick();
        // Cancelling the dialog must leave the mode unchanged, and only 确定 flips it.
        clickText(dialogView(), "取消");
        assertEquals(before, Config.getWxSendType());
        set.findViewById(R.id.stv_wx_send_type).performClick();
        clickText(dialogView(), "确定");
        assertEquals(!before, Config.getWxSendType());

        boolean badge = Config.getFdhNotice();
        // The badge row flips its setting at once, with no dialog, and the switch follows it.
        set.findViewById(R.id.ll_fdh_notice).performClick();
        assertEquals(!badge, Config.getFdhNotice());
        assertEquals(!badge, ((android.widget.Switch) set.findViewById(R.id.sc_fdh_notice)).isChecked());
    }

    /** The settings upgrade item starts a manual upgrade check (Bugly reports it to its state listener). */
    @Test
    public void upgradeItemChecksForUpgrade() {
        // The list is thread-safe because the library may call the listener on another thread
        // while waitUntil reads the list.
        java.util.List<Boolean> checks = new java.util.concurrent.CopyOnWriteArrayList<>();
        // upgradeStateListener is a static field, so the finally block resets it to null, which
        // keeps this listener from reaching later tests.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            public void onUpgrading(boolean isManual) {
                checks.add(isManual);
            }

            public void onUpgradeFailed(boolean isManual) {
            }

            public void onUpgradeSuccess(boolean isManual) {
            }

            public void onUpgradeNoVersion(boolean isManual) {
            }

            public void onDownloadCompleted(boolean isManual) {
            }
        };
        try {
            Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
            set.findViewById(R.id.ll_sync).performClick();
            // Only a call with isManual true counts, which shows the check came from the tap
            // rather than an automatic one.
            waitUntil("a manual upgrade check", 10, () -> checks.contains(true));
        } finally {
            Beta.upgradeStateListener = null;
        }
    }

    /** Logging out clears the token and opens the login screen as a new task. */
    @Test
    public void logoutClearsToken() {
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.tv_login_out).performClick();
        Intent login = started(set);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is tested as a bit, since other flags may be set alongside it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The token is emptied to the empty string, not set to null.
        assertEquals("", Config.getAccessToken());
    }

    /** A new nickname goes to the server and into the local user row. */
    @Test
    public void nicknameIsSavedOnServerAndLocally() {
        Activity info = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        // The profile screens need the local user row first.
        waitUntil("the user row", 10, () -> UserDao.getUser() != null);
        // The tap is repeated until it starts a screen, because taps made before the profile loads
        // do nothing. peekNextStartedActivity leaves the intent queued for started(info) to read.
        waitUntil("the profile", 10, () -> {
            info.findViewById(R.id.ll_user_name).performClick();
            return org.robolectric.Shadows.shadowOf(info).peekNextStartedActivity() != null;
        });
        Intent edit = started(info);
        assertEquals(UpdateUserInfoActivty.class.getName(), edit.getComponent().getClassName());
        Activity update = Robolectric.buildActivity(UpdateUserInfoActivty.class, edit).setup().get();
        // The editor is built into fl_content at run time, so it is reached as that container's
        // first child and not by an id.
        EditText value = (EditText) ((ViewGroup) update.findViewById(R.id.fl_content)).getChildAt(0);
        value.setText("老王房东");
        update.findViewById(R.id.btn_head_right).performClick();
        waitUntil("the save", 10, update::isFinishing);
        assertEquals("老王房东", app.server.account(app.loginName).get("NickName").getAsString());
        assertEquals("老王房东", UserDao.getUser().getNickName());
    }

    /** An avatar picked from the album is sent to the server and kept in the user row, and after a new login the profile downloads it; a picked province and city become the area. */
    @Test
    public void avatarFromAlbumAndArea() throws Exception {
        // Camera, storage and location permissions are all granted up front, so neither the photo
        // menu nor the area screen stops to ask for one.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity info = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        // The tv_user_type text showing 手机用户 is the sign that the profile has loaded.
        waitUntil("the profile", 10, () -> "手机用户".equals(text(info.getWindow().getDecorView(), R.id.tv_user_type)));
        info.findViewById(R.id.ll_user_pic).performClick();
        waitUntil("the photo menu", 5, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        clickText(dialogView(), "从相册选择");
        Intent pick = started(info);
        assertEquals(GalleryPickActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(GalleryPickActivity.class, pick).setup().get();
        File image = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 8 by 8 PNG, so the image can be decoded and uploaded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        org.robolectric.Shadows.shadowOf(picker).receiveResult(org.robolectric.Shadows.shadowOf(picker).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Locally, the icon URL is set to the picked file's path.
        waitUntil("the icon", 10, () -> image.getPath().equals(UserDao.getUser().getIconURL()));

        info.findViewById(R.id.ll_area).performClick();
        Intent areaIntent = waitStarted(info, 5);
        assertEquals(LocationProvinceAcitivty.class.getName(), areaIntent.getComponent().getClassName());
        Activity area = Robolectric.buildActivity(LocationProvinceAcitivty.class, areaIntent).setup().get();
        ListView list = area.findViewById(R.id.lv_province);
        waitUntil("the provinces", 10, () -> list.getAdapter().getCount() > 1);
        // The province pick reloads the same ListView with that province's cities rather than
        // starting a new screen.
        pickArea(list, "广东省");
        // The reload is detected when the first item has a parent code other than -1, which sets
        // cities apart from provinces.
        waitUntil("the cities", 10, () -> ((Area) list.getAdapter().getItem(0)).getParentCode() != -1);
        pickArea(list, "深圳市");
        waitToast("保存成功.", 10);
        assertEquals("广东省深圳市", UserDao.getUser().getArea());
        assertEquals("广东省深圳市", app.server.account(app.loginName).get("Area").getAsString());
        waitUntil("the area on the profile", 10, () -> "广东省深圳市".equals(text(info.getWindow().getDecorView(), R.id.tv_area)));

        app.logInAgain();
        // The cached head.png is deleted before the new profile opens, so a non-zero length can
        // only come from a fresh download.
        File head = new File(brivario.project.rentalhouse.app.utils.PictureUtils.getPicFileDirectoryPath(info), "head.png");
        head.delete();
        Robolectric.buildActivity(UserInformationActivity.class).setup();
        waitUntil("the avatar's download", 10, () -> head.length() > 0);
        // The downloaded bytes must equal the Base64 Icon that was sent. The MIME decoder skips
        // line breaks inside the encoded text.
        org.junit.Assert.assertArrayEquals(java.util.Base64.getMimeDecoder().decode(app.server.lastRequest("User/UpdateUserIcon").get("Icon").getAsString()),
                java.nio.file.Files.readAllBytes(head.toPath()));
    }

    /**
     * Clicks the first row whose area name equals name, comparing exact strings, and fails if no
     * row matches.
     */
    private static void pickArea(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Area) list.getAdapter().getItem(i)).getAreaName())) {
                org.robolectric.Shadows.shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The invoice's area screen: China's list from the data package; a district ends the pick, and 上海市 skips its 市辖区 to the districts. */
    @Test
    public void areaPickEndsOnDistrict() {
        // Zhejiang takes three picks and Shanghai two, because the city level is skipped for
        // Shanghai.
        Area xihu = pickDistrict("浙江省", "杭州市", "西湖区");
        assertEquals("浙江省杭州市西湖区", xihu.getProvince() + xihu.getCity() + xihu.getDistrict());
        Area xuhui = pickDistrict("上海市", "徐汇区");
        assertEquals("上海市徐汇区", xuhui.getProvince() + xuhui.getCity() + xuhui.getDistrict());
    }

    /** Opens AreaActivity as InvoiceActivity does, then each screen that a pick starts; the area that ends the pick. */
    private static Area pickDistrict(String... names) {
        // The first screen has no extras, which is how the top list is opened.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AreaActivity.class);
        for (String name : names) {
            // Each pick is made on a new screen built from the intent that the previous pick
            // started.
            Activity screen = Robolectric.buildActivity(AreaActivity.class, intent).setup().get();
            ListView list = screen.findViewById(R.id.lv_cities);
            waitUntil("the list holding " + name, 10, () -> list.getAdapter().getCount() > 0);
            pickArea(list, name);
            // A screen that finishes has ended the pick, and its result carries the chosen Area
            // under the key area.
            if (screen.isFinishing()) {
                return (Area) org.robolectric.Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("area");
            }
            intent = started(screen);
        }
        // Reached when every name has been picked without any screen finishing.
        throw new AssertionError("no district ended the pick");
    }

    /** An expired session refuses the nickname: the user row keeps the old name and the login screen opens. */
    @Test
    public void expiredSessionSavesNoNickname() {
        String before = UserDao.getUser().getNickName();
        // The login token is replaced before the screen is built, so the save is sent with a token
        // the server does not accept.
        Config.setAccessToken("expired-token");
        Activity update = Robolectric.buildActivity(UpdateUserInfoActivty.class,
                new Intent().putExtra("TYPE", "NICKNAME").putExtra("VALUE", before)).setup().get();
        ((EditText) ((ViewGroup) update.findViewById(R.id.fl_content)).getChildAt(0)).setText("不应保存");
        update.findViewById(R.id.btn_head_right).performClick();
        // the resume check may open the login first: wait for the save's own answer, which must not land in the next test
        waitUntil("the refused save", 10, () -> !((brivario.project.rentalhouse.app.activity.BaseFragmentActivity) update).isShowProcess());
        // The login screen may be started by the resume check or by the refusal; whichever comes
        // first satisfies this wait.
        Intent login = waitStarted(update, 10);
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(before, UserDao.getUser().getNickName());
        // The server keeps whatever name it had, and only the attempted name is ruled out.
        assertFalse("不应保存".equals(app.server.account(app.loginName).get("NickName").getAsString()));
    }

    /** Account safety offers an account with a password the change screen; a wrong old password is refused and changes nothing, the right one sets the new MD5. */
    @Test
    public void changePassword() {
        Activity safe = Robolectric.buildActivity(brivario.project.rentalhouse.app.activity.me.AccountSafeActivity.class).setup().get();
        // The row reads 修改 only for an account that already has a password.
        waitUntil("the password row", 10, () -> "修改".equals(text(safe.getWindow().getDecorView(), R.id.tv_setPwd)));
        safe.findViewById(R.id.acountsafeactivity_password_layout).performClick();
        Intent change = started(safe);
        assertEquals(IsSetPasswordActivity.class.getName(), change.getComponent().getClassName());
        Activity pwd = Robolectric.buildActivity(IsSetPasswordActivity.class, change).setup().get();
        ((EditText) pwd.findViewById(R.id.ispactivity_oldpassword_edt)).setText("wrong12");
        ((EditText) pwd.findViewById(R.id.ispactivity_newpassword_edt)).setText("newpass1");
        pwd.findViewById(R.id.isp_update_layout).performClick();
        waitToast("旧密码错误!", 10);
        // The server stores the MD5 of the password. After the wrong attempt it still holds the
        // hash of secret1, the password used below as the right old one.
        assertEquals(StringUtils.Md5("secret1"), app.server.account(app.loginName).get("Password").getAsString());
        assertFalse(pwd.isFinishing());

        ((EditText) pwd.findViewById(R.id.ispactivity_oldpassword_edt)).setText("secret1");
        // Only the old password is typed again; the new one, newpass1, is still in its field from
        // before.
        pwd.findViewById(R.id.isp_update_layout).performClick();
        waitToast("密码修改成功!", 10);
        assertEquals(StringUtils.Md5("newpass1"), app.server.account(app.loginName).get("Password").getAsString());
        assertTrue(pwd.isFinishing());
    }

    /** A new password outside 6–16 characters is refused before any request. */
    @Test
    public void shortNewPasswordIsRefused() {
        Activity pwd = Robolectric.buildActivity(IsSetPasswordActivity.class).setup().get();
        ((EditText) pwd.findViewById(R.id.ispactivity_oldpassword_edt)).setText("secret1");
        ((EditText) pwd.findViewById(R.id.ispactivity_newpassword_edt)).setText("abc");
        pwd.findViewById(R.id.isp_update_layout).performClick();
        // The wait is only 2 because the refusal comes before any request; the server hash checked
        // next stays unchanged.
        waitToast("密码的长度必须是6到16之间!", 2);
        assertEquals(StringUtils.Md5("secret1"), app.server.account(app.loginName).get("Password").getAsString());
    }

    /** Draws the given points (1–9) on the gesture panel of the screen. */
    private static void draw(Activity activity, int... points) {
        FrameLayout container = activity.findViewById(R.id.fl_gesture_container);
        // The gesture view is the first child of the container's last child.
        GestureDrawline line = (GestureDrawline) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        // The view is laid out at 900 by 900, which makes each of the 3 by 3 cells 300 px square.
        line.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 900, 900);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Points are numbered 1 to 9, row by row, and each maps to its cell's centre. For
            // example, point 6 gives x = (5 % 3 + 0.5) * 300 = 750 and y = (5 / 3 + 0.5) * 300 =
            // 450, using integer division.
            float x = ((points[i] - 1) % 3 + 0.5f) * 300, y = ((points[i] - 1) / 3 + 0.5f) * 300;
            // The first point is sent as a down event and every later one as a move; all events
            // share the same time stamp.
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 450, 850, 0));
        // Runs main-looper tasks over 1500 ms of clock time, so any delayed reset of the panel and
        // tip happens before the next drawing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The pattern is saved only after two matching drawings; verifying it (type 0) opens the editor. */
    @Test
    public void gestureLockIsSetAndVerified() {
        Activity edit = Robolectric.buildActivity(GestureLockEditActivity.class).setup().get();
        draw(edit, 1, 2, 3);
        // Three points are too few, and the panel shows its draw error tip.
        assertEquals(edit.getString(R.string.gesture_set_pwd_draw_error), text(edit.getWindow().getDecorView(), R.id.tv_tip));
        draw(edit, 1, 2, 3, 6);
        draw(edit, 1, 2, 3, 9);
        // After a second drawing that does not match, nothing is saved. The first drawing is kept,
        // so the next drawing of 1236 matches it and is saved.
        assertEquals("", Config.getLocalPwd());
        draw(edit, 1, 2, 3, 6);
        assertEquals("1236", Config.getLocalPwd());
        assertTrue(edit.isFinishing());

        Activity verify = Robolectric.buildActivity(GestureLockVerifyActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        draw(verify, 1, 2, 3, 6);
        assertEquals(GestureLockEditActivity.class.getName(), started(verify).getComponent().getClassName());
    }
    /** A passwordless account's password row offers 设置; its screen sets the first password (6–16 characters) on the server, then the row says 修改. */
    @Test
    public void setFirstPassword() {
        // PasswordIsNil 1 makes the row offer 设置 and open NoSetPasswordActivity instead of the
        // change screen.
        app.server.account(app.loginName).addProperty("PasswordIsNil", 1);
        Activity safe = Robolectric.buildActivity(brivario.project.rentalhouse.app.activity.me.AccountSafeActivity.class).setup().get();
        waitUntil("the password row", 10, () -> "设置".equals(text(safe.getWindow().getDecorView(), R.id.tv_setPwd)));
        safe.findViewById(R.id.acountsafeactivity_password_layout).performClick();
        Intent set = started(safe);
        Activity pwd = Robolectric.buildActivity(brivario.project.rentalhouse.app.activity.me.NoSetPasswordActivity.class, set).setup().get();
        // The save needs the local user row, so the test waits for it before typing.
        waitUntil("the user row", 5, () -> UserDao.getUser() != null);
        ((EditText) pwd.findViewById(R.id.nspactivity_password_edt)).setText("12345");
        pwd.findViewById(R.id.nspactivity_password_layout).performClick();
        // Five characters are refused locally, at the 6 to 16 bound.
        waitToast("密码的长度必须是6到16之间!", 2);
        ((EditText) pwd.findViewById(R.id.nspactivity_password_edt)).setText("first123");
        pwd.findViewById(R.id.nspactivity_password_layout).performClick();
        waitToast("密码设置成功!", 10);
        assertEquals(StringUtils.Md5("first123"), app.server.account(app.loginName).get("Password").getAsString());
        assertEquals(1, org.robolectric.Shadows.shadowOf(pwd).getResultIntent().getIntExtra("isSetPassWord", 0));
        // The result is handed back to the account-safety screen by hand, since the screens run
        // separately here. The row then changes to 修改 without another request.
        org.robolectric.Shadows.shadowOf(safe).receiveResult(set, Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(pwd).getResultIntent());
        assertEquals("修改", text(safe.getWindow().getDecorView(), R.id.tv_setPwd));
    }

    /** The phone's contacts: answers no rows and counts the rows the app writes. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * A static count, read by the import test, which resets it to 0 before each run.
         */
        static int inserted;

        public boolean onCreate() {
            return true;
        }

        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns an empty cursor with the requested columns. A null projection falls back to
            // a single _id column, since a MatrixCursor needs column names.
            return new android.database.MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }

        public String getType(android.net.Uri uri) {
            return null;
        }

        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            inserted++;
            // Each insert returns the URI with the running count as its id; for example, the third
            // insert returns uri/3.
            return android.content.ContentUris.withAppendedId(uri, inserted);
        }

        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** With contacts permission, turning import on copies the contacts into the phone; tapping again turns it off. */
    @Test
    public void importContactsSwitch() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        // Registering the provider under the contacts authority makes the app's contact reads and
        // writes land in Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);
        // Reset after registration, so only inserts made by this import are counted.
        Contacts.inserted = 0;
        Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        android.widget.Switch sw = set.findViewById(R.id.sc_import_phone);
        assertFalse(sw.isChecked());
        // The tap goes to the row, and the switch and Config.getImportPhone follow it.
        set.findViewById(R.id.ll_import_phone).performClick();
        waitUntil("import on", 5, sw::isChecked);
        assertEquals(1, Config.getImportPhone());
        // The import runs after the switch turns on and reports its finish by this toast.
        waitToast("现有租客/业主(有号码)同步成功", 10);
        // The count only needs to be above zero, since the number of people copied depends on the
        // account's data.
        assertTrue(Contacts.inserted > 0);
        set.findViewById(R.id.ll_import_phone).performClick();
        waitUntil("import off", 5, () -> !sw.isChecked());
        // Turning import off stores 0 without a dialog; inserts already made are neither checked
        // nor removed.
        assertEquals(0, Config.getImportPhone());
    }
}
