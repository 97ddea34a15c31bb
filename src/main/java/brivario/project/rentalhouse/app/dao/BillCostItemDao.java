/*
 * Static helpers that read and write BillCostItem rows through the xUtils DbManager that
 * DataBaseHelper supplies. Every method catches DbException, prints it, and signals failure with a
 * null list or false rather than throwing. Queries sort by orderNum ascending, since the false
 * argument to orderBy means not descending. The list form of update replaces the whole
 * T_BILLCOSTITEM table inside a single SQLite transaction.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.BillCostItem;

/**
 * 房租附加费用项Dao
 */
public class BillCostItemDao {

	/**
	 * 获取指定类型的费用项
	 * 
	 * @param iType
	 *            0：全部
	 * @return 费用项List
	 */
	public static List<BillCostItem> getListByType(int iType) {
		List<BillCostItem> result = null;
		try {

			// Any iType of zero or less, not just 0, skips the filter and returns every item.
			if (iType > 0) {

				result = DataBaseHelper.getDbUtils().selector(BillCostItem.class).where("itemType", "=", iType)
						.orderBy("orderNum", false).findAll();

			} else {
				result = DataBaseHelper.getDbUtils().selector(BillCostItem.class).orderBy("orderNum", false)
						.findAll();
			}

		} catch (DbException e) {

			e.printStackTrace();
		}

		// null here means the query threw; callers must check for it before iterating.
		return result;

	}

	/**
	 * 获取不属于指定类型的费用项
	 * 
	 * @param iType
	 *            0：全部
	 * @return 费用项List
	 */
	public static List<BillCostItem> getListByNotType(int iType) {
		List<BillCostItem> result = null;
		try {

			// With iType of zero or less the "not of type" query drops its filter and returns
			// every item, the same as getListByType.
			if (iType > 0) {

				result = DataBaseHelper.getDbUtils().selector(BillCostItem.class).where("itemType", "!=", iType)
						.orderBy("orderNum", false).findAll();

			} else {
				result = DataBaseHelper.getDbUtils().selector(BillCostItem.class).orderBy("orderNum", false)
						.findAll();
			}

		} catch (DbException e) {

			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 保存费用项
	 * @param model 费用项
	 * @return 保存结果
	 */
	public static boolean update(BillCostItem model) {
		try {
			DataBaseHelper.getDbUtils().saveOrUpdate(model);
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 清空后重新保存全部费用项
	 * @param modelList 费用项列表
	 * @return 更新结果
	 */
	public static boolean update(List<BillCostItem> modelList) {
		DbManager dbManager = DataBaseHelper.getDbUtils();
		SQLiteDatabase db = dbManager.getDatabase();
		try {
			// The DELETE and all saves share this transaction. If a save throws,
			// setTransactionSuccessful is never reached and the old rows come back on rollback.
			db.beginTransaction();
			// 删除所有
			dbManager.execNonQuery(" DELETE FROM T_BILLCOSTITEM ");
			// A null or empty list simply empties the table and still returns true.
			if (modelList != null && modelList.size() > 0) {
				for (BillCostItem model : modelList) {
					dbManager.saveOrUpdate(model);
				}
			}
			db.setTransactionSuccessful();
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran. It sits in finally so
			// the transaction closes even when the method returns false or an unchecked exception
			// escapes.
			db.endTransaction();
		}

		return true;
	}

	/**
	 * 删除费用项
	 * @param model 费用项
	 * @return 删除结果
	 */
	public static boolean delete(BillCostItem model) {

		try {
			DataBaseHelper.getDbUtils().delete(model);
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除多个费用项
	 * @param modelList 费用项列表
	 * @return 删除结果
	 */
	public static boolean delete(List<BillCostItem> modelList) {

		try {
			DataBaseHelper.getDbUtils().delete(modelList);
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
