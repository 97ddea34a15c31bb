/*
 * Runs a background loop that loads reminders about once per minute and keeps a companion
 * CheckRemindService alive. onCreate goes foreground on Android 8 and later, takes a partial wake
 * lock, and starts the polling thread. Each pass first starts CheckRemindService if the system
 * does not list it as running, then compares the current minute with the one kept in Config.
 * onDestroy stops the loop, releases the lock and starts this service again.
 */
package brivario.project.rentalhouse.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RemindUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.NotificationUtils;

public class RemindService extends Service{
    private RemindUtils remindUtils;
    private Context context;
    /**
     * Written by onDestroy and read by the polling thread, hence volatile.
     */
    private volatile boolean started;
    private static final int NOTIFICATION_ID = 1002;

    /**
     * Held from onCreate until onDestroy.
     */
    PowerManager.WakeLock wakeLock = null;


    public void onCreate() {
        super.onCreate();
        // onDestroy and CheckRemindService start this service in the foreground from Android 8
        // on, so it shows its ongoing notification there as CheckRemindService does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.init().createNotificationChannel(this);
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, NotificationUtils.CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("提醒服务运行中")
                    .setOngoing(true)
                    .build());
        }

        requestWakeLock();

        context = this;
        started = false;
        remindUtils = new RemindUtils(context);
        synchronized (this) {
            new Thread(() -> {
                //后台轮询线程
                started = true;
                // A pass whose minute matches Config.getNoticeNowId() sleeps 40 seconds. Because
                // that is less than a minute, a new minute is seen within about 40 seconds. A pass
                // with a new minute stores it and loads reminders, then loops at once without
                // sleeping.
                while (started) {
                    try {
                        //获取当前分钟
                        int minuteCor = CalendarUtils.getCurMinute();
                        checkService();
                        if (minuteCor == Config.getNoticeNowId()) {
                            Thread.sleep(40000);
                            continue;
                        }else{
                            //如果不是上次提醒的分钟，执行新任务
                            Config.setNoticeMinute(minuteCor);

                            remindUtils.loadRemind();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, Service.START_STICKY, startId);
        return result;
    }

    @Override
    public void onDestroy() {
        // Ends the polling loop after its current pass.
        started = false;
        closeWakeLock();
        //销毁时重新启动Service
        Intent localIntent = new Intent(this, RemindService.class);
        // Started through serverStart, so on Android 8 and later it comes back as a foreground
        // service.
        serverStart(localIntent);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 设置守护服务
     */
    public void checkService() {
        // 判断守护服务是否启动
        Boolean isWork = false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Every running service is listed and matched by class name. If none match,
        // CheckRemindService is started.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if ("brivario.project.rentalhouse.app.service.CheckRemindService".equals(runningService.get(i).service.getClassName())) {
                isWork = true;
            }
        }

        if (!isWork) {
            //启动守护服务
            Intent localIntent = new Intent(context, CheckRemindService.class);
            //设置Intent的启动模式
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //启动服务
            serverStart(localIntent);
        }
    }

    /**
     * 保持住CPU的唤醒状态
     */
    public void requestWakeLock() {
        // A partial wake lock keeps the CPU running with the screen off. It is acquired without a
        // timeout, so it lasts until closeWakeLock.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RemindService.class.getName());
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    /**
     * 释放CPU锁
     */
    public void closeWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            // Nulling it makes a second call do nothing.
            wakeLock = null;
        }
    }

    /**
     * 启动服务 适配Android8.0及以上版本
     */
    private void serverStart(Intent intent) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // startForegroundService requires the started service to call startForeground soon
            // after. onCreate does that here.
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

}
