/*
 * Builds the one add, update or delete call for a tenant notice group, chosen by the op string.
 * The group's tenants go as a Tenants list, and a new group is sent with an empty GroupId.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.Map;

import brivario.project.rentalhouse.app.entity.NoticeGroup;

/**
 * 群发分组
 */
public class NoticeGroupApi extends BaseApi {

    /** op: NOTICE_GROUP_ADD (the answer's GroupId is the new id), NOTICE_GROUP_UPD or NOTICE_GROUP_DEL. */
    public static AppApiResponse noticeModify(NoticeGroup group, String op) {
        boolean add = "NOTICE_GROUP_ADD".equals(op);
        Map<String, Object> p = params("GroupId", add ? "" : group.getId(), "Tenants", jsonList(group.customerList));
        // Any op other than the add and update strings falls through to the delete URL.
        return post(add ? URL_ADD_NOTICE_GROUP
                : "NOTICE_GROUP_UPD".equals(op) ? URL_UPDATE_NOTICE_GROUP : URL_DELETE_NOTICE_GROUP, putAll(p, group));
    }
}
