/*
 * Date helpers built on SimpleDateFormat and Calendar that take and return date strings. Every
 * parsing path goes through parseToDate, which returns null on failure; the public methods turn
 * that null into 0 or return the input unchanged rather than throwing. Date arithmetic converts to
 * a Calendar, adds, and formats back as yyyy-MM-dd, and the month and year differences reuse
 * addMonth, addYear and compare to step back one when the end falls short.
 */
package brivario.project.rentalhouse.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。日期字符串默认为 yyyy-MM-dd（解析时允许月、日不补零，并忽略其后的时间部分），
 * 时间为 yyyy-MM-dd HH:mm:ss。
 */
public class CalendarUtils {

    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday 1 through Saturday 7.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static SimpleDateFormat sdf(String format) {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(format, Locale.CHINA);
    }

    /** 解析失败返回 null */
    public static Date parseToDate(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            // parse(String) reads from the start and ignores trailing text, and the default
            // lenient mode rolls over out-of-range fields, so "2024-2-30 10:00" with yyyy-MM-dd
            // gives 2024-03-01.
            return sdf(format).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseToDate(String time) {
        return parseToDate(time, FORMAT_TIME);
    }

    public static Date getDateByFormat(String date, String format) {
        return parseToDate(date, format);
    }

    private static Calendar toCalendar(String date) {
        Date d = parseToDate(date, FORMAT_DATE);
        if (d == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    // ---------------- 当前时间 ----------------

    public static String getCurrentDate() {
        return sdf(FORMAT_DATE).format(new Date());
    }

    public static String getCurrentTime() {
        return sdf(FORMAT_TIME).format(new Date());
    }

    public static String getCurrentTime(String format) {
        return sdf(format).format(new Date());
    }

    public static String getCurrentTimeByformat(String format) {
        return getCurrentTime(format);
    }

    public static String getCurrentTimeMDHM() {
        return getCurrentTime("MM-dd HH:mm");
    }

    public static String getCurrentHms() {
        return getCurrentTime("HH:mm:ss");
    }

    public static int getCurYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1 到 12 */
    public static int getCurMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getCurMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /** 当前月往后 month 个月的那个月的天数 */
    public static int getDayOfMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        // Day is pinned to 1 before the month moves; getActualMaximum then gives that month's
        // length, e.g. month 1 in January gives 29 in a leap year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, month);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ---------------- 日期运算（结果为 yyyy-MM-dd） ----------------

    private static String add(String date, int field, int amount) {
        Calendar calendar = toCalendar(date);
        if (calendar == null) {
            // Unparseable input comes back unchanged rather than null.
            return date;
        }
        // Calendar.add clamps the day to the target month's end: addMonth("2024-01-31", 1) gives
        // 2024-02-29.
        calendar.add(field, amount);
        return sdf(FORMAT_DATE).format(calendar.getTime());
    }

    public static String addDay(String date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static String addMonth(String date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static String addYear(String date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /**
     * 比较两个 yyyy-MM-dd 日期：前者晚返回 1，早返回 -1，相同或无法解析返回 0
     */
    public static int compare(String date1, String date2) {
        return compare(date1, date2, FORMAT_DATE);
    }

    public static int compare(String date1, String date2, String format) {
        Date d1 = parseToDate(date1, format);
        Date d2 = parseToDate(date2, format);
        if (d1 == null || d2 == null) {
            return 0;
        }
        // signum keeps the result to -1, 0 or 1.
        return Integer.signum(d1.compareTo(d2));
    }

    /** end 减 start 的天数 */
    public static int daysBetween(String start, String end) {
        Calendar c1 = toCalendar(start);
        Calendar c2 = toCalendar(end);
        if (c1 == null || c2 == null) {
            return 0;
        }
        // 按 UTC 日历日相减，避免夏令时造成的一小时误差
        long d1 = Date.UTC(c1.get(Calendar.YEAR) - 1900, c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        long d2 = Date.UTC(c2.get(Calendar.YEAR) - 1900, c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Both values are UTC midnights, so the division is exact: start 2024-02-28, end
        // 2024-03-01 gives 2; an end before the start gives a negative count.
        return (int) ((d2 - d1) / DAY_MILLIS);
    }

    public static int getDateDifferenceInDay(String start, String end) {
        return daysBetween(start, end);
    }

    public static int weekBetween(String start, String end) {
        // Integer division truncates toward zero: 13 days gives 1, -13 gives -1.
        return daysBetween(start, end) / 7;
    }

    /** start 到 end 的整月数（不超过 end） */
    public static int getDateDifferenceInMonth(String start, String end) {
        Calendar c1 = toCalendar(start);
        Calendar c2 = toCalendar(end);
        if (c1 == null || c2 == null) {
            return 0;
        }
        // Calendar months count from 0, but only the difference is used here.
        int months = (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
        // Step back when adding the months overshoots: start 2024-01-15, end 2024-03-10 gives 2,
        // addMonth lands on 03-15, later than the end, so 1. With start 2024-01-31 and end
        // 2024-02-29, addMonth clamps to 02-29, compare is 0, and the result stays 1.
        if (compare(addMonth(start, months), end) > 0) {
            months--;
        }
        return months;
    }

    public static int getDateDifferenceInYear(String start, String end) {
        Calendar c1 = toCalendar(start);
        Calendar c2 = toCalendar(end);
        if (c1 == null || c2 == null) {
            return 0;
        }
        int years = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        // Same step-back as the month count; start 2020-02-29 with end 2021-02-28 gives 1 because
        // addYear clamps to 02-28.
        if (compare(addYear(start, years), end) > 0) {
            years--;
        }
        return years;
    }

    /** 日期字符串（yyyy-MM-dd）转毫秒 */
    public static long formatDate(String date) {
        Date d = parseToDate(date, FORMAT_DATE);
        // Millis at local midnight of that day, or 0 when the string cannot be parsed.
        return d == null ? 0 : d.getTime();
    }

    public static String formatDate(Date date, String format) {
        return sdf(format).format(date);
    }

    /**
     * 取日期的某一字段，field 为 Calendar 的字段（1 年，2 月（从 0 开始），5 日）
     */
    public static int getYMD(String date, int field) {
        Calendar calendar = toCalendar(date);
        // Unparseable dates give 0, which for MONTH is also January.
        return calendar == null ? 0 : calendar.get(field);
    }

    /** month 从 1 开始 */
    public static int getDaysByYM(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and day fields so only the set year, month and day count;
        // getDaysByYM(2024, 2) gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ---------------- 格式转换 ----------------

    public static String format(String date, String inFormat, String outFormat) {
        Date d = parseToDate(date, inFormat);
        // On failure the input is returned as is, so callers may get back text still in the input
        // format.
        return d == null ? date : sdf(outFormat).format(d);
    }

    /** yyyy-MM-dd、HH:mm 或两者（可不补零，可带秒）转为 format */
    public static String format(String date, String format) {
        // Input format is picked by its separators: no ':' means a date, ':' without '-' means a
        // time, both mean date and time; trailing seconds are ignored by the parse. "2024-3-5
        // 9:05:30" to yyyy-MM-dd gives 2024-03-05, and null passes through as null.
        String inFormat = date == null || date.indexOf(':') < 0 ? FORMAT_DATE
                : date.indexOf('-') < 0 ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return format(date, inFormat, format);
    }

    /** 去掉时间部分，得到 yyyy-MM-dd */
    public static String format(String date) {
        return format(date, FORMAT_DATE);
    }

    public static String formatStr(String date) {
        return format(date, FORMAT_DATE);
    }

    public static String getStrDate(String time) {
        // Unlike format, empty or blank input yields "" instead of being echoed back.
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        return format(time, FORMAT_DATE);
    }

    public static String getDateStrByFormat(String date, String format) {
        return format(date, StringUtils.isEmpty(format) ? FORMAT_DATE : format);
    }

    /** 打印用：yyyy年MM月dd日 */
    public static String format1(String date) {
        return format(date, "yyyy年MM月dd日");
    }

    /** yyyy年MM月dd日 转 yyyy-MM-dd */
    public static String format2(String date) {
        return format(date, "yyyy年MM月dd日", FORMAT_DATE);
    }

    /** 月份显示：yyyy年MM月 */
    public static String format3(String date) {
        return format(date, "yyyy年MM月");
    }

    public static String formatStr3(String date) {
        return format(date, "yyyy.MM.dd");
    }

    public static boolean isFormatByHanzi(String date) {
        // Only checks the 年月日 pattern at the start; the digits are not range-checked.
        return date != null && date.trim().matches("\\d{4}年\\d{1,2}月\\d{1,2}日.*");
    }

    /** 时:分 补零，如 9:5 为 09:05 */
    public static String formatStrhm(String hm) {
        // H:m accepts one or two digits per field; unparseable input is returned unchanged.
        return format(hm, "H:m", "HH:mm");
    }

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        // null means today.
        if (date != null) {
            calendar.setTime(date);
        }
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    // ---------------- 统计区间显示 ----------------

    public static String getDaysByYearMonth(int year, int month) {
        return year + "年" + month + "月";
    }

    private static int quarter(int month) {
        // Months 1 to 3 give 1, 4 to 6 give 2: month 5 gives (4 / 3) + 1 = 2.
        return (month - 1) / 3 + 1;
    }

    public static String getQuartersByYearMonth(int year, int month) {
        return year + "年第" + quarter(month) + "季度";
    }

    /** 季度的首末月，如 4-6 */
    public static String getQuartersTempByYearMonth(int year, int month) {
        // Month 11 is in quarter 4, whose first month is 10, so the text is 10-12.
        int first = (quarter(month) - 1) * 3 + 1;
        return first + "-" + (first + 2);
    }

    public static String getYearsByYear(int year) {
        return year + "年";
    }
}
