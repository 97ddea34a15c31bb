/*
 * Reads room highlight data: the highlights chosen for one room and the full set that can be
 * chosen. Both are ordered by Id and fall back to an empty list when the query returns null or
 * throws.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.RoomHighLights;

/**
 * 房间亮点数据函数库
 */
public class HighLightsDao {

    /**
     * 房间已选的亮点
     */
    public static List<RoomHighLights> getListById(String roomId) {
        // Matches RoomHighLights rows on RoomId; a DbException is printed and an empty list
        // returned.
        List<RoomHighLights> lights = new ArrayList<>();
        try {
            List<RoomHighLights> list = DataBaseHelper.getDbUtils().selector(RoomHighLights.class)
                    .where("RoomId", "=", roomId).orderBy("Id").findAll();
            if (list != null) {
                lights = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lights;
    }

    /**
     * 可选的亮点
     */
    public static List<HighLights> getList() {
        // Returns every HighLights row ordered by Id, with no filter.
        List<HighLights> lights = new ArrayList<>();
        try {
            List<HighLights> list = DataBaseHelper.getDbUtils().selector(HighLights.class)
                    .orderBy("Id").findAll();
            if (list != null) {
                lights = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lights;
    }
}
