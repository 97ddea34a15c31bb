/*
 * Maps a row of table T_RoomItem: one name and value pair of equipment, ordered by orderNum and
 * linked to a room by roomId.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Equipment line of a room (name and value).
 */
@Table(name = "T_RoomItem")
public class RoomItem extends EntityIntegerBase {

    @Column(name = "ItemName")
    private String itemName;
    @Column(name = "ItemValue")
    private String itemValue;
    @Column(name = "OrderNum")
    private int orderNum;
    @Column(name = "RoomId")
    private String roomId;

    /**
     * The empty constructor lets the database layer create instances when it reads rows.
     */
    public RoomItem() {
    }

    /**
     * Sets only name and value; orderNum stays 0 and roomId null until their setters run, which
     * must happen before saving.
     */
    public RoomItem(String itemName, String itemValue) {
        this.itemName = itemName;
        this.itemValue = itemValue;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
