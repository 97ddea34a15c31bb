/*
 * Opens a second xutils database file, separate from the account database, and creates its two
 * tables through DataBaseHelper.createTable, which skips any table that already exists.
 */
package brivario.project.rentalhouse.app.common;

import org.xutils.DbManager;
import org.xutils.x;

import brivario.project.rentalhouse.app.entity.NoticeBean;
import brivario.project.rentalhouse.app.entity.ZiXunBean;

/**
 * 发现页资讯和系统消息的本地库，与账户数据分开存放
 */
public class DataBaseHelper_Find {

    public static final String DB_NAME = "RentalHouse_Find.db";

    private static DbManager dbManager;

    public static synchronized DbManager getDbUtils() {
        if (dbManager == null) {
            DbManager.DaoConfig config = new DbManager.DaoConfig()
                    .setDbName(DB_NAME)
                    .setDbVersion(1)
                    .setAllowTransaction(true);
            // Built once under the class lock; later calls return the same instance.
            dbManager = x.getDb(config);
        }
        return dbManager;
    }

    /**
     * 创建资讯表和消息表
     */
    public static void init() {
        DbManager db = getDbUtils();
        DataBaseHelper.createTable(db, ZiXunBean.class);
        DataBaseHelper.createTable(db, NoticeBean.class);
    }
}
