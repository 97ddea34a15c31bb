/*
 * Builds and posts local reminder notifications. init returns one shared instance; sendNotify
 * ensures the channel exists, takes a fresh id from the static counter, and uses it both as the
 * notification id and as the PendingIntent request code.
 */
package brivario.project.rentalhouse.app.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import brivario.project.rentalhouse.app.entity.PushModel;

/**
 * 本地通知（收租、交租等提醒）
 */
public class NotificationUtils {

    public static final String CHANNEL_ID = "1";
    private static final String CHANNEL_NAME = "提醒";
    private static NotificationUtils instance;
    /**
     * Shared by all instances; only changed under the class lock.
     */
    private static int notifyId = 0;

    public static synchronized NotificationUtils init() {
        if (instance == null) {
            instance = new NotificationUtils();
        }
        return instance;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Android 8 起通知须属于某个渠道 */
    public void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Creating a channel that already exists leaves the user's settings for it as they
                // are, so calling this before every send keeps them.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * 发出一条通知，点击后打开 pushModel 的 Intent
     * @param channelId 渠道
     * @param group     通知分组
     */
    public void sendNotify(Context context, PushModel pushModel, String channelId, String group) {
        createNotificationChannel(context);
        int id;
        synchronized (NotificationUtils.class) {
            // Each notification gets its own id, so a new one does not replace an earlier one.
            id = ++notifyId;
        }
        // The distinct request code keeps FLAG_UPDATE_CURRENT from overwriting an earlier
        // notification's intent extras; Android 12 and later require a PendingIntent to state its
        // mutability, hence FLAG_IMMUTABLE from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, pushModel.getIntent(), flags);
        // setSmallIcon needs a real resource; an app icon of 0 falls back to the system info icon.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(pushModel.getTitle())
                .setContentText(pushModel.getContent())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushModel.getContent()))
                .setGroup(group)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
