/*
 * Requests the idle-room figures the server computes: a total, per house, per month of a year, per
 * room and month, and an idle rate. Every method is a single post that returns the raw answer.
 */
package brivario.project.rentalhouse.app.appapi;

import brivario.project.rentalhouse.app.entity.RoomIdle;

/**
 * 空置房报表（服务器统计）
 */
public class ReportApi extends BaseApi {

    public static AppApiResponse getRoomIdleTotal() {
        return post(URL_GET_ROOM_IDLE_TOTAL, params());
    }

    public static AppApiResponse getRoomIdleByHouse(Object houseId) {
        return post(URL_GET_ROOM_IDLE_HOUSE, "HouseId", houseId);
    }

    public static AppApiResponse getRoomIdleByYear(Object houseId, int year, int month) {
        return post(URL_GET_ROOM_IDLE_MONTH, "HouseId", houseId, "Year", year, "Month", month);
    }

    public static AppApiResponse getRoomIdleDetail(Object roomId, int year, int month) {
        return post(URL_GET_ROOM_IDLE_DETAIL, "RoomId", roomId, "Year", year, "Month", month);
    }

    /** year -1 (the year series): the row's own year (RoomIdle.getY); a month row's Month ("12月") goes with it. */
    public static AppApiResponse getIdleRate(Object houseId, int year, RoomIdle roomIdle) {
        // A year of -1 sends the row's own year from getY in place of -1. Any other year is sent
        // as given.
        return post(URL_GET_IDLE_RATE, putAll(params("HouseId", houseId, "Year", year == -1 ? roomIdle.getY() : year), roomIdle));
    }
}
