/*
 * Stores one link between an owner and a house and room in T_OWNERHOUSE, joined to the owner
 * through the OwnerId column. freeCount and bindOther are not columns; callers set them on loaded
 * objects. setIsChecked passes the checked flag on to the inherited setChecked.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * House or room rented from an owner; bindOther marks one already bound to another owner.
 */
@Table(name = "T_OWNERHOUSE")
public class OwnerHouse extends EntityIntegerBase {

    @Column(name = "OwnerId")
    private int ownerId;
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "houseName")
    private String houseName;
    @Column(name = "RoomId")
    private String roomId;
    @Column(name = "roomName")
    private String roomName;
    @Column(name = "Status")
    private int status;
    private int freeCount;
    private boolean bindOther;

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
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

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public boolean isBindOther() {
        return bindOther;
    }

    /**
     * The setter carries an Is prefix while the getter is isBindOther; both read and write the
     * same field.
     */
    public void setIsBindOther(boolean bindOther) {
        this.bindOther = bindOther;
    }

    /**
     * Only forwards to setChecked from the base class, so the checked state is held there, not in
     * a field of this class.
     */
    public void setIsChecked(boolean checked) {
        setChecked(checked);
    }
}
