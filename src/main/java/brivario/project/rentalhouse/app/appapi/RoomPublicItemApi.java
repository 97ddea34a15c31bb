/*
 * Adds one default room item with its own fields, or updates many at once by sending the whole
 * list as Items.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.List;

import brivario.project.rentalhouse.app.entity.RoomPublicItem;

/**
 * 房间默认配置项
 */
public class RoomPublicItemApi extends BaseApi {

    public static AppApiResponse addItem(RoomPublicItem item) {
        return post(URL_ADD_ROOM_ITEMS, putAll(params(), item));
    }

    public static AppApiResponse updateItem(List<RoomPublicItem> items) {
        return post(URL_UPDATE_ROOM_ITEMS, "Items", jsonList(items));
    }
}
