/*
 * Tests the gesture lock and expired-session handling under Robolectric. lockScreen builds lock
 * screens from a type extra, and draw turns a pattern into touch events on the gesture pad.
 * Started activities are read from the activity shadow: waitForStartOf polls for a given target,
 * and assertNoStart drains the queue to prove that one never started. The pattern stored with
 * setLocalPwd is the string of visited point numbers, so 12369 is drawn as 1, 2, 3, 6, 9. An
 * unknown token makes a session expired, after which the screen must restart AppLoginActivity on a
 * cleared task and empty the token.
 */
package brivario.project.rentalhouse.app.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.stub.StubEnv;

import static brivario.project.rentalhouse.app.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gesture unlock (and "forgot" logging out), forced re-login on LOGIN_OVERDUE. */
@RunWith(RobolectricTestRunner.class)
public class LockAndOverdueTest {

    @Before
    public void setUp() {
        Config.getSharedPreferences().edit().clear().commit(); // Config keeps one SharedPreferences per JVM
    }

    @Test
    public void theRightPatternUnlocksIntoMain() {
        StubEnv.start();
        Config.setLocalPwd("12369");
        Activity lock = lockScreen(3);
        draw(lock, 1, 2, 3, 6, 9);
        Intent main = TestApp.waitForStart(lock, 5);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Unlocking clears the open-lock flag and records a positive destroy time, the value the
        // resume check later measures against.
        assertFalse(Config.getIsOpenLock());
        assertTrue(Config.GetDestoryTime() > 0);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aWrongPatternKeepsTheLock() {
        StubEnv.start();
        Config.setLocalPwd("12369");
        // A type 2 screen sets the open-lock flag as it opens; this is checked before any drawing.
        Activity lock = lockScreen(2);
        assertTrue(Config.getIsOpenLock());
        // Three points that do not spell 12369 leave the screen open with the failure tip.
        draw(lock, 1, 4, 7);
        assertEquals(lock.getString(R.string.gesture_set_pwd_draw_old_fail),
                ((TextView) lock.findViewById(R.id.tv_tip)).getText().toString());
        assertFalse(lock.isFinishing());
        assertTrue(Config.getIsOpenLock());
        assertNoStart(lock, MainActivity.class);
    }

    @Test
    public void forgettingThePatternLogsOut() {
        StubEnv.start();
        Config.setAccessToken("token-2");
        Config.setLocalPwd("12369");
        Activity lock = lockScreen(3);
        lock.findViewById(R.id.tv_forget).performClick();
        WelcomeTest.click(ShadowDialog.getLatestDialog(), lock.getString(R.string.gesture_set_pwd_forget_login));
        Intent login = shadowOf(lock).getNextStartedActivity();
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        // Logging out starts login on a cleared task and empties both the token and the stored
        // pattern.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Config.getAccessToken());
        assertEquals("", Config.getLocalPwd());
    }

    /**
     * Thirty seconds away keeps the lock closed, while 61 seconds opens it, so the threshold lies
     * between the two. The first start also marks the app active again.
     */
    @Test
    public void aMinuteAwayAsksForThePatternOnResume() {
        TestApp.loggedIn();
        Config.setLocalPwd("12369");
        Config.setIsActivtiy(false);
        Config.setDestoryTime(System.currentTimeMillis() - 30_000);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3);
        assertTrue(Config.getIsActivtiy());
        assertNoStart(main, GestureLockVerifyActivity.class);

        // Resetting the active flag and the destroy time makes the second start look like a return
        // after 61 seconds.
        Config.setIsActivtiy(false);
        Config.setDestoryTime(System.currentTimeMillis() - 61_000);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lock = waitForStartOf(main, GestureLockVerifyActivity.class);
        assertEquals(2, lock.getIntExtra("type", -1));
    }

    @Test
    public void anExpiredSessionOnMainGoesBackToLoginWithTheMessage() {
        TestApp.loggedIn();
        Config.setAccessToken("expired-token");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = waitForStartOf(main, AppLoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("登录已过期，请重新登录", login.getStringExtra("msg"));
        assertEquals("", Config.getAccessToken());

        // Built from the very intent MainActivity started, the login screen shows its msg extra in
        // a dialog.
        Robolectric.buildActivity(AppLoginActivity.class, login).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.findText(dialog.getWindow().getDecorView(), "登录已过期，请重新登录") != null);
    }

    @Test
    public void anExpiredSessionSeenOnResumeGoesBackToLogin() {
        TestApp.loggedIn();
        Config.setAccessToken("expired-token"); // the resume check (GetVersion) is the only call this screen makes
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Intent login = waitForStartOf(search, AppLoginActivity.class);
        assertEquals("登录已过期，请重新登录", login.getStringExtra("msg"));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Config.getAccessToken());
    }

    /**
     * Builds GestureLockVerifyActivity with a type extra that selects its mode; these tests use 2
     * and 3.
     */
    private static Activity lockScreen(int type) {
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(GestureLockVerifyActivity.class, intent).setup().get();
    }

    /** Draws through points 1..9 (top left to bottom right) on the gesture pad. */
    private static void draw(Activity lock, int... points) {
        // The pad is the first child of the first child of fl_gesture_container; laying it out at
        // 900 by 900 gives a 3-by-3 grid of 300-pixel cells.
        View pad = ((ViewGroup) ((ViewGroup) lock.findViewById(R.id.fl_gesture_container)).getChildAt(0)).getChildAt(0);
        pad.layout(0, 0, 900, 900);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Maps a point to its cell centre: point 6 gives column (6-1)%3 = 2 and row (6-1)/3 =
            // 1, so x = 750 and y = 450.
            float x = 150 + 300 * ((points[i] - 1) % 3), y = 150 + 300 * ((points[i] - 1) / 3);
            // The first point is sent as ACTION_DOWN and the rest as ACTION_MOVE, all with one
            // timestamp.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP ends the stroke at 0,0, which is not one of the cell centres.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Polls until an intent for target has started, carrying the match out of the lambda in a
     * one-element array. Non-matching intents are consumed along the way, and found[0] stays null
     * if none matched.
     */
    private static Intent waitForStartOf(Activity activity, Class<?> target) {
        Intent[] found = new Intent[1];
        TestApp.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (target.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, 20);
        return found[0];
    }

    /**
     * Drains every started intent and fails on any whose component is target; intents without a
     * component pass.
     */
    private static void assertNoStart(Activity activity, Class<?> target) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent() != null && target.getName().equals(next.getComponent().getClassName()));
        }
    }
}
