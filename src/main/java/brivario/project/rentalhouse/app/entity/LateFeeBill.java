/*
 * Read-only view of one overdue bill and the late fee charged on it, built from server JSON by
 * objectFromData. It has no setters, so its values change only by parsing again.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

/**
 * Bill with its late fee.
 */
public class LateFeeBill {

    private String BillId;
    private int BillCategory;
    private String RentDay;
    private String HouseName;
    private String RoomName;
    private String TenantName;
    private int Days;
    private double LateFeeMoney;
    private String Remark;

    /**
     * Each call makes a new Gson. A null string gives null, and a value that does not fit its
     * field's type makes Gson throw instead of returning a partial bill.
     */
    public static LateFeeBill objectFromData(String str) {
        return new Gson().fromJson(str, LateFeeBill.class);
    }

    public String getBillId() {
        return BillId;
    }

    public int getBillCategory() {
        return BillCategory;
    }

    public String getRentDay() {
        return RentDay;
    }

    public String getHouseName() {
        return HouseName;
    }

    public String getRoomName() {
        return RoomName;
    }

    public String getTenantName() {
        return TenantName;
    }

    public int getDays() {
        return Days;
    }

    public double getLateFeeMoney() {
        return LateFeeMoney;
    }

    public String getRemark() {
        return Remark;
    }
}
