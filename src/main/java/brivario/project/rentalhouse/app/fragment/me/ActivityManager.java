package brivario.project.rentalhouse.app.fragment.me;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录找回密码流程中打开的页面，完成后一起关闭
 */
public class ActivityManager {

    private static ActivityManager instance;
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void allActivityFinsh() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
