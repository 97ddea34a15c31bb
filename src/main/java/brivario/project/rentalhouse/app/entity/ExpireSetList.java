/*
 * Wraps the list of expiry settings in the server's answer and parses it in one Gson call.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the expiry-settings request.
 */
public class ExpireSetList {

    /**
     * Maps the JSON key "List" onto this field; the list is null when the key is absent.
     */
    @SerializedName("List")
    private List<ExpireSet> list;

    public static ExpireSetList objectFromData(String str) {
        return new Gson().fromJson(str, ExpireSetList.class);
    }

    public List<ExpireSet> getList() {
        return list;
    }
}
