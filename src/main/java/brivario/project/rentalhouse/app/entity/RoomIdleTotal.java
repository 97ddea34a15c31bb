/*
 * Carries an overall idle-room summary with a per-house breakdown, built from JSON by Gson and
 * passed on as a Parcelable. The nested House type holds the same counts and rate for a single
 * house, and getHoustById finds a house in the list by its id. Parcel writing and reading follow
 * the same order: the three scalar fields first, then the house list.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RoomIdleTotal implements Parcelable{

    /**
     * room_cnt : 56
     * room_idle_cnt : 5
     * room_idle_rt : 0.0892
     */

    private int room_cnt;
    private int room_idle_cnt;
    private String room_idle_rt;
    /**
     * Gson fills this from a JSON array and leaves it null if the key is absent; getHoustById
     * requires it to be non-null.
     */
    private List<House> houses;

    public static RoomIdleTotal objectFromData(String str) {
        return new Gson().fromJson(str, RoomIdleTotal.class);
    }

    public int getRoom_cnt() {
        return room_cnt;
    }

    public void setRoom_cnt(int room_cnt) {
        this.room_cnt = room_cnt;
    }

    public int getRoom_idle_cnt() {
        return room_idle_cnt;
    }

    public void setRoom_idle_cnt(int room_idle_cnt) {
        this.room_idle_cnt = room_idle_cnt;
    }

    public String getRoom_idle_rt() {
        return room_idle_rt;
    }

    public void setRoom_idle_rt(String room_idle_rt) {
        this.room_idle_rt = room_idle_rt;
    }

    public List<House> getHouses() {
        return houses;
    }

    public void setHouses(List<House> houses) {
        this.houses = houses;
    }

    /**
     * Scans the list in order and returns the first house whose id equals the argument, or null
     * when none match; for example, looking up "9" in a list holding ids "3" and "9" returns the
     * second entry.
     */
    public House getHoustById(String house_id) {
        for (House house:this.houses
             ) {
            if (house.getHouse_id().equals(house_id)){
                return house;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.room_cnt);
        parcel.writeInt(this.room_idle_cnt);
        parcel.writeString(this.room_idle_rt);
        // writeList stores each element with a type tag, which lets readList in the Parcel
        // constructor rebuild it.
        parcel.writeList(this.houses);
    }

    public RoomIdleTotal() {
    }

    protected RoomIdleTotal(Parcel parcel) {
        this.room_cnt = parcel.readInt();
        this.room_idle_cnt = parcel.readInt();
        this.room_idle_rt = parcel.readString();
        // A new list is needed because readList appends into an existing list instead of creating
        // one, so unparcelled objects never have a null houses list.
        this.houses = new ArrayList<>();
        // The House class loader lets the unparcelled elements be created as House instances.
        parcel.readList(this.houses,House.class.getClassLoader());
    }

    public static final Creator<RoomIdleTotal> CREATOR = new Creator<RoomIdleTotal>() {
        @Override
        public RoomIdleTotal createFromParcel(Parcel parcel) {
            return new RoomIdleTotal(parcel);
        }

        @Override
        public RoomIdleTotal[] newArray(int i) {
            return new RoomIdleTotal[i];
        }
    };

    /**
     * One row of the summary for a single house; its own objectFromData can also parse it alone.
     */
    public static class House extends EntityBase {
        /**
         * house_id : 9
         * room_cnt : 2
         * room_idle_cnt : 1
         * room_idle_rt : 0.5
         */

        private String house_id;
        private String house_name;
        private int room_cnt;
        private int room_idle_cnt;
        private String room_idle_rt;

        public static House objectFromData(String str) {

            return new Gson().fromJson(str, House.class);
        }

        public String getHouse_id() {
            return house_id;
        }

        public void setHouse_id(String house_id) {
            this.house_id = house_id;
        }

        public String getHouse_name() {
            return house_name;
        }

        public void setHouse_name(String house_name) {
            this.house_name = house_name;
        }

        public int getRoom_cnt() {
            return room_cnt;
        }

        public void setRoom_cnt(int room_cnt) {
            this.room_cnt = room_cnt;
        }

        public int getRoom_idle_cnt() {
            return room_idle_cnt;
        }

        public void setRoom_idle_cnt(int room_idle_cnt) {
            this.room_idle_cnt = room_idle_cnt;
        }

        public String getRoom_idle_rt() {
            return room_idle_rt;
        }

        public void setRoom_idle_rt(String room_idle_rt) {
            this.room_idle_rt = room_idle_rt;
        }

        public House() {
        }
    }
}
