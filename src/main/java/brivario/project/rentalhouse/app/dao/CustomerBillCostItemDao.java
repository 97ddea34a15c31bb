/*
 * Stores the outcome of a bill cost calculation in one SQLite transaction: the bill's total, the
 * fee rows named by each result, and the bill's full set of reading items. Any DbException rolls
 * all of it back and returns false.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.activity.house.BillReadingActivity;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;

/**
 * 账单计算费用数据函数库
 */
public class CustomerBillCostItemDao {

    /**
     * 写入计算结果：账单总额，各抄表费用条目的读数和金额，账单的抄表项整体替换
     */
    public static boolean updateBillCost(Bill bill, List<BillReadingActivity.BillCalculateCostsResult> results,
                                         List<CustomerBillCostItem> readingItems) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Only the totalMeoney column of the bill is written.
            db.update(bill, "totalMeoney");
            if (results != null) {
                for (BillReadingActivity.BillCalculateCostsResult result : results) {
                    // costId is parsed as the integer fee id, so it must be all digits. For
                    // example, 12 updates fee 12, while null, empty or a1 is skipped.
                    if (result.costId == null || !result.costId.matches("\\d+")) {
                        continue;
                    }
                    // Writes only the value and the two readings of that fee row; if no row has
                    // that id, nothing changes.
                    db.update(BillFee.class, WhereBuilder.b("id", "=", Integer.parseInt(result.costId)),
                            new KeyValue("feeTempValue", result.costValue),
                            new KeyValue("feeTempThisValue", result.nowReadingValue),
                            new KeyValue("feeTempLastValue", result.aboveReadingValue));
                }
            }
            // A null list leaves stored items alone. Any non-null list, even an empty one, deletes
            // all items for the bill first, then saves the new ones.
            if (readingItems != null) {
                db.delete(CustomerBillCostItem.class, WhereBuilder.b("foreignId", "=", bill.getId()));
                for (CustomerBillCostItem item : readingItems) {
                    item.setForeignId(bill.getId());
                    // saveBindingId writes the generated id back into each item.
                    db.saveBindingId(item);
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
}
