/*
 * Stores owners with their linked houses and rooms, photos and rent increase rules, plus owner
 * bills with their detail lines. It also answers the list, count and reminder queries over this
 * data. Filtered lists run raw SQL that selects only ids, then load each row with findById so the
 * SQL order is kept. Multi-row writes open one SQLite transaction and pass the DbManager to
 * private helpers, so a DbException rolls back the whole change and the public method returns
 * false. Readers return an empty list, zero, false or null on failure. Loaded bill lists get a
 * signed total from their detail lines through setTotal.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.ToAccountSelectDateActivity;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;

/**
 * 业主及业主账单数据函数库。业主 Status 0:在租 1:已退租；业主账单 payStatus 0:未付 1:已付
 */
public class OwnerDao {

    // 退租清算账单
    private static final int CLEAN_BILL_TYPE = 2;

    // ---------------- 业主 ----------------

    public static Owner getOwnerById(int ownerId) {
        // Returns null when no owner has that id or when the lookup fails.
        Owner owner = null;
        try {
            owner = DataBaseHelper.getDbUtils().findById(Owner.class, ownerId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return owner;
    }

    /**
     * 在租业主
     *
     * @param key      按业主名称模糊搜索，空为全部
     * @param sortType 0:按排序号 1:按最近的未付账单交租日
     */
    public static List<Owner> getOwners(String key, int sortType) {
        // With sortType 1, the first key is whether the owner has no unpaid bill (1 when none, 0
        // otherwise), so owners with unpaid bills come first. Among those, the earliest unpaid
        // billDate leads, and ties and all remaining owners fall back to sortNo descending. Any
        // other sortType sorts by sortNo alone.
        String order = sortType == 1
                ? "(SELECT MIN(b.billDate) FROM T_OWNERBILL b WHERE b.OwnerId = o.OwnerId AND b.payStatus = 0) IS NULL, " +
                "(SELECT MIN(b.billDate) FROM T_OWNERBILL b WHERE b.OwnerId = o.OwnerId AND b.payStatus = 0) ASC, o.sortNo DESC"
                : "o.sortNo DESC";
        return queryOwners("o.Status = 0", key, order);
    }

    /**
     * 已退租（历史）业主
     */
    public static List<Owner> getHOwners(String key) {
        return queryOwners("o.Status = 1", key, "o.checkOutTime DESC");
    }

    private static List<Owner> queryOwners(String condition, String key, String order) {
        List<Owner> owners = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // condition and order are spliced in as SQL text and come from the two callers above;
            // only the search key is bound. A key of spaces passes the empty check and, once
            // trimmed, matches every non-null name or number.
            StringBuilder sql = new StringBuilder("SELECT o.OwnerId FROM T_OWNER o WHERE ").append(condition);
            SqlInfo sqlInfo = new SqlInfo();
            if (!TextUtils.isEmpty(key)) {
                sql.append(" AND (o.ownerName LIKE ? OR o.mobleNumber LIKE ?)");
                sqlInfo.addBindArg(new KeyValue("ownerName", "%" + key.trim() + "%"));
                sqlInfo.addBindArg(new KeyValue("mobleNumber", "%" + key.trim() + "%"));
            }
            sql.append(" ORDER BY ").append(order);
            sqlInfo.setSql(sql.toString());
            // Placeholders are added only together with their arguments, so the bind list always
            // matches the SQL.
            Cursor cursor = db.execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                // Each id is reloaded as a full entity; an id whose row has vanished in between is
                // skipped.
                Owner owner = db.findById(Owner.class, cursor.getInt(0));
                if (owner != null) {
                    owners.add(owner);
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return owners;
    }

    /**
     * 房源的在租业主
     */
    public static List<Owner> getOwnersByHouse(String houseId) {
        List<Owner> owners = new ArrayList<>();
        try {
            List<Owner> list = DataBaseHelper.getDbUtils().selector(Owner.class)
                    .where("HouseId", "=", houseId).and("Status", "=", 0).findAll();
            if (list != null) {
                owners = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return owners;
    }

    /**
     * 在租业主数
     */
    public static long getOwnerCount() {
        long count = 0;
        try {
            count = DataBaseHelper.getDbUtils().selector(Owner.class).where("Status", "=", 0).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 按名称搜索业主（选择已有业主的姓名和电话），每个姓名电话一条
     */
    public static List<Map<String, String>> searchOwners(String ownerName) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            // GROUP BY folds repeated name and phone pairs. One name with two numbers gives two
            // entries, while two owners sharing both name and number give one.
            SqlInfo sqlInfo = new SqlInfo("SELECT ownerName, mobleNumber FROM T_OWNER WHERE ownerName LIKE ? " +
                    "GROUP BY ownerName, mobleNumber ORDER BY ownerName");
            sqlInfo.addBindArg(new KeyValue("ownerName", "%" + (ownerName == null ? "" : ownerName.trim()) + "%"));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                map.put("ownerName", cursor.getString(0));
                map.put("mobleNumber", cursor.getString(1));
                list.add(map);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 业主的房源和房间
     */
    public static ArrayList<OwnerHouse> getOwnerHouseById(int ownerId) {
        ArrayList<OwnerHouse> ownerHouses = new ArrayList<>();
        try {
            List<OwnerHouse> list = DataBaseHelper.getDbUtils().selector(OwnerHouse.class)
                    .where("OwnerId", "=", ownerId).findAll();
            if (list != null) {
                ownerHouses.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ownerHouses;
    }

    /**
     * 业主所在房源
     */
    public static House getOwnerHouseByOwnerId(int ownerId) {
        Owner owner = getOwnerById(ownerId);
        // Returns null when the owner is missing or has no house id.
        if (owner == null || owner.getHouseID() == null) {
            return null;
        }
        return HouseDao.getById(owner.getHouseID());
    }

    /**
     * 选择业主房源：按房源名称搜索；freeCount为未被在租业主绑定的房间数，房源没有房间时为-1（整栋）
     */
    public static List<OwnerHouse> searchOwnerHouse(String key) {
        List<OwnerHouse> list = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // Each house found triggers getOwnerRoom, which runs one more query per room.
            List<House> houses = db.selector(House.class)
                    .where("houseName", "like", "%" + (key == null ? "" : key.trim()) + "%")
                    .orderBy("orderNum", true).findAll();
            if (houses == null) {
                return list;
            }
            for (House house : houses) {
                OwnerHouse ownerHouse = new OwnerHouse();
                ownerHouse.setHouseId(house.getId());
                ownerHouse.setHouseName(house.getHouseName());
                List<OwnerHouse> rooms = getOwnerRoom(house.getId());
                int free = 0;
                for (OwnerHouse room : rooms) {
                    if (room.getStatus() == 0) {
                        free++;
                    }
                }
                // free counts rooms left at status 0, since getOwnerRoom sets 1 only on bound
                // rooms. A house of four rooms with one bound gives 3; a house with no rooms gives
                // -1.
                ownerHouse.setFreeCount(rooms.isEmpty() ? -1 : free);
                list.add(ownerHouse);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 房源的房间及其绑定情况：绑定了在租业主的房间带业主ID且Status为1，未绑定的业主ID为0
     */
    public static List<OwnerHouse> getOwnerRoom(String houseId) {
        List<OwnerHouse> list = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            House house = db.findById(House.class, houseId);
            for (Room room : RoomDao.getRoomListById(houseId)) {
                OwnerHouse ownerHouse = new OwnerHouse();
                ownerHouse.setHouseId(houseId);
                // Falls back to the room's own house name when the house row is not found.
                ownerHouse.setHouseName(house == null ? room.getHouseName() : house.getHouseName());
                ownerHouse.setRoomId(room.getId());
                ownerHouse.setRoomName(room.getRoomName());
                // A room counts as bound when an active owner's link names the room itself, or
                // names this house with a null or empty RoomId. An owner of the whole house
                // therefore marks every room bound. Only the first matching owner is recorded.
                SqlInfo sqlInfo = new SqlInfo("SELECT oh.OwnerId FROM T_OWNERHOUSE oh INNER JOIN T_OWNER o ON o.OwnerId = oh.OwnerId " +
                        "WHERE o.Status = 0 AND (oh.RoomId = ? OR (oh.HouseId = ? AND (oh.RoomId IS NULL OR oh.RoomId = '')))");
                sqlInfo.addBindArg(new KeyValue("RoomId", room.getId()));
                sqlInfo.addBindArg(new KeyValue("HouseId", houseId));
                Cursor cursor = db.execQuery(sqlInfo);
                if (cursor.moveToNext()) {
                    ownerHouse.setOwnerId(cursor.getInt(0));
                    ownerHouse.setStatus(1);
                }
                cursor.close();
                list.add(ownerHouse);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<OwnerImage> getOwnerImageList(int ownerId) {
        List<OwnerImage> images = new ArrayList<>();
        try {
            // SortNo order matches the 0-based numbering that saveOwnerParts gives photos, so they
            // come back in the order they were saved.
            List<OwnerImage> list = DataBaseHelper.getDbUtils().selector(OwnerImage.class)
                    .where("OwnerId", "=", ownerId).orderBy("SortNo").findAll();
            if (list != null) {
                images = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * 业主的加租规则
     */
    public static List<OwnerRentIP> getRentIPList(int ownerId) {
        List<OwnerRentIP> rentIPs = new ArrayList<>();
        try {
            // Rules come back by IPDate ascending, earliest first.
            List<OwnerRentIP> list = DataBaseHelper.getDbUtils().selector(OwnerRentIP.class)
                    .where("OwnerId", "=", ownerId).orderBy("IPDate").findAll();
            if (list != null) {
                rentIPs = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rentIPs;
    }

    /**
     * 签署一份电子合同
     */
    public static boolean SingleEC(int ownerId) {
        try {
            // The count is raised inside one UPDATE instead of being read and written back. A null
            // ECAmount counts as 0, so the first signing stores 1.
            SqlInfo sqlInfo = new SqlInfo("UPDATE T_OWNER SET ECAmount = IFNULL(ECAmount, 0) + 1 WHERE OwnerId = ?");
            sqlInfo.addBindArg(new KeyValue("OwnerId", ownerId));
            DataBaseHelper.getDbUtils().execNonQuery(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 新增业主、首期账单和房源
     */
    public static boolean addOwner(Owner owner, OwnerBill ownerBill, ArrayList<OwnerHouse> ownerHouses) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // The owner is saved first so its id is set before photos, rules, links and the bill
            // are stamped with it.
            db.saveOrUpdate(owner);
            saveOwnerParts(db, owner);
            if (ownerHouses != null) {
                saveOwnerHouses(db, owner, ownerHouses);
            }
            // Must follow saveOwnerHouses, because roomNames is rebuilt from the link rows written
            // just above.
            saveOwnerNames(db, owner);
            if (ownerBill != null) {
                ownerBill.setOwnerId(owner.getOwnerId());
                saveOwnerBill(db, ownerBill);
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
     * 修改业主；isChangeHouse时替换房源，ownerBills为需要更新的未付账单
     */
    public static boolean updateOwner(Owner owner, ArrayList<OwnerHouse> ownerHouses, boolean isChangeHouse, List<OwnerBill> ownerBills) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            db.saveOrUpdate(owner);
            saveOwnerParts(db, owner);
            // Links are replaced only when the house changed, but the stored names are refreshed
            // either way.
            if (isChangeHouse && ownerHouses != null) {
                saveOwnerHouses(db, owner, ownerHouses);
            }
            saveOwnerNames(db, owner);
            if (ownerBills != null) {
                for (OwnerBill ownerBill : ownerBills) {
                    // These bills are saved as bare rows; their detail lines are not touched.
                    db.saveOrUpdate(ownerBill);
                }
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
     * 写入业主的照片和加租规则；列表为null时保持不变，否则整体替换
     */
    private static void saveOwnerParts(DbManager db, Owner owner) throws DbException {
        // A null list leaves the stored photos or rules unchanged, and an empty list deletes them
        // all. Photos get SortNo 0, 1, 2 and so on in list order.
        if (owner.pics != null) {
            db.delete(OwnerImage.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));
            int sort = 0;
            for (OwnerImage image : owner.pics) {
                image.setOwnerId(owner.getOwnerId());
                image.setSortNo(sort++);
                db.save(image);
            }
        }
        if (owner.rentIPList != null) {
            db.delete(OwnerRentIP.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));
            for (OwnerRentIP rentIP : owner.rentIPList) {
                rentIP.setOwnerId(owner.getOwnerId());
                db.save(rentIP);
            }
        }
    }

    /**
     * 业主记录上的房源名称和房间名（"101、 102"，整栋时为空），供业主列表、搜索、通知对象和退租后的详情显示
     */
    private static void saveOwnerNames(DbManager db, Owner owner) throws DbException {
        // houseName is copied from the house row when one exists and kept otherwise, so an owner
        // whose house was deleted still shows the old name. For roomType 0, roomNames joins the
        // room names of the owner's link rows. The CASE has no ELSE, so any other room type gets
        // NULL.
        SqlInfo names = new SqlInfo("UPDATE T_OWNER SET houseName = IFNULL((SELECT houseName FROM T_HOUSE WHERE id = T_OWNER.HouseId), houseName),"
                + " roomNames = CASE WHEN roomType = 0 THEN (SELECT group_concat(roomName, '、 ') FROM T_OWNERHOUSE WHERE OwnerId = T_OWNER.OwnerId) END WHERE OwnerId = ?");
        names.addBindArg(new KeyValue("OwnerId", owner.getOwnerId()));
        db.execNonQuery(names);
    }

    private static void saveOwnerHouses(DbManager db, Owner owner, List<OwnerHouse> ownerHouses) throws DbException {
        // All existing links of the owner are removed first, then each given link is inserted with
        // the owner id.
        db.delete(OwnerHouse.class, WhereBuilder.b("OwnerId", "=", owner.getOwnerId()));
        for (OwnerHouse ownerHouse : ownerHouses) {
            ownerHouse.setOwnerId(owner.getOwnerId());
            db.save(ownerHouse);
        }
    }

    /**
     * 删除业主及其房源、账单、照片和加租规则，可选删除其账单的收支
     */
    public static boolean deleteOwner(Owner owner, boolean isDeleteAccount) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            int ownerId = owner.getOwnerId();
            // Each bill goes through the same helper as deleteOwnerBill, so its details and, if
            // asked, its account-book rows are removed before the owner's own rows.
            List<OwnerBill> bills = db.selector(OwnerBill.class).where("OwnerId", "=", ownerId).findAll();
            if (bills != null) {
                for (OwnerBill bill : bills) {
                    deleteOwnerBill(db, bill, isDeleteAccount);
                }
            }
            db.delete(OwnerHouse.class, WhereBuilder.b("OwnerId", "=", ownerId));
            db.delete(OwnerImage.class, WhereBuilder.b("OwnerId", "=", ownerId));
            db.delete(OwnerRentIP.class, WhereBuilder.b("OwnerId", "=", ownerId));
            db.delete(Owner.class, WhereBuilder.b("OwnerId", "=", ownerId));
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
     * 业主排序：列表第一项排序号最大
     */
    public static boolean ownerSort(List<Owner> owners) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Counts down from the list size, so four owners get 4, 3, 2 and 1, which matches the
            // sortNo DESC order of getOwners.
            int sortNo = owners.size();
            for (Owner owner : owners) {
                owner.setSortNo(sortNo--);
                db.update(owner, "sortNo");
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
     * 业主续租：更新业主，写入新账单，更新未付账单
     */
    public static boolean reletOwner(Owner owner, OwnerBill ownerBill, List<OwnerBill> unCollectBills) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            db.saveOrUpdate(owner);
            // The new bill is written together with its detail lines; the unpaid bills below are
            // saved as bare rows.
            if (ownerBill != null) {
                ownerBill.setOwnerId(owner.getOwnerId());
                saveOwnerBill(db, ownerBill);
            }
            if (unCollectBills != null) {
                for (OwnerBill bill : unCollectBills) {
                    db.saveOrUpdate(bill);
                }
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
     * 加租：加租规则标记已调整（IsRemind 2）或不加租（0）；确认加租时更新业主租金和该期账单租金
     */
    public static boolean raiseRent(Owner owner, OwnerBill ownerBill, OwnerRentIP rentIP, int viewId) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            rentIP.setOwnerId(owner.getOwnerId());
            // Any viewId other than the confirm button marks the rule as 0 and leaves both rents
            // unchanged.
            rentIP.setIsRemind(viewId == R.id.tv_rentip_confirm ? 2 : 0);
            db.saveOrUpdate(rentIP);
            if (viewId == R.id.tv_rentip_confirm) {
                owner.setRentMoney(rentIP.getRent());
                // Only the rent columns of the owner and of the given bill are written.
                db.update(owner, "rentMoney");
                if (ownerBill != null) {
                    ownerBill.setRent(rentIP.getRent());
                    db.update(ownerBill, "rent");
                }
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
     * 即将到期（在设定的月数内）的在租业主数
     */
    public static long getLeaseOwnerCount(ExpireSet expireSet) {
        // Without settings the window is 3 months.
        int months = 3;
        if (expireSet != null) {
            months = expireSet.getGroupMonths()[1];
        }
        String now = CalendarUtils.getCurrentDate();
        long count = 0;
        try {
            // Counts active owners whose end date is on or before today plus the window, so leases
            // already past their end are counted too. date() drops any time part on both sides.
            SqlInfo sqlInfo = new SqlInfo("SELECT COUNT(*) FROM T_OWNER WHERE Status = 0 AND date(endRental) <= date(?)");
            sqlInfo.addBindArg(new KeyValue("endRental", CalendarUtils.addMonth(now, months)));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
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
     * 业主租约到期提醒：距到期日天数等于设定天数，且当前为设定时刻
     */
    public static List<Owner> getRemindOwners(ExpireSet expireSet) {
        // The day difference must equal the setting exactly, and the hour and minute must match
        // the local clock, so an owner is returned only during that one minute. Example: day 7,
        // hour 9 and minute 30 list leases ending seven days from today when run at 09:30. abs()
        // turns strftime's zero-padded text into a number. expireSet must not be null.
        String sql = "SELECT OwnerId FROM T_OWNER WHERE Status = 0 " +
                "AND julianday(date(endRental)) - julianday(date('now','localtime')) = CAST(? AS INTEGER) " +
                "AND abs(strftime('%H',time('now','localtime'))) = CAST(? AS INTEGER) " +
                "AND abs(strftime('%M',time('now','localtime'))) = CAST(? AS INTEGER) ORDER BY endRental";
        List<Owner> owners = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("day", expireSet.getRemindDay()));
            sqlInfo.addBindArg(new KeyValue("hour", expireSet.getRemindHour()));
            sqlInfo.addBindArg(new KeyValue("minute", expireSet.getRemindMinute()));
            Cursor cursor = db.execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                Owner owner = db.findById(Owner.class, cursor.getInt(0));
                if (owner != null) {
                    owners.add(owner);
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return owners;
    }

    /**
     * 今天到期的在租业主（首页红点）
     */
    public static boolean getOwnerRedMark() {
        long count = 0;
        try {
            // Compares end dates with today's local date; the result is true as soon as one active
            // owner matches.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(
                    "SELECT COUNT(*) FROM T_OWNER WHERE Status = 0 AND date(endRental) = date('now','localtime')");
            if (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count > 0;
    }

    /**
     * 交租提醒：未付账单距交租日的天数等于业主设定的提醒天数，且当前为设定时刻
     */
    public static List<Owner> getRemindOwnerBill() {
        // Uses the same exact day-and-minute matching as getRemindOwners, but with each owner's
        // own alert settings and only for owners with remind set to 1. GROUP BY lists an owner
        // once even when several unpaid bills match.
        String sql = "SELECT o.OwnerId FROM T_OWNERBILL b INNER JOIN T_OWNER o ON o.OwnerId = b.OwnerId " +
                "WHERE b.payStatus = 0 AND o.Status = 0 AND o.remind = 1 AND o.alertDay >= 0 " +
                "AND julianday(date(b.billDate)) - julianday(date('now','localtime')) = o.alertDay " +
                "AND abs(strftime('%H',time('now','localtime'))) = abs(o.alertHour) " +
                "AND abs(strftime('%M',time('now','localtime'))) = abs(o.alertMinute) " +
                "GROUP BY o.OwnerId";
        List<Owner> owners = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            Cursor cursor = db.execQuery(sql);
            while (cursor.moveToNext()) {
                Owner owner = db.findById(Owner.class, cursor.getInt(0));
                if (owner != null) {
                    owners.add(owner);
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return owners;
    }

    /**
     * 未付业主账单红点：提醒时刻在今天、已经到了且不早于time；time为空时今天交租的未付账单也算
     */
    public static boolean getRedMark(String time) {
        // moment is the reminder instant: billDate moved back alertDay days, then forward
        // alertHour hours and alertMinute minutes. A bill due on day 10 with alertDay 2, hour 9
        // and minute 0 gives day 8 at 09:00.
        String moment = "datetime(date(b.billDate,'-'||o.alertDay||' day'),'+'||o.alertHour||' hour','+'||o.alertMinute||' minute')";
        // An unpaid bill counts when its reminder day is today, its reminder instant has already
        // passed, and that instant is not earlier than time.
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM T_OWNERBILL b INNER JOIN T_OWNER o ON o.OwnerId = b.OwnerId " +
                "WHERE b.payStatus = 0 AND ((date(b.billDate,'-'||o.alertDay||' day') = date('now','localtime') " +
                "AND " + moment + " <= datetime('now','localtime') AND " + moment + " >= ?)");
        if (TextUtils.isEmpty(time)) {
            // With time empty, unpaid bills due today count as well, whatever their reminder
            // settings.
            sql.append(" OR date(b.billDate) = date('now','localtime')");
        }
        sql.append(")");
        boolean isRedPoint = false;
        try {
            SqlInfo sqlInfo = new SqlInfo(sql.toString());
            // The only placeholder is the lower bound in the moment >= ? comparison.
            sqlInfo.addBindArg(new KeyValue("time", time == null ? "" : time));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            if (cursor.moveToNext()) {
                isRedPoint = cursor.getInt(0) != 0;
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isRedPoint;
    }

    // ---------------- 业主账单 ----------------

    public static OwnerBill getOwnerBillById(int ownerBillId) {
        OwnerBill bill = null;
        try {
            bill = DataBaseHelper.getDbUtils().findById(OwnerBill.class, ownerBillId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * 账单的费用明细
     */
    public static List<OwnerBillDetail> getOwnerBillCostItems(int ownerBillId) {
        List<OwnerBillDetail> details = new ArrayList<>();
        try {
            List<OwnerBillDetail> list = DataBaseHelper.getDbUtils().selector(OwnerBillDetail.class)
                    .where("OwnerBillId", "=", ownerBillId).findAll();
            if (list != null) {
                details = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return details;
    }

    /**
     * 业主的账单，新的在前
     */
    public static List<OwnerBill> getOwnerBills(int ownerId) {
        List<OwnerBill> bills = new ArrayList<>();
        try {
            List<OwnerBill> list = DataBaseHelper.getDbUtils().selector(OwnerBill.class)
                    .where("OwnerId", "=", ownerId).orderBy("rentStart", true).findAll();
            if (list != null) {
                bills = list;
            }
            // setTotal runs one extra detail query per bill.
            for (OwnerBill bill : bills) {
                setTotal(bill);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bills;
    }

    /** The bill's total as OwnerBillDetailActivity shows it: rent, deposit and fees, signed from the owner's side. */
    static void setTotal(OwnerBill bill) {
        double fees = 0;
        for (OwnerBillDetail detail : getOwnerBillCostItems(bill.getOwnerBillId())) {
            // Details with feeType below 2 add to fees and the others subtract; 100 of type 0 and
            // 30 of type 2 give fees 70.
            fees += detail.getFeeType() < 2 ? detail.getDetailValue() : -detail.getDetailValue();
        }
        // With pledge 3000, rent 2000 and fees 70: a clearing bill totals 3000 - 70 = 2930, a type
        // 1 bill totals -3000 - 2000 - 70 = -5070, and any other type totals -2000 - 70 = -2070.
        bill.totalMeoney = bill.getBillType() == CLEAN_BILL_TYPE ? bill.getPledge() - fees
                : (bill.getBillType() == 1 ? -bill.getPledge() : 0) - bill.getRent() - fees;
    }

    public static long getBillCount(int ownerId) {
        long count = 0;
        try {
            // Counts all of the owner's bills, paid or not.
            count = DataBaseHelper.getDbUtils().selector(OwnerBill.class).where("OwnerId", "=", ownerId).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * desc true puts the latest rentStart first. The result is null when nothing matches or the
     * query fails.
     */
    private static OwnerBill findFirstBill(WhereBuilder where, boolean desc) {
        OwnerBill bill = null;
        try {
            bill = DataBaseHelper.getDbUtils().selector(OwnerBill.class).where(where)
                    .orderBy("rentStart", desc).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * 业主未付的清算账单
     */
    public static OwnerBill getClearBill(int ownerId) {
        return findFirstBill(WhereBuilder.b("OwnerId", "=", ownerId).and("payStatus", "=", 0)
                .and("billType", "=", CLEAN_BILL_TYPE), true);
    }

    /**
     * 业主最新的账单
     */
    public static OwnerBill getFirstBillByOwnerId(int ownerId) {
        return findFirstBill(WhereBuilder.b("OwnerId", "=", ownerId), true);
    }

    /**
     * 业主最近一次已付的账单
     */
    public static OwnerBill getFirstToAccountBillByOwnerId(int ownerId) {
        return findFirstBill(WhereBuilder.b("OwnerId", "=", ownerId).and("payStatus", "=", 1), true);
    }

    /**
     * 业主未付的账单，按开始日期
     */
    public static List<OwnerBill> getNotToPayBillByOwnerId(int ownerId) {
        List<OwnerBill> bills = new ArrayList<>();
        try {
            // Oldest unpaid period first, by rentStart ascending.
            List<OwnerBill> list = DataBaseHelper.getDbUtils().selector(OwnerBill.class)
                    .where("OwnerId", "=", ownerId).and("payStatus", "=", 0).orderBy("rentStart").findAll();
            if (list != null) {
                bills = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bills;
    }

    /**
     * 全部未付的业主账单，带业主，按交租日
     */
    public static List<OwnerBill> getNotToAccountList() {
        // The INNER JOIN drops bills whose owner row is gone; the empty list means there is
        // nothing to bind.
        return queryBills("SELECT b.OwnerBillId FROM T_OWNERBILL b INNER JOIN T_OWNER o ON o.OwnerId = b.OwnerId " +
                "WHERE b.payStatus = 0 ORDER BY b.billDate ASC", new ArrayList<>());
    }

    /**
     * 已付的业主账单，带业主
     *
     * @param dateInfo  付款日期范围
     * @param path      付款方式，空为全部
     * @param houseName 房源名称，空为全部
     */
    public static List<OwnerBill> getToAccountList(ToAccountSelectDateActivity.SelectDateInfo dateInfo, String path, String houseName) {
        StringBuilder sql = new StringBuilder("SELECT b.OwnerBillId FROM T_OWNERBILL b INNER JOIN T_OWNER o ON o.OwnerId = b.OwnerId " +
                "LEFT JOIN T_HOUSE h ON h.id = o.HouseId WHERE b.payStatus = 1 ");
        List<Object> args = new ArrayList<>();
        // Each optional filter appends its clause and its argument together, keeping placeholders
        // and arguments in the same order.
        if (dateInfo != null) {
            if (!TextUtils.isEmpty(dateInfo.date_start)) {
                sql.append("AND date(b.payDate) >= date(?) ");
                args.add(dateInfo.date_start);
            }
            if (!TextUtils.isEmpty(dateInfo.date_end)) {
                sql.append("AND date(b.payDate) <= date(?) ");
                args.add(dateInfo.date_end);
            }
        }
        // The all-methods label is treated the same as no filter.
        if (!TextUtils.isEmpty(path) && !"全部交易方式".equals(path)) {
            sql.append("AND b.ReceiptPathName = ? ");
            args.add(path);
        }
        if (!TextUtils.isEmpty(houseName)) {
            // The LEFT JOIN keeps bills of owners whose house was deleted; for them the name saved
            // on the owner is compared. The deleted marker is stripped from the argument first.
            sql.append("AND IFNULL(h.houseName, o.houseName) = ? ");
            args.add(houseName.replace("(已删除)", ""));
        }
        sql.append("ORDER BY b.payDate DESC");
        return queryBills(sql.toString(), args);
    }

    private static List<OwnerBill> queryBills(String sql, List<Object> args) {
        List<OwnerBill> bills = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            for (Object arg : args) {
                // Arguments bind by position, so every KeyValue can share the same name.
                sqlInfo.addBindArg(new KeyValue("arg", arg));
            }
            Cursor cursor = db.execQuery(sqlInfo);
            // Owners are cached by id so bills of the same owner share one lookup.
            Map<Integer, Owner> owners = new HashMap<>();
            while (cursor.moveToNext()) {
                OwnerBill bill = db.findById(OwnerBill.class, cursor.getInt(0));
                if (bill == null) {
                    continue;
                }
                Owner owner = owners.get(bill.getOwnerId());
                if (owner == null) {
                    owner = db.findById(Owner.class, bill.getOwnerId());
                    owners.put(bill.getOwnerId(), owner);
                }
                bill.owner = owner;
                setTotal(bill);
                bills.add(bill);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bills;
    }

    /**
     * 新增业主账单及明细
     */
    public static boolean addOwnerBill(OwnerBill ownerBill) {
        // Shares the update path because saveOrUpdate covers both inserting a new bill and
        // updating an existing one.
        return updateOwnerBill(ownerBill);
    }

    /**
     * 修改业主账单，明细整体替换
     */
    public static boolean updateOwnerBill(OwnerBill ownerBill) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // The helper runs inside this method's own transaction here, while deleteOwner and
            // toAccount call the helpers inside their larger ones.
            saveOwnerBill(db, ownerBill);
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    private static void saveOwnerBill(DbManager db, OwnerBill ownerBill) throws DbException {
        // The bill is saved first so a newly inserted one has its id before the details are
        // stamped with it. A null detail list keeps the stored details; an empty one removes them.
        db.saveOrUpdate(ownerBill);
        if (ownerBill.ownerBillDetails != null) {
            db.delete(OwnerBillDetail.class, WhereBuilder.b("OwnerBillId", "=", ownerBill.getOwnerBillId()));
            for (OwnerBillDetail detail : ownerBill.ownerBillDetails) {
                detail.setOwnerBillId(ownerBill.getOwnerBillId());
                db.save(detail);
            }
        }
    }

    /**
     * 删除业主账单及明细，可选删除其收支
     */
    public static boolean deleteOwnerBill(OwnerBill ownerBill, boolean isDeleteAccount) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // deleteOwner calls the same helper directly inside its own transaction, once per
            // bill.
            deleteOwnerBill(db, ownerBill, isDeleteAccount);
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    private static void deleteOwnerBill(DbManager db, OwnerBill ownerBill, boolean isDeleteAccount) throws DbException {
        int billId = ownerBill.getOwnerBillId();
        db.delete(OwnerBillDetail.class, WhereBuilder.b("OwnerBillId", "=", billId));
        db.delete(OwnerBill.class, WhereBuilder.b("OwnerBillId", "=", billId));
        if (isDeleteAccount) {
            // The bill id is matched as text against the account-book BillId column.
            db.delete(AccountBook.class, WhereBuilder.b("BillId", "=", String.valueOf(billId)));
        }
    }

    /**
     * 业主账单付款：写入已付账单、下期账单和生成的收支
     */
    public static boolean toAccount(OwnerBill ownerBill, OwnerBill newBill, List<AccountBook> accountBooks,
                                    List<OwnerHouse> ownerHouses, Owner owner, House house) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            // The paid bill, the next bill, the account-book rows and any owner status change
            // commit together; a failure leaves the stored bill as it was.
            database.beginTransaction();
            // The paid bill and the next period's bill are both written with their details, and
            // the next bill takes the paid bill's owner id.
            saveOwnerBill(db, ownerBill);
            if (newBill != null) {
                newBill.setOwnerId(ownerBill.getOwnerId());
                saveOwnerBill(db, newBill);
            }
            if (accountBooks != null) {
                for (AccountBook accountBook : accountBooks) {
                    db.saveOrUpdate(accountBook);
                }
            }
            if (ownerBill.getBillType() == 2) { // a paid clearing bill ends the lease: the owner becomes a past owner
                db.update(Owner.class, WhereBuilder.b("OwnerId", "=", ownerBill.getOwnerId()),
                        new KeyValue("Status", 1), new KeyValue("checkOutTime", ownerBill.getPayDate()));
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
