/*
 * Reads tenant requirements: getList returns the selectable Require catalogue, and getListById
 * returns the RoomRequire rows chosen for one room, both ordered by Id. Either call yields an
 * empty list, not null, when nothing is found or the query throws DbException.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.RoomRequire;

/**
 * 房间租客要求数据函数库
 */
public class RequireDao {

    /**
     * 房间已选的要求
     */
    public static List<RoomRequire> getListById(String roomId) {
        List<RoomRequire> requires = new ArrayList<>();
        try {
            // Filters on the RoomId column; a room with no chosen requirements gives an empty
            // list.
            List<RoomRequire> list = DataBaseHelper.getDbUtils().selector(RoomRequire.class)
                    .where("RoomId", "=", roomId).orderBy("Id").findAll();
            if (list != null) {
                requires = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return requires;
    }

    /**
     * 可选的要求
     */
    public static List<Require> getList() {
        List<Require> requires = new ArrayList<>();
        try {
            List<Require> list = DataBaseHelper.getDbUtils().selector(Require.class)
                    .orderBy("Id").findAll();
            if (list != null) {
                requires = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return requires;
    }
}
