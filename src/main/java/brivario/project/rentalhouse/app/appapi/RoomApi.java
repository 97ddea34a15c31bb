package brivario.project.rentalhouse.app.appapi;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 房间：增删改、置顶、排序、上下架
 */
public class RoomApi extends BaseApi {

    /** The answer carries the new RoomId and SortNo. */
    public static AppApiResponse addRoom(House house, Room room) {
        Map<String, Object> p = params("HouseId", house.getId(), "RoomId", "", "SortNo", "",
                "Items", jsonList(room.itemList), "Pics", jsonList(room.pics), "HighLightses", jsonList(room.highLightses),
                "Requires", jsonList(room.requires));
        return post(URL_ADD_ROOM, putAll(p, room));
    }

    /**
     * Saves the room (isUpdate) or publishes it for rent. A room without an id is new and gets
     * RoomId and SortNo from the server. The room goes with its items, photos, highlights and requirements.
     */
    public static AppApiResponse updateOrRentRoom(House house, Room room, ForRent forRent, boolean isUpdate) {
        boolean isNew = TextUtils.isEmpty(room.getId());
        Map<String, Object> p = params("HouseId", house.getId(), "RoomId", isNew ? "" : room.getId(),
                "Items", jsonList(room.itemList), "Pics", jsonList(room.pics), "HighLightses", jsonList(room.highLightses),
                "Requires", jsonList(room.requires), "ForRent", json(forRent));
        if (isNew) {
            p.put("SortNo", "");
        }
        putAll(p, forRent);
        return post(isUpdate ? URL_UPDATE_ROOM : URL_FOR_RENT, putAll(p, room));
    }

    public static AppApiResponse deleteRoom(Room room) {
        return post(URL_DELETE_ROOM, "RoomId", room.getId(), "HouseId", room.getHouseId());
    }

    /** The answer's SortNo is the room's new place. */
    public static AppApiResponse setTopRoom(Room room) {
        return post(URL_SETTOP_ROOM, "RoomId", room.getId(), "HouseId", room.getHouseId(), "SortNo", "");
    }

    public static AppApiResponse sort(List<Room> rooms) {
        StringBuilder ids = new StringBuilder();
        for (Room room : rooms) {
            ids.append(ids.length() == 0 ? "" : ",").append(room.getId());
        }
        return post(URL_SORT_ROOM, "RoomIds", ids.toString());
    }

    public static AppApiResponse OffShelves(Object roomId) {
        return post(URL_OFF_SHELVES, "RoomId", roomId);
    }

    public static AppApiResponse checkSmartMeter(Object roomId) {
        return post(URL_CHECK_ROOM_SMART, "RoomId", roomId);
    }

    public static AppApiResponse getByAddTenant(Object roomId) {
        return post(URL_GET_BY_ADD_TENANT, "RoomId", roomId);
    }
}
