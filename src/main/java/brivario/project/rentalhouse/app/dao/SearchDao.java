/*
 * Backs a global keyword search that returns matching houses, rooms, current tenants, housemates,
 * former tenants, bills, owners or owner bills, mostly as List<EntityBase>. Most methods first
 * turn the key into a LIKE pattern. Simple cases use xUtils selectors or delegate to other DAOs.
 * Joins run raw SQL whose cursor rows give ids, which are then loaded with findById and decorated
 * with the joined names. Methods that query directly catch DbException, print it and return the
 * list built up to that point.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 全局搜索：按关键字模糊匹配各类数据
 */
public class SearchDao {

    /**
     * Wraps the trimmed key in % wildcards for a contains match, e.g. "  Li " becomes "%Li%". A
     * null or blank key gives "%%", which matches every non-NULL value.
     */
    private static String like(String key) {
        return "%" + (key == null ? "" : key.trim()) + "%";
    }

    /**
     * 房源名称匹配的房源，带房间统计
     */
    public static List<EntityBase> searchHouse(String key) {
        List<EntityBase> list = new ArrayList<>();
        try {
            // orderBy with true sorts by orderNum descending. Each house goes through
            // HouseDao.setHouseCount before it is added.
            List<House> houses = DataBaseHelper.getDbUtils().selector(House.class)
                    .where("houseName", "like", like(key)).orderBy("orderNum", true).findAll();
            if (houses != null) {
                for (House house : houses) {
                    HouseDao.setHouseCount(house);
                    list.add(house);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 房间名称匹配的房间
     */
    public static List<EntityBase> searchRoom(String key) {
        // Copying into a new ArrayList turns the list of rooms into a List<EntityBase>, since Java
        // generics do not let the original list be returned as that type. The pattern binds to the
        // single ? of the where fragment.
        return new ArrayList<EntityBase>(RoomDao.queryRooms("roomName LIKE ?", like(key)));
    }

    /**
     * 在住租客（姓名或电话匹配），带房间和房源名称
     */
    public static List<EntityBase> searchCustomerIndex(String key) {
        return new ArrayList<EntityBase>(queryCustomers(key));
    }

    /**
     * 在住租客（姓名或电话匹配，key为null时全部），带房间和房源名称
     */
    public static List<Customer> searchCustomer(String key) {
        return queryCustomers(key);
    }

    private static List<Customer> queryCustomers(String key) {
        List<Customer> customers = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // The inner joins keep only customers whose room and house rows exist, and db_status =
            // 0 narrows the match. The cursor columns are, in order, customer id, room name, house
            // id and house name, and they are read by index below.
            SqlInfo sqlInfo = new SqlInfo("SELECT c.id, r.roomName, h.id hid, h.houseName FROM T_CUSTOMER c " +
                    "INNER JOIN T_ROOM r ON r.id = c.roomId INNER JOIN T_HOUSE h ON h.id = r.houseId " +
                    "WHERE c.db_status = 0 AND (c.name LIKE ? OR c.phone LIKE ?) " +
                    "ORDER BY h.orderNum DESC, r.orderNum DESC, c.createTime DESC");
            // The same pattern is bound twice, once for each ? of the name/phone condition.
            sqlInfo.addBindArg(new KeyValue("name", like(key)));
            sqlInfo.addBindArg(new KeyValue("phone", like(key)));
            Cursor cursor = db.execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                // Each hit costs one more query to load the full Customer. If that lookup returns
                // null, the row is skipped.
                Customer customer = db.findById(Customer.class, cursor.getString(0));
                if (customer == null) {
                    continue;
                }
                // The attached Room is built only from the joined columns, not loaded from T_ROOM,
                // so it carries just the room id, room name, house id and house name.
                Room room = new Room();
                room.setId(customer.getRoomId());
                room.setRoomName(cursor.getString(1));
                room.setHouseId(cursor.getString(2));
                room.setHouseName(cursor.getString(3));
                customer.room = room;
                customers.add(customer);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * 同住人（证件姓名或电话匹配，承租人除外），带所属租客；租客已退租时标记为历史
     */
    public static List<EntityBase> searchHouseMates(String key) {
        List<EntityBase> list = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            List<Identity> identities = db.selector(Identity.class)
                    .where(WhereBuilder.b("name", "like", like(key)).or("tel", "like", like(key))).findAll();
            if (identities == null) {
                return list;
            }
            for (Identity identity : identities) {
                if (identity.getContact() == 1) { // 承租人
                    continue;
                }
                // An identity whose tenant resolves to a customer with a non-null id is reported
                // as current (his false). Otherwise the tenant id is looked up in CustomerHistory.
                Customer customer = CustomerDao.getInfoById(identity.getTenantId());
                if (customer.getId() != null) {
                    identity.customer = customer;
                    identity.setHis(false);
                    list.add(identity);
                    continue;
                }
                // For a former tenant, a Customer is assembled from the history row with only id,
                // name and a Room holding the house and room names. Identities found in neither
                // table are dropped.
                CustomerHistory history = db.findById(CustomerHistory.class, identity.getTenantId());
                if (history != null) {
                    customer = new Customer();
                    customer.setId(history.getId());
                    customer.setName(history.getCustomerName());
                    Room room = new Room();
                    room.setHouseName(history.getHouseName());
                    room.setRoomName(history.getRoomName());
                    customer.room = room;
                    identity.customer = customer;
                    identity.setHis(true);
                    list.add(identity);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 已退租租客（姓名或电话匹配）
     */
    public static List<EntityBase> searchHisCustomer(String key) {
        List<EntityBase> list = new ArrayList<>();
        try {
            // Former tenants are matched on customerName or phone and listed by relieveDate,
            // newest first.
            List<CustomerHistory> histories = DataBaseHelper.getDbUtils().selector(CustomerHistory.class)
                    .where(WhereBuilder.b("customerName", "like", like(key)).or("phone", "like", like(key)))
                    .orderBy("relieveDate", true).findAll();
            if (histories != null) {
                list.addAll(histories);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 账单：租客、房间或房源名称匹配
     */
    public static List<EntityBase> searchBill(String key) {
        // Three copies of the pattern fill the three ? marks in order: customer name, room name,
        // house name. The WHERE clause is appended directly to BillDao.BILL_JOIN, which must
        // define the aliases b, c, r and h.
        List<Object> args = new ArrayList<>();
        args.add(like(key));
        args.add(like(key));
        args.add(like(key));
        List<Bill> bills = BillDao.queryBills(BillDao.BILL_JOIN +
                "WHERE c.name LIKE ? OR r.roomName LIKE ? OR h.houseName LIKE ? ORDER BY b.rentDay DESC", args);
        return new ArrayList<EntityBase>(bills);
    }

    /**
     * 在租业主
     */
    public static List<EntityBase> searchOwner(String key) {
        // Unlike the other searches, the raw key goes to OwnerDao without wildcards. Null or empty
        // becomes null, and a whitespace-only key is passed through as is because isEmpty does not
        // trim.
        return new ArrayList<EntityBase>(OwnerDao.getOwners(TextUtils.isEmpty(key) ? null : key, 0));
    }

    /**
     * 已退租业主
     */
    public static List<EntityBase> searchHisOwner(String key) {
        return new ArrayList<EntityBase>(OwnerDao.getHOwners(TextUtils.isEmpty(key) ? null : key));
    }

    /**
     * 业主账单：业主名称匹配，带业主
     */
    public static List<EntityBase> searchOwnerBills(String key) {
        List<EntityBase> list = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // Cursor column 0 is the owner bill id and column 1 the owner id, both read as int.
            // Bills come newest rentStart first.
            SqlInfo sqlInfo = new SqlInfo("SELECT b.OwnerBillId, o.OwnerId FROM T_OWNERBILL b INNER JOIN T_OWNER o ON o.OwnerId = b.OwnerId " +
                    "WHERE o.ownerName LIKE ? ORDER BY b.rentStart DESC");
            sqlInfo.addBindArg(new KeyValue("ownerName", like(key)));
            Cursor cursor = db.execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                // A bill that findById cannot load is skipped. A loaded bill gets its owner
                // attached and is passed to OwnerDao.setTotal before being added.
                OwnerBill bill = db.findById(OwnerBill.class, cursor.getInt(0));
                if (bill != null) {
                    bill.owner = db.findById(Owner.class, cursor.getInt(1));
                    OwnerDao.setTotal(bill);
                    list.add(bill);
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }
}
