/*
 * Reads rental listings (ForRent rows keyed by room id) and picks rooms that can be listed. Status
 * 1 means listed. getRentsByStatus attaches each listing's Room and House and drops listings whose
 * room or house row is gone. getRentRooms filters RoomDao's search by CustomerCount and listing
 * status.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 招租数据函数库
 */
public class ForRentDao {

    /**
     * 房间的招租信息；从未发布过的房间为空白的招租信息（状态0），RoomUpdateActivity、CustomerInActivity 直接读取
     */
    public static ForRent getById(String roomId) {
        // If the lookup throws, forRent stays null, so the blank fallback below is returned.
        ForRent forRent = null;
        try {
            forRent = DataBaseHelper.getDbUtils().findById(ForRent.class, roomId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A room never put up for rent has no row; callers such as CustomerInActivity read its status (0).
        if (forRent == null) {
            forRent = new ForRent();
            forRent.setRoomId(roomId);
        }
        return forRent;
    }

    /**
     * 按状态（1:招租中 0:已下架）获取招租信息，带房源和房间，新发布的在前
     */
    public static List<EntityBase> getRentsByStatus(int status) {
        List<EntityBase> rents = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            List<ForRent> list = db.selector(ForRent.class).where("Status", "=", status)
                    .orderBy("PublishTime", true).findAll();
            if (list != null) {
                for (ForRent forRent : list) {
                    Room room = db.findById(Room.class, forRent.getRoomId());
                    if (room == null) {
                        continue;
                    }
                    House house = db.findById(House.class, room.getHouseId());
                    if (house == null) {
                        continue;
                    }
                    // Room and house are attached to the listing object so the list can show both
                    // without another query.
                    forRent.room = room;
                    forRent.house = house;
                    rents.add(forRent);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rents;
    }

    /**
     * 可发布招租的房间：没有在住租客且不在招租中，按房源名或房间名搜索
     */
    public static List<Room> getRentRooms(String key) {
        List<Room> rooms = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            for (Room room : RoomDao.getRoomsBykey(key)) {
                // Rooms with any recorded customer are excluded.
                if (room.CustomerCount > 0) {
                    continue;
                }
                ForRent forRent = db.findById(ForRent.class, room.getId());
                // A room without a listing row, or whose status is anything but 1, counts as
                // available.
                if (forRent == null || forRent.getStatus() != 1) {
                    rooms.add(room);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * 是否有可发布招租的房间
     */
    public static boolean isHasRentRoom() {
        // Builds the whole filtered room list just to test that it is not empty.
        return getRentRooms("").size() > 0;
    }
}
