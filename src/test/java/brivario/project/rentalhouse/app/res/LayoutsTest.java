/*
 * Inflates, in AppTheme, every R.layout field whose XML file exists under the app's own
 * src/main/res/layout folder. Each RuntimeException is recorded with the layout's name instead of
 * stopping the loop, so a single run reports every layout that fails.
 */
package brivario.project.rentalhouse.app.res;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

import static org.junit.Assert.assertEquals;

/** Every layout of the app inflates in the app's theme, custom views included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // The path is relative to the working directory the tests run from; fields with no
            // file at that path are skipped.
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists()) {
                continue; // a library's own layout
            }
            try {
                // Inflating against a parent with attach set to false resolves the layout params
                // without adding the view to the parent.
                inflater.inflate(field.getInt(null), parent, false);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // Comparing against an empty list makes a failure print every failing layout together with
        // its exception.
        assertEquals(new ArrayList<String>(), failed);
    }
}
