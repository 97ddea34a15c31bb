/*
 * Starts the gesture-lock settings screen and the pattern editor directly under Robolectric. The
 * first test shows the settings switch following Config's local pattern. A Constants.GestureSet
 * local broadcast makes the open screen re-read that pattern. The second test draws a pattern with
 * synthetic touch events on the editor's 3×3 pad. setUp drops earlier receivers before logging in,
 * so no receiver from a previous test also handles the broadcast.
 */
package brivario.project.rentalhouse.app.me;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.me.GestureLockActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockEditActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.Constants;

import static brivario.project.rentalhouse.app.me.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The gesture-lock settings screen (no entry, started directly): its switch and change row. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockScreenTest {

    @Before
    public void setUp() {
        TestApp.dropReceivers();
        TestApp.loggedIn();
    }

    /** No local pattern: the switch is off and opens the editor; once one is set (broadcast), it verifies first. */
    @Test
    public void switchFollowsLocalPattern() {
        // Clearing the pattern first makes the screen open in its off state.
        Config.cleanLocalPwd();
        Activity lock = Robolectric.buildActivity(GestureLockActivity.class).setup().get();
        // onResume's version check marks the app active; with no pattern yet it starts no lock prompt
        TestApp.waitFor(Config::getIsActivtiy, 10);
        View change = lock.findViewById(R.id.ll_update_gesture_lock);
        View toggle = lock.findViewById(R.id.iv_open_gesture_lock);
        assertEquals(View.GONE, change.getVisibility());
        // The background's source resource id shows which switch drawable is in use, off here.
        assertEquals(R.drawable.switch_off, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        // With no pattern, the toggle opens the editor.
        assertEquals(GestureLockEditActivity.class.getName(), started(lock).getComponent().getClassName());

        Config.setLocalPwd("1236");
        // The pattern is stored before the broadcast, so the receiver sees it when it re-reads;
        // idling lets the receiver run.
        LocalBroadcastManager.getInstance(lock).sendBroadcast(new Intent(Constants.GestureSet));
        TestApp.idle(1);
        assertEquals(View.VISIBLE, change.getVisibility());
        assertEquals(R.drawable.switch_on, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        Intent off = started(lock);
        assertEquals(GestureLockVerifyActivity.class.getName(), off.getComponent().getClassName());
        // Switching off asks for verification with type 1, while the change row asks with type 0.
        assertEquals(1, off.getIntExtra("type", -1));
        change.performClick();
        Intent edit = started(lock);
        assertEquals(GestureLockVerifyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("type", -1));
    }

    /** On a phone, a pattern drawn by finger on the editor's pad is taken: it is asked for again. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void patternDrawnByFingerIsTaken() {
        Activity edit = Robolectric.buildActivity(GestureLockEditActivity.class).setup().get();
        TestApp.idle(1);
        // The pad is the first child of the first child of the gesture container.
        View pad = ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.fl_gesture_container)).getChildAt(0)).getChildAt(0);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        // The pad is a 3×3 grid, so one cell is a third of its width.
        float cell = pad.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        int[] points = {0, 1, 2, 5}; // 1236
        for (int i = 0; i < points.length; i++) {
            // Index p maps to column p % 3 and row p / 3, touched at the cell centre. For example,
            // 5 gives column 2 and row 1, at (at[0] + 2.5·cell, at[1] + 1.5·cell). The first event
            // is DOWN and the rest are MOVE.
            edit.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    at[0] + (points[i] % 3 + 0.5f) * cell, at[1] + (points[i] / 3 + 0.5f) * cell, 0));
        }
        // Lifting the finger on the last cell (index 5) ends the stroke.
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 2.5f * cell, at[1] + 1.5f * cell, 0));
        // The prompt to draw again shows only once the first stroke was accepted.
        assertEquals(edit.getString(R.string.gesture_set_pwd_draw_angin), ((TextView) edit.findViewById(R.id.tv_tip)).getText().toString());
    }
}
