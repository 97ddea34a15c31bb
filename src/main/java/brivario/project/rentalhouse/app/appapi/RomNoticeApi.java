/*
 * Fetches announcements for a NoticeId, the current announcement and a message count.
 * parseRomNotice maps the announcement answer body straight onto a ListNoticeBean with Gson.
 */
package brivario.project.rentalhouse.app.appapi;

import brivario.project.rentalhouse.app.entity.ListNoticeBean;

/**
 * 待办公告、当前公告与房东汇消息数
 */
public class RomNoticeApi extends BaseApi {

    public static AppApiResponse getRomNoticeList(String noticeId) {
        return post(URL_ROM_NOTICE, "NoticeId", noticeId);
    }

    public static ListNoticeBean parseRomNotice(String content) {
        return GSON.fromJson(body(content), ListNoticeBean.class);
    }

    public static AppApiResponse getNoticeNow() {
        return post(URL_ROM_NOTICE_NOW, params());
    }

    public static AppApiResponse getFdhCount() {
        return post(URL_FDH_COUNT, params());
    }
}
