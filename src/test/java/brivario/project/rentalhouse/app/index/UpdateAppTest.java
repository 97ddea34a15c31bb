/*
 * Checks under Robolectric that the update web page loads its start address and routes links
 * through its WebViewClient. A link on the same site loads inside the WebView, while a link with
 * another scheme starts an ACTION_VIEW activity.
 */
package brivario.project.rentalhouse.app.index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.UpdateAppActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app-update web page (no entry, started directly). */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    /** The page loads the update site; its web links stay inside, other links (a store or download app) open with ACTION_VIEW. */
    @Test
    public void updatePageOpensOtherLinksOutside() {
        Activity page = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        WebView web = page.findViewById(R.id.wv_version_update);
        // The first load happens during setup, so the start address is already the last loaded URL
        // before any link is followed.
        assertEquals("http://m.app-update.example/", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Calls the client's hook directly, as the WebView would for a tapped link; a same-site
        // link must become the last loaded URL and start no activity.
        client.shouldOverrideUrlLoading(web, "http://m.app-update.example/android");
        assertEquals("http://m.app-update.example/android", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // A market: link is not loaded in the page; it is handed out as an ACTION_VIEW intent
        // whose data is the same URI.
        client.shouldOverrideUrlLoading(web, "market://details?id=brivario.project.rentalhouse.app");
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=brivario.project.rentalhouse.app"), view.getData());
    }
}
