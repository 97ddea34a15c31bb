package brivario.project.rentalhouse.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.WelComeActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.stub.StubEnv;
import brivario.project.rentalhouse.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh account registered on the stand-in server and logged in the way the app logs
 * in (UserApi.register, userLogin, parseLogin), with its data downloaded by DownLoadDataActivity.
 */
public final class TestApp {

    private static int accounts;

    public final StubServer server;
    public final String loginName;

    private TestApp(StubServer server, String loginName) {
        this.server = server;
        this.loginName = loginName;
    }

    /** Registers and logs in a new account, then runs the download; call in @Before. */
    public static TestApp loggedIn() {
        StubServer server = StubEnv.start();
        Config.setProtocol(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        waitForStart(welcome, 20); // first run: the guide; the database now exists
        String name;
        do { // the stand-in outlives the test's classes: a name it already knows answers EXISTS
            name = "+86 1380000" + String.format("%04d", ++accounts + (int) (System.nanoTime() % 5000));
        } while ("EXISTS".equals(UserApi.getYanzhenma(name, "1", "1").resultCode));
        String password = StringUtils.Md5("secret1");
        assertEquals("SUCCESS", UserApi.register(name, password, server.lastCode(name)).resultCode);
        AppApi.AppApiResponse login = UserApi.userLogin(name, password);
        assertEquals("SUCCESS", login.resultCode);
        UserApi.parseLogin(login.content.toString());
        Activity download = Robolectric.buildActivity(DownLoadDataActivity.class).setup().get();
        Intent main = waitForStart(download, 20);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return new TestApp(server, name);
    }

    /** Idles the main looper until the activity starts another one, for up to the given seconds. */
    public static Intent waitForStart(Activity activity, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no activity started within " + seconds + " s", false);
        return null;
    }
}
