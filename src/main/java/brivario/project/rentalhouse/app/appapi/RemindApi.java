/*
 * Builds the calls for memo reminders and for the expiry-reminder settings. remindModify picks its
 * URL from the op string, so any op other than REMIND_ADD or REMIND_UPD deletes. updExpireRemind
 * sends the settings with an IsTenant flag.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.Map;

import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.Remind;

/**
 * 备忘提醒与到期提醒设置
 */
public class RemindApi extends BaseApi {

    /** op: REMIND_ADD, REMIND_UPD or REMIND_DEL. An add gets its RemindItemsId from the server. */
    public static AppApiResponse remindModify(Remind remind, String op) {
        boolean add = "REMIND_ADD".equals(op);
        Map<String, Object> p = params("RemindItemsId", add ? "" : remind.getId());
        // p is filled in place here, and that same map is posted below.
        putAll(p, remind);
        return post(add ? URL_ADD_REMIND : "REMIND_UPD".equals(op) ? URL_UPDATE_REMIND : URL_DELETE_REMIND, p);
    }

    public static AppApiResponse getExpireRemind() {
        return post(URL_GET_EXPIRE_SETTING, params());
    }

    public static AppApiResponse updExpireRemind(ExpireSet expireSet, boolean isTenant) {
        return post(URL_UPD_EXPIRE_SETTING, putAll(params("IsTenant", isTenant), expireSet));
    }
}
