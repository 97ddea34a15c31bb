/*
 * Holds a reminder row in an xUtils table and works out when it should next fire.
 * getNextRemindTime compares the stored start time with the current time and rolls repeating
 * reminders forward by whole days, weeks, months or years. As side effects it writes the public
 * NextRemindTime and isOutTime fields, which callers read afterwards. The class also reports a
 * fixed item type for a multi-type list adapter.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

@Table(name = "T_REMIND")
public class Remind extends EntityStrBase implements MultiItemEntity {

    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "isOpen")
    private int isOpen;
    @Column(name = "remindTime")
    private String remindTime;
    @Column(name = "repeat")
    private int repeat;
    @Column(name = "overTime")
    private String overTime;
    @Column(name = "createTime")
    private String createTime;

    /**
     * Written only by getNextRemindTime, so it holds a stale or null value until that method runs.
     */
    public String NextRemindTime;
    /**
     * getNextRemindTime sets this to true when the reminder has no future occurrence; nothing here
     * resets it to false.
     */
    public boolean isOutTime = false;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getOverTime() {
        return overTime;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public String getNextRemindTime() {
        String now = CalendarUtils.getCurrentTime();
        // A start time at or after now is itself the next occurrence, so no repeat math is needed.
        if (CalendarUtils.compare(remindTime, now, "yyyy-MM-dd HH:mm") >= 0) {
            NextRemindTime = remindTime;
            return NextRemindTime;
        }
        // Reaching here means the start is already past, so a non-repeating reminder (repeat 0) is
        // expired.
        if (getRepeat() == 0 && CalendarUtils.compare(now, getRemindTime(), "yyyy-MM-dd HH:mm") > 0) {
            isOutTime = true;
            return "";
        }
        // Keeps only the time of day with a leading space. It is appended to each shifted date
        // below, so every occurrence fires at the original clock time.
        String remindTimePptr = " " + CalendarUtils.format(remindTime, "yyyy-MM-dd HH:mm", "HH:mm");
        int time;
        String nextTime;
        switch (repeat) {
            case 1:
                time = CalendarUtils.daysBetween(remindTime, now);
                nextTime = CalendarUtils.addDay(remindTime, time) + remindTimePptr;
                break;
            case 2:
                time = CalendarUtils.weekBetween(remindTime, now);
                nextTime = CalendarUtils.addDay(remindTime, time * 7) + remindTimePptr;
                break;
            case 3:
                time = CalendarUtils.getDateDifferenceInMonth(remindTime, now);
                nextTime = CalendarUtils.addMonth(remindTime, time) + remindTimePptr;
                break;
            case 4:
                time = CalendarUtils.getDateDifferenceInYear(remindTime, now);
                nextTime = CalendarUtils.addYear(remindTime, time) + remindTimePptr;
                break;
            // Repeat values other than 1 to 4 return "" without setting isOutTime.
            default:
                return "";
        }
        // The whole-unit count can land just before now. Take a daily reminder at 08:00 with now
        // at 10:00: if the helper gives 4 days, 08:00 today is already past, so time becomes 5 and
        // the result is 08:00 tomorrow.
        if (CalendarUtils.compare(nextTime, now, "yyyy-MM-dd HH:mm") < 0) {
            time++;
            switch (repeat) {
                case 1:
                    nextTime = CalendarUtils.addDay(remindTime, time) + remindTimePptr;
                    break;
                case 2:
                    nextTime = CalendarUtils.addDay(remindTime, time * 7) + remindTimePptr;
                    break;
                case 3:
                    nextTime = CalendarUtils.addMonth(remindTime, time) + remindTimePptr;
                    break;
                case 4:
                    nextTime = CalendarUtils.addYear(remindTime, time) + remindTimePptr;
                    break;
                default:
                    break;
            }
        }
        // A non-empty end time ends the series, and a next occurrence after it marks the reminder
        // expired.
        if (!StringUtils.isEmpty(getOverTime()) && CalendarUtils.compare(nextTime, getOverTime()) > 0) {
            isOutTime = true;
            return "";
        }

        NextRemindTime = nextTime;
        return NextRemindTime;
    }

    @Override
    public int getItemType() {
        return 14;
    }
}
