/*
 * Stored house, keyed by the String id from EntityStrBase. It also serves as a type-2 row of the
 * multi-item list. Besides its columns it carries room counts and money totals that are worked out
 * for display and never saved.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房产 House (a building, or a flat let room by room).
 */
@Table(name = "T_HOUSE")
public class House extends EntityStrBase implements MultiItemEntity {

    /**
     * Not stored; counts and totals filled for the room list.
     */
    public int roomCount;
    /**
     * Like roomCount, these three have no Column annotation, so they start at 0 on every load and
     * stay so until filled.
     */
    public int freeRoomCount;
    public double rentTotal;
    public double depositTotal;

    /**
     * Each column name is the field name as written.
     */
    @Column(name = "houseName")
    private String houseName;
    /**
     * Int codes for the kind of house and how it is let, stored as they are set.
     */
    @Column(name = "houseType")
    private int houseType;
    @Column(name = "manageType")
    private int manageType;
    /**
     * Address parts, each stored as its own column and never joined here.
     */
    @Column(name = "province")
    private String province;
    @Column(name = "city")
    private String city;
    @Column(name = "district")
    private String district;
    @Column(name = "region")
    private String region;
    @Column(name = "townShip")
    private String townShip;
    @Column(name = "address")
    private String address;
    /**
     * A primitive, so an unset position reads as 0 rather than null.
     */
    @Column(name = "latitude")
    private double latitude;
    @Column(name = "longitude")
    private double longitude;
    @Column(name = "totalFloor")
    private int totalFloor;
    /**
     * Int column, not a boolean, so it can hold more than two states.
     */
    @Column(name = "elevator")
    private int elevator;
    /**
     * Stored text given per house; this class does not use it.
     */
    @Column(name = "prefix")
    private String prefix;
    /**
     * Per-house switch stored as a boolean column.
     */
    @Column(name = "UseFeeTemplate")
    private boolean useFeeTemplate;
    /**
     * Has a setter but no getter here; the value is stored for ordering queries on orderNum.
     */
    @Column(name = "orderNum")
    private long orderNum;

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public int getHouseType() {
        return houseType;
    }

    public void setHouseType(int houseType) {
        this.houseType = houseType;
    }

    public int getManageType() {
        return manageType;
    }

    public void setManageType(int manageType) {
        this.manageType = manageType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTownShip() {
        return townShip;
    }

    public void setTownShip(String townShip) {
        this.townShip = townShip;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getTotalFloor() {
        return totalFloor;
    }

    public void setTotalFloor(int totalFloor) {
        this.totalFloor = totalFloor;
    }

    public int getElevator() {
        return elevator;
    }

    public void setElevator(int elevator) {
        this.elevator = elevator;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isUseFeeTemplate() {
        return useFeeTemplate;
    }

    public void setUseFeeTemplate(boolean useFeeTemplate) {
        this.useFeeTemplate = useFeeTemplate;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    @Override
    public int getItemType() {
        // Fixed view type so the adapter draws houses differently from listings (11), identities
        // (5) and group headers (1).
        return 2;
    }
}
