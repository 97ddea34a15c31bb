/*
 * Parses the server's offer of purchase durations from JSON with Gson. Each Duration holds its
 * length, its free months, a per-room price and a checked flag for the user's choice.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Durations on offer for buying or renewing the account.
 */
public class PurchaseInfo {

    private List<Duration> Durations;

    public static PurchaseInfo objectFromData(String str) {
        return new Gson().fromJson(str, PurchaseInfo.class);
    }

    /**
     * Null when the JSON has no Durations key, since Gson then leaves the field unset.
     */
    public List<Duration> getDurations() {
        return Durations;
    }

    /**
     * One duration on offer; Price is per room.
     */
    public static class Duration implements Serializable {

        private int BuyTime;
        private int BuyTimeType;
        private int TotalMonth;
        private int FreeMonth;
        private double Price;
        private String DiscountName;
        /**
         * Gson fills it when the JSON has a checked key; otherwise it starts false, and setChecked
         * changes it afterwards.
         */
        private boolean checked;

        public int getBuyTime() {
            return BuyTime;
        }

        public int getBuyTimeType() {
            return BuyTimeType;
        }

        public int getTotalMonth() {
            return TotalMonth;
        }

        public int getFreeMonth() {
            return FreeMonth;
        }

        public double getPrice() {
            return Price;
        }

        public String getDiscountName() {
            return DiscountName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Price of this duration for roomCount rooms.
         */
        public double getPayMoney(int roomCount) {
            // E.g. a Price of 30.0 with 4 rooms gives 120.0, and 0 rooms gives 0.0.
            return Price * roomCount;
        }
    }
}
