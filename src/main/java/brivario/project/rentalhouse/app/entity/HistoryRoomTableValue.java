/*
 * Stored meter value of a room for one fee template, keyed by a database-assigned id. Several rows
 * can exist per room, one for each meter fee.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Last meter reading of a room, kept when its tenant moves out.
 */
@Table(name = "T_HISTORYROOMTABLEVALUE")
public class HistoryRoomTableValue extends EntityIntegerBase {

    /**
     * Set-only: there is no getter, so the room is written here and used only by queries on the
     * RoomId column.
     */
    @Column(name = "RoomId")
    private String roomId;
    /**
     * Meant to hold a FeeTemplate's feeTempId; the field spells it feetempId and the column
     * FeetempId.
     */
    @Column(name = "FeetempId")
    private int feetempId;
    @Column(name = "ItemName")
    private String itemName;
    /**
     * The reading kept, for example 1250.5 for a meter that stood at that value.
     */
    @Column(name = "ItemValue")
    private double itemValue;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getFeetempId() {
        return feetempId;
    }

    public void setFeetempId(int feetempId) {
        this.feetempId = feetempId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public double getItemValue() {
        return itemValue;
    }

    public void setItemValue(double itemValue) {
        this.itemValue = itemValue;
    }
}
