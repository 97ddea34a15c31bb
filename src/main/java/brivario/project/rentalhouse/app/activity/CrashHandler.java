/*
 * Installs a process-wide handler for uncaught exceptions. Outside debug builds, it posts a text
 * report with the stack trace and device details to the crash-log endpoint, then passes the crash
 * to the previously installed handler. init must be called to capture the earlier handler and
 * register the singleton. uploadLogToServer reuses the same report layout and endpoint to send the
 * stored bill-expiry operation log.
 */
package brivario.project.rentalhouse.app.activity;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * 统一处理未捕获的异常
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context mContext;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }


    /**
     * 保存默认的异常处理并将本类设置为默认的异常处理类
     *
     * @param context
     */
    public void init(Context context) {
        // The earlier handler is saved before being replaced so that crashes can still be passed
        // on to it afterwards.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept rather than the caller's, so an activity passed in is
        // not retained by this singleton.
        mContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!Config.isDebug) {
            uploadExceptionToServer(ex);
        }
        ex.printStackTrace();
        if (mDefaultCrashHandler != null) {
            if (!Config.isDebug) {
                try {
                    // The upload runs on its own thread, so this three-second pause gives it time
                    // to send before the earlier handler takes over.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LogUtil.e(e.getMessage());
                }
            }
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process waits the same three seconds and then ends
            // itself.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtil.e(e.getMessage());
            }
            System.exit(0);
        }
    }

    /**
     * 上传后台
     */
    public void uploadExceptionToServer(final Throwable ex) {

        final StringBuffer sb = new StringBuffer();
        sb.append("----------------------异常信息输出-------------------------------------");
        sb.append("\n");

        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();

        // Appends the trace of each cause in the chain after the top-level trace, stopping when
        // getCause returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();

        String errorInfo = writer.toString();
        sb.append(errorInfo);
        sb.append("\n----------------------设备信息输出-------------------------------------");
        sb.append("\n");

        sb.append("系统版本：" + Build.VERSION.RELEASE);

        sb.append("\n");
        sb.append("手机型号：" + Build.MODEL);

        sb.append("\n");
        sb.append("手机生产厂商：" + Build.BRAND);

        sb.append("\n");
        sb.append("生成时间：" + CalendarUtils.getCurrentTime());


        // The report text is complete before the thread starts; the thread only posts it under the
        // key Error, with no callback.
        new Thread(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("Error", sb.toString());
            XUtilsService.getInstance().post(AppApi.URL_CRASH_LOG, params, null);
        }).start();
    }

    /**
     * 上传后台
     */
    public static void uploadLogToServer() {

        final StringBuffer sb = new StringBuffer();
        sb.append("----------------------账单到期操作日志-------------------------------------");
        sb.append("\n");

        sb.append(Config.getBillExpireOp());


        sb.append("\n----------------------设备信息输出-------------------------------------");
        sb.append("\n");

        sb.append("系统版本：" + Build.VERSION.RELEASE);

        sb.append("\n");
        sb.append("手机型号：" + Build.MODEL);

        sb.append("\n");
        sb.append("手机生产厂商：" + Build.BRAND);

        sb.append("\n");
        sb.append("生成时间：" + CalendarUtils.getCurrentTime());


        // The stored log is cleared as soon as it is copied into the report, so the next call
        // sends only later entries, even if this post fails.
        Config.setBillExpireOp("");

        new Thread(() -> {
            Map<String, Object> params = new HashMap<>();
            params.put("Error", sb.toString());
            XUtilsService.getInstance().post(AppApi.URL_CRASH_LOG, params, null);
        }).start();
    }


}
