package brivario.project.rentalhouse.app.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers shared by the me, shop, find and plugin tests: waiting, dialogs, started screens. */
public final class Screens {

    private Screens() {
    }

    /**
     * Drops the local-broadcast receivers that screens of earlier tests in this JVM left registered
     * (LocalBroadcastManager is a static singleton); call first in @Before.
     */
    public static void freshBroadcasts() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /** Idles the main looper (with short sleeps for the app's background threads) until cond holds. */
    public static void waitUntil(String what, int seconds, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The next activity the given one started, which must be a screen the manifest registers. */
    public static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertNotNull("not in the manifest: " + next.getComponent(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0));
        return next;
    }

    /** Waits up to the given seconds for the activity to start another screen; see started(). */
    public static Intent waitStarted(Activity activity, int seconds) {
        final Intent[] next = new Intent[1];
        waitUntil("a started activity", seconds, () -> (next[0] = shadowOf(activity).peekNextStartedActivity()) != null);
        return started(activity);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    public static void waitToast(String text, int seconds) {
        try {
            waitUntil("toast " + text, seconds, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + "; the last one: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Clicks the first view under root whose text equals text, or its nearest clickable parent (list rows). */
    public static void clickText(View root, String text) {
        ShadowLooper.idleMainLooper();
        View v = findText(root, text);
        assertNotNull("no view with text " + text, v);
        View target = v;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View && target != root) {
            target = (View) target.getParent();
        }
        (target.hasOnClickListeners() ? target : v).performClick();
    }

    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An answer the server refuses with (ReturnCode 1001): the app shows its message as a toast. */
    public static com.google.gson.JsonObject refusal(String msg) {
        com.google.gson.JsonObject refusal = new com.google.gson.JsonObject();
        refusal.addProperty("ReturnCode", 1001);
        refusal.addProperty("MSG", msg);
        return refusal;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
