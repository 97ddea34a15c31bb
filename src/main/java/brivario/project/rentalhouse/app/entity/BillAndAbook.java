/*
 * Base for entities ordered together by a date-time string, sortDate, in the yyyy-MM-dd HH:mm:ss
 * pattern.
 */
package brivario.project.rentalhouse.app.entity;

import androidx.annotation.NonNull;

import brivario.project.rentalhouse.app.utils.CalendarUtils;

public class BillAndAbook extends EntityStrBase implements Comparable<BillAndAbook> {

    private String sortDate;

    public String getSortDate() {
        return sortDate;
    }

    public void setSortDate(String sortDate) {
        this.sortDate = sortDate;
    }

    @Override
    public int compareTo(@NonNull BillAndAbook o) {
        // Passing the other object's date first reverses the order that CalendarUtils.compare
        // gives. Both dates must match the pattern.
        return CalendarUtils.compare(o.getSortDate(), sortDate, "yyyy-MM-dd HH:mm:ss");
    }
}
