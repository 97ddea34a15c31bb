/*
 * Wraps the account's GoldInfo in the server's answer and parses it with Gson.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the gold (account) info request.
 */
public class GetGoldInfo {

    /**
     * Maps the JSON key "GoldInfo"; the result is null when the key is missing.
     */
    @SerializedName("GoldInfo")
    private GoldInfo goldInfo;

    public static GetGoldInfo objectFromData(String str) {
        return new Gson().fromJson(str, GetGoldInfo.class);
    }

    public GoldInfo getGoldInfo() {
        return goldInfo;
    }
}
