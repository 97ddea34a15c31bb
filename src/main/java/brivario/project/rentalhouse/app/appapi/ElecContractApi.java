/*
 * Wraps the electronic contract calls: identity authentication, buying contract packages with
 * invoice data, and listing and cancelling those purchase orders. It also covers the lease
 * contract flow from draft to signing and the reusable contract item templates. Each method
 * gathers its keys with params and, where an entity is given, merges it through putAll or putTree
 * before handing the map to post. Nothing here reads the answers. New drafts and templates are
 * marked by a blank id where the entity holds 0.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.entity.ElecContract;
import brivario.project.rentalhouse.app.entity.ElecContractPrice;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.entity.LeaseContract;
import brivario.project.rentalhouse.app.entity.RoomItem;

/**
 * 电子合同：认证、购买、租赁合同草稿与签署、检查项
 */
public class ElecContractApi extends BaseApi {

    public static AppApiResponse getElecContract() {
        return post(URL_GET_CONTRACT, params());
    }

    public static AppApiResponse authentication(ElecContract contract) {
        // Only the contract entity's fields are sent, merged into an empty map.
        return post(URL_AUTHENTICATION, putAll(params(), contract));
    }

    public static AppApiResponse getAuthUrl(int type, int path) {
        return post(URL_GET_AUTH, "Type", type, "Path", path);
    }

    public static AppApiResponse getContractPrice() {
        return post(URL_GET_CONTRACT_PRICE_LIST, params());
    }

    public static AppApiResponse elecContractBuy(ElecContractPrice price, InvoiceInfo invoiceInfo, int payPath, int gold) {
        // InvoiceInfo is nested as one JSON object, while the price's fields are merged into the
        // top level.
        Map<String, Object> p = params("PayPath", payPath, "Gold", gold, "InvoiceInfo", json(invoiceInfo));
        return post(URL_CONTRACT_BUY, putAll(p, price));
    }

    public static AppApiResponse getElecContractTrade(int contractTradeId) {
        return post(URL_GET_CONTRACT_TRADE, "ContractTradeId", contractTradeId);
    }

    public static AppApiResponse cancelElecContractOrder(Object contractTradeId, String reason) {
        return post(URL_CANCEL_CONTRACT_ORDER, "ContractTradeId", contractTradeId, "Reason", reason);
    }

    public static AppApiResponse getElecContractTrades(int pageIndex) {
        return post(URL_GET_CONTRACT_TRADES, "PageIndex", pageIndex);
    }

    public static AppApiResponse getInvoiceInfo() {
        return post(URL_GET_INVOICE_INFO, params());
    }

    /** A tenant's (customerId) or an owner's lease contracts. */
    public static AppApiResponse getLeaseContracts(String customerId, int ownerId, int pageIndex) {
        // TenantId and OwnerId are both sent on every call, alongside the page number.
        return post(URL_GET_LEASE_CONTRACTS, "TenantId", customerId, "OwnerId", ownerId, "PageIndex", pageIndex);
    }

    /** All lease contracts, by status (-1 all) and leaseEnd. */
    public static AppApiResponse getLeaseContracts(int pageIndex, int status, int leaseEnd) {
        // Overloads the tenant/owner version by its three int parameters and posts to a different
        // URL.
        return post(URL_LEASE_CONTRACTS, "PageIndex", pageIndex, "Status", status, "LeaseEnd", leaseEnd);
    }

    public static AppApiResponse getDraft(String customerId, int ownerId) {
        return post(URL_GET_DRAFT, "TenantId", customerId, "OwnerId", ownerId);
    }

    public static AppApiResponse delDraft(int leaseContractId) {
        return post(URL_DEL_DRAFT, "LeaseContractId", leaseContractId);
    }

    /** Saves the draft; a contract without id (0) gets its LeaseContractId from the server. */
    public static AppApiResponse modifyLeaseContract(String customerId, int ownerId, LeaseContract contract,
                                                     List<RoomItem> roomItems, List<FeeTemplate> feeTemplates,
                                                     int itemId, Object customItem) {
        // The contract goes in through putTree, and the LeaseContractId check below reads the
        // result from the same map.
        Map<String, Object> p = putTree(params("TenantId", customerId, "OwnerId", ownerId,
                "RoomItems", jsonList(roomItems), "FeeTemplates", jsonList(feeTemplates), "ItemId", itemId,
                "CustomItem", customItem), contract);
        // The check goes through String.valueOf, so a numeric 0 and the string "0" both count as
        // new and are blanked. A missing key gives "null" and is left alone.
        if ("0".equals(String.valueOf(p.get("LeaseContractId")))) {
            p.put("LeaseContractId", "");
        }
        return post(URL_MODIFY_LEASE_CONTRACT, p);
    }

    public static AppApiResponse getContractById(int leaseContractId) {
        return post(URL_GET_CONTRACT_BY_ID, "LeaseContractId", leaseContractId);
    }

    public static AppApiResponse cancelLeaseContract(int leaseContractId) {
        return post(URL_CANCEL_CONTRACT, "LeaseContractId", leaseContractId);
    }

    public static AppApiResponse getContractExiSign(int leaseContractId, int path) {
        return post(URL_GET_EXTSIGN, "LeaseContractId", leaseContractId, "Path", path);
    }

    public static AppApiResponse sendSignMessage(int leaseContractId, String mobile) {
        // Sends the mobile number with the contract id; the number is not checked here.
        return post(URL_SEND_SIGN_MSG, "LeaseContractId", leaseContractId, "Mobile", mobile);
    }

    public static AppApiResponse getSkipUrl(int leaseContractId) {
        return post(URL_GET_SKIP_URL, "LeaseContractId", leaseContractId);
    }

    public static AppApiResponse signClear() {
        return post(URL_SIGN_CLEAR, params());
    }

    public static AppApiResponse saveContractItem(String usage, String customItem) {
        return post(URL_SAVE_CONTRACT_ITEM, "Usage", usage, "CustomItem", customItem);
    }

    public static AppApiResponse getContractTemplates() {
        return post(URL_GET_CONTRACT_ITEMS, params());
    }

    /** A template with ItemId 0 is new. */
    public static AppApiResponse addOrUpdContractTemplate(ContractTemplate template) {
        // ItemId 0 picks the add URL and sends ItemId blank. Any other id picks the update URL and
        // keeps it; for example, 12 posts to URL_UPD_CONTRACT_ITEM with ItemId 12.
        boolean add = template.getItemId() == 0;
        Map<String, Object> p = putAll(params("ItemId", add ? "" : template.getItemId()), template);
        return post(add ? URL_ADD_CONTRACT_ITEM : URL_UPD_CONTRACT_ITEM, p);
    }

    public static AppApiResponse delContractTemplate(int itemId) {
        return post(URL_DEL_CONTRACT_ITEM, "ItemId", itemId);
    }
}
