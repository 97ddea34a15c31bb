/*
 * Builds the server calls for owners and their bills: add, update, delete, renewal, rent increase,
 * paying a bill into the account books, and reordering owners. Owners go with their photos and
 * rent increases through withParts. Bills go with their detail rows through ownerBill or
 * withDetails. Ids the server assigns are sent as empty strings, and parseAddOwner and
 * parseToAccount read them back from the answers of addOwner and toAccount.
 */
package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;

/**
 * 业主与业主账单
 */
public class OwnerApi extends BaseApi {

    /**
     * Holds the ids the server assigned in addOwner's answer, as read by parseAddOwner.
     */
    public static class OwnerAddResult {
        public int ownerId;
        public int ownerBillId;
        public int ownerSort;
    }

    /**
     * Holds toAccount's result: the next bill's id and the FeeId values read from the answer's
     * AccountBooks entries.
     */
    public static class ToAccountResult {
        public int billId;
        public List<String> idList;
    }

    /** The answer gives OwnerId, SortNo and the first bill's OwnerBillId. */
    public static AppApiResponse addOwner(Owner owner, OwnerBill ownerBill, ArrayList<OwnerHouse> ownerHouses) {
        // OwnerId, SortNo and OwnerBillId go empty, and the first bill and the linked houses
        // travel in the same call.
        Map<String, Object> p = params("OwnerId", "", "SortNo", "", "OwnerBillId", "",
                "OwnerBill", withDetails(ownerBill), "OwnerHouses", jsonList(ownerHouses));
        return post(URL_ADD_OWNER, withParts(p, owner));
    }

    public static OwnerAddResult parseAddOwner(String content) {
        JsonObject o = body(content);
        OwnerAddResult r = new OwnerAddResult();
        r.ownerId = num(o, "OwnerId");
        r.ownerBillId = num(o, "OwnerBillId");
        r.ownerSort = num(o, "SortNo");
        return r;
    }

    public static AppApiResponse updateOwner(Owner owner, ArrayList<OwnerHouse> ownerHouses, boolean isChangeHouse) {
        return post(URL_UPDATE_OWNER, withParts(params("OwnerHouses", jsonList(ownerHouses),
                "IsChangeHouse", isChangeHouse), owner));
    }

    /** The owner with its photos and rent increases (Pics, RentIPList); a null list is left out, as OwnerDao keeps it as it is. */
    private static Map<String, Object> withParts(Map<String, Object> p, Owner owner) {
        // Each list is added only when set, so a null list sends no key at all rather than an
        // empty array.
        if (owner.pics != null) {
            p.put("Pics", jsonList(owner.pics));
        }
        if (owner.rentIPList != null) {
            p.put("RentIPList", jsonList(owner.rentIPList));
        }
        return putAll(p, owner);
    }

    public static AppApiResponse deleteOwner(Owner owner, boolean delAbook) {
        return post(URL_DELETE_OWNER, "OwnerId", owner.getOwnerId(), "IsDelAbook", delAbook);
    }

    /** The answer's OwnerBillId is the renewal bill's id. */
    public static AppApiResponse reletOwner(Owner owner, OwnerBill ownerBill) {
        return post(URL_RENEW_OWNER, putAll(params("OwnerBillId", "", "OwnerBill", withDetails(ownerBill)), owner));
    }

    public static AppApiResponse raiseRent(Owner owner, OwnerBill ownerBill, OwnerRentIP rentIP, int type) {
        // OwnerBillId is empty when no bill goes with the increase. Type is 1 only when type
        // equals R.id.tv_rentip_confirm, otherwise 0.
        return post(URL_RAISE_RENT_OWNER, putAll(params("OwnerId", owner.getOwnerId(), "OwnerBillId",
                ownerBill == null ? "" : ownerBill.getOwnerBillId(), "Type", type == R.id.tv_rentip_confirm ? 1 : 0), rentIP));
    }

    public static AppApiResponse addOwnerBill(OwnerBill ownerBill) {
        return post(URL_ADD_OWNER_BILL, ownerBill(ownerBill, params("OwnerBillId", "")));
    }

    public static AppApiResponse updateOwnerBill(OwnerBill ownerBill) {
        return post(URL_UPDATE_OWNER_BILL, ownerBill(ownerBill, params()));
    }

    private static Map<String, Object> ownerBill(OwnerBill ownerBill, Map<String, Object> p) {
        p.put("OwnerBillDetails", jsonList(ownerBill.ownerBillDetails));
        return putAll(p, ownerBill);
    }

    /** A bill posted beside another record, with its details. */
    private static JsonObject withDetails(OwnerBill ownerBill) {
        JsonObject o = json(ownerBill);
        // The detail rows are added only for a non-null bill.
        if (ownerBill != null) {
            o.add("OwnerBillDetails", jsonList(ownerBill.ownerBillDetails));
        }
        return o;
    }

    public static AppApiResponse deleteOwnerBill(OwnerBill ownerBill, boolean delAbook) {
        return post(URL_DELETE_OWNER_BILL, "OwnerBillId", ownerBill.getOwnerBillId(), "IsDelAbook", delAbook);
    }

    /** Pays the bill (sent with its fields); the answer gives the next bill's OwnerBillId and each book's FeeId. */
    public static AppApiResponse toAccount(OwnerBill bill, OwnerBill nextBill, List<AccountBook> books, String version) {
        JsonArray abooks = jsonList(books);
        // Every account book's FeeId is blanked so the server assigns new fee ids, which come back
        // in parseToAccount's idList.
        for (JsonElement e : abooks) {
            e.getAsJsonObject().addProperty("FeeId", "");
        }
        Map<String, Object> p = params("PayOwnerBillId", bill.getOwnerBillId(), "AccountBooks", abooks,
                "DataVersion", version);
        // With a next bill, an empty OwnerBillId asks the server for that bill's id. Without one,
        // neither key is sent.
        if (nextBill != null) {
            p.put("OwnerBillId", "");
            p.put("NextOwnerBill", withDetails(nextBill));
        }
        return post(URL_PAY_OWNER_BILL, putAll(p, bill));
    }

    public static ToAccountResult parseToAccount(String content) {
        JsonObject o = body(content);
        ToAccountResult r = new ToAccountResult();
        r.billId = num(o, "OwnerBillId");
        r.idList = ids(o, "AccountBooks", "FeeId");
        return r;
    }

    public static AppApiResponse ownerSort(List<Integer> ownerIds) {
        // Joins the ids with commas and no spaces. For example, [3, 1, 2] is sent as "3,1,2", and
        // an empty list as an empty string.
        StringBuilder ids = new StringBuilder();
        for (Integer id : ownerIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        return post(URL_OWNER_SORT, "OwnerIds", ids.toString());
    }
}
