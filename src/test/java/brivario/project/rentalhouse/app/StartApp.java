/*
 * Drives the launch as a chain of screens, starting from the launcher activity. For up to five
 * screens it idles the main looper, prints the screen's visible texts, any open dialog and a PNG
 * of its window, and taps the agree button of a showing dialog. It then waits for the activity to
 * start another and builds that one from the started intent. The chain ends when no screen starts
 * another within about five seconds.
 */
package brivario.project.rentalhouse.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import brivario.project.rentalhouse.app.activity.WelComeActivity;
import brivario.project.rentalhouse.stub.StubEnv;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app the way Android does, the Application from the manifest
 * and then the launcher activity, with the stand-in server on this machine, follows the screens it
 * opens and prints what each shows. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubEnv.start();
        Activity activity = Robolectric.buildActivity(WelComeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int step = 0; step < 5 && activity != null; step++) {
            // Lets the new screen's posted and delayed work run for three seconds of looper time
            // before its texts are read.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            print(activity, step);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog still showing is searched; one dismissed earlier may still be the
            // latest.
            if (dialog != null && dialog.isShowing()) {
                // the first launch asks to accept the privacy policy: accept, as a new user does
                View agree = TestApp.findText(dialog.getWindow().getDecorView(), activity.getString(R.string.text_app_agree));
                if (agree != null) {
                    System.out.println("== pressing " + activity.getString(R.string.text_app_agree));
                    agree.performClick();
                    ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
                }
            }
            Intent next = null;
            // Polls up to 50 times, each with 100 ms of real sleep for background threads plus a
            // second of looper time. A screen thus gets about five real seconds to start the next.
            for (int wait = 0; wait < 50 && next == null; wait++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next);
            // setup runs create, start, post-create, resume and visible. The earlier activity is
            // not finished here, only no longer followed.
            activity = c.setup().get();
        }
    }

    private static void print(Activity activity, int step) throws Exception {
        System.out.println("== screen " + step + ": " + activity.getClass().getSimpleName());
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        System.out.println(sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder d = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), d);
            System.out.println("== dialog: " + d);
        }
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, and createBitmap rejects a zero width or
        // height, so no screenshot is taken then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            // One file per step under target, replaced on each run.
            File file = new File("target/screen-" + step + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + file.getAbsolutePath());
        }
    }

    static void texts(View view, StringBuilder sb) {
        // A view that is not VISIBLE hides its whole subtree from the output, its children's texts
        // included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Texts are appended depth-first, each after " | ", for example " | Title | OK";
                // empty ones are skipped.
                sb.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
