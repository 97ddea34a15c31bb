package brivario.project.rentalhouse.stub;

import org.xutils.HttpManager;
import org.xutils.x;

import java.io.IOException;

/**
 * Test helper: starts the stand-in backend once per JVM and routes the app's x.http() to it.
 * Robolectric creates the Application before each test, so call start() in @Before (or at the
 * top of the test), after the Application exists. Async callbacks land on the main looper: idle it.
 */
public final class StubEnv {

    private StubEnv() {
    }

    public static synchronized StubServer start() {
        StubServer server;
        try {
            server = StubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
        HttpManager http = x.http();
        if (!(http instanceof StubRoute)) {
            x.Ext.setHttpManager(new StubRoute(http, server.base()));
        }
        return server;
    }
}
