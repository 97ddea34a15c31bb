/*
 * Drives the app's start-up behaviour under Robolectric. It covers the version check on the about
 * screen and at launch, a downloaded upgrade that is not installed, a one-time notice followed by
 * a gold gift, the promotion banner, the notification prompt and the first-run house guide. Each
 * test gets a reset process and a logged-in TestApp from setUp. It queues JSON answers on
 * app.server with answerOnce before building the activity that will ask for them, then waits for
 * the resulting toast, dialog or popup. popup() only sees the most recent PopupWindow, so several
 * tests set the NodeHouseAdd flag first; the first-run guide test shows that flag set once the
 * guide has appeared.
 */
package brivario.project.rentalhouse.app.index;

import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.house.HouseAddActivity;
import brivario.project.rentalhouse.app.activity.me.AboutFDActivity;
import brivario.project.rentalhouse.app.common.Config;

import static brivario.project.rentalhouse.app.TestApp.findText;
import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check, start-up messages, first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Logged-in app built in setUp; its server field queues answers and records the requests each
     * test makes.
     */
    private TestApp app;

    @Before
    public void setUp() {
        IndexTest.freshProcess();
        app = TestApp.loggedIn();
    }

    /**
     * The first click gets the server's default answer and must produce the up-to-date toast. The
     * second click is answered once with a newer version, which must be stored in Config and open
     * the upgrade popup instead of a toast.
     */
    @Test
    public void checkingTheVersionSaysCurrentOrOffersTheUpgrade() {
        AboutFDActivity about = Robolectric.buildActivity(AboutFDActivity.class).setup().get();
        idle(1);
        about.findViewById(R.id.tv_item_check_version).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 20);

        JsonObject newer = new JsonObject();
        newer.addProperty("Result", "SUCCESS");
        newer.addProperty("Version", "9.9.0");
        newer.addProperty("Description", "更快的账单");
        // An empty DownloadUrl is enough here, because this test stops at the popup and never taps
        // upgrade.
        newer.addProperty("DownloadUrl", "");
        // Clearing the toast record first lets the final assertNull prove that the second check
        // showed no toast at all.
        ShadowToast.reset();
        app.server.answerOnce("other/getnewversion", newer);
        about.findViewById(R.id.tv_item_check_version).performClick();
        // Waits on the stored version code rather than on the popup, then idles once more before
        // the popup is read.
        waitFor(() -> "9.9.0".equals(Config.getNewVersionCode()), 20);
        idle(1);
        PopupWindow popup = popup();
        assertNotNull(popup);
        assertNotNull(popup.getContentView().findViewById(R.id.tv_upgrade));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadedUpgradeNotSignedAsThisAppIsNotInstalled() {
        // Marks the house-add guide as seen, so the guide popup is not the latest window in place
        // of the upgrade popup.
        Config.setNodeArr("NodeHouseAdd");
        JsonObject newer = new JsonObject();
        newer.addProperty("Result", "SUCCESS");
        newer.addProperty("Version", "9.9.0");
        // The download URL is on the test server, so the fetch can be confirmed afterwards with
        // lastRequest.
        newer.addProperty("DownloadUrl", app.server.base() + "stub/rentalhouse.apk");
        app.server.answerOnce("other/getnewversion", newer); // the resume check
        app.server.answerOnce("other/getnewversion", newer); // the start-up check
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.tv_upgrade) != null, 20);
        popup().getContentView().findViewById(R.id.tv_upgrade).performClick();
        // Tapping upgrade must fetch the file and then stop at the permission dialog, which is
        // found by its text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请开启未知来源权限") != null, 20);
        idle(1);
        // The apk was requested, yet no file remains at the activity's fileName and no ACTION_VIEW
        // intent was started.
        assertTrue(app.server.lastRequest("stub/rentalhouse.apk") != null);
        assertTrue(!new java.io.File(main.fileName).exists());
        Intent next;
        // Drains every started intent, so an ACTION_VIEW anywhere in the queue fails the test, not
        // only one in first place.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertTrue(!Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    /**
     * The notice is shown on the first start only. A third start, with no notice answer queued,
     * shows the gift popup whose text carries the Gold amount.
     */
    @Test
    public void aOneTimeNoticeShowsOnceThenTheGoldGiftComes() {
        Config.setNodeArr("NodeHouseAdd");
        JsonObject notice = new JsonObject();
        notice.addProperty("Result", "SUCCESS");
        // The dialog text expected below has each semicolon-separated part of Content followed by
        // a semicolon and a newline, so two parts give two lines.
        notice.addProperty("Content", "水电费调整;请及时抄表");
        notice.addProperty("Url", "");
        notice.addProperty("Id", 7);
        notice.addProperty("Type", 2);
        app.server.answerOnce("notice/getnotice", notice);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "水电费调整;\n请及时抄表;\n") != null, 20);

        // the same notice again: not shown; the next start goes on to the gift (Alerted 0)
        ShadowDialog.reset();
        // The identical answer, same Id included, is queued again; the dialog record was reset
        // just before, so any dialog found now comes from this start.
        app.server.answerOnce("notice/getnotice", notice);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(3);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Passes either when no dialog showed or when the latest dialog lacks the notice text.
        assertTrue(latest == null || findText(latest.getWindow().getDecorView(), "水电费调整;\n请及时抄表;\n") == null);

        JsonObject gift = new JsonObject();
        gift.addProperty("Result", "SUCCESS");
        gift.addProperty("Alerted", 0);
        gift.addProperty("Gold", 50);
        app.server.answerOnce("gold/getgoldalert", gift);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The popup text must contain the Gold value 50 from the answer.
        waitFor(() -> popup() != null
                && findText(popup().getContentView(), "50个金币到账") != null, 20);
    }

    /**
     * The answer carries one promotion entry whose images are uploaded to the server first. Once
     * the home fragment shows the banner, a tap must start DetailActivity with the promotion's Url
     * in its id extra.
     */
    @Test
    public void aPromotionShowsAsTheHomeBannerAndOpensItsPage() throws Exception {
        Config.setNodeArr("NodeHouseAdd");
        Config.setNoticationOpen(true); // no notification prompt in the way
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(promotion("a-1", 1, "https://promo.example/banner"));
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", "SUCCESS");
        answer.add("List", list);
        app.server.answerOnce("other/getactivity", answer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner sits in the fragment hosted in fl_container_index and is looked up once after
        // setup; the wait below polls this same view.
        android.view.View banner = main.getSupportFragmentManager().findFragmentById(R.id.fl_container_index)
                .getView().findViewById(R.id.iv_activity);
        waitFor(() -> banner.getVisibility() == android.view.View.VISIBLE, 20);
        banner.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // Skips any other started activities until the intent for DetailActivity; if none comes,
        // detail ends null.
        while (detail != null && !DetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("https://promo.example/banner", detail.getStringExtra("id"));
    }

    /**
     * Builds one entry with the fields the List items use; Image and ImagePhone each call
     * picture(), so every promotion makes two uploads.
     */
    private JsonObject promotion(String id, int type, String url) throws java.io.IOException {
        JsonObject a = new JsonObject();
        a.addProperty("Id", id);
        a.addProperty("Type", type);
        a.addProperty("Image", picture());
        a.addProperty("ImagePhone", picture());
        a.addProperty("Url", url);
        a.addProperty("EndDate", "2099-01-01 00:00:00");
        return a;
    }

    /** A promotion's picture, put on the stand-in (an upload), which serves it at the URL answered. */
    private String picture() throws java.io.IOException {
        // setDoOutput(true) makes HttpURLConnection send a request body, as a POST, to file/upload
        // on the test server.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(app.server.base() + "file/upload").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Reading the input stream completes the request; the reply is parsed as a JSON object,
        // and its Url string is returned.
        return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(c.getInputStream())).getAsJsonObject().get("Url").getAsString();
    }

    /**
     * With notifications disabled through the NotificationManager shadow, the first start shows
     * the prompt and sets the Config flag. After the prompt is dismissed, a second start must show
     * no prompt.
     */
    @Test
    public void withNotificationsOffThePromptComesOnce() {
        Config.setNodeArr("NodeHouseAdd");
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> popup() != null && findText(popup().getContentView(), "开启通知") != null, 20);
        assertTrue(Config.getNoticationOpen());
        // popup() returns the latest window even when the earlier start showed it, so it must be
        // dismissed for the final check to pass.
        popup().dismiss();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(3);
        assertTrue(popup() == null || !popup().isShowing());
    }

    /**
     * With the house-add flag unset, the first start shows the guide popup and records the flag.
     * Tapping the guide must start HouseAddActivity and show the house container.
     */
    @Test
    public void theFirstRunGuideLeadsToAddingAHouseOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> popup() != null
                && popup().getContentView().findViewById(R.id.ic_home_house_guide) != null, 20);
        assertTrue(Config.getNodeArr("NodeHouseAdd"));
        popup().getContentView().findViewById(R.id.ic_home_house_guide).performClick();
        Intent add = null;
        Intent next;
        // Keeps the last HouseAddActivity intent among all those started; the null check on
        // getComponent skips intents without a component.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (HouseAddActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                add = next;
            }
        }
        assertNotNull(add);
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.fl_container_house).getVisibility());
    }

    /**
     * Latest PopupWindow recorded by the application shadow, or null if there is none. It may
     * already be dismissed, so callers check its content or isShowing.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
