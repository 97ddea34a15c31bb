/*
 * Looks up fee templates. A house's templates are reached through its HouseBillTemplate link rows.
 * Names can be hidden from the pick list through T_FeeTemplateHide, which the save and delete
 * methods edit with raw SQL.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;

/**
 * 费用模板数据函数库
 */
public class FeeTemplateDao {

    // 房源账单模板中 HouseId 为0的一组是系统默认模板
    private static final String SYS_HOUSE_ID = "0";

    /**
     * 房源使用的费用模板；house为null时取系统默认模板
     */
    public static List<FeeTemplate> getFeeTemplateByHouseOrSys(House house) {
        return getFeeTemplates(house == null ? SYS_HOUSE_ID : house.getId(), false);
    }

    /**
     * 房源使用的费用模板
     *
     * @param onlyMeter true时只取表类费用（按读数计费）
     */
    public static List<FeeTemplate> getFeeTemplateByHouse(String houseId, boolean onlyMeter) {
        return getFeeTemplates(houseId, onlyMeter);
    }

    /**
     * Two steps: collect the FeeTempId values linked to the house, then load those templates
     * ordered by FeeTempId.
     */
    private static List<FeeTemplate> getFeeTemplates(String houseId, boolean onlyMeter) {
        List<FeeTemplate> feeTemplates = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            List<HouseBillTemplate> links = db.selector(HouseBillTemplate.class)
                    .where("HouseId", "=", houseId).findAll();
            // With no links it returns early, so no template query runs with an empty in list.
            if (links == null || links.isEmpty()) {
                return feeTemplates;
            }
            List<Object> ids = new ArrayList<>();
            for (HouseBillTemplate link : links) {
                ids.add(link.getFeeTempId());
            }
            WhereBuilder where = WhereBuilder.b("FeeTempId", "in", ids);
            if (onlyMeter) {
                where.and("ItemType", "=", 1);
            }
            List<FeeTemplate> list = db.selector(FeeTemplate.class).where(where).orderBy("FeeTempId").findAll();
            if (list != null) {
                feeTemplates = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return feeTemplates;
    }

    /**
     * 可选的费用模板：每个名称一条，不含已隐藏的名称
     */
    public static List<FeeTemplate> getListByName() {
        List<FeeTemplate> feeTemplates = new ArrayList<>();
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // One row per name, using the lowest id. For example, with templates 3 and 7 named
            // water and 5 named power, and power hidden, only id 3 is kept. The IS NOT NULL guard
            // matters because SQL NOT IN against a list holding NULL matches no rows.
            Cursor cursor = db.execQuery("SELECT MIN(FeeTempId) FROM T_FEETEMPLATE " +
                    "WHERE ItemName NOT IN (SELECT ItemName FROM T_FeeTemplateHide WHERE ItemName IS NOT NULL) " +
                    "GROUP BY ItemName ORDER BY MIN(FeeTempId)");
            while (cursor.moveToNext()) {
                // Each id is loaded separately, so this makes one query per listed name.
                FeeTemplate feeTemplate = db.findById(FeeTemplate.class, cursor.getInt(0));
                if (feeTemplate != null) {
                    feeTemplates.add(feeTemplate);
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return feeTemplates;
    }

    /**
     * 记录隐藏的费用模板名称
     */
    public static boolean saveHideFeeTempLate(int feeTempHideId, String feeTempName) {
        try {
            // INSERT OR REPLACE overwrites an existing row with the same key instead of failing.
            SqlInfo sqlInfo = new SqlInfo("INSERT OR REPLACE INTO T_FeeTemplateHide (FeeTempHideId, ItemName) VALUES (?, ?)");
            sqlInfo.addBindArg(new KeyValue("FeeTempHideId", feeTempHideId));
            sqlInfo.addBindArg(new KeyValue("ItemName", feeTempName));
            DataBaseHelper.getDbUtils().execNonQuery(sqlInfo);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 重新使用某名称的费用模板时，取消其隐藏
     */
    public static void deleteHideFeeTempLate(FeeTemplate feeTemplate) throws DbException {
        // Removes every hide row with this name, whatever its id; errors are thrown to the caller.
        SqlInfo sqlInfo = new SqlInfo("DELETE FROM T_FeeTemplateHide WHERE ItemName = ?");
        sqlInfo.addBindArg(new KeyValue("ItemName", feeTemplate.getFeeTempName()));
        DataBaseHelper.getDbUtils().execNonQuery(sqlInfo);
    }
}
