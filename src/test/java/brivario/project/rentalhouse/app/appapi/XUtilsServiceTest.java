/*
 * Tests the app's HTTP transport against a local server started by StubEnv. Each test sends one
 * request through XUtilsService.postSync, then checks what the server received (lastRequest) or
 * how the reply became an AppApiResponse. Failures are checked twice: in the returned result code
 * and content, and as a NETERROR broadcast counted through LocalBroadcastManager, which arrives
 * only after the main looper is idled. The sync test shows that the SyncVersion map in a
 * successful answer raises a module's stored version in SynchroDataDao. Preferences are wiped
 * before each test, so an access token set in one test does not reach the next.
 */
package brivario.project.rentalhouse.app.appapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.HttpManager;
import org.xutils.http.HttpManagerImpl;
import org.xutils.x;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.stub.StubEnv;
import brivario.project.rentalhouse.stub.StubRoute;
import brivario.project.rentalhouse.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transport (XUtilsService.postSync / netRequest) and AppApi.CheckDbVersion. */
@RunWith(RobolectricTestRunner.class)
public class XUtilsServiceTest {

    /**
     * The same text is both the expected resultCode and the broadcast action that the receiver in
     * countNetErrors listens for.
     */
    private static final String NETERROR = "brivario.project.rentalhouse.app.common.Constants.NETERROR";

    @Before
    public void setUp() {
        // Without this, the token-5 set in theCodeRequestCarriesItsSignature would be added to,
        // and signed into, the requests of later tests.
        Config.getSharedPreferences().edit().clear().commit(); // Config keeps one SharedPreferences per JVM
    }

    @Test
    public void theCodeRequestCarriesItsSignature() throws Exception {
        StubServer server = StubEnv.start();
        // The eight digits are the nanoTime remainder, zero-padded by %08d, so a remainder of 42
        // gives "+86 13700000042" and each run asks for a code for a different number.
        String name = "+86 137" + String.format("%08d", System.nanoTime() % 100_000_000);
        Map<String, Object> params = new HashMap<>();
        params.put("LoginName", name);
        params.put("LoginNameType", "1");
        params.put("Path", "3");
        assertEquals("SUCCESS", XUtilsService.getInstance().postSync(AppApi.GET_CODE, params).resultCode);
        // The expected sign is the uppercase MD5 of every field in name order, joined as key=value
        // with &. That includes a Version field the params map does not hold, and the string ends
        // with the key.
        assertEquals(md5("LoginName=" + name + "&LoginNameType=1&Path=3&Version=9.8.4&key=YOUR_SIGN_KEY"),
                server.lastRequest("user/getcode").get("sign").getAsString());

        // Once a token is set, the request gains an Access_Token field, and because that name
        // sorts first it leads the signed string.
        Config.setAccessToken("token-5");
        params = new HashMap<>();
        params.put("LoginName", name);
        params.put("LoginNameType", "1");
        params.put("Path", "3");
        XUtilsService.getInstance().postSync(AppApi.GET_CODE, params);
        JsonObject sent = server.lastRequest("user/getcode");
        assertEquals("token-5", sent.get("Access_Token").getAsString());
        assertEquals(md5("Access_Token=token-5&LoginName=" + name + "&LoginNameType=1&Path=3&Version=9.8.4&key=YOUR_SIGN_KEY"),
                sent.get("sign").getAsString());
        // other requests are not signed
        XUtilsService.getInstance().postSync(AppApi.CHECK_CODE, params);
        // CHECK_CODE goes through the same postSync, yet its body carries no sign field.
        assertTrue(!server.lastRequest("user/checkcode").has("sign"));
    }

    @Test
    public void offlineTheAnswerIsNeterrorAndItIsBroadcast() {
        StubEnv.start();
        AtomicInteger broadcasts = countNetErrors();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the transport answers without reaching the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppApi.AppApiResponse answer = XUtilsService.getInstance().postSync(AppApi.URL_USER_LOIN, params());
        assertEquals(NETERROR, answer.resultCode);
        assertNull(answer.content);
        // LocalBroadcastManager delivers on the main thread, so the count stays 0 until the looper
        // runs.
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts.get());
    }

    @Test
    public void anUnreachableServerGivesNoContentAndBroadcastsNeterror() {
        StubEnv.start();
        AtomicInteger broadcasts = countNetErrors();
        // Keeps the current manager so the finally block can restore it; otherwise later tests in
        // this JVM would keep the unreachable route.
        HttpManager route = x.http();
        // registerInstance makes x.http() return a fresh HttpManagerImpl. StubRoute then wraps it
        // with a local address on port 1, where the connection is expected to fail.
        HttpManagerImpl.registerInstance();
        x.Ext.setHttpManager(new StubRoute(x.http(), "http://127.0.0.1:1/"));
        AppApi.AppApiResponse answer;
        try {
            answer = XUtilsService.getInstance().postSync(AppApi.URL_USER_LOIN, params());
        } finally {
            x.Ext.setHttpManager(route);
        }
        assertNull(answer.content);
        // Only that some code is set is checked, not which code a connection failure maps to.
        assertNotNull(answer.resultCode);
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts.get());
    }

    @Test
    public void aReturnCodeAnswerCarriesTheCodeAndNoResult() {
        StubServer server = StubEnv.start();
        JsonObject coded = new JsonObject();
        coded.addProperty("ReturnCode", 2001);
        coded.addProperty("MSG", "数据已变更");
        // answerOnce replaces the server's reply for the next checkcode call only.
        server.answerOnce("user/checkcode", coded);
        AppApi.AppApiResponse answer = XUtilsService.getInstance().postSync(AppApi.CHECK_CODE, params());
        // A body with ReturnCode but no Result gives returnCode 2001, a null resultCode, and the
        // raw JSON text as content.
        assertEquals(2001, answer.returnCode);
        assertNull(answer.resultCode);
        assertEquals(coded.toString(), answer.content);
    }

    @Test
    public void aSyncVersionInASuccessfulAnswerRaisesTheModulesVersion() {
        TestApp app = TestApp.loggedIn();
        // The DAO returns the version as a decimal string, so it is parsed for the arithmetic
        // below.
        long before = Long.parseLong(SynchroDataDao.getVersionByModelId(401));
        app.server.answerOnce("user/sync", versioned("SUCCESS", "401", "3"));
        assertEquals("SUCCESS", XUtilsService.getInstance().postSync(AppApi.URL_USER_SYNC, params()).resultCode);
        // SyncVersion {"401":"3"} adds 3 to the stored version, so a version of 10 becomes 13.
        assertEquals(before + 3, Long.parseLong(SynchroDataDao.getVersionByModelId(401)));
        // a refusal carrying the same field changes nothing
        app.server.answerOnce("user/sync", versioned("FAILURE", "401", "5"));
        XUtilsService.getInstance().postSync(AppApi.URL_USER_SYNC, params());
        assertEquals(before + 3, Long.parseLong(SynchroDataDao.getVersionByModelId(401)));
    }

    /**
     * Builds {"Result": result, "List": [], "SyncVersion": {module: step}}, with step sent as a
     * string.
     */
    private static JsonObject versioned(String result, String module, String step) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", result);
        answer.add("List", new JsonArray());
        JsonObject versions = new JsonObject();
        versions.addProperty(module, step);
        answer.add("SyncVersion", versions);
        return answer;
    }

    /**
     * A one-field body, used by the tests that check only how the reply is handled.
     */
    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("LoginName", "nobody");
        return params;
    }

    /**
     * The count is an AtomicInteger so the anonymous receiver can raise a value that the test
     * later reads.
     */
    private static AtomicInteger countNetErrors() {
        AtomicInteger count = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(NETERROR));
        return count;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // The digest is read as a positive BigInteger and formatted with %032X: uppercase hex
        // padded to 32 digits, so leading zero bytes still show as 00.
        return String.format("%032X", new BigInteger(1, digest));
    }
}
