/*
 * Runs a loop on the main thread: onCreate posts the first check, and each run looks through the
 * running services, starts RemindService if it is missing, then schedules itself again one minute
 * later. onDestroy removes the pending run, so the loop ends with the service. START_STICKY asks
 * the system to recreate the service after it is killed, and onCreate then starts the loop again.
 */
package brivario.project.rentalhouse.app.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.NotificationUtils;

/**
 * Guard of RemindService: once a minute it checks that RemindService is running and starts it
 * again if not (RemindService in turn keeps this one running). Started as a foreground service
 * from Android 8 on, it shows an ongoing notification there.
 */
public class CheckRemindService extends Service {

    /**
     * 60 × 1000 = 60 000 ms, measured from the end of one check to the start of the next.
     */
    private static final long CHECK_INTERVAL = 60 * 1000;
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Bound to the main looper, so every check runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkRemindService();
            // Rescheduling from inside run keeps exactly one pending check at a time, which is
            // what removeCallbacks in onDestroy cancels.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android 8 on, a service started with startForegroundService must call
        // startForeground soon after, so the notification is needed only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before a notification is built against CHANNEL_ID.
            NotificationUtils.init().createNotificationChannel(this);
            Notification notification = new NotificationCompat.Builder(this, NotificationUtils.CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("提醒服务运行中")
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
        // Posted instead of called directly, so the first check runs after onCreate has returned.
        handler.post(check);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkRemindService() {
        boolean running = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this list covers only the app's own services, which still
        // includes RemindService.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Matched by the fully qualified class name.
                if (RemindService.class.getName().equals(info.service.getClassName())) {
                    running = true;
                    break;
                }
            }
        }
        if (!running) {
            Intent intent = new Intent(this, RemindService.class);
            // From Android 8 on, a plain startService from the background can be refused, so the
            // foreground form is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }
}
