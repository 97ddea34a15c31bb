/*
 * Wraps the account's gold log entries in the server's answer and parses them with Gson.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the gold log request.
 */
public class GetGoldLogs {

    /**
     * Maps the JSON key "GoldLogs"; the list is null when the key is absent.
     */
    @SerializedName("GoldLogs")
    private List<GoldLog> goldLogs;

    public static GetGoldLogs objectFromData(String str) {
        return new Gson().fromJson(str, GetGoldLogs.class);
    }

    public List<GoldLog> getGoldLogs() {
        return goldLogs;
    }
}
