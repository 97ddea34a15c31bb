/*
 * Reads, adds and wholesale replaces the RoomPublicItem rows of the local database. Each method
 * catches DbException, prints it and reports failure through an empty list or false instead of
 * throwing.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;

/**
 * 自定义房间公共项目数据函数库
 */
public class RoomPublicItemDao {

    /**
     * Returns every RoomPublicItem row, or an empty list when findAll yields null or fails.
     */
    public static List<RoomPublicItem> getList() {
        List<RoomPublicItem> items = new ArrayList<>();
        try {
            List<RoomPublicItem> list = DataBaseHelper.getDbUtils().findAll(RoomPublicItem.class);
            if (list != null) {
                items = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    public static boolean save(RoomPublicItem item) {
        try {
            // saveBindingId inserts the row and binds the generated id back onto item, so after a
            // true result the caller's object carries its new id.
            DataBaseHelper.getDbUtils().saveBindingId(item);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 整体替换为编辑后的列表
     */
    public static boolean update(List<RoomPublicItem> items) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            // The delete and the re-inserts share one transaction. A DbException skips
            // setTransactionSuccessful, so endTransaction in finally rolls back and the old rows
            // survive. An empty list clears the table, and items must not be null.
            database.beginTransaction();
            db.delete(RoomPublicItem.class);
            for (RoomPublicItem item : items) {
                db.saveBindingId(item);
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
