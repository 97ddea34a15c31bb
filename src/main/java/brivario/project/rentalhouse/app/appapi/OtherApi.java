package brivario.project.rentalhouse.app.appapi;

import java.util.List;

/**
 * 活动与帮助
 */
public class OtherApi extends BaseApi {

    /** An activity banner; Type 1 is the main-screen banner, 2 the popup. */
    public static class ActivityDetailInfo {
        public String Id;
        public int Type;
        public String Image;
        public String ImagePhone;
        public String Url;
        public String EndDate;
        /** Set locally once ImagePhone (download) or Image (download_back) is saved. */
        public boolean download;
        public boolean download_back;
    }

    public static AppApiResponse GetActivity() {
        return post(URL_OTHER_GETACTIVITY, params());
    }

    public static List<ActivityDetailInfo> parseActivity(String content) {
        return list(body(content), "List", ActivityDetailInfo.class);
    }

    public static AppApiResponse getHelp() {
        return post(URL_OTHER_GETHELP, params());
    }
}
