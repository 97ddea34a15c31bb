package brivario.project.rentalhouse.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.WelComeActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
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

    private static final java.util.Random RANDOM = new java.util.Random();

    public final StubServer server;
    public final String loginName;

    private TestApp(StubServer server, String loginName) {
        this.server = server;
        this.loginName = loginName;
    }

    /** Registers and logs in a new account, then runs the download (the phone's data afresh); call in @Before. */
    public static TestApp loggedIn() {
        keepUncaught();
        StubServer server = StubEnv.start();
        dropReceivers(); // a new login leaves no earlier screen listening (the download replaces their data)
        Config.setProtocol(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        waitForStart(welcome, 20); // first run: the guide; the database now exists
        String name;
        do { // a name the stand-in has not seen in this JVM (it answers EXISTS to a taken one)
            name = "+86 138" + String.format("%08d", RANDOM.nextInt(100000000));
        } while ("EXISTS".equals(UserApi.getYanzhenma(name, "1", "1").resultCode));
        String password = StringUtils.Md5("secret1");
        assertEquals("SUCCESS", UserApi.register(name, password, server.lastCode(name)).resultCode);
        AppApi.AppApiResponse login = UserApi.userLogin(name, password);
        assertEquals("SUCCESS", login.resultCode);
        UserApi.parseLogin(login.content.toString());
        download();
        return new TestApp(server, name);
    }

    /** A worker thread's uncaught exception, kept until a test fails with it. */
    private static volatile AssertionError uncaught;

    /**
     * Puts a handler in place before the app starts: the one Bugly sets there (WelComeActivity's sdkInit) ends the
     * process when none stood before it, and the test JVM with it, with no trace. This one keeps the exception and
     * fails the running test with its trace at its next idle of the main looper, or else the next test at its start.
     */
    public static void keepUncaught() {
        failOnUncaught();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            uncaught = new AssertionError("uncaught in thread " + thread.getName(), e);
            new android.os.Handler(android.os.Looper.getMainLooper()).post(TestApp::failOnUncaught);
        });
    }

    private static void failOnUncaught() {
        AssertionError kept = uncaught;
        uncaught = null;
        if (kept != null) {
            throw kept;
        }
    }

    /** Logs this account in again, as after another account used the phone, and runs its download. */
    public void logInAgain() {
        dropReceivers();
        AppApi.AppApiResponse login = UserApi.userLogin(loginName, StringUtils.Md5("secret1"));
        assertEquals("SUCCESS", login.resultCode);
        UserApi.parseLogin(login.content.toString());
        download();
    }

    /** Takes the session of another phone of this account, as its calls to the server carry; returns this phone's, to take back. */
    public String anotherPhone() {
        String mine = Config.getAccessToken();
        Config.setAccessToken(AppUtils.getStrByJson(UserApi.userLogin(loginName, StringUtils.Md5("secret1")).content, "Access_Token"));
        return mine;
    }

    /**
     * Runs DownLoadDataActivity until it opens MainActivity; starts left in the app's queue by earlier screens are
     * dropped first, so the start taken is the download's own. It unzips into a static path, the first test's Application's
     * sql folder, and clears the current Application's after a download: emptied first here, as the one folder on a phone is.
     */
    private static void download() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        File[] left = new File(DownLoadDataActivity.sqlFilePath).listFiles();
        for (File file : left == null ? new File[0] : left) {
            file.delete();
        }
        Intent main = waitForStart(Robolectric.buildActivity(DownLoadDataActivity.class).setup().get(), 20);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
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

    // ---- small helpers the test classes share

    /** Idles the main looper (with short sleeps for the app's background threads) until the condition holds. */
    public static void waitFor(java.util.function.BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within " + seconds + " s", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(50);
        }
    }

    /** Idles the main looper for the given seconds, for steps whose result is that nothing happens. */
    public static void idle(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(50);
        }
    }

    /**
     * Holds the app's requests whose URL ends with the path at the server's door, as a slow network does, until the
     * returned gate is opened (run it, in a finally).
     */
    public static Runnable hold(String path) {
        org.xutils.HttpManager routed = org.xutils.x.http();
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        org.xutils.x.Ext.setHttpManager(new brivario.project.rentalhouse.stub.StubRoute(routed, StubEnv.start().base()) {
            @Override
            public <T> T postSync(org.xutils.http.RequestParams p, Class<T> type) throws Throwable {
                if (p.getUri().endsWith(path)) {
                    gate.await(10, TimeUnit.SECONDS);
                }
                return super.postSync(p, type);
            }
        });
        return () -> {
            org.xutils.x.Ext.setHttpManager(routed);
            gate.countDown();
        };
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A finger on the view, as a phone's window takes it: after a layout pass and a scroll of its scrolling parents to
     * it, down and up at the centre of the part of the view that its window shows, dispatched to that window's root (an
     * activity's, a dialog's or a popup's). Fails when no part of the view shows.
     */
    public static void finger(android.view.View view) {
        drag(view, 0, 0);
    }

    /** A finger put on the view's shown centre and moved by dx, dy pixels in steps before it lifts (a swipe). */
    public static void drag(android.view.View view, float dx, float dy) {
        drag(view, 0.5f, 0.5f, dx, dy);
    }

    /** The same swipe, the finger put at the fractions fx, fy of the view's shown width and height from its top left. */
    public static void drag(android.view.View view, float fx, float fy, float dx, float dy) {
        ShadowLooper.idleMainLooper();
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(view + " shows no part on the screen", view.isShown() && view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        android.view.View root = view.getRootView(); // the visible rect is in its coordinates
        float x = shown.left + shown.width() * fx, y = shown.top + shown.height() * fy;
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5 && (dx != 0 || dy != 0); i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The first view under root whose text is the given text; null when there is none. */
    public static android.view.View findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root (or root) of the given type; null when there is none. */
    public static <T> T first(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * LocalBroadcastManager outlives a test in this JVM: drops its instance, so receivers the screens of
     * earlier tests registered miss later broadcasts (and don't reload or act on them).
     */
    public static void dropReceivers() {
        try {
            java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class
                    .getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A paired, enabled printer from Robolectric's Bluetooth shadows; returns what the app writes to it, as it arrives. */
    public static java.io.ByteArrayOutputStream pairedPrinter() throws java.io.IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothDevice printer = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Collections.singleton(printer)));
        // the shadow hands out one socket per device; what the app writes comes out of its sink
        java.io.InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID())).getOutputStreamSink();
        java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
        new Thread(() -> {
            byte[] buf = new byte[256];
            try {
                for (int n; (n = sink.read(buf)) >= 0; ) {
                    synchronized (received) {
                        received.write(buf, 0, n);
                    }
                }
            } catch (java.io.IOException e) {
                // the printing thread has ended
            }
        }).start();
        return received;
    }

    /** What the printer of {@link #pairedPrinter()} got so far, read as GBK (BluetoothService's charset). */
    public static String gbk(java.io.ByteArrayOutputStream received) {
        synchronized (received) {
            return new String(received.toByteArray(), java.nio.charset.Charset.forName("GBK"));
        }
    }
}
