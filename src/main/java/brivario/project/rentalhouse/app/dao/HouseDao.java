/*
 * Reads and writes houses together with their rooms, bank-account links and facility selections
 * through the shared xUtils DbManager from DataBaseHelper. Readers return an empty list, zero or
 * null on a DbException instead of throwing. save, update and delete open one SQLite transaction
 * and hand the same manager to the private helpers and to RoomDao. A DbException at any step
 * therefore rolls back the whole change, and the method returns false. House lists sort by
 * orderNum descending, the value that SetTop and sort write. Room and tenant figures come from raw
 * SQL over T_ROOM, T_HOUSE and T_CUSTOMER, where only customers with db_status 0 are counted.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter.AbookAbout;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 房源数据函数库
 */
public class HouseDao {

    /**
     * 根据房源ID获取
     */
    public static House getById(String houseId) {
        // Returns null when no row has that id or when the lookup fails.
        House house = null;
        try {
            house = DataBaseHelper.getDbUtils().findById(House.class, houseId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return house;
    }

    /**
     * 房源数量
     */
    public static long getHouseCount() {
        long count = 0;
        try {
            count = DataBaseHelper.getDbUtils().selector(House.class).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取下级地区，-1为省级
     */
    public static List<Area> getAllAreaByCode(int parentCode) {
        List<Area> areas = new ArrayList<>();
        try {
            List<Area> list = DataBaseHelper.getDbUtils().selector(Area.class)
                    .where("ParentCode", "=", parentCode)
                    .orderBy("AreaCode").findAll();
            if (list != null) {
                areas = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return areas;
    }

    /**
     * 房源列表，按排序号倒序（置顶的房源排序号最大）
     */
    public static List<House> getHouseList() {
        List<House> houses = new ArrayList<>();
        try {
            List<House> list = DataBaseHelper.getDbUtils().selector(House.class)
                    .orderBy("orderNum", true).findAll();
            if (list != null) {
                houses = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return houses;
    }

    /**
     * 房源列表，带房间数、空房数、租金和押金合计
     */
    public static List<House> getList() {
        // Runs one aggregate query per house through setHouseCount, so the cost grows with the
        // number of houses.
        List<House> houses = getHouseList();
        for (House house : houses) {
            setHouseCount(house);
        }
        return houses;
    }

    /**
     * 统计房源的房间数、空房数（无在住租客），在住租客的租金和押金合计
     */
    public static void setHouseCount(House house) {
        // Each room is joined to a per-room summary of its customers with db_status 0. A room with
        // no such customer gets a null cnt and counts as free. Example: room A has two tenants at
        // rent 1000 and 800, room B has none, and room C has one tenant at rent 500. The result is
        // roomCount 3, freeRoomCount 1 and rentTotal 2300. IFNULL turns the null sums of a house
        // with no rooms into 0.
        String sql = "SELECT COUNT(r.id) roomCount, " +
                " IFNULL(SUM(CASE WHEN c.cnt IS NULL THEN 1 ELSE 0 END), 0) freeRoomCount, " +
                " IFNULL(SUM(c.rent), 0) rentTotal, " +
                " IFNULL(SUM(c.deposit), 0) depositTotal " +
                "FROM T_ROOM r " +
                "LEFT JOIN (SELECT roomId, COUNT(*) cnt, SUM(rent) rent, SUM(deposit) deposit " +
                " FROM T_CUSTOMER WHERE db_status = 0 GROUP BY roomId) c ON c.roomId = r.id " +
                "WHERE r.houseId = ?";
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            // The single placeholder is bound by position; the KeyValue name does not choose the
            // slot.
            sqlInfo.addBindArg(new KeyValue("houseId", house.getId()));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // An aggregate without GROUP BY yields exactly one row, so a house with no rooms still
            // gets all four fields set to zero.
            if (cursor.moveToNext()) {
                house.roomCount = cursor.getInt(cursor.getColumnIndex("roomCount"));
                house.freeRoomCount = cursor.getInt(cursor.getColumnIndex("freeRoomCount"));
                house.rentTotal = cursor.getDouble(cursor.getColumnIndex("rentTotal"));
                house.depositTotal = cursor.getDouble(cursor.getColumnIndex("depositTotal"));
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 抄表用的房源：使用了费用模板的房源
     */
    public static List<House> getListFormeterReading() {
        List<House> houses = new ArrayList<>();
        try {
            // Only houses with UseFeeTemplate set are returned, in the same orderNum order as
            // getHouseList.
            List<House> list = DataBaseHelper.getDbUtils().selector(House.class)
                    .where("UseFeeTemplate", "=", true)
                    .orderBy("orderNum", true).findAll();
            if (list != null) {
                houses = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return houses;
    }

    /**
     * 收款账户绑定的房源
     */
    public static List<House> getHouseListByBankId(int bankId) {
        List<House> houses = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            List<HouseBankAccount> links = db.selector(HouseBankAccount.class)
                    .where("BankId", "=", bankId).findAll();
            // With no links for the account, the empty list is returned without running the second
            // query.
            if (links != null && links.size() > 0) {
                List<String> houseIds = new ArrayList<>();
                for (HouseBankAccount link : links) {
                    houseIds.add(link.getHouseId());
                }
                // The link rows only supply ids for one IN condition, so the result follows
                // orderNum order, not the order of the links.
                List<House> list = db.selector(House.class).where("id", "in", houseIds)
                        .orderBy("orderNum", true).findAll();
                if (list != null) {
                    houses = list;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return houses;
    }

    /**
     * 房源配套设施可选项
     */
    public static List<Facilities> getFacilities() {
        List<Facilities> facilities = new ArrayList<>();
        try {
            // Rows without a HouseId form the catalogue of options. saveFacilities stores each
            // house's chosen options as separate rows that carry the house id, and
            // getFacilitiesByHid reads those rows.
            List<Facilities> list = DataBaseHelper.getDbUtils().selector(Facilities.class)
                    .where("HouseId", "=", null).orderBy("Id").findAll();
            if (list != null) {
                facilities = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return facilities;
    }

    /**
     * 房源已选的配套设施
     */
    public static List<Facilities> getFacilitiesByHid(String houseId) {
        List<Facilities> facilities = new ArrayList<>();
        try {
            List<Facilities> list = DataBaseHelper.getDbUtils().selector(Facilities.class)
                    .where("HouseId", "=", houseId).orderBy("Id").findAll();
            if (list != null) {
                facilities = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return facilities;
    }

    /**
     * 新增房源及其房间、收款账户绑定和配套设施
     */
    public static boolean save(House house, List<Room> rooms, List<BankAccount> accounts, List<Facilities> facilities) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // The house is saved first so its id is set before it is stamped onto each room, link
            // and facility row.
            db.saveOrUpdate(house);
            if (rooms != null) {
                for (Room room : rooms) {
                    room.setHouseId(house.getId());
                    db.saveOrUpdate(room);
                    // Called after the room row is saved, so the room id is set, and given the
                    // same manager while the transaction is open.
                    RoomDao.saveRoomParts(db, room);
                }
            }
            // A null accounts or facilities list leaves those rows untouched; an empty list
            // removes them all.
            saveAccounts(db, house, accounts);
            saveFacilities(db, house, facilities);
            // Reached only when no DbException was thrown. endTransaction in finally then commits;
            // after an exception it rolls back, and the false from the catch is returned once
            // finally has run.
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
     * 修改房源；收款账户或配套设施为null时保持不变，否则整体替换
     */
    public static boolean update(House house, List<BankAccount> accounts, List<Facilities> facilities) {
        // Rooms are left alone here; only the house row, its account links and its facility rows
        // are written.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            db.saveOrUpdate(house);
            saveAccounts(db, house, accounts);
            saveFacilities(db, house, facilities);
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
     * Replaces the house's bank-account links by deleting every existing link for the house, then
     * inserting one link per account. An account listed twice gives two links.
     */
    private static void saveAccounts(DbManager db, House house, List<BankAccount> accounts) throws DbException {
        if (accounts == null) {
            return;
        }
        db.delete(HouseBankAccount.class, WhereBuilder.b("HouseId", "=", house.getId()));
        for (BankAccount account : accounts) {
            HouseBankAccount link = new HouseBankAccount();
            link.setHouseId(house.getId());
            link.setBankId(account.getBankId());
            db.save(link);
        }
    }

    /**
     * Replaces the house's facility rows with one new row per checked option and skips unchecked
     * ones. A fresh Facilities is built from the name alone rather than saving the option object,
     * so the catalogue row it came from is not rewritten.
     */
    private static void saveFacilities(DbManager db, House house, List<Facilities> facilities) throws DbException {
        if (facilities == null) {
            return;
        }
        db.delete(Facilities.class, WhereBuilder.b("HouseId", "=", house.getId()));
        for (Facilities option : facilities) {
            if (!option.isChecked()) {
                continue;
            }
            Facilities facility = new Facilities();
            facility.setFacilitiesName(option.getFacilitiesName());
            facility.setHouseId(house.getId());
            db.save(facility);
        }
    }

    /**
     * 删除房源及其房间、房间附属数据、账单模板、收款账户绑定和配套设施
     */
    public static boolean delete(House house) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Rooms are loaded before their rows are deleted so each room's dependent data can be
            // removed by id first.
            List<Room> rooms = db.selector(Room.class).where("houseId", "=", house.getId()).findAll();
            if (rooms != null) {
                for (Room room : rooms) {
                    RoomDao.deleteRoomParts(db, room.getId());
                }
            }
            // The remaining rows that reference the house go before the house row itself. All of
            // them share the transaction, so a failure partway leaves the house and its data
            // intact.
            db.delete(Room.class, WhereBuilder.b("houseId", "=", house.getId()));
            db.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", house.getId()));
            db.delete(HouseBankAccount.class, WhereBuilder.b("HouseId", "=", house.getId()));
            db.delete(Facilities.class, WhereBuilder.b("HouseId", "=", house.getId()));
            db.delete(House.class, WhereBuilder.b("id", "=", house.getId()));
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
    public static boolean SetTop(House house) {
        try {
            // Writes only the orderNum column; the caller must already have put the new value on
            // the object.
            DataBaseHelper.getDbUtils().update(house, "orderNum");
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 排序：列表第一项排序号最大
     */
    public static boolean sort(List<House> houses) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Numbers count down from the list size, so three houses get 3, 2 and 1. getHouseList,
            // sorting by orderNum descending, then returns them in the order given. An empty list
            // writes nothing and succeeds.
            int orderNum = houses.size();
            for (House house : houses) {
                house.setOrderNum(orderNum--);
                db.update(house, "orderNum");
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
     * 换房可选房间：按房源、房间名搜索，带在住租客数；isOnlyFree时只列空房
     */
    public static List<Room> getChangeHouseList(String key, boolean isOnlyFree) {
        // A null or blank key becomes "%%", which matches every non-null name.
        String like = "%" + (key == null ? "" : key.trim()) + "%";
        // customerCount is a correlated count of the room's customers with db_status 0; with
        // isOnlyFree, only rooms where it is 0 are kept. The INNER JOIN drops rooms whose house
        // row is missing. The two LIKE placeholders are bound house name first, then room name.
        String sql = "SELECT r.id rid, r.roomName, h.id hid, h.houseName, " +
                " (SELECT COUNT(*) FROM T_CUSTOMER c WHERE c.roomId = r.id AND c.db_status = 0) customerCount " +
                "FROM T_ROOM r INNER JOIN T_HOUSE h ON r.houseId = h.id " +
                "WHERE (h.houseName LIKE ? OR r.roomName LIKE ?) " +
                (isOnlyFree ? "AND customerCount = 0 " : "") +
                "ORDER BY h.orderNum DESC, r.orderNum DESC";
        List<Room> rooms = new ArrayList<>();
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("houseName", like));
            sqlInfo.addBindArg(new KeyValue("roomName", like));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                Room room = new Room();
                room.setId(cursor.getString(cursor.getColumnIndex("rid")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseId(cursor.getString(cursor.getColumnIndex("hid")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                // Rooms built here carry only their ids, names and this count.
                room.CustomerCount = cursor.getInt(cursor.getColumnIndex("customerCount"));
                rooms.add(room);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * 收支关联对象搜索：房源、房间、在住租客，按名称模糊匹配，每行一个房源-房间-租客组合
     */
    public static List<AbookAbout> SearchAbookAbout(String key) {
        String like = "%" + (key == null ? "" : key.trim()) + "%";
        // The LEFT JOINs keep houses without rooms and rooms without tenants, whose rid or cid
        // come back null. The db_status test sits in the ON clause, not in WHERE, so a room whose
        // tenants have all left still appears once with no tenant. A house with two rooms of one
        // tenant each yields two rows.
        String sql = "SELECT h.id hid, h.houseName, r.id rid, r.roomName, c.id cid, c.name cname " +
                "FROM T_HOUSE h " +
                "LEFT JOIN T_ROOM r ON r.houseId = h.id " +
                "LEFT JOIN T_CUSTOMER c ON c.roomId = r.id AND c.db_status = 0 " +
                "WHERE h.houseName LIKE ? OR r.roomName LIKE ? OR c.name LIKE ? " +
                "ORDER BY h.orderNum DESC, r.orderNum DESC";
        List<AbookAbout> list = new ArrayList<>();
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("houseName", like));
            sqlInfo.addBindArg(new KeyValue("roomName", like));
            sqlInfo.addBindArg(new KeyValue("name", like));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                AbookAbout about = new AbookAbout();
                about.houseId = cursor.getString(cursor.getColumnIndex("hid"));
                about.houseName = cursor.getString(cursor.getColumnIndex("houseName"));
                about.roomId = cursor.getString(cursor.getColumnIndex("rid"));
                about.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
                about.tenantId = cursor.getString(cursor.getColumnIndex("cid"));
                about.customerName = cursor.getString(cursor.getColumnIndex("cname"));
                list.add(about);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
}
