/*
 * Static access to resources through the object RentalHouseApplication.getInstance returns, so
 * callers need no Context of their own; getSystem maps the device manufacturer to a ROM name.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;

/**
 * 通过 Application 取资源
 */
public class CommonUtils {

    public static Context getContext() {
        return RentalHouseApplication.getInstance();
    }

    public static Resources getResoure() {
        return getContext().getResources();
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    public static String getString(int id) {
        return getResoure().getString(id);
    }

    public static String[] getStringArray(int id) {
        return getResoure().getStringArray(id);
    }

    /** 系统 ROM：MIUI、EMUI、FLYME，其余为厂商名 */
    public static String getSystem() {
        // Lowercased so the match ignores case; a null manufacturer is treated as empty.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            return "MIUI";
        } else if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return "EMUI";
        } else if (manufacturer.contains("meizu")) {
            return "FLYME";
        }
        // Other makers come back with their original spelling and case, not lowercased.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }
}
