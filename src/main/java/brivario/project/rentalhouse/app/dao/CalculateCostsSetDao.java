/*
 * Loads every CalculateCostsSet row in one read, returning an empty list rather than null when the
 * table has no rows or the query throws.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;

/**
 * 计算费用设置数据函数库（数据来自同步）
 */
public class CalculateCostsSetDao {

    /**
     * A DbException is printed and yields the empty list.
     */
    public static List<CalculateCostsSet> getList() {
        List<CalculateCostsSet> sets = new ArrayList<>();
        try {
            List<CalculateCostsSet> list = DataBaseHelper.getDbUtils().findAll(CalculateCostsSet.class);
            if (list != null) {
                sets = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return sets;
    }
}
