/*
 * Boots MainActivity through Robolectric after TestApp.loggedIn(); with no assertions, the test
 * fails only if logging in or creating, starting and resuming MainActivity throws.
 */
package brivario.project.rentalhouse.app.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loginDownloadAndMain() {
        TestApp app = TestApp.loggedIn();
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
