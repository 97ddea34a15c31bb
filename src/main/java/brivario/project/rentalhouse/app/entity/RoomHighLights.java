/*
 * Maps a row of table T_RoomHighLights: one highlight name picked for one room and joined to the
 * Room through the text roomId, so a room with several highlights has several rows.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Highlight chosen for a room.
 */
@Table(name = "T_RoomHighLights")
public class RoomHighLights extends EntityIntegerBase {

    @Column(name = "LightName")
    private String lightName;
    @Column(name = "RoomId")
    private String roomId;

    public String getLightName() {
        return lightName;
    }

    public void setLightName(String lightName) {
        this.lightName = lightName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
