/*
 * Looks up, binds, replaces and removes smart meter rows, and on binding also rewrites the fee
 * lines of affected bills. Both lookups go through query, which sorts by house name and then room
 * name and returns an empty list on failure. meterSmartAdd runs its meter saves and bill
 * adjustments in one SQLite transaction, so every meter and bill change is kept or none is. The
 * modify and delete methods are single calls that report a DbException as false.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.MeterSmart;

/**
 * 智能表数据函数库
 */
public class MeterReadingDao {

    /**
     * 房间绑定的智能表
     */
    public static List<MeterSmart> getListByRoomId(String roomId) {
        return query(WhereBuilder.b("RoomId", "=", roomId));
    }

    /**
     * 某类型的全部智能表
     */
    public static List<MeterSmart> getListByType(int meterType) {
        return query(WhereBuilder.b("MeterType", "=", meterType));
    }

    private static List<MeterSmart> query(WhereBuilder where) {
        List<MeterSmart> meters = new ArrayList<>();
        try {
            List<MeterSmart> list = DataBaseHelper.getDbUtils().selector(MeterSmart.class).where(where)
                    .orderBy("HouseName").orderBy("RoomName").findAll();
            if (list != null) {
                meters = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return meters;
    }

    /**
     * 绑定智能表；bills为受影响的账单（只含id和完整的费用条目），其费用条目整体替换，总额随之调整
     */
    public static boolean meterSmartAdd(List<MeterSmart> meterSmarts, List<Bill> bills) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Meters are saved before any bill is touched; a DbException on a later bill still
            // rolls these saves back.
            for (MeterSmart meterSmart : meterSmarts) {
                db.saveOrUpdate(meterSmart);
            }
            if (bills != null) {
                for (Bill bill : bills) {
                    // A bill with no fee list is skipped entirely, so its stored fees and total
                    // stay as they are.
                    if (bill.billFeeList == null) {
                        continue;
                    }
                    double oldTotal = 0;
                    // The old fee sum must be read before the delete below removes those rows.
                    List<BillFee> oldFees = db.selector(BillFee.class).where("billId", "=", bill.getId()).findAll();
                    if (oldFees != null) {
                        for (BillFee fee : oldFees) {
                            oldTotal += fee.getFeeTempValue();
                        }
                    }
                    double newTotal = 0;
                    db.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
                    for (BillFee fee : bill.billFeeList) {
                        fee.setBillId(bill.getId());
                        // saveBindingId writes the generated id back into each fee object as it is
                        // inserted.
                        db.saveBindingId(fee);
                        newTotal += fee.getFeeTempValue();
                    }
                    Bill dbBill = db.findById(Bill.class, bill.getId());
                    if (dbBill != null) {
                        // The stored total is shifted by the difference between the fee sums
                        // rather than recomputed, so amounts outside the fee lines survive.
                        // Example: a total of 1050 with old fees 30 and 20 and new fees 40 and 25
                        // becomes 1050 - 50 + 65 = 1065. If the bill row is missing, the fees are
                        // still replaced but no total changes.
                        dbBill.setTotalMeoney(dbBill.getTotalMeoney() - oldTotal + newTotal);
                        db.update(dbBill, "totalMeoney");
                    }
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
     * 更换智能表（表号）
     */
    public static boolean meterSmartModify(MeterSmart meterSmart) {
        try {
            DataBaseHelper.getDbUtils().saveOrUpdate(meterSmart);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 解绑（作废）智能表
     */
    public static boolean meterSmartDel(MeterSmart meterSmart) {
        try {
            // Removes the row by the meter's id alone.
            DataBaseHelper.getDbUtils().deleteById(MeterSmart.class, meterSmart.getMeterSmartId());
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
