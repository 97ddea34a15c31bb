/*
 * Builds the tenant requests (check-in, update, removal, room change, renewal, rent raise,
 * binding) as key/value maps handed to post, and reads ids back from the answers. New records go
 * out with blank ids in TenantId, BillId or IdentityId. The parse methods read the server's ids by
 * position, so the caller must keep its bills and identities in the order they were sent. Check-in
 * and room change also pass the response through totals with the bills that were sent.
 */
package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.RentIP;

/**
 * 租客：入住、修改、退租、换房、续租、调租、绑定。租客在服务器上以 TenantId 标识。
 */
public class CustomerApi extends BaseApi {

    /**
     * Filled by parseAddCustomer. billId and feeBillId come from the first and second entries of
     * the answer's Bills and are "" when that entry is missing.
     */
    public static class CustomerAddResult {
        public String customerId;
        public String bindCode;
        public String createTime;
        public String qrCodeUrl;
        public String billId;
        public String feeBillId;
        public List<String> identityids;
        public List<FeeTemplate> feeTemplateList;
        public List<HouseBillTemplate> houseBillTemplateList;
    }

    /**
     * Filled by parseChangeHouse from BillId and FeeBillId, plus the two template lists
     * feeTemplateList_rent and feeTemplateList_hy.
     */
    public static class CustomerChangeHouseResult {
        public String billId;
        public String feeBillId;
        public List<FeeTemplate> feeTemplateList_rent;
        public List<FeeTemplate> feeTemplateList_hy;
    }

    /** bills: index 0 the rent bill, index 1 (if any) the fee bill; each gets a BillId. */
    public static AppApiResponse addCustomer(Customer customer, List<Bill> bills) {
        // Bills go through newBills, so each carries a blank BillId and its fees. Identities go
        // through identities, so ids already known keep their value.
        Map<String, Object> p = params("TenantId", "", "Bills", newBills(bills),
                "Identities", identities(customer), "Pics", jsonList(customer.pics), "RentIPList", jsonList(customer.rentIPList));
        // totals receives the answer key Bills and the caller's bills list.
        return totals(post(URL_ADD_CUSTOMER, putAll(p, customer)), "Bills", bills);
    }

    public static CustomerAddResult parseAddCustomer(String content) {
        JsonObject o = body(content);
        CustomerAddResult r = new CustomerAddResult();
        r.customerId = str(o, "TenantId");
        r.bindCode = str(o, "BindCode");
        r.createTime = str(o, "CreateTime");
        r.qrCodeUrl = str(o, "QrCodeUrl");
        // The position picks the bill. For example, ids A and B give billId A and feeBillId B; a
        // single id leaves feeBillId ""; no ids leave both "".
        List<String> billIds = ids(o, "Bills", "BillId");
        r.billId = billIds.isEmpty() ? "" : billIds.get(0);
        r.feeBillId = billIds.size() > 1 ? billIds.get(1) : "";
        r.identityids = ids(o, "Identities", "IdentityId");
        r.feeTemplateList = list(o, "FeeTemplateList", FeeTemplate.class);
        r.houseBillTemplateList = list(o, "HouseBillTemplateList", HouseBillTemplate.class);
        return r;
    }

    public static AppApiResponse updateCustomer(Customer customer, List<Bill> bills, Object version) {
        // Unlike addCustomer, the bills are sent as plain JSON keeping their ids, no fee lists are
        // attached here, and DataVersion is included.
        Map<String, Object> p = params("TenantId", customer.getId(), "Bills", jsonList(bills),
                "Identities", identities(customer), "Pics", jsonList(customer.pics), "RentIPList", jsonList(customer.rentIPList),
                "DataVersion", version);
        return post(URL_UPDATE_CUSTOMER, putAll(p, customer));
    }

    /** The identity ids, in the order the identities were sent. */
    public static List<String> parseUpdCustomer(String content) {
        return ids(body(content), "Identities", "IdentityId");
    }

    /** New bills are sent without id, so the server gives each one. */
    private static JsonArray newBills(List<Bill> bills) {
        JsonArray a = new JsonArray();
        // The null check in the loop condition turns a null list into an empty array.
        for (int i = 0; bills != null && i < bills.size(); i++) {
            JsonObject b = json(bills.get(i));
            // A blank BillId marks the bill as new. BillFees is taken from the bill's own fee
            // list.
            b.addProperty("BillId", "");
            b.add("BillFees", jsonList(bills.get(i).billFeeList));
            a.add(b);
        }
        return a;
    }

    /** An identity not yet on the server (id 0) is sent with a blank IdentityId. */
    private static JsonArray identities(Customer customer) {
        // customer.identities is first turned into a JSON array, and the loop edits those JSON
        // objects, not the entities.
        JsonArray a = jsonList(customer.identities);
        for (JsonElement e : a) {
            // Copies the serialized Id into IdentityId, blanking it only when the Id is exactly
            // "0". For example, "0" becomes "" while "17" stays "17".
            String id = str(e.getAsJsonObject(), "Id");
            e.getAsJsonObject().addProperty("IdentityId", "0".equals(id) ? "" : id);
        }
        return a;
    }

    public static AppApiResponse deleteCustomer(String customerId, boolean delAbook) {
        return post(URL_DELETE_CUSTOMER, "TenantId", customerId, "IsDelAbook", delAbook);
    }

    public static AppApiResponse deleteCustomerHistory(String customerId, boolean delAbook) {
        return post(URL_DEL_CUSTOMER_HISTORY, "TenantId", customerId, "IsDelAbook", delAbook);
    }

    public static AppApiResponse changeHouse(Customer customer, Bill rentBill, Bill feeBill, List<BillFee> rentFees,
                                             List<BillFee> feeFees, String version) {
        // The rent bill travels in full with its fees, and BillId is the rent bill's current id.
        Map<String, Object> p = params("TenantId", customer.getId(), "BillId", rentBill.getId(), "RentBill", json(rentBill),
                "RentBillFees", jsonList(rentFees), "DataVersion", version);
        // The fee bill keys are added only when there is a fee bill, so a tenant with only a rent
        // bill sends none of them.
        if (feeBill != null) {
            p.putAll(params("FeeBillId", feeBill.getId()));
            p.put("FeeBill", json(feeBill));
            p.put("FeeBillFees", jsonList(feeFees));
        }
        // totals runs twice, once for each bill key. With no fee bill, the FeeBill list holds a
        // single null.
        return totals(totals(post(URL_CHANGEHOUSE_CUSTOMER, putAll(p, customer)), "RentBill",
                Collections.singletonList(rentBill)), "FeeBill", Collections.singletonList(feeBill));
    }

    public static CustomerChangeHouseResult parseChangeHouse(String content) {
        JsonObject o = body(content);
        CustomerChangeHouseResult r = new CustomerChangeHouseResult();
        r.billId = str(o, "BillId");
        r.feeBillId = str(o, "FeeBillId");
        r.feeTemplateList_rent = list(o, "FeeTemplateList_rent", FeeTemplate.class);
        r.feeTemplateList_hy = list(o, "FeeTemplateList_hy", FeeTemplate.class);
        return r;
    }

    /** The answer's BillId is the id of the renewal bill; with none (the first bill still open) no Bill is sent. */
    public static AppApiResponse relet(Customer customer, Bill bill, List<Bill> bills) {
        // BillId is blank so the renewal bill takes the server's id. Bills carries the caller's
        // list as JSON.
        Map<String, Object> p = params("TenantId", customer.getId(), "BillId", "", "Bills", jsonList(bills));
        if (bill != null) {
            p.put("Bill", json(bill));
        }
        return post(URL_RELET_CUSTOMER, putAll(p, customer));
    }

    /** Type is the answer to the raise: 1 confirmed (the caller's tv_rentip_confirm), 0 not now. */
    public static AppApiResponse raiseRent(Object customerId, Object billId, RentIP rentIP, int type) {
        // Any value other than R.id.tv_rentip_confirm sends 0. The rentIP's fields are merged in
        // after the keys.
        return post(URL_RaiseRent_CUSTOMER, putAll(params("TenantId", customerId, "BillId", billId,
                "Type", type == R.id.tv_rentip_confirm ? 1 : 0), rentIP));
    }

    public static AppApiResponse updBatchRent(List<Customer> customers) {
        // Sends all the given tenants as one Tenants array in a single request.
        return post(URL_UPD_BATCH_RENT, "Tenants", jsonList(customers));
    }

    public static AppApiResponse unBindCus(Customer customer) {
        return post(URL_UNBIND_CUSTOMER, "TenantId", customer.getId());
    }

    /** url is URL_GET_BILL_CODE (id is a bill) or URL_BIND_CUSTOMER (id is a tenant). */
    public static AppApiResponse getQrCodeUrl(boolean isBill, String id, String url) {
        // isBill only picks the key name, so the caller must pass the URL that matches it.
        return post(url, isBill ? "BillId" : "TenantId", id);
    }

    public static AppApiResponse getQRStatus(String customerId) {
        return post(URL_GET_QR_STATUS, "TenantId", customerId);
    }
}
