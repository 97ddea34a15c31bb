/*
 * Drives WelComeActivity under Robolectric to check the privacy-consent dialog and where start-up
 * goes next. setUp wipes the shared Config preferences and the static device id, starts StubEnv,
 * grants storage permissions and fixes ANDROID_ID, so every test begins with no consent recorded.
 * The tests press dialog buttons through click, find the policy paragraph through containing, and
 * relaunch the screen through launch. launch reads the Intent of the activity the welcome screen
 * starts next. When consent is already stored, launch gets that Intent without any dialog being
 * touched.
 */
package brivario.project.rentalhouse.app.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.WelComeActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.stub.StubEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy dialog and start-up routing, through WelComeActivity. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() {
        TestApp.keepUncaught();
        Config.getSharedPreferences().edit().clear().commit(); // Config keeps one SharedPreferences per JVM
        StubEnv.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A known ANDROID_ID lets the agree test check that Config.DeviceID is filled from exactly
        // this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-7");
        // DeviceID is a static field, so it would carry a value over from an earlier test;
        // emptying it lets the refuse test prove no id was read.
        Config.DeviceID = "";
    }

    @Test
    public void agreeingToThePolicyKeepsConsentAndStartsTheGuide() {
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The consent dialog is shown during setup(), so the latest dialog is the one the activity
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, "同意");
        // Consent is asserted only after the next start is seen, so the agree handler has finished
        // by then.
        Intent next = TestApp.waitForStart(welcome, 20);
        assertTrue(Config.getProtocol());
        assertEquals("device-7", Config.DeviceID);
        assertEquals(NewGuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusingThePolicyStillStartsButSkipsTheDeviceId() {
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), "拒绝");
        Intent next = TestApp.waitForStart(welcome, 20);
        assertFalse(Config.getProtocol());
        // Refusing leaves the id empty while still letting the app go on to the guide.
        assertEquals("", Config.DeviceID);
        assertEquals(NewGuideActivity.class.getName(), next.getComponent().getClassName());
        // consent is asked again on the next start
        Robolectric.buildActivity(WelComeActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePolicyLinksOpenTheirPages() {
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The user-agreement title picks out the paragraph that carries both policy links.
        TextView text = containing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "《用户协议》");
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans are expected, one per policy page.
        assertEquals(2, links.length);
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan link : links) {
            link.onClick(text);
            Intent page = shadowOf(welcome).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The span's own text must contain the title extra, so each link is checked to open
            // the page it names; only the user-agreement link's URL is compared with AppApi.
            String linked = spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString();
            assertTrue(linked + " opens " + page.getStringExtra("title"), linked.contains(page.getStringExtra("title")));
            if ("用户协议".equals(page.getStringExtra("title"))) {
                assertEquals(AppApi.URL_USER_REGISTER_AGREEMENT, page.getStringExtra("webUrl"));
            }
        }
        // Following the links must not dismiss the consent dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTokenTheGuideComesOnceThenLogin() {
        // Storing consent up front means launch meets no dialog. With no token, the first launch
        // shows the guide and the second goes straight to login, so the guide state persists
        // across launches.
        Config.setProtocol(true);
        assertEquals(NewGuideActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(AppLoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aTokenGoesToDownloadUntilDataIsThere() {
        Config.setProtocol(true);
        Config.setAccessToken("token-1");
        // A token without downloaded data routes to the download screen. Once the data flag is set
        // it routes to MainActivity, and with a local pattern it routes to the gesture check with
        // type 3.
        assertEquals(DownLoadDataActivity.class.getName(), launch().getComponent().getClassName());
        Config.setDataDownLoad(true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        Config.setLocalPwd("123");
        Intent lock = launch();
        assertEquals(GestureLockVerifyActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(3, lock.getIntExtra("type", -1));
    }

    /**
     * Each call builds a new WelComeActivity, so the routing reads whatever Config holds at that
     * moment.
     */
    private static Intent launch() {
        return TestApp.waitForStart(Robolectric.buildActivity(WelComeActivity.class).setup().get(), 20);
    }

    /**
     * Finds the view anywhere in the dialog's decor view whose text matches, fails with the
     * missing text if there is none, and then clicks it.
     */
    static void click(Dialog dialog, String text) {
        View button = TestApp.findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no view with text " + text, button);
        button.performClick();
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose text contains the given
     * fragment, or null. A container is checked only for its children, in index order.
     */
    private static TextView containing(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = containing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
