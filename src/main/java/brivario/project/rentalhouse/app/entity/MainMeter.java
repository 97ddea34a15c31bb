/*
 * Describes a house's main meter: its name, price and unit, and the branch meters (BranchArray) or
 * rooms (HouseArray) counted under it, as parsed from JSON by objectFromData. BranchNames and
 * RoomIds are only set in this class, never read here. getItemType returns 19, which a multi-type
 * list adapter uses to pick this row's layout.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Main meter of a house with the rooms or branch meters it covers.
 */
public class MainMeter extends EntityBase implements MultiItemEntity {

    private int MainMeterId;
    private String MainMeterName;
    private String HouseId;
    private String HouseName;
    private int HouseType;
    private String RoomName;
    private double Price;
    private int Unit;
    /**
     * A single string kept apart from BranchArray; nothing here keeps the two consistent.
     */
    private String BranchMeter;
    private List<Branch> BranchArray;
    /**
     * Each House entry carries a RoomId and RoomName. The list is null when the JSON has no
     * HouseArray.
     */
    private List<House> HouseArray;
    private ArrayList<String> BranchNames;
    private List<String> RoomIds;

    /**
     * A new Gson per call; a null string returns null.
     */
    public static MainMeter objectFromData(String str) {
        return new Gson().fromJson(str, MainMeter.class);
    }

    public int getMainMeterId() {
        return MainMeterId;
    }

    public String getMainMeterName() {
        return MainMeterName;
    }

    public void setMainMeterName(String MainMeterName) {
        this.MainMeterName = MainMeterName;
    }

    public String getHouseId() {
        return HouseId;
    }

    public void setHouseId(String HouseId) {
        this.HouseId = HouseId;
    }

    public String getHouseName() {
        return HouseName;
    }

    public int getHouseType() {
        return HouseType;
    }

    public String getRoomName() {
        return RoomName;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double Price) {
        this.Price = Price;
    }

    public int getUnit() {
        return Unit;
    }

    public void setUnit(int Unit) {
        this.Unit = Unit;
    }

    public String getBranchMeter() {
        return BranchMeter;
    }

    public List<Branch> getBranchArray() {
        return BranchArray;
    }

    public List<House> getHouseArray() {
        return HouseArray;
    }

    /**
     * Takes an ArrayList, matching the field's declared type, and keeps the caller's list itself.
     */
    public void setBranchNames(ArrayList<String> BranchNames) {
        this.BranchNames = BranchNames;
    }

    public void setRoomIds(List<String> RoomIds) {
        this.RoomIds = RoomIds;
    }

    /**
     * Branch meter counted against the main meter.
     */
    public static class Branch implements Serializable {

        private String BranchName;

        public String getBranchName() {
            return BranchName;
        }
    }

    /**
     * Room covered by the main meter.
     */
    public static class House implements Serializable {

        private String RoomId;
        private String RoomName;

        public String getRoomId() {
            return RoomId;
        }

        public String getRoomName() {
            return RoomName;
        }
    }

    @Override
    public int getItemType() {
        // The adapter picks this row's layout by this constant, so changing it moves main meters
        // to another view type.
        return 19;
    }
}
