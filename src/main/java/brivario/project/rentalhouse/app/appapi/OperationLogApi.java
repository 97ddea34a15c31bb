package brivario.project.rentalhouse.app.appapi;

/**
 * 动作日志：异步上报，不等结果（在主线程调用）
 */
public class OperationLogApi extends BaseApi {

    public static void AddLog(String operation, String remark) {
        XUtilsService.getInstance().get(URL_ADD_LOG, params("Operation", operation, "Remark", remark), null);
    }

    /** The first log after a start: the install channel and the screen. */
    public static void AddFirstLog(Object channel, Object screen) {
        XUtilsService.getInstance().get(URL_ADD_FIRST_LOG, params("Channel", channel, "Screen", screen), null);
    }
}
