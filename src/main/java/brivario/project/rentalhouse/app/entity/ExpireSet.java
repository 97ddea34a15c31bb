/*
 * Holds one lease-expiry reminder setting as parsed from JSON: whether it is on, the day, hour and
 * minute it fires, and the month groups it covers. Gson fills the fields by their exact names, so
 * the capitalised names must match the server's keys.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * Lease-expiry reminder settings of tenants or owners (IsTenant).
 */
public class ExpireSet implements Serializable {

    /**
     * Read only; no setter exists, so the server decides which side a setting belongs to.
     */
    private boolean IsTenant;
    private int[] GroupMonths;
    /**
     * Kept as an int so it serialises as the server sends it; the boolean getter below reads it as
     * on only when it is exactly 1.
     */
    private int IsRemind;
    private int RemindDay;
    private int RemindHour;
    private int RemindMinute;

    public boolean getIsTenant() {
        return IsTenant;
    }

    public int[] getGroupMonths() {
        return GroupMonths;
    }

    public void setIsRemind(int IsRemind) {
        this.IsRemind = IsRemind;
    }

    public int getRemindDay() {
        return RemindDay;
    }

    public void setRemindDay(int RemindDay) {
        this.RemindDay = RemindDay;
    }

    public int getRemindHour() {
        return RemindHour;
    }

    public void setRemindHour(int RemindHour) {
        this.RemindHour = RemindHour;
    }

    public int getRemindMinute() {
        return RemindMinute;
    }

    public void setRemindMinute(int RemindMinute) {
        this.RemindMinute = RemindMinute;
    }

    /**
     * IsRemind is 1 while the reminder is on.
     */
    public boolean getIsRemind() {
        return IsRemind == 1;
    }
}
