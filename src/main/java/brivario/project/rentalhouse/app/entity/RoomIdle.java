/*
 * Holds one room's idle statistics, parsed from JSON with Gson and passed between Android
 * components as a Parcelable. objectFromData builds an instance from a JSON string. writeToParcel
 * and the protected Parcel constructor must write and read the eleven fields in the same order and
 * with the same types, or unparcelled values shift into the wrong fields. getY and getM turn the
 * year and month text into numbers.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class RoomIdle implements Parcelable{


    /**
     * room_id : 20180512095011101034
     * room_name : 101，104，105,109
     * idle_days : 258
     * total_idle_days : 676
     * ct_days : 418
     * idle_rt : 0.5361
     * rent_days : 396
     * new_tenant : 2019-01-16
     * checkout_tenant : 2019-06-15
     */

    private String room_id;
    /**
     * Like the other fields, this name matches the JSON key Gson reads by default, so renaming it
     * stops that key from being filled.
     */
    private String room_name;
    private String idle_days;
    private String total_idle_days;
    private String ct_days;
    private String idle_rt;
    /**
     * The only count held as an int; the other counts and the rate stay strings, so callers must
     * parse them before doing arithmetic.
     */
    private int rent_days;
    private String year;
    private String month;
    private String new_tenant;
    private String checkout_tenant;


    /**
     * A new Gson is created per call, and malformed JSON makes Gson throw instead of returning a
     * partial object.
     */
    public static RoomIdle objectFromData(String str) {

        return new Gson().fromJson(str, RoomIdle.class);
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    /**
     * Static accessor for the CREATOR field, which Android's Parcelable mechanism finds by that
     * exact name.
     */
    public static Creator<RoomIdle> getCREATOR() {
        return CREATOR;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getIdle_days() {
        return idle_days;
    }

    public void setIdle_days(String idle_days) {
        this.idle_days = idle_days;
    }

    public String getTotal_idle_days() {
        return total_idle_days;
    }

    public void setTotal_idle_days(String total_idle_days) {
        this.total_idle_days = total_idle_days;
    }

    public String getCt_days() {
        return ct_days;
    }

    public void setCt_days(String ct_days) {
        this.ct_days = ct_days;
    }

    public int getRent_days() {
        return rent_days;
    }

    public void setRent_days(int rent_days) {
        this.rent_days = rent_days;
    }

    public String getIdle_rt() {
        return idle_rt;
    }

    public void setIdle_rt(String idle_rt) {
        this.idle_rt = idle_rt;
    }

    public RoomIdle() {
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getNew_tenant() {
        return new_tenant;
    }

    public void setNew_tenant(String new_tenant) {
        this.new_tenant = new_tenant;
    }

    public String getCheckout_tenant() {
        return checkout_tenant;
    }

    public void setCheckout_tenant(String checkout_tenant) {
        this.checkout_tenant = checkout_tenant;
    }

    public int getY() {
        // Drops the final character and parses the rest; for example, "123x" gives 123. A null
        // year throws NullPointerException, and a remainder that is not digits throws
        // NumberFormatException.
        return Integer.parseInt(year.substring(0, year.length() - 1));
    }
    public int getM() {
        // Applies the same rule to month, so "12x" gives 12, while a one-character value leaves an
        // empty string that fails to parse.
        return Integer.parseInt(month.substring(0,month.length()-1));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any new field must be added at the same position here and in the Parcel constructor.
        parcel.writeString(this.room_id);
        parcel.writeString(this.room_name);
        parcel.writeString(this.idle_days);
        parcel.writeString(this.total_idle_days);
        parcel.writeString(this.ct_days);
        parcel.writeString(this.idle_rt);
        parcel.writeInt(this.rent_days);
        parcel.writeString(this.year);
        parcel.writeString(this.month);
        parcel.writeString(this.new_tenant);
        parcel.writeString(this.checkout_tenant);
    }

    public static final Creator<RoomIdle> CREATOR = new Creator<RoomIdle>() {
        @Override
        public RoomIdle createFromParcel(Parcel parcel) {
            return new RoomIdle(parcel);
        }

        @Override
        public RoomIdle[] newArray(int i) {
            return new RoomIdle[i];
        }
    };

    protected RoomIdle(Parcel parcel) {
        this.room_id = parcel.readString();
        this.room_name = parcel.readString();
        this.idle_days = parcel.readString();
        this.total_idle_days = parcel.readString();
        this.ct_days = parcel.readString();
        this.idle_rt = parcel.readString();
        this.rent_days = parcel.readInt();
        this.year = parcel.readString();
        this.month = parcel.readString();
        this.new_tenant = parcel.readString();
        this.checkout_tenant = parcel.readString();
    }
}
