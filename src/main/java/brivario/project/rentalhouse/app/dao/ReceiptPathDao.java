/*
 * Reads and writes ReceiptPath rows through the shared DbManager from DataBaseHelper. getAllPaths
 * loads every row ordered by ReceiptPathId. getAllPath turns that same list into an array of
 * names, so index i of the array matches index i of the list. Each write method catches
 * DbException, prints it and reports failure as false.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.ReceiptPath;

/**
 * 到账方式数据函数库
 */
public class ReceiptPathDao {

    /**
     * 全部到账方式
     */
    public static List<ReceiptPath> getAllPaths() {
        // Starts as an empty list, so callers get an empty result, never null, when the table is
        // empty or the query fails.
        List<ReceiptPath> paths = new ArrayList<>();
        try {
            List<ReceiptPath> list = DataBaseHelper.getDbUtils().selector(ReceiptPath.class)
                    .orderBy("ReceiptPathId").findAll();
            if (list != null) {
                paths = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * 全部到账方式名称
     */
    public static String[] getAllPath() {
        List<ReceiptPath> paths = getAllPaths();
        String[] names = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            names[i] = paths.get(i).getReceiptPathName();
        }
        return names;
    }

    /**
     * 新增或修改到账方式
     */
    public static boolean saveOrUpdate(boolean isAdd, ReceiptPath receiptPath) {
        try {
            if (isAdd) {
                DataBaseHelper.getDbUtils().save(receiptPath);
            } else {
                // Only the ReceiptPathName column is written; other columns of the stored row stay
                // as they are.
                DataBaseHelper.getDbUtils().update(receiptPath, "ReceiptPathName");
            }
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean delete(ReceiptPath receiptPath) {
        try {
            DataBaseHelper.getDbUtils().deleteById(ReceiptPath.class, receiptPath.getReceiptPathId());
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
