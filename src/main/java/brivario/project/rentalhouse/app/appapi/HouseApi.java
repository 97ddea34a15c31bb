package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;

/**
 * 房产：增删改、置顶、排序
 */
public class HouseApi extends BaseApi {

    /**
     * Adds a house with its rooms; the server gives HouseId, SortNo and, per room in order, the
     * RoomId and SortNo (read back by parseHoseAdd).
     */
    public static AppApiResponse addHouse(House house, List<BankAccount> accounts, List<Facilities> facilities,
                                          List<Room> rooms, List<Room> configs, String buildingNo) {
        Map<String, Object> p = params("HouseId", "", "SortNo", "", "BuildingNo", buildingNo,
                "BankAccounts", jsonList(accounts), "Facilities", jsonList(facilities),
                "Rooms", newRooms(rooms), "Configs", newRooms(configs));
        return post(URL_ADD_HOUSE, putAll(p, house));
    }

    /** Rooms or configurations as posted, each with its Items and Pics. */
    private static JsonArray newRooms(List<Room> rooms) {
        JsonArray a = jsonList(rooms);
        for (int i = 0; i < a.size(); i++) {
            a.get(i).getAsJsonObject().addProperty("RoomId", "");
            a.get(i).getAsJsonObject().addProperty("SortNo", "");
            a.get(i).getAsJsonObject().add("Items", jsonList(rooms.get(i).itemList));
            a.get(i).getAsJsonObject().add("Pics", jsonList(rooms.get(i).pics));
        }
        return a;
    }

    /**
     * Gives the house and its rooms the server's ids, rooms and configs by position; a room sent in both
     * lists (RoomAddActivity) keeps its id from Rooms, the room the server keeps. A room given a
     * configuration (configId) takes its type, area, rent, payment terms, items and pictures (copies with
     * ids of their own), as the server does.
     */
    public static void parseHoseAdd(String content, House house, List<Room> rooms, List<Room> configs) {
        JsonObject o = body(content);
        house.setId(str(o, "HouseId"));
        house.setOrderNum(num(o, "SortNo"));
        setRoomIds(o, "Configs", house, configs);
        setRoomIds(o, "Rooms", house, rooms);
        for (int i = 0; rooms != null && configs != null && i < rooms.size(); i++) {
            for (Room config : configs) {
                Room room = rooms.get(i);
                if (room.getConfigId() != 0 && room.getConfigId() == config.getConfigId() && room != config) {
                    room.setBedroom(config.getBedroom());
                    room.setLivingroom(config.getLivingroom());
                    room.setToilets(config.getToilets());
                    room.setArea(config.getArea());
                    room.setRent(config.getRent());
                    room.setRentNum(config.getRentNum());
                    room.setDepositNum(config.getDepositNum());
                    room.itemList = new ArrayList<>();
                    for (RoomItem item : config.itemList == null ? new ArrayList<RoomItem>() : config.itemList) {
                        room.itemList.add(new RoomItem(item.getItemName(), item.getItemValue()));
                    }
                    room.pics = new ArrayList<>();
                    for (Picture pic : config.pics == null ? new ArrayList<Picture>() : config.pics) {
                        Picture copy = new Picture();
                        copy.setId(UUID.randomUUID().toString());
                        copy.setPath(pic.getPath());
                        copy.setWxutUrl(pic.getWxutUrl());
                        room.pics.add(copy);
                    }
                }
            }
        }
    }

    private static void setRoomIds(JsonObject o, String key, House house, List<Room> rooms) {
        List<String> ids = ids(o, key, "RoomId");
        List<String> sorts = ids(o, key, "SortNo");
        for (int i = 0; rooms != null && i < rooms.size() && i < ids.size(); i++) {
            rooms.get(i).setId(ids.get(i));
            rooms.get(i).setHouseId(house.getId());
            rooms.get(i).setOrderNum((int) Double.parseDouble(sorts.get(i)));
        }
    }

    /** Null accounts or facilities are left as they are (HouseDao.update), so they are not sent. */
    public static AppApiResponse updateHouse(House house, List<BankAccount> accounts, List<Facilities> facilities) {
        Map<String, Object> p = params("HouseId", house.getId());
        if (accounts != null) {
            p.put("BankAccounts", jsonList(accounts));
        }
        if (facilities != null) {
            p.put("Facilities", jsonList(facilities));
        }
        return post(URL_UPDATE_HOUSE, putAll(p, house));
    }

    public static AppApiResponse deleteHouse(House house) {
        return post(URL_DELETE_HOUSE, "HouseId", house.getId());
    }

    /** The answer's SortNo is the house's new place. */
    public static AppApiResponse SetTop(House house) {
        return post(URL_SETTOP_HOUSE, "HouseId", house.getId(), "SortNo", "");
    }

    public static AppApiResponse sort(List<House> houses) {
        StringBuilder ids = new StringBuilder();
        for (House house : houses) {
            ids.append(ids.length() == 0 ? "" : ",").append(house.getId());
        }
        return post(URL_SORT_HOUSE, "HouseIds", ids.toString());
    }
}
