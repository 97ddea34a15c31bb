/*
 * Reads and writes tenant bills in the local database through the xUtils DbManager. Single-bill
 * lookups filter T_BILL by customer, settled flag (toAccount) and category, and go through one
 * shared first-row helper. Multi-step writes run inside one SQLite transaction, so bills, fee
 * items, templates, account entries, late fees and tenant history change together or not at all.
 * The list screens append filters to the shared BILL_JOIN query and hand the SQL to queryBills,
 * which attaches tenant, room and house objects to each bill. Most methods print a DbException and
 * return null, an empty list, zero or false instead of throwing.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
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
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.LateFeeBill;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * 租客账单数据函数库
 */
public class BillDao {

    // 违约金费用类型
    private static final int LATE_FEE_TYPE = 9;

    /**
     * 收租提醒
     */
    public static class RemindInfo {
        /**
         * Tenant id. getRemindBill groups its rows by this value, so it holds one entry per
         * tenant.
         */
        public String cid;
        public String houseName;
        public String roomName;
        /**
         * Number of days before the rent day, copied from the tenant's reminder setting.
         */
        public int remindDay;
    }

    /**
     * 根据账单ID获取
     */
    public static Bill getBillById(String billId) {
        // Stays null when no row has this id or when the lookup throws.
        Bill bill = null;
        try {
            bill = DataBaseHelper.getDbUtils().findById(Bill.class, billId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * 账单及其费用条目
     */
    public static Bill getBillAndFeeById(String billId) {
        Bill bill = getBillById(billId);
        // Fee items are loaded only when the bill exists, so a null bill passes straight through.
        if (bill != null) {
            bill.billFeeList = BillFeeDao.getListByBillId(billId);
        }
        return bill;
    }

    /**
     * 打印用：从库中重新读取账单，带费用条目和租客、房间、房源名称
     */
    public static Bill getBillByBill(Bill bill) {
        Bill dbBill = getBillAndFeeById(bill.getId());
        // When the bill is no longer stored, the caller's own object comes back unchanged and
        // without a customer attached.
        if (dbBill == null) {
            return bill;
        }
        dbBill.customer = CustomerDao.getInfoById(dbBill.getCustomerId());
        return dbBill;
    }

    /**
     * Returns the first row matching where, sorted on orderBy (descending when desc is true), or
     * null when nothing matches or the query throws. Every single-bill lookup below goes through
     * this helper.
     */
    private static Bill findFirst(WhereBuilder where, String orderBy, boolean desc) {
        Bill bill = null;
        try {
            bill = DataBaseHelper.getDbUtils().selector(Bill.class).where(where)
                    .orderBy(orderBy, desc).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * 租客未结算的清算（退租）账单
     */
    public static Bill getClearBill(String customerId) {
        // With descending rentStart, the open clearing bill with the latest start date wins.
        return findFirst(WhereBuilder.b("customerId", "=", customerId)
                .and("toAccount", "=", false).and("billType", "=", Bill.cleanBill_type), "rentStart", true);
    }

    /**
     * 租客某类别最新的未结算账单，没有时取最近一次已结算的账单
     */
    public static Bill getFirstToAccountBillByCustomer(Customer customer, int billCategory) {
        // Makes two queries. For example, a tenant with no unsettled bills of this category gets
        // the settled bill of that category with the latest rentStart, and gets null when neither
        // kind exists.
        Bill open = findFirst(WhereBuilder.b("customerId", "=", customer.getId())
                .and("toAccount", "=", false).and("BillCategory", "=", billCategory), "rentStart", true);
        return open != null ? open : findFirst(WhereBuilder.b("customerId", "=", customer.getId())
                .and("toAccount", "=", true).and("BillCategory", "=", billCategory), "rentStart", true);
    }

    /**
     * 租客某类别最早的未结算账单
     */
    public static Bill getFirstNotToAccountBillByCustomer(Customer customer, int billCategory) {
        // Ascending rentStart returns the oldest open bill rather than the newest.
        return findFirst(WhereBuilder.b("customerId", "=", customer.getId())
                .and("toAccount", "=", false).and("BillCategory", "=", billCategory), "rentStart", false);
    }

    /**
     * 租客最近一次已结算的账单
     */
    public static Bill getLastToAccountBillByCustomer(Customer customer) {
        return findFirst(WhereBuilder.b("customerId", "=", customer.getId())
                .and("toAccount", "=", true), "rentStart", true);
    }

    /**
     * 租客最新的未结算账单
     */
    public static Bill getNewNotToAccountBill(String customerId) {
        return findFirst(WhereBuilder.b("customerId", "=", customerId)
                .and("toAccount", "=", false), "rentStart", true);
    }

    /**
     * 租客最新的账单
     */
    public static Bill getFirstBillByCustomerId(String customerId) {
        // Settled and unsettled bills both count here.
        return findFirst(WhereBuilder.b("customerId", "=", customerId), "rentStart", true);
    }

    /**
     * 租客未结算的账单，按开始日期排序
     *
     * @param onlyRentBill true时不含水电账单（BillCategory 2），只含带租金的账单
     */
    public static List<Bill> getNotToAccountBillByCustomerId(String customerId, boolean onlyRentBill) {
        List<Bill> bills = new ArrayList<>();
        try {
            WhereBuilder where = WhereBuilder.b("customerId", "=", customerId).and("toAccount", "=", false);
            // Leaving this clause out keeps utility (hydropower) bills in the result.
            if (onlyRentBill) {
                where.and("BillCategory", "!=", Bill.billCategory_hydropower);
            }
            List<Bill> list = DataBaseHelper.getDbUtils().selector(Bill.class).where(where)
                    .orderBy("rentStart").findAll();
            // A null result from findAll is replaced by the empty list, so callers never receive
            // null.
            if (list != null) {
                bills = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bills;
    }

    /**
     * 租客未结算账单数
     */
    public static long getNotAccountBillCount(String customerId) {
        long count = 0;
        try {
            count = DataBaseHelper.getDbUtils().selector(Bill.class)
                    .where("customerId", "=", customerId).and("toAccount", "=", false).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 租客账单数
     */
    public static int getBillCount(String customerId) {
        int count = 0;
        try {
            // The long count is narrowed to int.
            count = (int) DataBaseHelper.getDbUtils().selector(Bill.class)
                    .where("customerId", "=", customerId).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 租客的账单列表，按收租日期排序（与收支合并显示）
     */
    public static List<BillAndAbook> getList(String customerId) {
        List<BillAndAbook> list = new ArrayList<>();
        try {
            // The query itself imposes no order. Each bill is given a sort key so the caller can
            // merge bills with other records.
            List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class)
                    .where("customerId", "=", customerId).findAll();
            if (bills != null) {
                for (Bill bill : bills) {
                    String date = bill.getRentDay();
                    // A rent day of exactly 10 characters has a midnight time appended, so the key
                    // has the same length as a full date-time value. Other lengths and null are
                    // kept as they are.
                    if (date != null && date.length() == 10) {
                        date += " 00:00:00";
                    }
                    bill.setSortDate(date);
                    list.add(bill);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 新增账单及其费用条目，写入服务器返回的费用模板和房源账单模板
     */
    public static boolean save(Bill bill, List<FeeTemplate> feeTemplates, House house, List<HouseBillTemplate> houseBillTemplates) {
        // Saving the bill, its fee items and the templates in one transaction means that a failure
        // in any of them leaves the database unchanged.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            saveBill(db, bill);
            saveTemplates(db, feeTemplates, house, houseBillTemplates);
            // This line is reached only when no exception was thrown, so endTransaction in the
            // finally block commits. When it is not reached, endTransaction rolls back.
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
     * 修改账单，费用条目整体替换
     */
    public static boolean update(Bill bill, List<FeeTemplate> feeTemplates, House house, List<HouseBillTemplate> houseBillTemplates) {
        // Identical to save, because saveOrUpdate chooses between insert and update by the entity
        // id.
        return save(bill, feeTemplates, house, houseBillTemplates);
    }

    /**
     * 写入账单；带费用条目时替换该账单原有的条目
     */
    private static void saveBill(DbManager db, Bill bill) throws DbException {
        // A null billFeeList leaves the stored items untouched. A non-null list, even an empty
        // one, first deletes every item of the bill and then inserts the list, so an empty list
        // clears all items. Each item is bound to this bill's id, and saveBindingId writes the
        // generated key back into it.
        db.saveOrUpdate(bill);
        if (bill.billFeeList != null) {
            db.delete(BillFee.class, WhereBuilder.b("BillId", "=", bill.getId()));
            for (BillFee billFee : bill.billFeeList) {
                billFee.setBillId(bill.getId());
                db.saveBindingId(billFee);
            }
        }
    }

    /**
     * Fee templates are upserted one by one. A house's bill templates are replaced as a set, but
     * only when a house and a non-empty list are given; null or empty leaves the stored ones in
     * place. toAccount passes null, so it never touches them.
     */
    private static void saveTemplates(DbManager db, List<FeeTemplate> feeTemplates, House house,
                                      List<HouseBillTemplate> houseBillTemplates) throws DbException {
        if (feeTemplates != null) {
            for (FeeTemplate feeTemplate : feeTemplates) {
                db.saveOrUpdate(feeTemplate);
            }
        }
        if (house != null && houseBillTemplates != null && houseBillTemplates.size() > 0) {
            db.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", house.getId()));
            for (HouseBillTemplate houseBillTemplate : houseBillTemplates) {
                db.saveOrUpdate(houseBillTemplate);
            }
        }
    }

    /**
     * 删除账单及费用条目，可选删除其收支
     */
    public static boolean delete(String billId, boolean isDeleteAccount) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // The fee items, the bill and, when asked, its account entries are removed in the same
            // transaction.
            db.delete(BillFee.class, WhereBuilder.b("BillId", "=", billId));
            db.delete(Bill.class, WhereBuilder.b("id", "=", billId));
            if (isDeleteAccount) {
                db.delete(AccountBook.class, WhereBuilder.b("BillId", "=", billId));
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
     * 账单到账：写入已结算的账单、下期账单、生成的收支和服务器返回的费用模板
     */
    public static boolean toAccount(Bill bill, Bill nextBill, List<AccountBook> accountBooks, House house, Room room, List<FeeTemplate> feeTemplates) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Changes the caller's bill object. House and room must not be null. The names stored
            // on the bill are what getToAccountList matches its house filter against.
            bill.setToAccount(true);
            bill.setHouseName(house.getHouseName());
            bill.setRoomName(room.getRoomName());
            saveBill(db, bill);
            // A next bill is optional; when present it is saved the same way, replacing its fee
            // items if it has any.
            if (nextBill != null) {
                saveBill(db, nextBill);
            }
            if (accountBooks != null) {
                for (AccountBook accountBook : accountBooks) {
                    db.saveOrUpdate(accountBook);
                }
            }
            saveTemplates(db, feeTemplates, house, null);
            if (bill.getBillType() == 2) { // a collected clearing bill ends the lease: the tenant becomes a past tenant
                // The history table is created if it is missing before the copy. INSERT OR REPLACE
                // means that a repeated copy for the same tenant id overwrites the earlier history
                // row instead of failing.
                DataBaseHelper.createTable(db, CustomerHistory.class);
                SqlInfo history = new SqlInfo("INSERT OR REPLACE INTO T_CUSTOMER_HISTORY (id, customerName, phone, roomId,"
                        + " rentalStartDate, leaseTime, rent, deposit, paymentNum, paymentPeriods, BillCategory, CostSettlementCycle,"
                        + " CostSettlementUnit, totalCustomer, ECAmount, remark, houseName, roomName, relieveDate) SELECT id, name,"
                        + " phone, roomId, rentalStartDate, leaseTime, rent, deposit, paymentNum, paymentPeriods, BillCategory,"
                        + " CostSettlementCycle, CostSettlementUnit, totalCustomer, ECAmount, remark, ?, ?, ? FROM T_CUSTOMER WHERE id = ?");
                // The bind values fill the four placeholders in order: house name, room name,
                // settlement date as relieve date, then tenant id.
                history.addBindArgs(Arrays.asList(new KeyValue("houseName", house.getHouseName()), new KeyValue("roomName", room.getRoomName()),
                        new KeyValue("relieveDate", bill.getToAccountDate()), new KeyValue("id", bill.getCustomerId())));
                db.execNonQuery(history);
                // The tenant row is deleted only after it has been copied. BILL_JOIN then reads
                // this tenant's name and room from the history table.
                db.delete(Customer.class, WhereBuilder.b("id", "=", bill.getCustomerId()));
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
     * 加租：加租记录标记已调整（IsRemind 2）或不加租（0）；确认加租时更新租客租金和下期账单的租金及总额
     */
    public static boolean raiseRent(String customerId, String billId, RentIP rentIP, int viewId) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            rentIP.setTenantId(customerId);
            // Only the confirm button stores 2 and applies the new rent. Any other view id stores
            // 0 and saves nothing but the rent record.
            rentIP.setIsRemind(viewId == R.id.tv_rentip_confirm ? 2 : 0);
            db.saveOrUpdate(rentIP);
            if (viewId == R.id.tv_rentip_confirm) {
                db.update(Customer.class, WhereBuilder.b("id", "=", customerId), new KeyValue("rent", rentIP.getRent()));
                Bill bill = db.findById(Bill.class, billId);
                if (bill != null && bill.getBillCategory() != Bill.billCategory_hydropower) {
                    // The total moves by the difference in rent. For example, a total of 1500 with
                    // rent 1200 and a new rent of 1300 becomes 1600. Utility bills and missing
                    // bills are left unchanged, while the tenant's rent is updated regardless.
                    bill.setTotalMeoney(bill.getTotalMeoney() - bill.getRent() + rentIP.getRent());
                    bill.setRent(rentIP.getRent());
                    db.update(bill, "rent", "totalMeoney");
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
     * 账单已发送
     */
    public static boolean sentBill(String billId) {
        try {
            // Returns true even when no row has this id, because an update matching nothing does
            // not throw.
            DataBaseHelper.getDbUtils().update(Bill.class, WhereBuilder.b("id", "=", billId), new KeyValue("billSent", true));
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 批量发送结果：发送成功的账单标记为已发送（结果与账单按顺序对应）
     */
    public static boolean updateSendStatus(List<Bill> bills, List<BillApi.bathcSendResult> results) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Results are paired with bills by index, and the loop stops at the shorter list, so
            // unmatched extras are ignored. Only the status "SUCCESS" marks a bill as sent, both
            // in memory and in the database.
            for (int i = 0; i < bills.size() && i < results.size(); i++) {
                if ("SUCCESS".equals(results.get(i).Status)) {
                    Bill bill = bills.get(i);
                    bill.setBillSent(true);
                    db.update(Bill.class, WhereBuilder.b("id", "=", bill.getId()), new KeyValue("billSent", true));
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
     * 账单已打印
     */
    public static void updatePrintStatus(List<Bill> bills) {
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // There is no transaction here: an exception stops the loop and leaves earlier bills
            // already marked. Each in-memory status is set before its write.
            for (Bill bill : bills) {
                bill.setPrintStatus(1);
                db.update(Bill.class, WhereBuilder.b("id", "=", bill.getId()), new KeyValue("printStatus", 1));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 单个账单填入违约金：替换原有违约金条目，备注和总额随之更新
     */
    public static boolean fillBillAndLateFee(Bill bill, BillFee lateFee) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            writeLateFee(db, bill.getId(), bill.getRemark(), lateFee);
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
     * 服务器计算的全部逾期账单违约金写入各账单
     */
    public static boolean fillAllBillAndLateFee(List<LateFeeBill> lateFeeBills) {
        // A null list counts as success and changes nothing.
        if (lateFeeBills == null) {
            return true;
        }
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Each server result becomes a fresh late-fee item whose value is the computed fee. If
            // any bill fails, the whole batch rolls back.
            for (LateFeeBill lateFeeBill : lateFeeBills) {
                BillFee lateFee = new BillFee();
                lateFee.setBillId(lateFeeBill.getBillId());
                lateFee.setFeeTempType(LATE_FEE_TYPE);
                lateFee.setFeeTempName("违约金");
                lateFee.setFeeTempValue(lateFeeBill.getLateFeeMoney());
                writeLateFee(db, lateFeeBill.getBillId(), lateFeeBill.getRemark(), lateFee);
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
     * A missing bill is skipped without error. The sum of the existing late-fee items is taken out
     * of the total before they are deleted, so repeating a fill replaces the fee instead of adding
     * it twice. The remark is overwritten with the given value, even when it is null.
     */
    private static void writeLateFee(DbManager db, String billId, String remark, BillFee lateFee) throws DbException {
        Bill dbBill = db.findById(Bill.class, billId);
        if (dbBill == null) {
            return;
        }
        double oldLateFee = 0;
        List<BillFee> oldFees = db.selector(BillFee.class).where("BillId", "=", billId)
                .and("FeeTempType", "=", LATE_FEE_TYPE).and("FeeTempName", "=", "违约金").findAll();
        if (oldFees != null) {
            for (BillFee fee : oldFees) {
                oldLateFee += fee.getFeeTempValue();
            }
        }
        db.delete(BillFee.class, WhereBuilder.b("BillId", "=", billId).and("FeeTempType", "=", LATE_FEE_TYPE).and("FeeTempName", "=", "违约金"));
        lateFee.setBillId(billId);
        db.saveBindingId(lateFee);
        // For example, a total of 1000 that already includes a late fee of 50 becomes 1000 - 50 +
        // 80 = 1030 with a new fee of 80.
        dbBill.setTotalMeoney(dbBill.getTotalMeoney() - oldLateFee + lateFee.getFeeTempValue());
        dbBill.setRemark(remark);
        db.update(dbBill, "totalMeoney", "remark");
    }

    /**
     * Builds one row per bill. The tenant's current row is preferred and the history row is used
     * only when the current one is missing, with IFNULL picking the current name first. cid is
     * null for past tenants, while ckey is always the bill's customerId. The snapshot subquery
     * ignores status -1 and groups by BillId, so each bill joins at most one snapshot row. The
     * text ends with a space so callers can append WHERE directly.
     */
    static final String BILL_JOIN = "SELECT b.id bid, c.id cid, b.customerId ckey, IFNULL(c.name, ch.customerName) cname, ch.phone hphone, ch.leaseTime hlease, c.tenantBindStatus, c.roomId, " +
            " IFNULL(r.roomName, ch.roomName) rname, h.id hid, IFNULL(h.houseName, ch.houseName) hname, s.Status snapStatus, s.IsPay snapPay, s.BillSnapId snapId " +
            "FROM T_BILL b " +
            "LEFT JOIN T_CUSTOMER c ON c.id = b.customerId " +
            "LEFT JOIN T_CUSTOMER_HISTORY ch ON c.id IS NULL AND ch.id = b.customerId " + // a past tenant keeps no id: BillToAccountFragment opens his past-tenant screens
            "LEFT JOIN T_ROOM r ON r.id = c.roomId " +
            "LEFT JOIN T_HOUSE h ON h.id = r.houseId " +
            "LEFT JOIN (SELECT BillId, BillSnapId, Status, IsPay FROM T_BILLSNAP WHERE Status != -1 GROUP BY BillId) s ON s.BillId = b.id ";

    /**
     * 执行账单联表查询，填入租客、房间、房源和发送状态
     */
    static List<Bill> queryBills(String sql, List<Object> args) {
        // Arguments are bound in list order to the ? placeholders, so callers must add them in the
        // order their placeholders appear in the SQL. Every row reloads the full bill by id, and
        // one Customer is built per ckey and shared by all bills of that tenant. Phone and lease
        // come only from history, so they stay null for current tenants.
        List<Bill> bills = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            for (Object arg : args) {
                sqlInfo.addBindArg(new KeyValue("arg", arg));
            }
            Cursor cursor = db.execQuery(sqlInfo);
            Map<String, Customer> customers = new HashMap<>();
            while (cursor.moveToNext()) {
                Bill bill = db.findById(Bill.class, cursor.getString(cursor.getColumnIndex("bid")));
                // A bill deleted between the query and this lookup is skipped.
                if (bill == null) {
                    continue;
                }
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                Customer customer = customers.get(cursor.getString(cursor.getColumnIndex("ckey")));
                if (customer == null) {
                    customer = new Customer();
                    customer.setId(cid);
                    customer.setName(cursor.getString(cursor.getColumnIndex("cname")));
                    customer.setPhone(cursor.getString(cursor.getColumnIndex("hphone")));
                    customer.setLeaseTime(cursor.getString(cursor.getColumnIndex("hlease")));
                    customer.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("tenantBindStatus")));
                    customer.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
                    Room room = new Room();
                    room.setId(customer.getRoomId());
                    room.setRoomName(cursor.getString(cursor.getColumnIndex("rname")));
                    House house = new House();
                    house.setId(cursor.getString(cursor.getColumnIndex("hid")));
                    house.setHouseName(cursor.getString(cursor.getColumnIndex("hname")));
                    room.setHouseId(house.getId());
                    room.setHouseName(house.getHouseName());
                    room.house = house;
                    customer.room = room;
                    customers.put(cursor.getString(cursor.getColumnIndex("ckey")), customer);
                }
                bill.customer = customer;
                bill.sendStatus = cursor.getInt(cursor.getColumnIndex("snapStatus"));
                bill.isPay = cursor.getInt(cursor.getColumnIndex("snapPay"));
                bill.billSnapId = cursor.getInt(cursor.getColumnIndex("snapId"));
                bills.add(bill);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bills;
    }

    /**
     * 未结算账单
     *
     * @param groupType 0:按收租日期 1:按房源
     * @param billTypes 账单类型（单选）：0综合 1租金 2水电 3清算 4应收（收支，不含账单）
     * @param status    状态（多选，满足其一）：0已发送 1已查看 2已抄表 3有备注 4租客标记交租 5已打印
     */
    public static List<Bill> getNotToAccountList(int groupType, List<FilterInfo> billTypes, List<FilterInfo> status) {
        // Only unsettled bills are selected. Type clauses and status clauses are each joined with
        // OR, and the two groups are combined with AND.
        StringBuilder sql = new StringBuilder(BILL_JOIN).append("WHERE b.toAccount = 0 ");
        List<Object> args = new ArrayList<>();
        if (billTypes != null && billTypes.size() > 0) {
            List<String> typeClauses = new ArrayList<>();
            for (FilterInfo type : billTypes) {
                // Types 0–2 match that category while excluding clearing bills, and type 3 matches
                // clearing bills only. Any other id, including 4, adds no clause. Every entry is
                // used whether or not it is checked.
                switch (type.getFilterId()) {
                    case 0:
                    case 1:
                    case 2:
                        // Only the category is bound. Type clauses are the only ones with
                        // placeholders, so the args list stays aligned with them.
                        typeClauses.add("(b.BillCategory = ? AND b.billType != " + Bill.cleanBill_type + ")");
                        args.add(type.getFilterId());
                        break;
                    case 3:
                        typeClauses.add("b.billType = " + Bill.cleanBill_type);
                        break;
                }
            }
            // If the chosen types yield no clause, for example only 4, nothing is queried and the
            // list is empty.
            if (typeClauses.isEmpty()) {
                return new ArrayList<>();
            }
            sql.append("AND (").append(TextUtils.join(" OR ", typeClauses)).append(") ");
        }
        if (status != null) {
            List<String> statusClauses = new ArrayList<>();
            for (FilterInfo info : status) {
                // Unchecked entries are ignored, and if nothing is checked no status filter is
                // added.
                if (!info.isChecked()) {
                    continue;
                }
                switch (info.getFilterId()) {
                    case 0:
                        statusClauses.add("b.billSent = 1");
                        break;
                    case 1:
                        // The "viewed" status comes from the snapshot's Status 2, not from a
                        // column on the bill.
                        statusClauses.add("s.Status = 2");
                        break;
                    case 2:
                        statusClauses.add("b.readingStatus = 1");
                        break;
                    case 3:
                        statusClauses.add("(b.remark IS NOT NULL AND b.remark != '')");
                        break;
                    case 4:
                        statusClauses.add("b.tenantMarkPay = 1");
                        break;
                    case 5:
                        statusClauses.add("b.printStatus = 1");
                        break;
                }
            }
            if (!statusClauses.isEmpty()) {
                sql.append("AND (").append(TextUtils.join(" OR ", statusClauses)).append(") ");
            }
        }
        if (groupType == 0) {
            sql.append("ORDER BY b.rentDay ASC");
        } else {
            // Past tenants have no house or room row here. In SQLite NULL sorts lowest, so with
            // DESC their bills come after the others.
            sql.append("ORDER BY h.orderNum DESC, r.orderNum DESC, b.rentDay ASC");
        }
        return queryBills(sql.toString(), args);
    }

    /**
     * 已结算账单
     *
     * @param dateInfo  到账日期范围；customerBillType 0全部 1租金 2水电；toaccountType 0全部 1在线收款 2手工记账
     * @param path      收款方式，空为全部
     * @param houseName 房源名称，空为全部
     */
    public static List<Bill> getToAccountList(ToAccountSelectDateActivity.SelectDateInfo dateInfo, String path, String houseName) {
        StringBuilder sql = new StringBuilder(BILL_JOIN).append("WHERE b.toAccount = 1 ");
        List<Object> args = new ArrayList<>();
        if (dateInfo != null) {
            if (!TextUtils.isEmpty(dateInfo.date_start)) {
                // date() compares only the day part, so a settlement with a time later on the end
                // day still passes.
                sql.append("AND date(b.toAccountDate) >= date(?) ");
                args.add(dateInfo.date_start);
            }
            if (!TextUtils.isEmpty(dateInfo.date_end)) {
                sql.append("AND date(b.toAccountDate) <= date(?) ");
                args.add(dateInfo.date_end);
            }
            if (dateInfo.customerBillType == 1) {
                sql.append("AND b.BillCategory != ").append(Bill.billCategory_hydropower).append(" ");
            } else if (dateInfo.customerBillType == 2) {
                sql.append("AND b.BillCategory = ").append(Bill.billCategory_hydropower).append(" ");
            }
            // Online means the snapshot has IsPay 1. Manual means anything else, including bills
            // with no snapshot, which IFNULL turns into 0.
            if (dateInfo.toaccountType == 1) {
                sql.append("AND s.IsPay = 1 ");
            } else if (dateInfo.toaccountType == 2) {
                sql.append("AND IFNULL(s.IsPay, 0) != 1 ");
            }
        }
        // The label "全部交易方式" means all payment methods, so no path filter is added.
        if (!TextUtils.isEmpty(path) && !"全部交易方式".equals(path)) {
            sql.append("AND b.ReceiptPathName = ? ");
            args.add(path);
        }
        if (!TextUtils.isEmpty(houseName)) {
            sql.append("AND b.houseName = ? ");
            // The "(已删除)" marker is stripped so the name can match the house name stored on the
            // bill.
            args.add(houseName.replace("(已删除)", ""));
        }
        sql.append("ORDER BY b.toAccountDate DESC");
        return queryBills(sql.toString(), args);
    }

    /**
     * 收租提醒：未结算账单距收租日的天数等于租客设定的提醒天数，且当前时间为设定的提醒时刻
     */
    public static List<RemindInfo> getRemindBill() {
        List<RemindInfo> list = new ArrayList<>();
        // The inner joins keep only current tenants that still have a room and a house. A row
        // matches when reminders are on, the rent day is exactly remindDay days after today (local
        // time), and the current local hour and minute equal the configured ones. For example,
        // remindDay 3 with 09:00 matches only during 09:00 three days before the rent day. abs()
        // turns text such as "09" into the number 9, and GROUP BY leaves one row per tenant.
        String sql = "SELECT c.id cid, c.remindDay, r.roomName, h.houseName " +
                "FROM T_BILL b " +
                "INNER JOIN T_CUSTOMER c ON c.id = b.customerId " +
                "INNER JOIN T_ROOM r ON r.id = c.roomId " +
                "INNER JOIN T_HOUSE h ON h.id = r.houseId " +
                "WHERE b.toAccount = 0 AND c.remind = 1 AND c.remindDay >= 0 " +
                "AND julianday(date(b.rentDay)) - julianday(date('now','localtime')) = c.remindDay " +
                "AND abs(strftime('%H',time('now','localtime'))) = abs(c.remindHour) " +
                "AND abs(strftime('%M',time('now','localtime'))) = abs(c.remindMrinute) " +
                "GROUP BY c.id";
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                RemindInfo info = new RemindInfo();
                info.cid = cursor.getString(cursor.getColumnIndex("cid"));
                info.remindDay = cursor.getInt(cursor.getColumnIndex("remindDay"));
                info.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
                info.houseName = cursor.getString(cursor.getColumnIndex("houseName"));
                list.add(info);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 未收账单红点：有未结算账单的提醒时刻在今天、已经到了且不早于time（上次查看时间）；
     * time为空时，今天收租的未结算账单也算
     */
    public static boolean getRedMark(String time) {
        // The reminder moment is the rent day minus remindDay days, at the configured hour and
        // minute. For example, remindDay 2 with 8 and 30 gives 08:30 two days before the rent day.
        String moment = "datetime(date(b.rentDay,'-'||c.remindDay||' day'),'+'||c.remindHour||' hour','+'||c.remindMrinute||' minute')";
        // Counts unsettled bills whose reminder date is today and whose reminder moment has
        // already passed but is not earlier than the given time, compared as text.
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM T_BILL b INNER JOIN T_CUSTOMER c ON c.id = b.customerId " +
                "WHERE b.toAccount = 0 AND ((date(b.rentDay,'-'||c.remindDay||' day') = date('now','localtime') " +
                "AND " + moment + " <= datetime('now','localtime') AND " + moment + " >= ?)");
        if (TextUtils.isEmpty(time)) {
            sql.append(" OR date(b.rentDay) = date('now','localtime')");
        }
        sql.append(")");
        boolean isRedPoint = false;
        try {
            SqlInfo sqlInfo = new SqlInfo(sql.toString());
            // A null time is bound as an empty string. Any datetime text compares as not less than
            // "", so that lower bound then passes for every bill.
            sqlInfo.addBindArg(new KeyValue("time", time == null ? "" : time));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // Any non-zero count turns the mark on. Query errors leave it off.
            if (cursor.moveToNext()) {
                isRedPoint = cursor.getInt(0) != 0;
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isRedPoint;
    }
}
