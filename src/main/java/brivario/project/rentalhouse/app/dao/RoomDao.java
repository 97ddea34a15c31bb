/*
 * Manages the rooms of a house and their attached rows (items, highlights, requirements, pictures
 * and rental info) through DataBaseHelper's DbManager. Read methods build a condition string and
 * pass it to queryRooms. queryRooms runs one SQL query for room ids plus their in-residence
 * customer count, then loads each Room and its House. Writes that touch several tables run inside
 * one SQLiteDatabase transaction, and saveRoomParts and deleteRoomParts throw DbException so the
 * caller can roll back. Listing order relies on orderNum descending, which sort and SetTopRoom
 * maintain.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;

/**
 * 房间数据函数库
 */
public class RoomDao {

    // 在住租客数
    private static final String CUSTOMER_COUNT = "(SELECT COUNT(*) FROM T_CUSTOMER c WHERE c.roomId = T_ROOM.id AND c.db_status = 0)";

    /**
     * 根据房间ID获取
     */
    public static Room getById(String roomId) {
        Room room = null;
        try {
            // Returns null both when no row has this id and when the lookup throws.
            room = DataBaseHelper.getDbUtils().findById(Room.class, roomId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return room;
    }

    /**
     * 房间总数
     */
    public static long getHoRoomNumberCount() {
        long count = 0;
        try {
            // Counts every room row, with or without tenants; stays 0 if the query fails.
            count = DataBaseHelper.getDbUtils().selector(Room.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 已有在住租客的房间数
     */
    public static long getCostumerAreadyNumberCount() {
        // CUSTOMER_COUNT is a correlated subquery that counts T_CUSTOMER rows with this room's id
        // and db_status 0, so appending "> 0" keeps rooms with at least one such customer.
        return countRooms(CUSTOMER_COUNT + " > 0");
    }

    /**
     * 没有在住租客的房间数
     */
    public static long getNoCustomerRoomNumberCount() {
        return countRooms(CUSTOMER_COUNT + " = 0");
    }

    private static long countRooms(String condition) {
        long count = 0;
        try {
            // The condition text is appended after WHERE as is, with no bind arguments; the single
            // result column holds the count.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery("SELECT COUNT(*) FROM T_ROOM WHERE " + condition);
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 房源的房间，带在住租客数，按排序号倒序
     */
    public static List<Room> getList(House house) {
        return queryRooms("houseId = ?", house.getId());
    }

    /**
     * 房源中没有在住租客的房间
     */
    public static List<Room> getListNoCustomer(House house) {
        return queryRooms("houseId = ? AND " + CUSTOMER_COUNT + " = 0", house.getId());
    }

    /**
     * 房源的全部房间
     */
    public static List<Room> getRoomListById(String houseId) {
        return queryRooms("houseId = ?", houseId);
    }

    /**
     * 闲置房间（没有在住租客），带所属房源
     */
    public static List<Room> findUnusedRoomList() {
        return queryRooms(CUSTOMER_COUNT + " = 0");
    }

    /**
     * 按房源名或房间名搜索房间，带所属房源和在住租客数
     */
    public static List<Room> getRoomsBykey(String key) {
        // Trims the key and wraps it in % for a substring match; a null or blank key becomes %%,
        // which matches every non-null room name.
        String like = "%" + (key == null ? "" : key.trim()) + "%";
        // The same pattern is passed twice because the condition has two ? placeholders, bound in
        // order: room name first, then house name.
        return queryRooms("(roomName LIKE ? OR houseId IN (SELECT id FROM T_HOUSE WHERE houseName LIKE ?))", like, like);
    }

    /**
     * 按关键字搜索房间，并统计每个房间已绑定的该类型智能表数
     */
    public static List<Room> getRoomsBykeyAndType(String key, int smartType) {
        List<Room> rooms = getRoomsBykey(key);
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            for (Room room : rooms) {
                // Runs one count query per room on MeterSmart by RoomId and MeterType. If any
                // query throws, the loop stops and later rooms keep their existing
                // bindSmartMeterCount.
                room.bindSmartMeterCount = (int) db.selector(MeterSmart.class)
                        .where("RoomId", "=", room.getId())
                        .and("MeterType", "=", smartType).count();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * 查询房间并填入在住租客数和所属房源；condition中的?依次绑定args
     */
    static List<Room> queryRooms(String condition, String... args) {
        List<Room> rooms = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // Selects only the id and the customer count; full rows are loaded afterwards by
            // findById. Rooms sort by their house's orderNum, highest first, then by their own
            // orderNum within a house.
            SqlInfo sqlInfo = new SqlInfo("SELECT id, " + CUSTOMER_COUNT + " customerCount FROM T_ROOM WHERE " + condition
                    + " ORDER BY (SELECT orderNum FROM T_HOUSE WHERE T_HOUSE.id = T_ROOM.houseId) DESC, orderNum DESC");
            // Args are added in order, so the n-th arg fills the n-th ? in condition.
            for (String arg : args) {
                sqlInfo.addBindArg(new KeyValue("arg", arg));
            }
            Cursor cursor = db.execQuery(sqlInfo);
            Map<String, House> houses = new HashMap<>();
            while (cursor.moveToNext()) {
                // An extra lookup per row fills every Room field; a null result is skipped.
                Room room = db.findById(Room.class, cursor.getString(0));
                if (room == null) {
                    continue;
                }
                room.CustomerCount = cursor.getInt(1);
                // houses caches each loaded House by id, so rooms in the same house reuse one
                // House object.
                House house = houses.get(room.getHouseId());
                if (house == null && room.getHouseId() != null) {
                    house = db.findById(House.class, room.getHouseId());
                    houses.put(room.getHouseId(), house);
                }
                // Rooms with no houseId, or whose house is not found, are still returned, but with
                // no house or house name set.
                if (house != null) {
                    room.house = house;
                    room.setHouseName(house.getHouseName());
                }
                rooms.add(room);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * 抄表平摊人数：租客所在房间全部在住租客的人数之和
     */
    public static int getRoomCustomerShareequally(Customer customer, BillFee billFee) {
        int total = 0;
        try {
            // Sums getTotalCustomer over every in-residence customer (db_status 0) in the given
            // customer's room. For example, two tenants with 2 and 1 people give 3. The sum stays
            // 0 when none match or the query fails.
            List<Customer> customers = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("roomId", "=", customer.getRoomId())
                    .and("db_status", "=", 0).findAll();
            if (customers != null) {
                for (Customer c : customers) {
                    total += c.getTotalCustomer();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * 新增房间
     */
    public static boolean save(House house, Room room) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            // Everything up to setTransactionSuccessful is one transaction; on a DbException,
            // endTransaction in finally rolls it all back, so no half-saved room remains.
            database.beginTransaction();
            room.setHouseId(house.getId());
            // Uses saveOrUpdate, so a room whose id already has a row is overwritten instead of
            // inserted.
            db.saveOrUpdate(room);
            saveRoomParts(db, room);
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 修改房间；发布招租时同时写入招租信息（forRent可为null）
     */
    public static boolean update(House house, Room room, ForRent forRent) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            room.setHouseId(house.getId());
            db.saveOrUpdate(room);
            saveRoomParts(db, room);
            // The rental info is written when the room is published, or when it already had one;
            // a plain edit of a never-published room adds no off-shelf rental row.
            if (forRent != null && (forRent.getStatus() == 1 || db.findById(ForRent.class, room.getId()) != null)) {
                // The findById above looks up ForRent using the room's id as its key; here the row
                // is linked to both the room and the house before it is written.
                forRent.setRoomId(room.getId());
                forRent.setHousetId(house.getId());
                db.saveOrUpdate(forRent);
                // Keeps the room's release flag in step with the rental status: true only when the
                // status is 1.
                db.update(Room.class, WhereBuilder.b("id", "=", room.getId()),
                        new KeyValue("release", forRent.getStatus() == 1));
            }
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 写入房间的配置、亮点、要求和照片；列表为null时保持不变，否则整体替换
     */
    static void saveRoomParts(DbManager db, Room room) throws DbException {
        // A null list leaves that part's rows untouched. A non-null list, even an empty one,
        // deletes the room's existing rows and inserts the list, so an empty list clears them.
        if (room.itemList != null) {
            db.delete(RoomItem.class, WhereBuilder.b("RoomId", "=", room.getId()));
            int sort = 0;
            for (RoomItem item : room.itemList) {
                item.setRoomId(room.getId());
                // Order is rebuilt from list position: 0 for the first item, 1 for the next, and
                // so on.
                item.setOrderNum(sort++);
                db.save(item);
            }
        }
        if (room.highLightses != null) {
            db.delete(RoomHighLights.class, WhereBuilder.b("RoomId", "=", room.getId()));
            for (HighLights highLights : room.highLightses) {
                // Only the name is copied into a new RoomHighLights row; the HighLights objects
                // themselves are not stored.
                RoomHighLights light = new RoomHighLights();
                light.setLightName(highLights.getHighLightName());
                light.setRoomId(room.getId());
                db.save(light);
            }
        }
        if (room.requires != null) {
            db.delete(RoomRequire.class, WhereBuilder.b("RoomId", "=", room.getId()));
            for (Require require : room.requires) {
                RoomRequire roomRequire = new RoomRequire();
                roomRequire.setRequireName(require.getRequireName());
                roomRequire.setRoomId(room.getId());
                db.save(roomRequire);
            }
        }
        if (room.pics != null) {
            db.delete(Picture.class, WhereBuilder.b("foreignId", "=", room.getId()));
            int sort = 0;
            for (Picture pic : room.pics) {
                pic.setForeignId(room.getId());
                pic.setSortNo(sort++);
                // Unlike the other parts, pictures go through saveOrUpdate, so a picture whose id
                // still has a row is updated in place rather than inserted.
                db.saveOrUpdate(pic);
            }
        }
    }

    /**
     * Removes every row attached to a room, including its rental info, but not the room row
     * itself; delete calls it first, inside its transaction.
     */
    static void deleteRoomParts(DbManager db, String roomId) throws DbException {
        db.delete(RoomItem.class, WhereBuilder.b("RoomId", "=", roomId));
        db.delete(RoomHighLights.class, WhereBuilder.b("RoomId", "=", roomId));
        db.delete(RoomRequire.class, WhereBuilder.b("RoomId", "=", roomId));
        db.delete(Picture.class, WhereBuilder.b("foreignId", "=", roomId));
        db.delete(ForRent.class, WhereBuilder.b("RoomId", "=", roomId));
    }

    /**
     * 删除房间及其附属数据
     */
    public static boolean delete(Room room) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            deleteRoomParts(db, room.getId());
            db.delete(Room.class, WhereBuilder.b("id", "=", room.getId()));
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 房间下架：招租信息和房间都标记为未发布
     */
    public static boolean OffShelves(ForRent forRent) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            forRent.setStatus(0);
            // Updates every ForRent row for the room by RoomId, not by the object's own key, and
            // mirrors the status change on the passed object.
            db.update(ForRent.class, WhereBuilder.b("RoomId", "=", forRent.getRoomId()), new KeyValue("Status", 0));
            db.update(Room.class, WhereBuilder.b("id", "=", forRent.getRoomId()), new KeyValue("release", false));
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 置顶：写入服务器返回的排序号
     */
    public static boolean SetTopRoom(Room room) {
        try {
            // Writes only orderNum from the passed Room, so the caller must have set it already.
            DataBaseHelper.getDbUtils().update(room, "orderNum");
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 排序：列表第一项排序号最大
     */
    public static boolean sort(List<Room> rooms) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Counts down from the list size, so the first room gets the highest number: three
            // rooms get 3, 2 and 1, which matches the descending order in queryRooms. An empty
            // list writes nothing and still commits.
            int orderNum = rooms.size();
            for (Room room : rooms) {
                room.setOrderNum(orderNum--);
                db.update(room, "orderNum");
            }
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }
}
