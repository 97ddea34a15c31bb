package brivario.project.rentalhouse.app.abook;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screen steps shared by the account-book, owner, notice and report tests. */
public final class Ui {

    private Ui() {
    }

    /** Clicks like a user: past the app's and xUtils' guards against quick repeat clicks. */
    public static void tap(View v) throws InterruptedException {
        Thread.sleep(1100);
        assertTrue(v.performClick());
    }

    /** The next start of cls (for a result or not) within 10 s, skipping starts that went before it. */
    public static ShadowActivity.IntentForResult nextStart(Activity activity, Class<?> cls) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000L;
        do {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && cls.getName().equals(next.intent.getComponent().getClassName())) {
                    return next;
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no start of " + cls.getSimpleName());
    }

    public static void waitUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("condition not met within " + seconds + " s; last toast: " + ShadowToast.getTextOfLatestToast()
                    + "; last dialog: " + (ShadowDialog.getLatestDialog() == null ? null
                    : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    public static View waitForText(Activity activity, String text, int seconds) throws InterruptedException {
        View[] found = new View[1];
        waitUntil(() -> {
            View root = layout(activity);
            return (found[0] = findText(root, text)) != null;
        }, seconds);
        return found[0];
    }

    /** The first shown view with the id, after a layout pass (so list rows exist). */
    public static View findView(Activity activity, int id) {
        View root = layout(activity);
        View v = findId(root, id);
        assertNotNull("no view with id " + id, v);
        return v;
    }

    /** The text a user reads in the view with the id: shown, with a size, after a layout pass. */
    public static String seenText(Activity activity, int id) {
        View v = findView(activity, id);
        assertTrue("view " + id + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        return ((TextView) v).getText().toString();
    }

    /** Laid out as a frame on the test's screen is, v is shown, with a size, inside the window. */
    public static void assertInWindow(Activity screen, View v) {
        android.util.DisplayMetrics size = screen.getResources().getDisplayMetrics();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, size.widthPixels, size.heightPixels);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue("at " + at[1] + ", " + v.getHeight() + " px high, window " + size.heightPixels,
                v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= size.heightPixels);
    }

    /** Waits for a shown view with the text in any window, popups included (newest window first). */
    public static View waitForWindowText(String text, int seconds) throws InterruptedException {
        View[] found = new View[1];
        waitUntil(() -> {
            List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
            for (int i = roots.size() - 1; i >= 0 && found[0] == null; i--) {
                View root = roots.get(i);
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
                found[0] = findText(root, text);
            }
            return found[0] != null;
        }, seconds);
        return found[0];
    }

    /** Lays the screen out as a frame would, so list rows added since the last frame exist. */
    private static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static View findId(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findId(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    public static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public static EditText findInput(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText f = findInput(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public static void clickText(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
    }

    /** The list row (the RecyclerView's child) that holds v. */
    public static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Clicks the nearest ancestor of v (or v) with the given id. */
    public static void clickUp(View v, int id) {
        while (v != null && v.getId() != id) {
            v = (View) v.getParent();
        }
        assertNotNull(v);
        v.performClick();
    }

}
