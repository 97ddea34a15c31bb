/*
 * Checks that MainActivity posts one notification for an open reminder due in the current minute,
 * and none for a closed one. A sync answer with a REMIND module holding two reminders timed to
 * this minute is written through SynchroDataUtil. MainActivity is then started and the main looper
 * run for two seconds so its check can fire. The test asserts the notification's text, and that
 * its content intent targets RemindDetailActivity with the reminder's id.
 */
package brivario.project.rentalhouse.app.index;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import brivario.project.rentalhouse.app.TestApp;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.activity.quick.RemindDetailActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RemindDao;

import static brivario.project.rentalhouse.app.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reminder notifications, from MainActivity's one-minute loop. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    private TestApp app;

    @Before
    public void setUp() {
        IndexTest.freshProcess();
        app = TestApp.loggedIn();
        Config.setNodeArr("NodeHouseAdd");
    }

    @Test
    public void anOpenMemoDueThisMinuteIsNotifiedAndOpensItsDetail() throws InterruptedException {
        // For example, at 12:00:50 the sleep runs until 12:01:06, so now is formatted as 12:01,
        // leaving the rest of the test inside that minute.
        if (Calendar.getInstance().get(Calendar.SECOND) > 45) {
            Thread.sleep(16_000); // keep the reminder's minute and the check's minute the same
        }
        // Minute precision in the default locale, giving both reminders exactly the current minute
        // as remindTime.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
        JsonArray rows = new JsonArray();
        rows.add(remind("r-1", "交水费", "月底前", now, 0)); // isOpen 0 is on, as RemindAddActivity stores it
        // r-2 has isOpen 1, which is off, so it must not be notified. Only one posted notification
        // is allowed.
        rows.add(remind("r-2", "换灯泡", "", now, 1));
        app.server.answerOnce("user/sync", reminders(rows));
        SynchroDataUtil.SynchroData();
        // Both rows must be stored before MainActivity starts, so its first check sees them.
        waitFor(() -> RemindDao.getReminds().size() == 2, 20);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Two seconds of main looper time let the activity's timed check run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        // The content text joins the title and the content with a space.
        assertEquals("交水费 月底前", shadowOf(posted.get(0)).getContentText().toString());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(RemindDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("r-1", tap.getStringExtra("remindId"));
    }

    /**
     * Reminder row in the sync format, with repeat 0 and the given isOpen value.
     */
    private static JsonObject remind(String id, String title, String content, String time, int open) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("title", title);
        r.addProperty("content", content);
        r.addProperty("remindTime", time);
        r.addProperty("isOpen", open);
        r.addProperty("repeat", 0);
        return r;
    }

    /**
     * Same answer shape as IndexTest.changes, but with a REMIND module holding every given row.
     */
    private static JsonObject reminders(JsonArray rows) {
        JsonObject module = new JsonObject();
        module.addProperty("MId", SynchroDataUtil.REMIND);
        module.addProperty("Data", rows.toString());
        module.addProperty("Version", 1);
        JsonArray list = new JsonArray();
        list.add(module);
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", "SUCCESS");
        answer.add("List", list);
        return answer;
    }
}
