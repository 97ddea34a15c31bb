/*
 * Vacancy figures of one house and its rooms, parsed from JSON with snake_case names matching the
 * keys. Each room is shown as its own type-21 row of a multi-item list.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Vacancy of the rooms of one house.
 */
public class HouseIdleDetail {

    private String house_name;
    /**
     * Uses the nested Room below, not a stored room entity.
     */
    private List<Room> rooms;

    public String getHouse_name() {
        return house_name;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Vacancy of one room, a row under its house.
     */
    public static class Room extends EntityBase implements MultiItemEntity {

        private String room_id;
        private String room_name;
        /**
         * Whole days a room has been empty.
         */
        private int idle_days;
        /**
         * Kept as the server's string and not parsed.
         */
        private String idle_rt;

        public String getRoom_id() {
            return room_id;
        }

        public String getRoom_name() {
            return room_name;
        }

        public int getIdle_days() {
            return idle_days;
        }

        public String getIdle_rt() {
            return idle_rt;
        }

        @Override
        public int getItemType() {
            // Fixed view type that sets these rows apart from the other entity rows.
            return 21;
        }
    }
}
