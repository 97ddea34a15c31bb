/*
 * Stored listing of a room for rent, keyed by its room. It also serves as a row of a multi-item
 * list. House and room objects can be attached for display but are not columns. Type 11 lets the
 * adapter tell these rows from the other entity rows.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Listing of a room for rent.
 */
@Table(name = "T_ForRent")
public class ForRent extends EntityBase implements MultiItemEntity {

    /**
     * Neither field carries a Column annotation, so xUtils does not store them; they are null
     * after a load until set by hand.
     */
    public House house;
    public Room room;

    /**
     * The room id is the key with autoGen false, so each room has at most one listing row and the
     * id must be set before saving.
     */
    @Column(name = "RoomId", isId = true, autoGen = false)
    private String roomId;
    /**
     * The field and its accessors use the spelling housetId, while the column is HouseId.
     */
    @Column(name = "HouseId")
    private String housetId;
    @Column(name = "Status")
    private int status;
    @Column(name = "RentType")
    private int rentType;
    @Column(name = "Gender")
    private int gender;
    @Column(name = "Contact")
    private String contact;
    @Column(name = "Tel")
    private String tel;
    @Column(name = "CheckInDate")
    private String checkInDate;
    @Column(name = "PublishPlatform")
    private int publishPlatform;
    /**
     * Has a setter but no plain getter; reads go through getPublishStr.
     */
    @Column(name = "PublishTime")
    private String publishTime;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getHousetId() {
        return housetId;
    }

    public void setHousetId(String housetId) {
        this.housetId = housetId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRentType() {
        return rentType;
    }

    public void setRentType(int rentType) {
        this.rentType = rentType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public int getPublishPlatform() {
        return publishPlatform;
    }

    public void setPublishPlatform(int publishPlatform) {
        this.publishPlatform = publishPlatform;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Publish time shown on the listing row.
     */
    public String getPublishStr() {
        // Null becomes an empty string, so a listing never published shows a blank rather than
        // null.
        return publishTime == null ? "" : publishTime;
    }

    @Override
    public int getItemType() {
        // Fixed view type for the multi-item adapter; it must differ from the other row types,
        // such as House 2, Identity 5 and HouseIdleDetail.Room 21.
        return 11;
    }
}
