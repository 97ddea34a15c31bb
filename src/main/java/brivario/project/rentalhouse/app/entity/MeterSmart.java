/*
 * Stores a smart meter as a row of the local T_METERSMART table through xUtils annotations, with
 * its code, type, fee and meter names, and the house and room it is fitted in. meterSmartBind has
 * no @Column, so it lives only in memory and is set through setMeterSmartBind. getItemType returns
 * 17 to pick its row layout in a multi-type list.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Smart water or power meter (meterType 0 water, 1 power) fitted in a room.
 */
@Table(name = "T_METERSMART")
public class MeterSmart extends EntityBase implements MultiItemEntity {

    /**
     * Primary key with autoGen false, so the database does not generate it. The value must already
     * be in the object before saving, and there is no setter for it here.
     */
    @Column(name = "MeterSmartId", isId = true, autoGen = false)
    private int meterSmartId;
    @Column(name = "Code")
    private String code;
    /**
     * Only 0 and 1 are named for this field, but setMeterType accepts any int.
     */
    @Column(name = "MeterType")
    private int meterType;
    @Column(name = "FeeName")
    private String feeName;
    @Column(name = "MeterName")
    private String meterName;
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "HouseName")
    private String houseName;
    @Column(name = "RoomId")
    private String roomId;
    @Column(name = "RoomName")
    private String roomName;
    private MeterSmartBind meterSmartBind;

    public int getMeterSmartId() {
        return meterSmartId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getMeterType() {
        return meterType;
    }

    public void setMeterType(int meterType) {
        this.meterType = meterType;
    }

    public String getFeeName() {
        return feeName;
    }

    public String getMeterName() {
        return meterName;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setMeterSmartBind(MeterSmartBind meterSmartBind) {
        this.meterSmartBind = meterSmartBind;
    }

    @Override
    public int getItemType() {
        // The same item type as MeterSmartNew.
        return 17;
    }
}
