/*
 * Turns news result strings into beans and groups the news by day for display. The array helper
 * parses a result as a JSON array and gives an empty array on any failure, so getTimeList and
 * getZiXun return empty results instead of throwing on bad text. getBeanList groups items by the
 * first ten characters of their publish date. The comparator sorts those groups newest first by
 * comparing the same strings.
 */
package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.AdapterZiXunListBean;
import brivario.project.rentalhouse.app.entity.ZiXunBean;
import brivario.project.rentalhouse.app.entity.ZiXunListBean;

/**
 * 资讯（SOAP news.asmx）：结果文本是 JSON 数组，新闻按发布日期分组显示
 */
public class FindFragmentApi extends BaseApi {

    /** Newest day first. */
    public static class SortZiXunListComparator implements Comparator<ZiXunListBean> {
        @Override
        public int compare(ZiXunListBean a, ZiXunListBean b) {
            // Compares the day of each group's first item as text with b and a swapped, which
            // gives descending order. Groups built by getBeanList always hold at least one item.
            return day(b.list.get(0)).compareTo(day(a.list.get(0)));
        }
    }

    /** CHECK_NEWS: the days that have news. */
    public static List<String> getTimeList(String result) {
        List<String> dates = new ArrayList<>();
        for (JsonElement e : array(result)) {
            // getAsString needs each element to be a primitive; only the parse in array is
            // guarded.
            dates.add(e.getAsString());
        }
        return dates;
    }

    /** GET_NEWS, GET_AFTER_NEWS, GET_HISTORY_NEWS: the news items. */
    public static ZiXunListBean getZiXun(String result) {
        ArrayList<ZiXunBean> list = new ArrayList<>();
        for (JsonElement e : array(result)) {
            list.add(GSON.fromJson(e, ZiXunBean.class));
        }
        ZiXunListBean bean = new ZiXunListBean();
        bean.list = list;
        return bean;
    }

    private static JsonArray array(String result) {
        try {
            // Text that fails to parse, or that parses to something other than an array, falls
            // back to an empty array.
            return JsonParser.parseString(result).getAsJsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    /** Groups the news by publish day, in the order the days first appear. */
    public static AdapterZiXunListBean getBeanList(ZiXunListBean bean) {
        Map<String, ZiXunListBean> days = new LinkedHashMap<>();
        if (bean.list != null) {
            for (ZiXunBean news : bean.list) {
                // The first item of a day creates its group. The LinkedHashMap keeps groups in the
                // order their day first appears.
                ZiXunListBean day = days.get(day(news));
                if (day == null) {
                    day = new ZiXunListBean();
                    day.list = new ArrayList<>();
                    days.put(day(news), day);
                }
                day.list.add(news);
            }
        }
        AdapterZiXunListBean adapterBean = new AdapterZiXunListBean();
        adapterBean.list = new ArrayList<>(days.values());
        return adapterBean;
    }

    private static String day(ZiXunBean news) {
        // A null date counts as "". Longer strings are cut to their first ten characters, so a
        // yyyy-MM-dd HH:mm:ss value keeps only its date part, while shorter strings are kept
        // whole.
        String date = news.getPublishDate() == null ? "" : news.getPublishDate();
        return date.length() > 10 ? date.substring(0, 10) : date;
    }

    /** "yyyy-MM-dd HH:mm:ss", or a bare "yyyy-MM-dd". */
    public static Date strToDateLong(String str) {
        // Parsing with a ParsePosition returns null instead of throwing, which lets the date-only
        // pattern be tried second. If both patterns fail, the result is null.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str, new ParsePosition(0));
        return date != null ? date : new SimpleDateFormat("yyyy-MM-dd").parse(str, new ParsePosition(0));
    }
}
