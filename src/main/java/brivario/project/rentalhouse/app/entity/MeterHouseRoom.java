/*
 * Holds the houses and rooms offered when choosing what a main meter covers. Each house holds its
 * rooms, and each room carries checked, enable and bindOther flags set and read through plain
 * accessors. Nothing here links the house's bind to its rooms' flags, so keeping them consistent
 * is left to the caller.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * House to choose the rooms of a main meter from; bind 1 takes the whole house.
 */
public class MeterHouseRoom implements Serializable {

    private String houseId;
    private String houseName;
    /**
     * No setter limits this; any value other than 1 is stored as given.
     */
    private int bind;
    /**
     * Null until setRooms is called. getRooms returns the held list itself, so edits through it
     * change this house.
     */
    private List<Room> rooms;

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

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
    }

    /**
     * Room of the house; bindOther marks a room already on another main meter.
     */
    public static class Room implements Serializable {

        private String roomId;
        private String roomName;
        /**
         * checked and bindOther start false.
         */
        private boolean checked;
        /**
         * enable starts true for a Room built with its constructor, so a new room stays selectable
         * until setEnable(false) is called.
         */
        private boolean enable = true;
        private boolean bindOther;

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

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public boolean isBindOther() {
            return bindOther;
        }

        public void setBindOther(boolean bindOther) {
            this.bindOther = bindOther;
        }
    }
}
