/*
 * Static helpers for short and long toasts, density-based dp and sp to pixel conversion, hiding or
 * toggling the soft keyboard, and copying text to the clipboard with a confirmation toast. The
 * one-argument Toast_S and copyStr get their Context from CommonUtils.getContext instead of from
 * the caller, so they depend on that context being available; every other helper uses the Context
 * passed in.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 提示、尺寸换算、软键盘与剪贴板
 */
public class Tools {

    public static void Toast_S(String msg) {
        Toast_S(CommonUtils.getContext(), msg);
    }

    public static void Toast_S(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void Toast_S(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void Toast_L(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 pixels rather than 27.
        return (int) (dp * scale + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so sp sizes follow the system text-size
        // setting; rounding works the same way as in dip2px.
        return (int) (sp * scale + 0.5f);
    }

    /** 收起 view 所在窗口的软键盘 */
    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The window token ties the request to the window that holds view, so a view that is
            // not attached to a window has nothing to hide.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 切换软键盘的显示 */
    public static void softkey(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // showFlags 0 with HIDE_NOT_ALWAYS: if the keyboard was shown with SHOW_FORCED, the
            // toggle does not hide it.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 复制到剪贴板并提示 */
    public static void copyStr(String str) {
        Context context = CommonUtils.getContext();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // "text" is only the clip's description label. The toast is shown only when the
            // clipboard service was obtained.
            cm.setPrimaryClip(ClipData.newPlainText("text", str));
            Toast_S(context, "已复制到剪贴板");
        }
    }
}
