/*
 * Maps a row of table T_RoomRequire that links one requirement name to one room through the text
 * roomId; the name is stored as text, not as a key of a Require row.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Tenant requirement chosen for a room.
 */
@Table(name = "T_RoomRequire")
public class RoomRequire extends EntityIntegerBase {

    @Column(name = "RequireName")
    private String requireName;
    @Column(name = "RoomId")
    private String roomId;

    public String getRequireName() {
        return requireName;
    }

    public void setRequireName(String requireName) {
        this.requireName = requireName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
