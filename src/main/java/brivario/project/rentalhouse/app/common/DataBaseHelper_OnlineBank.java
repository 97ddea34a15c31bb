/*
 * Builds the bank, branch and area lookup database used for online payment setup. createBankDb
 * opens its own lazily created manager and makes sure the three tables exist. When the bank table
 * is empty, it writes every bank, one branch per bank and city, and every area, all inside one
 * transaction; a database that already has banks is left as it is. insert binds KeyValue arguments
 * into a SqlInfo and runs it through the manager.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.x;

import brivario.project.rentalhouse.app.entity.AreaBankCode;
import brivario.project.rentalhouse.app.entity.BankCode;
import brivario.project.rentalhouse.app.entity.OnlineRentsArea;

/**
 * 在线收款用的银行、开户网点和地区编码库。
 * A small built-in data set (a few banks, card prefixes, areas and branches), enough for the bank
 * and branch pickers; it is written once, on the first start.
 */
public class DataBaseHelper_OnlineBank {

    public static final String DB_NAME = "RentalHouse_Bank.db";

    private static DbManager dbManager;

    // 银行名称, 卡号前缀
    private static final String[][] BANKS = {
            {"中国工商银行", "622202"},
            {"中国农业银行", "622848"},
            {"中国银行", "621661"},
            {"中国建设银行", "621700"},
            {"交通银行", "622260"},
            {"招商银行", "622588"},
    };

    // 地区编码, 上级编码(-1为省级), 名称
    private static final String[][] AREAS = {
            {"110000", "-1", "北京"},
            {"110100", "110000", "北京市"},
            {"310000", "-1", "上海"},
            {"310100", "310000", "上海市"},
            {"440000", "-1", "广东省"},
            {"440100", "440000", "广州市"},
            {"440300", "440000", "深圳市"},
    };

    // 省, 市, 网点所在地名
    private static final String[][] BRANCH_CITIES = {
            {"北京", "北京市", "北京"},
            {"上海", "上海市", "上海"},
            {"广东省", "广州市", "广州"},
            {"广东省", "深圳市", "深圳"},
    };

    public static synchronized DbManager getDbUtils() {
        if (dbManager == null) {
            DbManager.DaoConfig config = new DbManager.DaoConfig()
                    .setDbName(DB_NAME)
                    .setDbVersion(1)
                    .setAllowTransaction(true);
            dbManager = x.getDb(config);
        }
        return dbManager;
    }

    /**
     * 创建银行库，首次运行时写入基础数据
     */
    public static void createBankDb(Context context) {
        DbManager db = getDbUtils();
        DataBaseHelper.createTable(db, BankCode.class);
        DataBaseHelper.createTable(db, AreaBankCode.class);
        DataBaseHelper.createTable(db, OnlineRentsArea.class);
        try {
            // Only the bank table is checked: if it has rows, the branch and area tables are not
            // filled even when they are empty.
            if (db.selector(BankCode.class).count() > 0) {
                return;
            }
            String bankTable = db.getTable(BankCode.class).getName();
            String branchTable = db.getTable(AreaBankCode.class).getName();
            String areaTable = db.getTable(OnlineRentsArea.class).getName();
            db.getDatabase().beginTransaction();
            try {
                // Branch codes keep counting across all banks and cities. Six banks times four
                // cities give 24 branches, coded "000000000001" to "000000000024" by the %012d
                // zero padding.
                int code = 1;
                for (String[] bank : BANKS) {
                    insert(db, "INSERT INTO " + bankTable + " (BankName, Bin) VALUES (?, ?)",
                            new KeyValue("BankName", bank[0]), new KeyValue("Bin", bank[1]));
                    for (String[] city : BRANCH_CITIES) {
                        // Branch name is bank name, place name and a fixed suffix, so each bank
                        // gets one branch in each listed city.
                        insert(db, "INSERT INTO " + branchTable + " (BankName, BranchName, BranchBankCode, Province, City) VALUES (?, ?, ?, ?, ?)",
                                new KeyValue("BankName", bank[0]),
                                new KeyValue("BranchName", bank[0] + city[2] + "分行营业部"),
                                new KeyValue("BranchBankCode", String.format("%012d", code++)),
                                new KeyValue("Province", city[0]),
                                new KeyValue("City", city[1]));
                    }
                }
                for (String[] area : AREAS) {
                    // ParentCode is bound as text, including "-1" for the provinces.
                    insert(db, "INSERT INTO " + areaTable + " (AreaCode, ParentCode, AreaName) VALUES (?, ?, ?)",
                            new KeyValue("AreaCode", area[0]), new KeyValue("ParentCode", area[1]),
                            new KeyValue("AreaName", area[2]));
                }
                db.getDatabase().setTransactionSuccessful();
            } finally {
                // Without setTransactionSuccessful, endTransaction rolls back, so a thrown insert
                // undoes every earlier row before the catch below prints it.
                db.getDatabase().endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are bound in the order given, one per placeholder. Whatever execNonQuery throws
     * passes up and aborts the loops in createBankDb.
     */
    private static void insert(DbManager db, String sql, KeyValue... args) throws Exception {
        SqlInfo sqlInfo = new SqlInfo(sql);
        for (KeyValue arg : args) {
            sqlInfo.addBindArg(arg);
        }
        db.execNonQuery(sqlInfo);
    }
}
