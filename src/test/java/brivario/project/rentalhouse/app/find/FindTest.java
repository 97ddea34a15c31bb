package brivario.project.rentalhouse.app.find;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.FLJPlugin.FLJPlugin;
import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.find.FindMainActivity;
import brivario.project.rentalhouse.app.activity.find.SupportingServiceActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.entity.ZiXunBean;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;

import static brivario.project.rentalhouse.app.me.Screens.waitToast;
import static brivario.project.rentalhouse.app.me.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The embedded landlord web app, article pages and sharing, the news feed, plain web pages. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

    private TestApp app;

    @Before
    public void setUp() {
        TestApp.dropReceivers();
        app = TestApp.loggedIn();
    }

    /** The Find tab loads the web app; on a 10-s timeout it offers a retry; the page's closeLoading shows it. */
    @Test
    public void landlordWebAppLoadsWithTimeoutAndRetry() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Config.setLocation("中国", "广东省", "深圳市", "南山区");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_barfind).performClick();
        View fdh = main.findViewById(R.id.fl_container_fdh);
        waitUntil("the web app fragment", 5, () -> fdh.findViewById(R.id.ll_loading_fdh) != null);
        assertEquals(View.GONE, fdh.findViewById(R.id.fl_landlord_collection).getVisibility());

        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        View retry = fdh.findViewById(R.id.tv_loading_fdh);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());

        FLJPlugin plugin = new FLJPlugin();
        IWebview page = new IWebview() {
            public Activity getActivity() {
                return main;
            }

            public View obtainWebview() {
                return fdh;
            }

            public IApp obtainApp() {
                return null;
            }
        };
        plugin.setRedCount(page, new JSONArray().put(-2));
        plugin.closeLoading(page, new JSONArray());
        waitUntil("the shown web app", 5, () -> fdh.findViewById(R.id.fl_landlord_collection).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(View.GONE, retry.getVisibility());
    }

    /** An article page loads its address and offers sharing; WeChat is not installed here. */
    @Test
    public void articlePageShares() {
        Intent intent = new Intent().putExtra("id", "http://127.0.0.1/a/9").putExtra("title", "租房新规");
        Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/a/9", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        detail.findViewById(R.id.iv_head_right).performClick();
        PopupWindow panel = ReflectionHelpers.getField(detail, "popView");
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(R.id.tv_send_wx).performClick();
        waitToast("您还未安装微信客户端", 10);
    }

    /** News published today come from the SOAP service, show in the feed and are kept locally. */
    @Test
    public void newsFeed() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JsonObject item = new JsonObject();
        item.addProperty("NewsId", "501");
        item.addProperty("Title", "房东必读");
        item.addProperty("WebURL", "http://127.0.0.1/n/501");
        item.addProperty("PublishDate", today + " 09:30:00");
        app.server.addNews(item);
        Activity find = Robolectric.buildActivity(FindMainActivity.class).setup().get();
        ListView list = find.findViewById(R.id.fragment_zixun_listview);
        waitUntil("the news", 10, () -> list.getAdapter().getCount() > 0);
        List<ZiXunBean> saved = DataBaseHelper_Find.getDbUtils().findAll(ZiXunBean.class);
        assertEquals(1, saved.size());
        assertEquals("房东必读", saved.get(0).getTitle());
    }

    /** The plain web page loads its address. */
    @Test
    public void plainWebPage() {
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/help").putExtra("type", SupportingServiceActivity.ONLINE_HELP);
        Activity page = Robolectric.buildActivity(SupportingServiceActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/help", shadowOf((WebView) page.findViewById(R.id.wv_system_notice)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.text_app_help), ((android.widget.TextView) page.findViewById(R.id.tv_head_middle)).getText().toString());
    }
}
