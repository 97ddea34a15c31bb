/*
 * Reads and writes the online rent-collection records: the single payment-account row and its
 * linked bank account, bill snapshots with their fee lines, and monthly totals, all in the main
 * database through DataBaseHelper. The area-tree, branch and bank-code lookups use a second
 * database from DataBaseHelper_OnlineBank. Multi-step writes open a transaction on the raw
 * SQLiteDatabase behind the DbManager. Each step is marked successful only after every DbManager
 * call succeeds, so a caught DbException makes endTransaction roll the whole change back and
 * return false. Read methods print errors and return null, 0 or an empty list instead of throwing.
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

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.DataBaseHelper_OnlineBank;
import brivario.project.rentalhouse.app.entity.AreaBankCode;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BillFeeSnap;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.OnlinePayInfo;
import brivario.project.rentalhouse.app.entity.OnlineRentsArea;

/**
 * 在线收款数据库操作
 */
public class OlineRentsDao {
    /**
     * Read and Toaccount both hold 0, so these values alone cannot tell those two states apart.
     */
    public static int OlineRentsRead = 0;
    public static int OlineRentsToaccount = 0;
    public static int OlineRentsPay = 1;

    //签约新的在线收款协议
    public static boolean openOnlineRents(OnlinePayInfo item1, BankAccount item2) {
        boolean tag = false;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase daoSQL = db.getDatabase();
        try {
            // The delete and saves below must commit together, or the old account would be lost
            // without a new one being stored.
            daoSQL.beginTransaction();
            //删除其它的在线收款账户
            int iTag = db.delete(OnlinePayInfo.class, null);
            db.saveOrUpdate(item1);
            if (item2 != null) {
                // Only bank accounts flagged IsOnLine = 1 are replaced; other accounts stay.
                db.delete(BankAccount.class, WhereBuilder.b("IsOnLine", "=", 1));
                db.saveOrUpdate(item2);
            }
            // Skipped when a DbException is thrown, so endTransaction in finally rolls back; other
            // exceptions also pass through finally and roll back.
            daoSQL.setTransactionSuccessful();
            tag = true;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            daoSQL.endTransaction();
        }
        return tag;
    }

    //更新在线收款资金账户
    public static boolean updateOnlineInfo(OnlinePayInfo item) {
        boolean tag = false;
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase daoSQL = db.getDatabase();
        try {
            daoSQL.beginTransaction();
            // Deleting first keeps at most one OnlinePayInfo row after this update.
            db.delete(OnlinePayInfo.class, null);
            db.saveOrUpdate(item);
            daoSQL.setTransactionSuccessful();
            tag = true;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            daoSQL.endTransaction();
        }
        return tag;
    }

    //插入在线收款资金账户数据
    public static boolean saveOnlineInfo(OnlinePayInfo item) {
        boolean tag = false;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // Plain insert with no delete, unlike the two methods above, so existing rows are
            // kept.
            db.save(item);
            tag = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tag;
    }

    //获取在线收款的银行信息
    public static OnlinePayInfo getOnlinePayInfo() {
        OnlinePayInfo item = null;
        DbManager db = DataBaseHelper.getDbUtils();
        List<OnlinePayInfo> itemList = null;
        try {
            itemList = db.findAll(OnlinePayInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Returns the first stored row, or null when the table is empty or the query failed.
        if (itemList != null && itemList.size() > 0) {
            item = itemList.get(0);
        }
        return item;
    }

    //获取账单快照信息---通过id
    public static BillSnap getBillSnapsById(int snapId) {
        BillSnap item = null;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            item = db.findById(BillSnap.class, snapId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return item;
    }

    //根据BillId获取账单明细信息
    public static List<BillFeeSnap> getBillFeesByBillId(int id) {
        // If the query throws, this empty list is returned instead of null.
        List<BillFeeSnap> lstItem = new ArrayList<BillFeeSnap>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            lstItem = db.selector(BillFeeSnap.class)
                    .where("BillSnapId", "=", id)
                    .orderBy("BillFeeSnapId", false)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lstItem;
    }

    //通过BillId查询账单快照
    public static BillSnap getBillSnapsByBillId(String billId) {
        BillSnap billSnap = null;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            billSnap = db.selector(BillSnap.class)
                    .where("billId", "=", billId)
                    .and("Status", "!=", -1)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return billSnap;
    }

    //获取某月账单快照的结算总额
    public static double getTotalInOrOut(String date) {
        double total = 0;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // date must be in the year-month form that strftime('%Y-%m', ...) produces, a
            // four-digit year, a dash and a two-digit month.
            String sql = "select sum(settlementMoney) as total from T_BILLSNAP "
                    + "where strftime('%Y-%m', PayDate) = ?"
                    + " or strftime('%Y-%m', SettlementTime) = ? and IsPay = 1";
            SqlInfo sqlInfo = new SqlInfo(sql);
            // Binding order matches the order of the two ? placeholders, so both receive the same
            // month value.
            sqlInfo.addBindArg(new KeyValue("PayDate", date));
            sqlInfo.addBindArg(new KeyValue("SettlementTime", date));
            Cursor cursor = db.execQuery(sqlInfo);
            // The sum query yields one row, so the loop reads the total at most once; on a
            // DbException the method returns 0.
            while (cursor.moveToNext()) {
                total = cursor.getDouble(cursor.getColumnIndex("total"));
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return total;
    }

    //获取某月账单快照列表
    public static List<BillSnap> getBillSnapsByDate(String date) {
        List<BillSnap> lstItem = null;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            String sql = "select * from T_BILLSNAP "
                    + "where strftime('%Y-%m', PayDate) = ? or strftime('%Y-%m', SettlementTime) = ?"
                    + " and IsPay = 1 order by PayDate desc";
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("PayDate", date));
            sqlInfo.addBindArg(new KeyValue("SettlementTime", date));
            Cursor cursor = db.execQuery(sqlInfo);
            // Created only after the query succeeds, so a failure in execQuery leaves null as the
            // result.
            lstItem = new ArrayList<BillSnap>();
            while (cursor.moveToNext()) {
                // Only the columns read below are copied; other BillSnap fields keep their
                // defaults.
                BillSnap billSnap = new BillSnap();
                billSnap.setBillSnapId(cursor.getInt(cursor.getColumnIndex("BillSnapId")));
                billSnap.setHouseName(cursor.getString(cursor.getColumnIndex("HouseName")));
                billSnap.setRoomName(cursor.getString(cursor.getColumnIndex("RoomName")));
                billSnap.setTenantName(cursor.getString(cursor.getColumnIndex("TenantName")));
                billSnap.setPayDate(cursor.getString(cursor.getColumnIndex("PayDate")));
                billSnap.setSettlementTime(cursor.getString(cursor.getColumnIndex("SettlementTime")));
                billSnap.setSettlementMoney(cursor.getDouble(cursor.getColumnIndex("SettlementMoney")));
                billSnap.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                lstItem.add(billSnap);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return lstItem;
    }

    //添加一个账单快照
    public static boolean addBillSnap(BillSnap billSnap) {
        DbManager db = DataBaseHelper.getDbUtils();
        boolean tag = false;
        SQLiteDatabase daoSQL = db.getDatabase();
        try {
            daoSQL.beginTransaction();
            // saveOrUpdate inserts a new snapshot or overwrites the one with the same primary key.
            db.saveOrUpdate(billSnap);
            daoSQL.setTransactionSuccessful();
            tag = true;
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            daoSQL.endTransaction();
        }
        return tag;
    }

    //通过上级编码获取下级地区
    public static List<OnlineRentsArea> getAreaByCode(String mPCode) {
        List<OnlineRentsArea> rentsAreaList = null;
        // Area data lives in the separate bank database, not in the main one.
        DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
        try {
            rentsAreaList = db.selector(OnlineRentsArea.class)
                    .where(WhereBuilder.b("ParentCode", "=", mPCode))
                    .orderBy("AreaCode").findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rentsAreaList;
    }

    //查询开户网点
    public static List<AreaBankCode> getAreaBankCode(OnlineRentsArea item, String branchName) {
        List<AreaBankCode> AreaBank = null;
        DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
        try {
            AreaBank = db.selector(AreaBankCode.class)
                    .where(WhereBuilder.b("Province", "like", item.getProvinceName())
                            .and("City", "like", item.getAreaName())
                            .and("BranchName", "like", branchName))
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AreaBank;
    }

    //通过编码获取地区及其上级地区
    public static OnlineRentsArea getAreaById(String mCode) {
        OnlineRentsArea rentsAreaList = null;
        DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
        try {
            rentsAreaList = db.findById(OnlineRentsArea.class, mCode);
            // A ParentCode of "-1" marks a top-level area, so a top-level area is returned with no
            // parent attached.
            if (rentsAreaList != null && !rentsAreaList.getParentCode().equals("-1")) {
                OnlineRentsArea rentsAreaList1 = db.selector(OnlineRentsArea.class)
                        .where("AreaCode", "=", rentsAreaList.getParentCode())
                        .findFirst();
                // At most two ancestor levels are loaded. For a district under a city under a
                // province, district.parent is the city and city.parent is the province.
                rentsAreaList.setParent(rentsAreaList1);
                if (rentsAreaList1 != null && !rentsAreaList1.getParentCode().equals("-1")) {
                    rentsAreaList1.setParent(
                            db.selector(OnlineRentsArea.class)
                                    .where("AreaCode", "=", rentsAreaList1.getParentCode())
                                    .findFirst()
                    );
                } else {
                    // The parent is top level here. For a city under a province, the city's
                    // province name is set to the province's area name.
                    rentsAreaList.setProvinceName(rentsAreaList1.getAreaName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rentsAreaList;
    }

    //获取银行编号
    public static int getBankCode(String bankName) {
        DbManager db = DataBaseHelper_OnlineBank.getDbUtils();
        int bankCode = 0;
        // Joins bankinfo to Pay_SysBank and then to bankCode on the system bank id, filtering on
        // the bound bankName.
        String sql = "select bankCode from bankinfo " +
                "left join Pay_SysBank on bankInfo.Sys_BankId = Pay_SysBank.sys_bankId " +
                "  left join bankCode on bankCode.sys_bankId=pay_sysBank.sys_bankId "+
                "where bankName = ?";
        try {
            Cursor cursor = db.getDatabase().rawQuery(sql, new String[]{bankName});
            // Only the first matching row is used; no match or any exception leaves the result at
            // 0.
            if (cursor != null && cursor.moveToNext()) {
                bankCode = cursor.getInt(cursor.getColumnIndex("BankCode"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bankCode;
    }
}
