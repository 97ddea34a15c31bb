/*
 * Loads, filters and stores Remind rows through DataBaseHelper's DbManager. getRemindList builds
 * on getReminds: it walks every reminder in remindTime order and keeps those due in the current
 * minute. Read methods fall back to an empty list on errors, and write methods return false.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * 备忘提醒数据函数库
 */
public class RemindDao {

    /**
     * 全部提醒，按提醒时间
     */
    public static List<Remind> getReminds() {
        List<Remind> reminds = new ArrayList<>();
        try {
            List<Remind> list = DataBaseHelper.getDbUtils().selector(Remind.class)
                    .orderBy("remindTime").findAll();
            if (list != null) {
                reminds = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return reminds;
    }

    /**
     * 此刻（本分钟）需要通知的提醒：已开启，下次提醒时间为现在，且未超过重复的结束时间
     */
    public static List<Remind> getRemindList() {
        List<Remind> reminds = new ArrayList<>();
        // The time is formatted to the minute, so the startsWith test below accepts a stored next
        // time in this minute whatever follows the minute digits.
        String now = CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm");
        for (Remind remind : getReminds()) {
            if (remind.getIsOpen() != 0) { // RemindAddActivity stores 0 for on
                continue;
            }
            String next = remind.getNextRemindTime();
            if (next == null || !next.startsWith(now)) {
                continue;
            }
            String overTime = remind.getOverTime();
            // Only the first 10 characters, the yyyy-MM-dd part, are compared as strings.
            // Zero-padded dates sort the same way as text, so a reminder due on the end day still
            // fires and one due on a later day is skipped. An overTime shorter than 10 characters
            // counts as no end.
            if (overTime != null && overTime.length() >= 10 && next.substring(0, 10).compareTo(overTime.substring(0, 10)) > 0) {
                continue;
            }
            reminds.add(remind);
        }
        return reminds;
    }

    public static boolean save(Remind remind) {
        try {
            DataBaseHelper.getDbUtils().save(remind);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean update(Remind remind) {
        try {
            // Uses saveOrUpdate rather than update, so a reminder whose row is missing is inserted
            // instead.
            DataBaseHelper.getDbUtils().saveOrUpdate(remind);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean delete(Remind remind) {
        try {
            DataBaseHelper.getDbUtils().deleteById(Remind.class, remind.getId());
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
