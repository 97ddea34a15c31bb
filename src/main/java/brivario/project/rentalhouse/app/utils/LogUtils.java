/*
 * Error-level logging under one tag, on by default until init(false); String.valueOf makes a null
 * message print as "null".
 */
package brivario.project.rentalhouse.app.utils;

import android.util.Log;

/**
 * 日志输出，init(false) 后不再打印
 */
public class LogUtils {

    private static final String TAG = "FLJ";
    private static boolean isPrint = true;

    public static void init(boolean print) {
        isPrint = print;
    }

    public static void e(String msg) {
        if (isPrint) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
