/*
 * Maps a room row of table T_ROOM through xUtils annotations and also serves as an item in a
 * multi-type list adapter, which reads getItemType to choose the room layout. Only fields marked
 * @Column are stored. The public references to the house, items, pictures, highlights and
 * requirements, the two counts, houseName and roomApplies live only in memory and must be filled
 * by whoever loads the room. The room points to its house through houseId.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 房间 Room of a house. The tree-node fields group rooms by floor when rooms are made in bulk.
 */
@Table(name = "T_ROOM")
public class Room extends EntityStrBase implements MultiItemEntity {

    public House house;
    public List<RoomItem> itemList;
    public List<Picture> pics;
    public List<HighLights> highLightses;
    public List<Require> requires;
    /**
     * Not stored; tenants living in the room.
     */
    public int CustomerCount;
    /**
     * Not stored; smart meters bound to the room.
     */
    public int bindSmartMeterCount;

    @Column(name = "roomName")
    private String roomName;
    @Column(name = "houseId")
    private String houseId;
    @Column(name = "buildingNo")
    private String buildingNo;
    @Column(name = "floor")
    private int floor;
    @Column(name = "totalFloor")
    private int totalFloor;
    @Column(name = "elevator")
    private int elevator;
    @Column(name = "bedroom")
    private int bedroom;
    @Column(name = "livingroom")
    private int livingroom;
    @Column(name = "toilets")
    private int toilets;
    /**
     * Area and rent are doubles; floor, totalFloor and the room counts are ints, so an unset value
     * reads as 0.
     */
    @Column(name = "area")
    private double area;
    @Column(name = "rent")
    private double rent;
    @Column(name = "rentNum")
    private int rentNum;
    @Column(name = "depositNum")
    private int depositNum;
    @Column(name = "configId")
    private int configId;
    /**
     * release is stored but only read here through isRelease; orderNum, the next column, has only
     * a setter.
     */
    @Column(name = "release")
    private boolean release;
    @Column(name = "orderNum")
    private long orderNum;
    private String houseName;
    private List<String> roomApplies;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getBuildingNo() {
        return buildingNo;
    }

    public void setBuildingNo(String buildingNo) {
        this.buildingNo = buildingNo;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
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

    public int getBedroom() {
        return bedroom;
    }

    public void setBedroom(int bedroom) {
        this.bedroom = bedroom;
    }

    public int getLivingroom() {
        return livingroom;
    }

    public void setLivingroom(int livingroom) {
        this.livingroom = livingroom;
    }

    public int getToilets() {
        return toilets;
    }

    public void setToilets(int toilets) {
        this.toilets = toilets;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public int getRentNum() {
        return rentNum;
    }

    public void setRentNum(int rentNum) {
        this.rentNum = rentNum;
    }

    public int getDepositNum() {
        return depositNum;
    }

    public void setDepositNum(int depositNum) {
        this.depositNum = depositNum;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public boolean isRelease() {
        return release;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public List<String> getRoomApplies() {
        return roomApplies;
    }

    public void setRoomApplies(List<String> roomApplies) {
        this.roomApplies = roomApplies;
    }

    /**
     * Always 3: the multi-item adapter matches this number to the layout it registered for rooms,
     * so other item types in the same list need different numbers.
     */
    @Override
    public int getItemType() {
        return 3;
    }
}
