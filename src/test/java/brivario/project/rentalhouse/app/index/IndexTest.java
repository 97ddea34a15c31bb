/*
 * Robolectric tests for MainActivity's bottom tabs, the home dashboard's counts, the sync that
 * SynchroDataUtil.SynchroData runs against the test server, and SearchActivity. Each test resets
 * preferences, the database and receivers through freshProcess, then logs in. Server answers are
 * queued with answerOnce before the code that sends the request runs. The changes helpers build a
 * SUCCESS sync answer holding one module, and failure builds a FAILURE answer with a message.
 * Results are checked through DAOs, toasts, dialogs and started intents, and are polled with
 * waitFor or idle because the work is asynchronous.
 */
package brivario.project.rentalhouse.app.index;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.fragment.landlordCollection.LandlordCollectionFragment;

import static brivario.project.rentalhouse.app.TestApp.findText;
import static brivario.project.rentalhouse.app.TestApp.first;
import static brivario.project.rentalhouse.app.TestApp.idle;
import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs, home dashboard, pull-to-refresh sync, search. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    /**
     * Logged-in test app. Its server queues answers and records requests.
     */
    private TestApp app;

    @Before
    public void setUp() {
        // The reset runs before the login, so the login's state is written after the clear.
        freshProcess();
        app = TestApp.loggedIn();
        Config.setNodeArr("NodeHouseAdd"); // the first-run guide is StartupTest's
    }

    @Test
    public void theBottomBarShowsOneTabAtATime() {
        // Location is granted so the find tab creates LandlordCollectionFragment. The next test
        // shows that without it the fragment is not created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the index container may be visible at start, and its tab is selected.
        assertShown(main, R.id.fl_container_index);
        assertTrue(main.findViewById(R.id.rl_index).isSelected());
        main.findViewById(R.id.ll_barhouse).performClick();
        assertShown(main, R.id.fl_container_house);
        assertFalse(main.findViewById(R.id.rl_index).isSelected());
        main.findViewById(R.id.rl_barme).performClick();
        assertShown(main, R.id.fl_container_me);
        main.findViewById(R.id.rl_barfind).performClick();
        assertShown(main, R.id.fl_container_fdh);
        // The fragment shows up only after a looper pass, so the check comes after idle.
        idle(1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container_fdh) instanceof LandlordCollectionFragment);
    }

    @Test
    public void withoutLocationTheFindTabAsksAndCreatesNothing() {
        // No permission is granted here. The find container is shown but stays empty, and the last
        // permission requested is coarse location.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_barfind).performClick();
        idle(1);
        assertShown(main, R.id.fl_container_fdh);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fl_container_fdh));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theDashboardShowsTheCountsAndHidesThem() {
        // Balances start shown so the counts are visible. Each click on the header's right button
        // flips both the masked text and the Config flag.
        Config.showBalance(true);
        JsonObject tenant = new JsonObject();
        tenant.addProperty("id", "c-1");
        tenant.addProperty("name", "王五");
        tenant.addProperty("db_status", 0);
        // One tenant row with db_status 0 arrives as a TENANTS module, so CustomerDao holds one
        // customer before the screen opens.
        app.server.answerOnce("user/sync", changes(SynchroDataUtil.TENANTS, tenant));
        SynchroDataUtil.SynchroData();
        waitFor(() -> CustomerDao.getCustomerCount() == 1, 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main);
        TextView tenants = home.findViewById(R.id.tv_index_tenants_hint);
        waitFor(() -> "1 人".equals(tenants.getText().toString()), 20);
        assertNotEquals("******", ((TextView) home.findViewById(R.id.tv_abook_income)).getText().toString());
        home.findViewById(R.id.btn_head_right).performClick();
        // Hiding masks the tenant count and the income with asterisks, and showing again restores
        // the count.
        assertEquals("***", tenants.getText().toString());
        assertEquals("******", ((TextView) home.findViewById(R.id.tv_abook_income)).getText().toString());
        assertFalse(Config.isShowBalance());
        home.findViewById(R.id.btn_head_right).performClick();
        assertEquals("1 人", tenants.getText().toString());
    }

    /** Rule for the home dashboard: a sub-account without the account book's view right gets the counts, not a crash. */
    @Test
    public void aSubAccountWithoutTheAccountBookRightSeesTheCounts() throws Exception {
        // The SubUsers row and the user name are both set before initAuthority. The assert
        // confirms the login now lacks the AccountBook V right.
        DataBaseHelper.getDbUtils().save(new Gson().fromJson("{\"subUserId\":31,\"loginName\":\"" + app.loginName + "\"}", SubUsers.class));
        Config.setUserName(app.loginName); // as the login screen keeps it
        AuthorityUtil.initAuthority();
        assertFalse(AuthorityUtil.haveAuthority("AccountBook", "V"));
        Config.showBalance(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tenants = home(main).findViewById(R.id.tv_index_tenants_hint);
        // The tenant count still loads, showing zero for the empty database.
        waitFor(() -> "0 人".equals(tenants.getText().toString()), 20);
    }

    @Test
    public void withoutTheExpirySettingsTheCountsDoNotLoad() {
        Config.showBalance(true);
        // The remind group settings request fails once. The count must then not show the loaded
        // zero value.
        app.server.answerOnce("remindgroupsetting/info", failure("提醒设置读取失败"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tenants = home(main).findViewById(R.id.tv_index_tenants_hint);
        // a fragment tells the code's own text, not the server's message
        waitFor(() -> AppApi.getMessageByResultCode("FAILURE").equals(ShadowToast.getTextOfLatestToast()), 20);
        // One more looper pass gives any late update a chance to run before asserting that the
        // count never loaded.
        idle(1);
        assertNotEquals("0 人", tenants.getText().toString());
    }

    @Test
    public void pullToRefreshWritesTheServersChangesAndReloads() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout swipe = home(main).findViewById(R.id.swipe_refresh);
        app.server.answerOnce("user/sync", changes(house("h-2", "Birch House")));
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly, in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A stored SynDataTime_key marks the end of the sync. After it, the one queued house must
        // be in the database.
        waitFor(() -> Config.getSharedPreferences().getString("SynDataTime_key", null) != null, 20);
        assertEquals(1, HouseDao.getHouseCount());
        // The Versions field of the last sync request must contain the entry 201:.
        assertTrue(app.server.lastRequest("user/sync").get("Versions").getAsString().contains("201:"));
    }

    @Test
    public void aRefusedSyncWritesNothingAndSaysWhy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The failure is queued only after a looper pass, so it is there for the explicit
        // SynchroData call that follows.
        idle(1);
        app.server.answerOnce("user/sync", failure("同步失败"));
        SynchroDataUtil.SynchroData();
        waitFor(() -> "同步失败".equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals(0, HouseDao.getHouseCount());
    }

    @Test
    public void aStaleDataAnswerOffersAResync() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        // HOUSEDELETED answers the first sync. The second queued answer, holding one house, serves
        // the resync started from the dialog's button.
        JsonObject stale = new JsonObject();
        stale.addProperty("Result", "HOUSEDELETED");
        app.server.answerOnce("user/sync", stale);
        app.server.answerOnce("user/sync", changes(house("h-4", "Elm Yard")));
        SynchroDataUtil.SynchroData();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前房产已被删除,将同步数据！") != null, 20);
        // Nothing is written before the dialog's button is clicked. Only the resync adds the
        // house.
        assertEquals(0, HouseDao.getHouseCount());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了").performClick();
        waitFor(() -> HouseDao.getHouseCount() == 1, 20);
    }

    /** A refusal whose result code is no stale-data code (here none) shows its message and offers no resync. */
    @Test
    public void aRefusalWithoutAStaleCodeShowsItsMessage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        // The answer has MSG but no Result field.
        JsonObject refusal = new JsonObject();
        refusal.addProperty("MSG", "服务器繁忙");
        app.server.answerOnce("user/sync", refusal);
        SynchroDataUtil.SynchroData();
        waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()), 20);
        // The test passes if there is no dialog at all, or if the dialog lacks the stale-data
        // text.
        assertTrue(ShadowDialog.getLatestDialog() == null
                || findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前数据已被删除,将同步数据！") == null);
    }

    @Test
    public void searchFromHomeFindsAHouseAndOpensItsRooms() {
        // sync returns only once the house is in HouseDao, so the search has data to find.
        sync(house("h-3", "Cedar Lodge"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(main).findViewById(R.id.ll_head_left).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // first finds the EditText inside the search view.
        EditText box = first(search.findViewById(R.id.sh_search), EditText.class);
        box.setText("Cedar");
        // IME_ACTION_SEARCH starts the search as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.rv_search);
        waitFor(() -> row(list, "Cedar Lodge") != null, 20);
        assertNotNull(findText(list, "找到房产(1)"));
        row(list, "Cedar Lodge").performClick();
        Intent rooms = shadowOf(search).getNextStartedActivity();
        assertEquals(RoomListActivity.class.getName(), rooms.getComponent().getClassName());
        // The house extra must carry the id of the synced house, h-3.
        assertEquals("h-3", ((House) rooms.getSerializableExtra("house")).getId());
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = first(search.findViewById(R.id.sh_search), EditText.class);
        // Blank input is refused with a toast whose text equals the box's hint, and no search
        // runs.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(box.getHint().toString(), ShadowToast.getTextOfLatestToast());
        box.setText("Nowhere");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.rv_search);
        // The no-result text must exist and also be shown.
        waitFor(() -> findText(list, "未搜索到相关内容") != null && findText(list, "未搜索到相关内容").isShown(), 20);
    }

    // ---- helpers

    /** What a new process starts with; Config, the database and LocalBroadcastManager stay per JVM. */
    static void freshProcess() {
        // commit writes synchronously, so the preferences are empty before the database is
        // cleaned.
        Config.getSharedPreferences().edit().clear().commit();
        DataBaseHelper.cleanDb(); // a new account starts empty
        TestApp.dropReceivers(); // receivers of earlier tests' screens
    }

    /**
     * Queues the row as a one-house sync answer, runs the sync and waits until at least one house
     * is stored.
     */
    private void sync(JsonObject row) {
        app.server.answerOnce("user/sync", changes(row));
        SynchroDataUtil.SynchroData();
        waitFor(() -> HouseDao.getHouseCount() > 0, 20);
    }

    /**
     * Minimal house row: the id, houseName and orderNum 1.
     */
    private static JsonObject house(String id, String name) {
        JsonObject h = new JsonObject();
        h.addProperty("id", id);
        h.addProperty("houseName", name);
        h.addProperty("orderNum", 1);
        return h;
    }

    private static JsonObject changes(JsonObject row) {
        return changes(SynchroDataUtil.HOUSE, row);
    }

    /**
     * Data is the rows array serialized to a string, not a nested array. For example, one house
     * gives a List with one module of MId HOUSE, Data [{"id":"h-2",...}] and Version 1, under
     * Result SUCCESS.
     */
    private static JsonObject changes(int moduleId, JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject module = new JsonObject();
        module.addProperty("MId", moduleId);
        module.addProperty("Data", rows.toString());
        module.addProperty("Version", 1);
        JsonArray list = new JsonArray();
        list.add(module);
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", "SUCCESS");
        answer.add("List", list);
        return answer;
    }

    /**
     * Answer with Result FAILURE and the given MSG, used for both sync and settings requests.
     */
    static JsonObject failure(String msg) {
        JsonObject f = new JsonObject();
        f.addProperty("Result", "FAILURE");
        f.addProperty("MSG", msg);
        return f;
    }

    /**
     * Returns the index fragment's root view. It expects that fragment to be already added to its
     * container.
     */
    private static View home(MainActivity main) {
        Fragment index = main.getSupportFragmentManager().findFragmentById(R.id.fl_container_index);
        return index.getView();
    }

    /**
     * Exactly the given container must be VISIBLE and each of the other three GONE. INVISIBLE on
     * any of them fails.
     */
    private static void assertShown(MainActivity main, int container) {
        for (int id : new int[]{R.id.fl_container_index, R.id.fl_container_house, R.id.fl_container_fdh, R.id.fl_container_me}) {
            assertEquals(id == container ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
        }
    }

    /**
     * Searches only the attached children, so rows not laid out aren't found. Returns null when no
     * child contains the text.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
