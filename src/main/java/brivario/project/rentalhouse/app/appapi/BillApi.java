/*
 * Builds the parameters for the tenant bill calls, hands each set to post, and reads answers back
 * into BillApiResult or batch send results. Each call gathers key/value pairs with params and
 * attaches nested lists and objects as JSON through jsonList and json. For add, update and
 * to-account, the response is then passed through totals together with the bill or the next bill.
 * New records go out with blank ids such as BillId, NextBillId and FeeId, and the matching parse
 * method reads the server's ids back from the answer. parseToAccount reuses parseBill and then
 * replaces billId with NextBillId.
 */
package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.LateFee;

/**
 * 租客账单：新增、修改、删除、到账、发送、抄表、滞纳金
 */
public class BillApi extends BaseApi {

    /**
     * Holds what parseBill and parseToAccount read from an answer: a bill id (set only on add or
     * to-account), the account book ids, and the fee and house bill templates.
     */
    public static class BillApiResult {
        public String billId;
        /** Server ids of the account books, in the order they were sent. */
        public List<String> idList;
        public List<FeeTemplate> feeTemplateList;
        public List<HouseBillTemplate> houseBillTemplateList;
    }

    /** One bill's send result: Status SUCCESS or TENANTNOTBIND, and a message. */
    public static class bathcSendResult {
        public String Status;
        public String Msg;
    }

    /** The answer's BillId is the new bill's server id. */
    public static AppApiResponse addBill(Bill bill, Object nextBillId) {
        // BillId goes out blank so the new bill takes the server's id. The bill helper then adds
        // BillFees, CostItems and the bill itself to the same map. The answer goes through totals
        // with the bill as a one-element list.
        return totals(post(URL_ADD_BILL, bill(bill, params("BillId", "", "NextBillId", nextBillId))), null,
                Collections.singletonList(bill));
    }

    public static AppApiResponse updateBill(Bill bill) {
        // Same payload as addBill, but keyed by the bill's existing id and without NextBillId.
        return totals(post(URL_UPDATE_BILL, bill(bill, params("BillId", bill.getId()))), null,
                Collections.singletonList(bill));
    }

    /**
     * Shared by addBill and updateBill: puts the fee and cost item lists as JSON arrays under
     * BillFees and CostItems, then returns what putAll gives for the map and the bill.
     */
    private static Map<String, Object> bill(Bill bill, Map<String, Object> p) {
        p.put("BillFees", jsonList(bill.billFeeList));
        p.put("CostItems", jsonList(bill.costItems));
        return putAll(p, bill);
    }

    public static BillApiResult parseBill(String content, boolean isAdd) {
        JsonObject o = body(content);
        BillApiResult r = new BillApiResult();
        // An update answer carries no new id, so billId stays null here rather than an empty
        // string.
        r.billId = isAdd ? str(o, "BillId") : null;
        // Reads FeeId from each AccountBooks entry, so the list follows the order in which the
        // books were sent.
        r.idList = ids(o, "AccountBooks", "FeeId");
        r.feeTemplateList = list(o, "FeeTemplateList", FeeTemplate.class);
        r.houseBillTemplateList = list(o, "HouseBillTemplateList", HouseBillTemplate.class);
        return r;
    }

    public static AppApiResponse deleteBill(String billId, boolean delAbook) {
        return post(URL_DELETE_BILL, "BillId", billId, "IsDelAbook", delAbook);
    }

    /**
     * Marks the bill paid with its account books; the answer gives the next bill's id
     * (NextBillId) and each book's FeeId.
     */
    public static AppApiResponse toAccount(Bill bill, Bill nextBill, List<AccountBook> books, Object payInfo, String version) {
        // Each account book goes out with a blank FeeId. parseBill later reads the server's FeeIds
        // back in the same order.
        JsonArray abooks = jsonList(books);
        for (JsonElement e : abooks) {
            e.getAsJsonObject().addProperty("FeeId", "");
        }
        Map<String, Object> p = params("BillId", bill.getId(), "AccountBooks", abooks, "DataVersion", version,
                "PayInfo", payInfo);
        // Without a next bill none of the Next keys are sent. With one, NextBillId is blank and
        // the next bill travels with its own fee list.
        if (nextBill != null) {
            p.put("NextBillId", "");
            p.put("NextBill", json(nextBill));
            p.put("NextBillFees", jsonList(nextBill.billFeeList));
        }
        // totals always gets a one-element list, which holds null when nextBill is null.
        return totals(post(URL_TOACCOUNT_BILL, putAll(p, bill)), "NextBill", Collections.singletonList(nextBill));
    }

    public static BillApiResult parseToAccount(String content) {
        JsonObject o = body(content);
        // parseBill with isAdd false leaves billId null, and the next line then fills it from
        // NextBillId.
        BillApiResult r = parseBill(content, false);
        r.billId = str(o, "NextBillId");
        return r;
    }

    public static AppApiResponse sentBill(String billId) {
        return post(URL_SENT_BILL, "BillId", billId);
    }

    /** Sends bills to their tenants; the answer lists one result per bill, in order. */
    public static AppApiResponse sendBatch(List<Bill> bills, String version) {
        // Only each bill's id is sent, wrapped as a small object under BillId in the Bills array.
        // An empty list sends an empty array.
        JsonArray a = new JsonArray();
        for (Bill bill : bills) {
            JsonObject b = new JsonObject();
            b.addProperty("BillId", bill.getId());
            a.add(b);
        }
        return post(URL_SENT_BILL_ZKLQ, "Bills", a, "DataVersion", version);
    }

    public static List<bathcSendResult> parseSendBatch(String content) {
        // Each entry of the answer's List becomes a bathcSendResult, whose field names Status and
        // Msg match the answer keys.
        return list(body(content), "List", bathcSendResult.class);
    }

    public static AppApiResponse sendCz(Object billId) {
        return post(URL_Bill_SEND_WZJ, "BillId", billId);
    }

    public static AppApiResponse printBill(List<Bill> bills) {
        // Joins the ids with commas and no trailing separator; for example, bills with ids 5, 8
        // and 9 give "5,8,9". An empty list sends an empty string.
        StringBuilder ids = new StringBuilder();
        for (Bill bill : bills) {
            ids.append(ids.length() == 0 ? "" : ",").append(bill.getId());
        }
        return post(URL_PRINT_BILL, "BillIds", ids.toString());
    }

    public static AppApiResponse fillBillRound(Object billId, int roundedIndex, String version) {
        return post(URL_Bill_ROUND, "BillId", billId, "RoundedIndex", roundedIndex, "DataVersion", version);
    }

    public static AppApiResponse getLateFee() {
        return post(URL_GET_LATE_FEE, params());
    }

    /** With a bill id, that bill's late fee; with null, every bill's (answer "Bills"). */
    public static AppApiResponse calcLateFee(LateFee lateFee, Object billId) {
        // A null billId selects the all-bills URL and sends only the late fee settings. Otherwise
        // BillId is sent first and the settings are added after it.
        return billId == null ? post(URL_CALC_ALL_LATE_FEE, putAll(params(), lateFee))
                : post(URL_CALC_LATE_FEE, putAll(params("BillId", billId), lateFee));
    }

    public static AppApiResponse getLateFeeBills(LateFee lateFee) {
        return post(URL_GET_LATE_FEE_BILLS, putAll(params(), lateFee));
    }

    /** Meter readings of many rooms, each with its tenants' bills (CustomerItemList); bills that failed come back under ErrBills. */
    public static AppApiResponse meterReadingFee(Object houseId, List<?> rooms, String version, String readingDate) {
        // Rooms is built with GSON.toJsonTree rather than jsonList, and ErrBills always goes out
        // as an empty array.
        return post(URL_BILL_METERREADING_Multiple, "HouseId", houseId, "Rooms", GSON.toJsonTree(rooms),
                "DataVersion", version, "ReadingDate", readingDate, "ErrBills", new JsonArray());
    }

    public static AppApiResponse meterReadingFeeOne(Customer customer, Object billId, List<?> fees, String version,
                                                    Object readingDate) {
        // Sends one tenant's meter fees for a single bill, identified by TenantId and BillId.
        return post(URL_BILL_METERREADING_One, "TenantId", customer.getId(), "BillId", billId,
                "BillFees", jsonList(fees), "DataVersion", version, "ReadingDate", readingDate);
    }

    public static AppApiResponse updateMeterPrice(Object houseId, FeeTemplate feeTemplate, List<?> fees,
                                                  Object feeName, int unit) {
        // The fee template's fields are merged into the same map after the house, fees, name and
        // unit keys.
        return post(URL_UPD_METER_PRICE, putAll(params("HouseId", houseId, "BillFees", jsonList(fees),
                "FeeTempName", feeName, "Unit", unit), feeTemplate));
    }
}
