/*
 * Builds the server calls for main meters (list, report, add or update, delete, reading logs) and
 * for smart meters (add together with their bills, modify, delete, readings). Each method posts
 * named parameters to its URL and returns an AppApiResponse. Where an entity is passed, its own
 * fields are added to the parameters, and any id the server must assign is sent as an empty
 * string. After meterSmartAdd succeeds, parseSmart copies the answer back onto the same meter
 * list, matched by position, so that list must keep its order between the two calls.
 */
package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.List;

import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MainMeterLog;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;

/**
 * 总表与智能电表
 */
public class MeterReadingApi extends BaseApi {

    public static AppApiResponse getMainMeterNameList() {
        return post(URL_GET_MAIN_METER_NAME_LIST, params());
    }

    public static AppApiResponse getMainMeterList() {
        return post(URL_GET_MAIN_METER_LIST, params());
    }

    public static AppApiResponse getMainMeterReport(String startDate, String endDate, String mainMeterName) {
        return post(URL_GET_MAIN_METER_REPORT, "StartDate", startDate, "EndDate", endDate,
                "MainMeterName", mainMeterName);
    }

    public static AppApiResponse getMainMeterInfo(int mainMeterId) {
        return post(URL_GET_MAIN_METER_INFO, "MainMeterId", mainMeterId);
    }

    /** A meter with id 0 is new and gets its MainMeterId from the server. */
    public static AppApiResponse addOrUpdMainMeter(MainMeter mainMeter, boolean isReading) {
        // An id of 0 selects URL_ADD_MAIN_METER and sends MainMeterId empty. For example, id 7
        // selects URL_UPD_MAIN_METER and sends 7.
        boolean add = mainMeter.getMainMeterId() == 0;
        return post(add ? URL_ADD_MAIN_METER : URL_UPD_MAIN_METER,
                putTree(params("MainMeterId", add ? "" : mainMeter.getMainMeterId(), "IsReading", isReading), mainMeter));
    }

    public static AppApiResponse delMainMeter(int mainMeterId) {
        return post(URL_DEL_MAIN_METER, "MainMeterId", mainMeterId);
    }

    public static AppApiResponse getMainMeterLogs(int mainMeterId) {
        return post(URL_GET_MAIN_METER_LOGS, "MainMeterId", mainMeterId);
    }

    public static AppApiResponse mainMeterReading(MainMeter mainMeter, MainMeterLog log) {
        // A log id of 0 goes as an empty string, so the reading becomes a new log. Any other id
        // names the log being changed.
        return post(URL_MAIN_METER_READING, putAll(params("MainMeterId", mainMeter.getMainMeterId(),
                "MainMeterLogId", log.getMainMeterLogId() == 0 ? "" : log.getMainMeterLogId()), log));
    }

    public static AppApiResponse mainMeterLogDel(MainMeterLog log) {
        return post(URL_MAIN_METER_LOG_DEL, "MainMeterLogId", log.getMainMeterLogId());
    }

    /** Each new meter is sent without id, with its bind (room and fee); parseSmart reads the server's values back in order. */
    public static AppApiResponse meterSmartAdd(List<MeterSmart> meterSmarts, List<Bill> bills) {
        // Every meter's MeterSmartId is blanked so the server treats each one as new and assigns
        // its id.
        JsonArray a = GSON.toJsonTree(meterSmarts).getAsJsonArray();
        for (JsonElement e : a) {
            e.getAsJsonObject().addProperty("MeterSmartId", "");
        }
        JsonArray b = jsonList(bills);
        // Fees are attached by index, so the JSON bill at position i gets the billFeeList of
        // bills.get(i).
        for (int i = 0; i < b.size(); i++) { // with each bill its fees
            b.get(i).getAsJsonObject().add("BillFees", jsonList(bills.get(i).billFeeList));
        }
        return post(URL_METER_SMART_ADD, "MeterSmarts", a, "Bills", b);
    }

    public static void parseSmart(String content, List<MeterSmart> meterSmarts) {
        JsonArray a = body(content).getAsJsonArray("MeterSmarts");
        // Stops at the shorter of the answer's MeterSmarts array and the local list, and does
        // nothing when that array is absent. For example, 3 meters sent and 2 returned fills only
        // the first 2.
        for (int i = 0; a != null && i < a.size() && i < meterSmarts.size(); i++) {
            fill(a.get(i).getAsJsonObject(), meterSmarts.get(i));
        }
    }

    public static AppApiResponse meterSmartModify(MeterSmart meterSmart) {
        return post(URL_METER_SMART_UPD, putAll(params(), meterSmart));
    }

    public static AppApiResponse meterSmartDel(MeterSmart meterSmart) {
        return post(URL_METER_SMART_DEL, putAll(params(), meterSmart));
    }

    public static AppApiResponse meterSmartReading(String houseId) {
        return post(URL_METER_SMART_READING, "HouseId", houseId);
    }

    public static AppApiResponse meterSmartReadingSave(String houseId, List<MeterSmartNew> readings) {
        return post(URL_METER_SMART_READING_SAVE, "HouseId", houseId, "List", jsonList(readings));
    }

    public static AppApiResponse getBillReading(Object billId) {
        return post(URL_GET_BILL_READING, "BillId", billId);
    }
}
