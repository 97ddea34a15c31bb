/*
 * Tracks activities in a static list so that a multi-screen flow can close them all at once. On
 * its first call, addActivity registers a lifecycle callback on the Application; each call then
 * adds the activity if it is not already listed. The callback drops each activity when it is
 * destroyed, and allActivityFinsh finishes every tracked activity and empties the list.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录找回密码流程中打开的页面，完成后一起关闭
 */
public class ActivityManager {

    private static ActivityManager instance;
    private static final List<Activity> activities = new ArrayList<>();
    /**
     * Set after the first registration, so later adds reuse the same callback.
     */
    private static boolean callbacksRegistered;
    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle b) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            // Drops destroyed activities so the list does not keep references to them.
            activities.remove(a);
        }
    };

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public static void addActivity(Activity activity) {
        if (!callbacksRegistered) {
            activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
            callbacksRegistered = true;
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void allActivityFinsh() {
        for (Activity activity : activities) {
            // Activities that are already finishing are skipped; they leave the list through the
            // destroy callback or the clear below.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
