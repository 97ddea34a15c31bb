/*
 * Loads the configuration items of one room from the local xUtils database, sorted by their
 * OrderNum column, and never returns null.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.RoomItem;

/**
 * 房间配置数据函数库
 */
public class RoomItemDao {

    /**
     * 房间的配置项
     */
    public static List<RoomItem> getListById(String roomId) {
        // Starts as an empty list, so a null result from findAll or a DbException still gives the
        // caller an empty list.
        List<RoomItem> items = new ArrayList<>();
        try {
            List<RoomItem> list = DataBaseHelper.getDbUtils().selector(RoomItem.class)
                    .where("RoomId", "=", roomId).orderBy("OrderNum").findAll();
            if (list != null) {
                items = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }
}
