/*
 * Shared helpers for several jobs. Lenient JSON field lookups work on any object whose toString is
 * a JSON object. Amounts are rounded and formatted through BigDecimal. The next period date is
 * worked out for tenants, owners and repeating bookkeeping entries. A one-second click throttle
 * and a once-a-day prompt about unbound tenants are also here; the prompt's date is kept in
 * Config's preferences. The JSON getters parse the text again on every call and fall back to "", 0
 * or false instead of throwing.
 */
package brivario.project.rentalhouse.app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 功能描述：JSON 取值、金额格式化、周期日期计算等公用方法
 */
public class AppUtils {

    /**
     * Time of the previous isFastDoubleClick call, shared by all callers in the process. It starts
     * at 0, so the first call is never fast.
     */
    private static long lastClickTime;

    // ---------------- JSON ----------------

    private static JsonObject toJson(Object content) {
        if (content == null) {
            return null;
        }
        try {
            // Parse errors and JSON that is not an object (arrays, primitives) both become null,
            // which the getters below treat as a missing key.
            JsonElement element = JsonParser.parseString(content.toString());
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 取 JSON 中 key 的值：数组和对象返回其 JSON 文本，其余返回字符串（数字保持原文）；没有该值时返回 ""
     */
    public static String getStrByJson(Object content, String key) {
        JsonObject json = toJson(content);
        JsonElement value = json == null ? null : json.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** 取 JSON 中 key 的整数值，没有或不是数字时为 0 */
    public static int getIdByJson(Object content, String key) {
        JsonObject json = toJson(content);
        JsonElement value = json == null ? null : json.get(key);
        // Objects and arrays count as missing. A string primitive is accepted if it parses, e.g.
        // "12" gives 12, while "abc" throws NumberFormatException and gives 0.
        if (value == null || !value.isJsonPrimitive()) {
            return 0;
        }
        try {
            return value.getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isHas(Object content, String key) {
        JsonObject json = toJson(content);
        return json != null && json.has(key);
    }

    // ---------------- 数字 ----------------

    /** 四舍五入保留两位小数，如 20.5 为 "20.50" */
    public static String doble2Str2(double value) {
        // Going through Double.toString avoids the binary expansion of the double: 2.675 becomes
        // "2.68", not the "2.67" that new BigDecimal(2.675) would round to.
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String float2Str2(double value) {
        return doble2Str2(value);
    }

    /** 千分位，两位小数，如 "1,234.50" */
    public static String doble2StrByFlot(double value) {
        // Rounding is done HALF_UP in BigDecimal before DecimalFormat sees the value, so
        // DecimalFormat's own HALF_EVEN never applies: 0.125 gives "0.13".
        return new DecimalFormat("#,##0.00").format(new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP));
    }

    /** 千分位，去掉小数末尾的 0，如 "1,234.5" */
    public static String doble2StrByNewFlot(double value) {
        // Uses the same rounding. The optional ## digits drop trailing zeros, so 1234.50 prints
        // "1,234.5" and 1234.00 prints "1,234".
        return new DecimalFormat("#,##0.##").format(new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP));
    }

    /** 字符串转金额，保留两位小数；无法解析时为 0 */
    public static double str2Float2(String value) {
        if (StringUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // trim lets padded input parse, e.g. " 3.456 " gives 3.46. Text that is not a number
            // makes BigDecimal throw, which gives 0.
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float str2Float(String value) {
        return (float) str2Float2(value);
    }

    // ---------------- 周期 ----------------

    /** 付款周期单位（R.array.ym：月、年）的下标 */
    public static int ymIndex(String unit) {
        int index = Arrays.asList(CommonUtils.getStringArray(R.array.ym)).indexOf(unit);
        // An unknown or null unit gives indexOf -1, which is clamped to 0, the first entry.
        return Math.max(index, 0);
    }

    /** 周期单位（R.array.ymd）的下标 */
    public static int ymdIndex(String unit) {
        return CustomerUtils.ymdIndex(unit);
    }

    private static String addPeriod(String date, int num, String unit) {
        // Units other than 日 and 年, including null or unknown text, fall back to months.
        if ("日".equals(unit)) {
            return CalendarUtils.addDay(date, num);
        } else if ("年".equals(unit)) {
            return CalendarUtils.addYear(date, num);
        }
        return CalendarUtils.addMonth(date, num);
    }

    /**
     * 租客的下一周期开始日：start 加一个付款周期；水电账单（category 2）按水电的付款周期
     */
    public static String getDateByCustomer(String start, Customer customer, int category) {
        // Category 2 uses the separate hydropower count and unit. Every other category uses the
        // rent period.
        if (category == 2) {
            return addPeriod(start, customer.getPaymentNum_hydropower(), customer.getPaymentPeriods_hydropower());
        }
        return addPeriod(start, customer.getPaymentNum(), customer.getPaymentPeriods());
    }

    /** 业主的下一周期开始日：付款周期 0 为月，1 为年 */
    public static String getDateByOwner(String start, Owner owner) {
        // Any period value other than 1 is treated as months, e.g. paymentNum 3 shifts start by
        // three months.
        return owner.getPaymentPeriods() == 1 ? CalendarUtils.addYear(start, owner.getPaymentNum())
                : CalendarUtils.addMonth(start, owner.getPaymentNum());
    }

    /** 重复记账的下一付款日 */
    public static String getDateByAbook(String start, AccountBook abook) {
        // The period count is stored as text and converted with StringUtils.toint before the
        // shift.
        return addPeriod(start, StringUtils.toint(abook.getPayPeriodsNumber()), abook.getPayPeriodsUnit());
    }

    // ---------------- 其他 ----------------

    /** 两次点击间隔小于 1 秒 */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // The timestamp is updated on every call, fast or not, so a steady run of taps under one
        // second apart keeps reporting fast. synchronized keeps the read and the write together
        // across threads.
        boolean fast = time - lastClickTime < 1000;
        lastClickTime = time;
        return fast;
    }

    public static SpannableString setTextBold(String text, int start, int end) {
        SpannableString ss = new SpannableString(text);
        // start and end are character indexes, with end exclusive. The platform's setSpan throws
        // when they fall outside the text.
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list is reported as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package counts. Its importance must equal
            // IMPORTANCE_FOREGROUND exactly, so merely visible states return false.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 列表中有未绑定的租客时提示邀请绑定，每天最多一次；list 为 null 时不检查
     */
    public static void checkCustomerBindStatus(List<Customer> customers, Activity activity) {
        // Also returns early while the activity is finishing, so no dialog is opened on it.
        if (customers == null || activity.isFinishing()) {
            return;
        }
        int unbound = 0;
        for (Customer customer : customers) {
            // Any bind status other than 1 counts as unbound.
            if (customer.getTenantBindStatus() != 1) {
                unbound++;
            }
        }
        String today = CalendarUtils.getCurrentDate();
        // BindTipDate holds the last day the tip was shown. If it equals today, the tip has
        // already been shown.
        if (unbound == 0 || today.equals(Config.getSharedPreferences().getString("BindTipDate", ""))) {
            return;
        }
        // The date is committed before the dialog is shown, so the tip counts as shown today even
        // if the dialog is closed at once.
        Config.getSharedPreferences().edit().putString("BindTipDate", today).commit();
        DialogUtils.showTipDialog(activity, activity.getString(R.string.dlg_custom_title),
                "有" + unbound + "位租客未绑定，绑定后租客可在微信中收到账单和通知。", null);
    }
}
