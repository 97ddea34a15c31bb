/*
 * Sends notice templates (add, update, delete) and WeChat notices, and rebuilds a notice send
 * record on the device. sendWcNotice posts the notice with one entry per tenant. parseNoticeSend
 * then takes that call's answer together with the same notice, tenant list and group name to fill
 * a NoticeSend, so those arguments must match what was sent. delNoticeSend and noticeSendBySms act
 * on a stored record or on one of its tenants.
 */
package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.WeChatNotice;

/**
 * 通知模板与微信/短信通知发送
 */
public class NoticeTempletApi extends BaseApi {

    /** op: NOTICE_ADD (the answer's NoticeTempId is the new id), NOTICE_UPD or NOTICE_DEL. */
    public static AppApiResponse noticeModify(NoticeTemplet templet, String op) {
        // Any op that is neither NOTICE_ADD nor NOTICE_UPD selects the delete URL.
        boolean add = "NOTICE_ADD".equals(op);
        Map<String, Object> p = params("NoticeTempId", add ? "" : templet.getId());
        return post(add ? URL_ADD_NOTICE_TEMPLET
                : "NOTICE_UPD".equals(op) ? URL_UPDATE_NOTICE_TEMPLET : URL_DELETE_NOTICE_TEMPLET, putAll(p, templet));
    }

    public static AppApiResponse updateWcNotice(WeChatNotice notice) {
        return post(URL_UPD_WC_NOTICE, putAll(params("Details", jsonList(notice.weChatNoticeDetails)), notice));
    }

    /**
     * Sends the notice to the tenants; the answer is the send record (NoticeSendId, one
     * NoticeSendTenants entry per tenant) and FailureTenant.
     */
    public static AppApiResponse sendWcNotice(WeChatNotice notice, List<Customer> customers, String group) {
        // NoticeSendId is left empty in each tenant entry because the server creates the send
        // record.
        JsonArray tenants = new JsonArray();
        for (Customer customer : customers) {
            JsonObject t = new JsonObject();
            t.addProperty("NoticeSendId", "");
            t.addProperty("TenantId", customer.getId());
            t.addProperty("TenantName", customer.getName());
            tenants.add(t);
        }
        Map<String, Object> p = params("NoticeSendId", "", "TenantGroupName", group, "NoticeSendTenants", tenants,
                "Details", jsonList(notice.weChatNoticeDetails));
        return post(URL_SEND_WC_NOTICE, putAll(p, notice));
    }

    /**
     * Fills the send record: NoticeSendId and SendTime from the answer of sendWcNotice, the rest from
     * what was sent (the notice and its fields, the group, each tenant with his house and room; those
     * in the answer's FailureTenant get status 0, not delivered).
     */
    public static void parseNoticeSend(String content, NoticeSend noticeSend, WeChatNotice notice,
                                       List<Customer> customers, String group) {
        JsonObject o = body(content);
        JsonObject sent = json(notice);
        sent.add("NoticeSendId", o.get("NoticeSendId"));
        sent.add("SendTime", o.get("SendTime"));
        sent.addProperty("TenantGroupName", group);
        sent.add("NoticeSendDetails", jsonList(notice.weChatNoticeDetails));
        // Each copied detail drops its own Id and takes the new NoticeSendId, which ties it to
        // this send record.
        for (JsonElement d : sent.getAsJsonArray("NoticeSendDetails")) {
            d.getAsJsonObject().remove("Id");
            d.getAsJsonObject().add("NoticeSendId", o.get("NoticeSendId"));
        }
        JsonArray tenants = new JsonArray();
        // FailureTenant is a comma-separated list of tenant names. For example, "A,B" gives Status
        // 0 to tenants named A and B and Status 1 to everyone else, so matching is by name, not by
        // id.
        List<String> failed = Arrays.asList(str(o, "FailureTenant").split(","));
        for (Customer customer : customers) {
            JsonObject t = new JsonObject();
            t.add("NoticeSendId", o.get("NoticeSendId"));
            t.addProperty("TenantId", customer.getId());
            t.addProperty("TenantName", customer.getName());
            // Reads customer.room.house, so every customer passed in needs a room with its house
            // set.
            t.addProperty("HouseName", customer.room.house.getHouseName());
            t.addProperty("RoomName", customer.room.getRoomName());
            t.addProperty("Status", failed.contains(customer.getName()) ? 0 : 1);
            tenants.add(t);
        }
        sent.add("NoticeSendTenants", tenants);
        fill(sent, noticeSend);
    }

    public static AppApiResponse delNoticeSend(NoticeSend noticeSend) {
        return post(URL_DEL_NOTICE_SEND, "NoticeSendId", noticeSend.getNoticeSendId());
    }

    public static AppApiResponse noticeSendBySms(NoticeSendTenant tenant) {
        return post(URL_SMS_NOTICE_SEND, putAll(params(), tenant));
    }
}
