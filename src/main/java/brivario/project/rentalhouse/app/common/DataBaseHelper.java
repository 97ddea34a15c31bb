/*
 * Keeps the account database in one lazily opened xutils DbManager that every static method
 * shares. init creates the entity tables, then T_FeeTemplateHide and one T_Sync row per module at
 * version 0, then seeds areas from an asset and the fixed option lists; each step skips what
 * already exists, so init can run again on a filled database. cleanDb drops everything and re-runs
 * init. copyDatabaseFile closes the manager, overwrites its file with a downloaded one and re-runs
 * init, so the copied file gains any missing tables, sync rows and lists. Errors are printed and
 * swallowed, so no method here throws.
 */
package brivario.project.rentalhouse.app.common;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

import brivario.project.rentalhouse.app.activity.DownLoadDataActivity;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillCostItem;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillFeeSnap;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.entity.Notice;
import brivario.project.rentalhouse.app.entity.NoticeCustomer;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendDetail;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.OnlinePayInfo;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.entity.OwnerBillDetail;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.entity.OwnerImage;
import brivario.project.rentalhouse.app.entity.OwnerRentIP;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.ReceiptPath;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;

/**
 * 账户数据库 RentalHouse.db
 */
public class DataBaseHelper {

    /**
     * File name handed to xutils; copyDatabaseFile finds the file through the open database's
     * path, not through this name.
     */
    public static final String DB_NAME = "RentalHouse.db";

    /**
     * Null until the first getDbUtils call, and set back to null by copyDatabaseFile so the next
     * call reopens the replaced file.
     */
    private static DbManager dbManager;

    /**
     * Tables read by raw SQL and selectors. xutils creates a table only on its first save and
     * findAll gives null on a missing table, so init creates them all up front.
     */
    private static final Class<?>[] TABLES = {
            AccountBook.class, BankAccount.class, Bill.class, BillCostItem.class, BillFee.class,
            BillFeeSnap.class, BillSnap.class, CalculateCostsSet.class, Customer.class,
            CustomerBillCostItem.class, CustomerHistory.class, FeeTemplate.class,
            HistoryRoomTableValue.class, House.class, HouseBillTemplate.class, Identity.class,
            MeterSmart.class, Notice.class, NoticeCustomer.class, NoticeGroup.class,
            NoticeSend.class, NoticeSendDetail.class, NoticeSendTenant.class, NoticeTemplet.class,
            OnlinePayInfo.class, Owner.class, OwnerBill.class, OwnerBillDetail.class,
            OwnerHouse.class, OwnerImage.class, OwnerRentIP.class, Picture.class,
            ReceiptPath.class, Remind.class, RentIP.class, Room.class, RoomItem.class,
            RoomPublicItem.class, RoomHighLights.class, RoomRequire.class, HouseBankAccount.class,
            ForRent.class, SubUsers.class, SubUsersOperation.class, UserInfo.class, WeChatNotice.class,
            WeChatNoticeDetail.class
    };

    /**
     * Module ids of the sync version table, as in SynchroDataUtil.
     */
    private static final int[] SYNC_MODULES = {
            SynchroDataUtil.ACCOUNTBOOK, SynchroDataUtil.HOUSE, SynchroDataUtil.HOUSE_SORT,
            SynchroDataUtil.HOUSE_FEETEMPLATE, SynchroDataUtil.ROOM, SynchroDataUtil.ROOMTABLENUMBER,
            SynchroDataUtil.ROOM_SORT, SynchroDataUtil.TENANTS, SynchroDataUtil.TENANTSHISTORY,
            SynchroDataUtil.BILL, SynchroDataUtil.BILL_SNAP, SynchroDataUtil.OWNER,
            SynchroDataUtil.OWNERHOUSE, SynchroDataUtil.OWNERBILL, SynchroDataUtil.OWNERBILLDETAIL,
            SynchroDataUtil.REMIND, SynchroDataUtil.BILLTEMPLET, SynchroDataUtil.BANKINFO,
            SynchroDataUtil.CALCULATECOSTS, SynchroDataUtil.NOTICEGROUP_SYS,
            SynchroDataUtil.NOTICEGROUP_CUS, SynchroDataUtil.NOTICETEMP, SynchroDataUtil.USERINFO,
            SynchroDataUtil.SUBUSERS, SynchroDataUtil.SUBUSERS_OPR, SynchroDataUtil.BANKACCOUT,
            SynchroDataUtil.ROOMPUBLICITEM, SynchroDataUtil.FEETEMPLATE,
            SynchroDataUtil.FEETEMPLATEHIDE, SynchroDataUtil.WECHATNOTICE,
            SynchroDataUtil.NOTICESEND, SynchroDataUtil.NOTICESENDTENANT,
            SynchroDataUtil.METER_SMART, SynchroDataUtil.RECEIPT_PATH, SynchroDataUtil.ONLINEINFO
    };

    // 地区表的数据：npm 包 china-area-data（GB/T 2260 行政区划代码），构建时放入 assets
    private static final String AREA_ASSET = "china-area-data.json";

    /**
     * One value per row for the single FacilitiesName column. seed binds as many values from each
     * row as the column list names, and HIGHLIGHTS and REQUIRES have the same shape.
     */
    private static final Object[][] FACILITIES = {
            {"电梯"}, {"停车位"}, {"门禁"}, {"监控"}, {"宽带"},
    };

    private static final Object[][] HIGHLIGHTS = {
            {"朝南"}, {"带阳台"}, {"独立卫生间"}, {"拎包入住"}, {"近地铁"},
    };

    // 默认到账方式：到账时至少要有一种。负数ID不会与服务器分配的ID重复
    private static final Object[][] RECEIPT_PATHS = {
            {-4, "现金"}, {-3, "微信"}, {-2, "支付宝"}, {-1, "银行转账"},
    };

    private static final Object[][] REQUIRES = {
            {"只限女生"}, {"禁止养宠物"}, {"禁止吸烟"}, {"一年起租"},
    };

    /**
     * Synchronized on the class, like copyDatabaseFile, so no thread can open a manager while the
     * file is being replaced. The first call fixes version 1 with transactions allowed; later
     * calls return the same instance.
     */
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
     * 创建数据表和同步版本表
     */
    public static void init() {
        DbManager db = getDbUtils();
        // createTable catches its own errors, so one entity that fails does not stop the rest from
        // being created.
        for (Class<?> table : TABLES) {
            createTable(db, table);
        }
        try {
            // Fee templates the user hid from the pick list, by name (FeeTemplateDao).
            db.execNonQuery("CREATE TABLE IF NOT EXISTS T_FeeTemplateHide (FeeTempHideId INTEGER PRIMARY KEY, ItemName TEXT)");
            // Holds one summed sync version per module; moduleId is the key, so a module can have
            // only one row.
            db.execNonQuery("CREATE TABLE IF NOT EXISTS T_Sync (moduleId INTEGER PRIMARY KEY, SumVersion INTEGER NOT NULL DEFAULT 0)");
            for (int moduleId : SYNC_MODULES) {
                // INSERT OR IGNORE leaves an existing module row and its version untouched.
                // Running init again, as cleanDb and copyDatabaseFile do, therefore only adds rows
                // at version 0 for modules that lack one.
                SqlInfo sqlInfo = new SqlInfo("INSERT OR IGNORE INTO T_Sync (moduleId, SumVersion) VALUES (?, 0)");
                sqlInfo.addBindArg(new KeyValue("moduleId", moduleId));
                db.execNonQuery(sqlInfo);
            }
        } catch (Exception e) {
            // A failure here skips the remaining inserts, but the seeding below still runs.
            e.printStackTrace();
        }
        // The area asset is parsed on every init, even when the Area table already has rows and
        // seed returns without using them.
        seed(db, Area.class, "AreaCode, ParentCode, AreaName", areas());
        seed(db, Facilities.class, "FacilitiesName", FACILITIES);
        seed(db, HighLights.class, "HighLightName", HIGHLIGHTS);
        seed(db, Require.class, "RequireName", REQUIRES);
        // The ID column is listed so that the negative IDs are stored exactly as given.
        seed(db, ReceiptPath.class, "ReceiptPathId, ReceiptPathName", RECEIPT_PATHS);
    }

    /**
     * 地区：编码, 上级编码(-1为省级), 名称. The asset maps each code to its children's codes and
     * names; "86" (China) holds the provinces.
     */
    private static Object[][] areas() {
        List<Object[]> rows = new ArrayList<>();
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = RentalHouseApplication.getInstance().getAssets().open(AREA_ASSET)) {
            JSONObject data = new JSONObject(IOUtil.readStr(in, "UTF-8"));
            // Top-level keys are parent codes, and each maps to an object of child code to name.
            for (Iterator<String> parents = data.keys(); parents.hasNext(); ) {
                String parent = parents.next();
                JSONObject children = data.getJSONObject(parent);
                for (Iterator<String> codes = children.keys(); codes.hasNext(); ) {
                    String code = codes.next();
                    // Each child becomes (code, parent, name), with the "86" parent turned into -1
                    // to mark a province. A key "110000" under "86" gives (110000, -1, its name),
                    // and a key under "110000" gives (child, 110000, name). A non-numeric code
                    // makes parseInt throw.
                    rows.add(new Object[]{Integer.parseInt(code), "86".equals(parent) ? -1 : Integer.parseInt(parent), children.getString(code)});
                }
            }
        } catch (Exception e) {
            // Rows read before a failure are still returned; a missing asset gives an empty array.
            e.printStackTrace();
        }
        return rows.toArray(new Object[0][]);
    }

    /**
     * Writes a built-in option list into an empty table (areas, house facilities, room highlights,
     * tenant requirements and the default receipt paths come with the app, not from the server).
     */
    private static void seed(DbManager db, Class<?> type, String columns, Object[][] rows) {
        try {
            createTable(db, type);
            // A table that already has rows is skipped, so a list is written only into an empty
            // table.
            if (db.selector(type).count() > 0) {
                return;
            }
            String table = db.getTable(type).getName();
            // The column list must be separated by exactly ", ". Its count sets both the
            // placeholders and the values bound from each row: "AreaCode, ParentCode, AreaName"
            // gives "?, ?, ?" and binds row[0] to row[2].
            String[] names = columns.split(", ");
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                marks.append(i == 0 ? "?" : ", ?");
            }
            // One transaction and one statement: the area list has thousands of rows. A code that the
            // data lists twice keeps its first row.
            SQLiteDatabase database = db.getDatabase();
            // Table and column names go into the SQL text, while values go through placeholders.
            // The statement is compiled once and reused for every row.
            SQLiteStatement statement = database.compileStatement("INSERT OR IGNORE INTO " + table + " (" + columns + ") VALUES (" + marks + ")");
            database.beginTransaction();
            try {
                for (Object[] row : rows) {
                    for (int i = 0; i < names.length; i++) {
                        // Bind indexes start at 1. bindObjectToProgram picks the SQLite type from
                        // the Java value, so Integer codes bind as integers and names as text.
                        DatabaseUtils.bindObjectToProgram(statement, i + 1, row[i]);
                    }
                    statement.executeInsert();
                }
                // Reached only when every row was inserted. If one throws, endTransaction rolls
                // back all rows, the table stays empty, and the next init seeds it again.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                // Closed after the transaction ends, whether or not it succeeded.
                statement.close();
            }
        } catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions are printed and init goes on to
            // the next list.
            e.printStackTrace();
        }
    }

    /**
     * Creates the entity's table when it is missing (xutils otherwise creates it only on a save).
     */
    public static void createTable(DbManager db, Class<?> type) {
        try {
            // getTable maps the entity class to its table description from the annotations.
            TableEntity<?> table = db.getTable(type);
            // Only a missing table is built. An existing table keeps its columns, so the type
            // change below never reaches a table created earlier.
            if (!table.tableIsExist()) {
                SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(table);
                // T_ABOOK's money is a String field, but the DAOs' SQL compares it as a number (Money > 0)
                sqlInfo.setSql(sqlInfo.getSql().replaceAll("\"money\"\\s+TEXT", "\"money\" REAL"));
                // The SQL now declares a "money" column as REAL for any entity that has one; the
                // regex matches only that exact lowercase quoted name followed by TEXT.
                db.execNonQuery(sqlInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空账户数据（下载失败时），表和同步版本重新建立
     */
    public static void cleanDb() {
        try {
            // A failed drop is printed, and init still runs.
            getDbUtils().dropDb();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilds the tables, the sync rows at version 0 and the built-in lists.
        init();
    }

    /**
     * 下载包中带有整库文件时，用它替换账户数据库。包中没有该文件时无需替换，返回true
     *
     * @param fileName 数据库文件名
     * @return false:替换失败
     */
    public static synchronized boolean copyDatabaseFile(String fileName) {
        // Looks for the file in the download folder given by DownLoadDataActivity.sqlFilePath.
        File source = new File(DownLoadDataActivity.sqlFilePath, fileName);
        if (!source.exists()) {
            return true;
        }
        // The path is read while the manager is still open, because it comes from the live
        // database.
        File target = new File(getDbUtils().getDatabase().getPath()); // the file xutils keeps the database in
        try {
            // Closing releases the file before it is overwritten.
            getDbUtils().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes the next getDbUtils call, including the one inside init, open a new manager on the
        // replaced file.
        dbManager = null;
        // Creates the database directory if needed before FileOutputStream creates the file.
        target.getParentFile().mkdirs();
        boolean copied = false;
        // FileOutputStream truncates the target, so the copy replaces the old content instead of
        // appending to it.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Set only after every byte was written; any read or write error leaves it false.
            copied = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The downloaded file is removed whether or not the copy worked.
        source.delete();
        // Opens the new file and adds whatever tables, T_Sync rows and seeded lists it lacks,
        // leaving its existing rows and versions as they are.
        init();
        return copied;
    }
}
