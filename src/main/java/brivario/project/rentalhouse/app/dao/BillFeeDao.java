/*
 * Reads and writes the fee lines of bills, mainly meter fees (feeTempType 1), which are charged by
 * reading. Most lookups go through getRoomMeterFees. It walks a room's customers with db_status 0,
 * then each one's bills with toAccount false in rentStart order, and keeps the first bill that
 * holds a matching meter fee. The reading screens build MeterReadingRoomItem lists from that.
 * MeterReadingFee and MeterReadingOne write readings back inside one SQLite transaction, change
 * each bill's total by the fee difference, and store the room's latest reading. Database errors
 * are printed and become empty results or false.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 账单费用条目及抄表数据函数库
 */
public class BillFeeDao {

    // 表类费用（按读数计费）
    private static final int METER_FEE_TYPE = 1;

    /**
     * 抄表：一个房间一行
     */
    public static class MeterReadingRoomItem implements Serializable {
        public String roomId;
        public String roomName;
        /**
         * Readings for the whole room. getMeterReaingRoomList fills them from the last customer's
         * fee in the loop, and MeterReadingFee copies the same pair into every customer's fee row.
         */
        public double lastValue;
        public double thisValue;
        // 房间在住人数合计（平摊的份数）
        public int totalCustomer;
        public boolean isChecked;
        public boolean isChange;
        /**
         * One entry per customer fee; MeterReadingFee re-reads and updates one BillFee row per
         * entry.
         */
        public List<MeterReadingCustomerItem> customerItemList = new ArrayList<>();
    }

    /**
     * 抄表：房间中每个租客的费用
     */
    public static class MeterReadingCustomerItem implements Serializable {
        public String customerId;
        // 写入读数的未结算账单及其表类费用名称
        public String billId;
        public String feeName;
        public String name;
        /**
         * The customer's own head count, while the room item holds the sum over all its customers.
         */
        public int totalCustomer;
        public double FeeTempPrice;
        /**
         * FeeTempPrice is copied from the fee. FeeTempMoney is not set in this class;
         * MeterReadingFee stores it as the fee value and adds its change to the bill total.
         */
        public double FeeTempMoney;
    }

    /**
     * 账单的费用条目
     */
    public static List<BillFee> getListByBillId(String billId) {
        // Starts as an empty list, so a null result or a DbException returns an empty list rather
        // than null.
        List<BillFee> billFees = new ArrayList<>();
        try {
            List<BillFee> list = DataBaseHelper.getDbUtils().selector(BillFee.class)
                    .where("billId", "=", billId).findAll();
            if (list != null) {
                billFees = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return billFees;
    }

    /**
     * 账单的费用条目，表类费用带上租客人数和房间平摊人数
     */
    public static List<BillFee> getListByBillId(String billId, Customer customer) {
        // With a null customer the fees come back as loaded. Otherwise every fee gets the
        // customer's name and head count, but only meter fees get a room share count.
        List<BillFee> billFees = getListByBillId(billId);
        if (customer != null) {
            for (BillFee billFee : billFees) {
                billFee.setTotalCustomer(customer.getTotalCustomer());
                billFee.setCustomerName(customer.getName());
                if (billFee.getFeeTempType() == METER_FEE_TYPE) {
                    billFee.RoomCustomerShareequally = RoomDao.getRoomCustomerShareequally(customer, billFee);
                }
            }
        }
        return billFees;
    }

    /**
     * 房间在住租客的未结算账单中，指定名称的费用条目（带租客名），每个租客取最早的一期
     */
    public static List<BillFee> getListByIdAndName(String roomId, String feeName) {
        List<BillFee> billFees = new ArrayList<>();
        // Entries come out in customer createTime order, because getRoomMeterFees fills a
        // LinkedHashMap; each fee object is changed in place before it is added.
        for (Map.Entry<Customer, BillFee> entry : getRoomMeterFees(roomId, feeName).entrySet()) {
            BillFee billFee = entry.getValue();
            billFee.setCustomerName(entry.getKey().getName());
            billFee.setTotalCustomer(entry.getKey().getTotalCustomer());
            billFees.add(billFee);
        }
        return billFees;
    }

    /**
     * 房间每个在住租客最早一期未结算账单中的表类费用；feeName为null时取任意表类费用
     */
    private static Map<Customer, BillFee> getRoomMeterFees(String roomId, String feeName) {
        // Insertion order follows customer createTime, so the first value is the earliest
        // customer's fee, which getRoomFeePriceByHouseId relies on.
        Map<Customer, BillFee> fees = new LinkedHashMap<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            List<Customer> customers = db.selector(Customer.class).where("roomId", "=", roomId)
                    .and("db_status", "=", 0).orderBy("createTime").findAll();
            if (customers == null) {
                return fees;
            }
            for (Customer customer : customers) {
                List<Bill> bills = db.selector(Bill.class).where("customerId", "=", customer.getId())
                        .and("toAccount", "=", false).orderBy("rentStart").findAll();
                if (bills == null) {
                    continue;
                }
                for (Bill bill : bills) {
                    WhereBuilder where = WhereBuilder.b("billId", "=", bill.getId())
                            .and("feeTempType", "=", METER_FEE_TYPE);
                    if (feeName != null) {
                        where.and("feeTempName", "=", feeName);
                    }
                    // findFirst takes only one meter fee per bill, so with feeName null a bill
                    // holding two meter fees yields only one of them.
                    BillFee billFee = db.selector(BillFee.class).where(where).findFirst();
                    if (billFee != null) {
                        fees.put(customer, billFee);
                        break;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return fees;
    }

    /**
     * 房间在住租客未结算账单中的表类费用名称
     */
    private static List<String> getMeterFeeNames(String roomId) {
        // Unlike getRoomMeterFees, this scans every unsettled bill of each customer, not just the
        // earliest, and keeps distinct names in first-seen order.
        List<String> names = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            List<Customer> customers = db.selector(Customer.class).where("roomId", "=", roomId)
                    .and("db_status", "=", 0).findAll();
            if (customers == null) {
                return names;
            }
            for (Customer customer : customers) {
                List<Bill> bills = db.selector(Bill.class).where("customerId", "=", customer.getId())
                        .and("toAccount", "=", false).findAll();
                if (bills == null) {
                    continue;
                }
                for (Bill bill : bills) {
                    List<BillFee> fees = db.selector(BillFee.class).where("billId", "=", bill.getId())
                            .and("feeTempType", "=", METER_FEE_TYPE).findAll();
                    if (fees == null) {
                        continue;
                    }
                    for (BillFee fee : fees) {
                        if (!names.contains(fee.getFeeTempName())) {
                            names.add(fee.getFeeTempName());
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * 分表可选的费用名称：各房间表类费用名称的并集
     */
    public static List<KeyValueInfo> getBranchFeeNameByRooms(List<MeterHouseRoom.Room> rooms) {
        // Duplicate names across rooms appear once, in the order first seen, rooms taken in list
        // order; a null list gives an empty result.
        List<String> names = new ArrayList<>();
        if (rooms != null) {
            for (MeterHouseRoom.Room room : rooms) {
                for (String name : getMeterFeeNames(room.getRoomId())) {
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
        }
        List<KeyValueInfo> list = new ArrayList<>();
        for (String name : names) {
            // The name serves as both key and value.
            list.add(new KeyValueInfo(name, name));
        }
        return list;
    }

    /**
     * 智能表可绑定的费用名称：已绑定智能表的费用不可选（defFeeName为当前表自己的费用，仍可选）
     */
    public static List<KeyValueInfo> getFeeNamesById(String roomId, String defFeeName) {
        List<KeyValueInfo> list = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        for (String name : getMeterFeeNames(roomId)) {
            KeyValueInfo info = new KeyValueInfo(name, name);
            try {
                // Counts smart meters already bound to this room and fee name.
                long bound = db.selector(MeterSmart.class).where("RoomId", "=", roomId)
                        .and("FeeName", "=", name).count();
                // Example: names water and power, with water bound. If defFeeName is water, both
                // are enabled; if defFeeName is null, water is disabled. If the count fails, the
                // info is still added without setEnable.
                info.setEnable(bound == 0 || name.equals(defFeeName));
            } catch (DbException e) {
                e.printStackTrace();
            }
            list.add(info);
        }
        return list;
    }

    /**
     * 房源各房间该表类费用的当前单价
     */
    public static List<MeterPrice> getRoomFeePriceByHouseId(String houseId, FeeTemplate feeTemplate) {
        List<MeterPrice> prices = new ArrayList<>();
        for (Room room : RoomDao.getRoomListById(houseId)) {
            Map<Customer, BillFee> fees = getRoomMeterFees(room.getId(), feeTemplate.getFeeTempName());
            if (fees.isEmpty()) {
                continue;
            }
            // Only the first customer's fee is read, so the room price comes from the
            // earliest-created customer.
            BillFee billFee = fees.values().iterator().next();
            MeterPrice meterPrice = new MeterPrice();
            meterPrice.roomName = room.getRoomName();
            meterPrice.oldPrice = billFee.getFeeTempPrice();
            // New price starts equal to the old one, so untouched rows show no change.
            meterPrice.newPrice = billFee.getFeeTempPrice();
            prices.add(meterPrice);
        }
        return prices;
    }

    /**
     * 房源抄表列表：有在住租客且未结算账单含该表类费用的房间；readingSmart为false时跳过绑定了智能表的房间
     */
    public static List<MeterReadingRoomItem> getMeterReaingRoomList(String houseId, FeeTemplate feeTemplate, boolean readingSmart) {
        List<MeterReadingRoomItem> items = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        for (Room room : RoomDao.getRoomListById(houseId)) {
            try {
                // If this count query fails, the room is not skipped and is listed anyway.
                if (!readingSmart && db.selector(MeterSmart.class).where("RoomId", "=", room.getId())
                        .and("FeeName", "=", feeTemplate.getFeeTempName()).count() > 0) {
                    continue;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            Map<Customer, BillFee> fees = getRoomMeterFees(room.getId(), feeTemplate.getFeeTempName());
            if (fees.isEmpty()) {
                continue;
            }
            MeterReadingRoomItem item = new MeterReadingRoomItem();
            item.roomId = room.getId();
            item.roomName = room.getRoomName();
            for (Map.Entry<Customer, BillFee> entry : fees.entrySet()) {
                Customer customer = entry.getKey();
                BillFee billFee = entry.getValue();
                MeterReadingCustomerItem customerItem = new MeterReadingCustomerItem();
                customerItem.customerId = customer.getId();
                customerItem.billId = billFee.getBillId();
                customerItem.feeName = billFee.getFeeTempName();
                customerItem.name = customer.getName();
                customerItem.totalCustomer = customer.getTotalCustomer();
                customerItem.FeeTempPrice = billFee.getFeeTempPrice();
                item.customerItemList.add(customerItem);
                // Head counts are summed across customers to give the room's share total.
                item.totalCustomer += customer.getTotalCustomer();
                // Overwritten on each pass, so the room readings end up as the last customer's fee
                // values.
                item.lastValue = billFee.getFeeTempLastValue();
                item.thisValue = billFee.getFeeTempThisValue();
            }
            items.add(item);
        }
        return items;
    }

    /**
     * 批量抄表结果写入各租客账单：读数、费用金额和抄表日期，账单标记已抄表，房间表值更新
     */
    public static boolean MeterReadingFee(List<MeterReadingRoomItem> rooms, String readingDate) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            // All rooms share one transaction. A DbException returns false, and endTransaction
            // without setTransactionSuccessful rolls every room back.
            database.beginTransaction();
            for (MeterReadingRoomItem room : rooms) {
                String feeName = null;
                int feeTempId = 0;
                for (MeterReadingCustomerItem customerItem : room.customerItemList) {
                    BillFee billFee = db.selector(BillFee.class).where("billId", "=", customerItem.billId)
                            .and("feeTempType", "=", METER_FEE_TYPE)
                            .and("feeTempName", "=", customerItem.feeName).findFirst();
                    if (billFee == null) {
                        continue;
                    }
                    feeName = billFee.getFeeTempName();
                    feeTempId = billFee.getFeeTempId();
                    // The old value is captured before the overwrite, so the bill total moves by
                    // the difference. For example, a fee of 30 set to 45 adds 15 to the total.
                    double oldValue = billFee.getFeeTempValue();
                    billFee.setFeeTempLastValue(room.lastValue);
                    billFee.setFeeTempThisValue(room.thisValue);
                    billFee.setFeeTempValue(customerItem.FeeTempMoney);
                    billFee.setReadingDate(readingDate);
                    db.update(billFee, "feeTempLastValue", "feeTempThisValue", "feeTempValue", "readingDate");
                    updateBillTotal(db, customerItem.billId, customerItem.FeeTempMoney - oldValue);
                }
                // Runs only when at least one fee row was found; the room reading uses the
                // template id and name of the last fee handled.
                if (feeName != null) {
                    saveRoomReading(db, room.roomId, feeTempId, feeName, room.thisValue);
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
     * 单个账单抄表：写入费用条目的读数和金额，账单标记已抄表，房间表值更新
     */
    public static boolean MeterReadingOne(List<BillFee> billFees, Bill bill, String readingDate) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            Customer customer = db.findById(Customer.class, bill.getCustomerId());
            double diff = 0;
            for (BillFee billFee : billFees) {
                // Every fee passed in is attached to this bill, including new fee rows.
                billFee.setBillId(bill.getId());
                if (billFee.getFeeTempType() == METER_FEE_TYPE) {
                    billFee.setReadingDate(readingDate);
                    // as FeeCalculateDetailActivity shows it: the usage shared by the room's people, times the tenant's and the price
                    double used = billFee.getFeeTempThisValue() - billFee.getFeeTempLastValue();
                    // Worked example: last reading 100, this reading 160, so usage is 60. With a
                    // room share of 3, a customer head count of 2 and a price of 1.5, the result
                    // is 60 / 3 * 2 * 1.5 = 60.0, rounded to two decimals through a string. A
                    // share of 0 or less, or a missing customer, gives 0 instead of dividing by
                    // zero.
                    billFee.setFeeTempValue(billFee.RoomCustomerShareequally <= 0 || customer == null ? 0 : AppUtils.str2Float2(AppUtils.doble2Str2(
                            used / billFee.RoomCustomerShareequally * customer.getTotalCustomer() * billFee.getFeeTempPrice())));
                    if (customer != null) {
                        saveRoomReading(db, customer.getRoomId(), billFee.getFeeTempId(),
                                billFee.getFeeTempName(), billFee.getFeeTempThisValue());
                    }
                }
                // Compared with the stored row before saveOrUpdate overwrites it; a fee with no
                // stored row adds its full value.
                BillFee old = db.findById(BillFee.class, billFee.getId());
                if (old != null) {
                    diff += billFee.getFeeTempValue() - old.getFeeTempValue();
                } else {
                    diff += billFee.getFeeTempValue();
                }
                db.saveOrUpdate(billFee);
            }
            // One total update for the whole bill; it also marks the bill as read even when no
            // meter fee was in the list.
            updateBillTotal(db, bill.getId(), diff);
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
     * Adds diff to totalMeoney and sets readingStatus to 1, writing only those two columns. A
     * missing bill is skipped, and DbException propagates so the caller's transaction rolls back.
     */
    private static void updateBillTotal(DbManager db, String billId, double diff) throws DbException {
        Bill bill = db.findById(Bill.class, billId);
        if (bill == null) {
            return;
        }
        bill.setTotalMeoney(bill.getTotalMeoney() + diff);
        bill.setReadingStatus(1);
        db.update(bill, "totalMeoney", "readingStatus");
    }

    /**
     * 房间该表的最新读数（换房、新租客时作为上期读数）
     */
    private static void saveRoomReading(DbManager db, String roomId, int feeTempId, String feeName, double value) throws DbException {
        // Delete-then-save keeps at most one row per room and item name; feeTempId is stored but
        // not part of the match. For example, saving water 160 replaces an earlier water 100 for
        // that room.
        db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", roomId).and("ItemName", "=", feeName));
        HistoryRoomTableValue reading = new HistoryRoomTableValue();
        reading.setRoomId(roomId);
        reading.setFeetempId(feeTempId);
        reading.setItemName(feeName);
        reading.setItemValue(value);
        db.save(reading);
    }
}
