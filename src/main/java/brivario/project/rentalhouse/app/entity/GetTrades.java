/*
 * Wraps the order list in the server's answer and parses the Trade entries with Gson.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the order list request.
 */
public class GetTrades {

    /**
     * Maps the JSON key "Trades"; the list is null when the key is absent.
     */
    @SerializedName("Trades")
    private List<Trade> trades;

    public static GetTrades objectFromData(String str) {
        return new Gson().fromJson(str, GetTrades.class);
    }

    public List<Trade> getTrades() {
        return trades;
    }
}
