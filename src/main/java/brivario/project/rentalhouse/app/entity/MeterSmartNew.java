/*
 * One smart-meter reading to enter into a tenant bill: fee id and name, the last and current
 * readings, room, tenant and rent day. Only FeeTempThisValue and the change flag can be set.
 * getItemType returns 17, the same value as MeterSmart.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Reading of a smart meter for a tenant bill.
 */
public class MeterSmartNew extends EntityBase implements MultiItemEntity {

    private int FeeTempId;
    private String FeeTempName;
    private double FeeTempLastValue;
    private double FeeTempThisValue;
    /**
     * An int while the readings are doubles. Nothing here sets it or derives it from them.
     */
    private int NewValue;
    private String RoomName;
    private String TenantName;
    private String RentDay;
    /**
     * Starts false and changes only through setChange. setFeeTempThisValue does not set it.
     */
    private boolean change;

    public int getFeeTempId() {
        return FeeTempId;
    }

    public String getFeeTempName() {
        return FeeTempName;
    }

    public double getFeeTempLastValue() {
        return FeeTempLastValue;
    }

    public double getFeeTempThisValue() {
        return FeeTempThisValue;
    }

    public void setFeeTempThisValue(double FeeTempThisValue) {
        this.FeeTempThisValue = FeeTempThisValue;
    }

    public int getNewValue() {
        return NewValue;
    }

    public String getRoomName() {
        return RoomName;
    }

    public String getTenantName() {
        return TenantName;
    }

    public String getRentDay() {
        return RentDay;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    @Override
    public int getItemType() {
        return 17;
    }
}
