/*
 * Applies sync payloads to the local SQLite database, with each public SynchroData_ method naming
 * the entity class, or for FeeTemplateHide a hand-made column map, that a module's JSON rows go
 * into. The class-based synchro reads the table name, id column and column names from the xUtils
 * table metadata. It then hands them to the string-based synchro, which upserts or deletes rows by
 * id with built SQL and stores data.Version for data.MId in T_Sync, all in one transaction.
 * Modules whose rows carry child arrays wrap that call and synchroParts in inOneTransaction, so
 * rows, children and version commit together; the && chain stops at the first step that returns
 * false.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;

import brivario.project.rentalhouse.app.appapi.SynchroDataApi;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.BillCostItem;
import brivario.project.rentalhouse.app.entity.BillSnap;
import brivario.project.rentalhouse.app.entity.CalculateCostsSet;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.Facilities;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBankAccount;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.MeterSmart;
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
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;

/**
 * 同步数据写入本地库。每个模块的数据是一个JSON数组，每行一个对象，键为表的列名；
 * 已有的行（按主键）只更新给出的列，没有的行插入，"IsDelete"为1的行删除。
 * 写入成功后把模块的版本号记入 T_Sync。
 */
public class SynchroDataDao {

    /**
     * 模块的本地数据版本
     *
     * @param moduleId 模块ID，见 SynchroDataUtil
     * @return 版本号，没有记录时为"0"
     */
    public static String getVersionByModelId(int moduleId) {
        // Defaults to "0" when T_Sync has no row for the module or the query throws. A stored
        // number is returned as its decimal text.
        String version = "0";
        try {
            SqlInfo sqlInfo = new SqlInfo("SELECT SumVersion FROM T_Sync WHERE moduleId = ?");
            sqlInfo.addBindArg(new KeyValue("moduleId", moduleId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            if (cursor.moveToNext()) {
                version = String.valueOf(cursor.getLong(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    // 账本
    public static boolean SynchroData_AccountBook(SynchroDataApi.SyncDataResult data) {
        return synchro(AccountBook.class, data, false);
    }

    // 房源；行中带 Facilities 时整体替换其设施
    public static boolean SynchroData_House(SynchroDataApi.SyncDataResult data) {
        // synchro runs first. Only if it returns true are the Facilities arrays applied, each
        // replacing the facilities whose HouseId equals the row's Id.
        return inOneTransaction(() -> synchro(House.class, data, false) && synchroParts(data, "Facilities", Facilities.class, "Id", "HouseId"));
    }

    /**
     * The work handed to inOneTransaction as a lambda; returning false asks for a rollback.
     */
    private interface Write {
        boolean run();
    }

    /** Rows, their parts and the new version are kept together or not at all. */
    private static boolean inOneTransaction(Write write) {
        // The inner beginTransaction calls of synchro and synchroParts nest inside this one on
        // Android. An inner transaction that ends without setTransactionSuccessful rolls back the
        // whole outer one, so a failed parts step also undoes the rows and the T_Sync version that
        // synchro already wrote.
        SQLiteDatabase database = DataBaseHelper.getDbUtils().getDatabase();
        database.beginTransaction();
        try {
            boolean ok = write.run();
            // When run returns false, the success mark is skipped and endTransaction in finally
            // rolls back. The finally block ends the transaction even if run throws.
            if (ok) {
                database.setTransactionSuccessful();
            }
            return ok;
        } finally {
            database.endTransaction();
        }
    }

    // 房源排序（只改已有房源的排序号）
    public static boolean SynchroData_HouseSort(SynchroDataApi.SyncDataResult data) {
        // With updateOnly true, rows for houses not yet stored are skipped. Any mapped column
        // present in a row is still written, not only the sort number.
        return synchro(House.class, data, true);
    }

    // 房源使用的费用模板
    public static boolean SynchroData_HouseFeeTemplate(SynchroDataApi.SyncDataResult data) {
        return synchro(HouseBillTemplate.class, data, false);
    }

    // 房间；行中带物品、照片、亮点、要求、出租信息时整体替换
    public static boolean SynchroData_Room(SynchroDataApi.SyncDataResult data) {
        // Each part list replaces the children keyed by the room's Id. For example, a room row
        // with Id 7 and Items [a, b] first deletes the RoomItem rows whose RoomId is 7, then saves
        // a and b with RoomId set to 7. Pics link through ForeignId instead.
        return inOneTransaction(() -> synchro(Room.class, data, false) && synchroParts(data, "Items", RoomItem.class, "Id", "RoomId")
                && synchroParts(data, "Pics", Picture.class, "Id", "ForeignId")
                && synchroParts(data, "HighLightses", RoomHighLights.class, "Id", "RoomId")
                && synchroParts(data, "Requires", RoomRequire.class, "Id", "RoomId")
                && synchroParts(data, "Listing", ForRent.class, "Id", "RoomId"));
    }

    // 房间表号
    public static boolean SynchroData_RoomTableNumber(SynchroDataApi.SyncDataResult data) {
        return synchro(HistoryRoomTableValue.class, data, false);
    }

    // 房间排序（只改已有房间的排序号）
    public static boolean SynchroData_RoomSort(SynchroDataApi.SyncDataResult data) {
        return synchro(Room.class, data, true);
    }

    // 租客；行中带身份证、照片、调租时整体替换
    public static boolean SynchroData_Tenants(SynchroDataApi.SyncDataResult data) {
        // Tenant rows are written into Customer, and their parts are linked through the row's
        // TenantId, not its Id.
        return inOneTransaction(() -> synchro(Customer.class, data, false) && synchroTenantParts(data));
    }

    // 租客历史；同租客
    public static boolean SynchroData_TenantsHistory(SynchroDataApi.SyncDataResult data) {
        return inOneTransaction(() -> synchro(CustomerHistory.class, data, false) && synchroTenantParts(data));
    }

    private static boolean synchroTenantParts(SynchroDataApi.SyncDataResult data) {
        // Identities and RentIPList link by TenantId, while tenant pictures go into Picture under
        // ForeignId, the same column that room pictures use.
        return synchroParts(data, "Identities", Identity.class, "TenantId", "TenantId")
                && synchroParts(data, "Pics", Picture.class, "TenantId", "ForeignId")
                && synchroParts(data, "RentIPList", RentIP.class, "TenantId", "TenantId");
    }

    // 租金账单；行中带 BillFees 时，整体替换该账单的费用条目（费用没有自己的模块）
    public static boolean SynchroData_Bill(SynchroDataApi.SyncDataResult data) {
        return inOneTransaction(() -> synchro(Bill.class, data, false) && synchroParts(data, "BillFees", BillFee.class, "Id", "BillId"));
    }

    /** Rows' parts under partsKey (no module of their own) replace the parts of the row whose rowIdKey they carry as parentKey. */
    private static boolean synchroParts(SynchroDataApi.SyncDataResult data, String partsKey, Class<?> type, String rowIdKey, String parentKey) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // UPPER_CAMEL_CASE makes Gson fill a Java field such as billId from the JSON key
            // BillId, matching the capitalized keys of the payload.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
            // A null or blank payload is parsed as an empty array, so nothing is replaced and the
            // method still reports success.
            JSONArray rows = new JSONArray(data.Data == null || data.Data.trim().isEmpty() ? "[]" : data.Data);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                JSONArray fees = row.optJSONArray(partsKey);
                // A row is left alone when partsKey is missing or not an array, or when its id is
                // absent or JSON null. An empty array, by contrast, deletes all existing children
                // and adds none.
                if (fees == null || row.isNull(rowIdKey)) {
                    continue;
                }
                // The parent id is compared as text, the form getString gives even for a numeric
                // id.
                db.delete(type, WhereBuilder.b(parentKey, "=", row.getString(rowIdKey)));
                for (int j = 0; j < fees.length(); j++) {
                    // put overwrites any parentKey already in the child object with the row's id,
                    // so each child is linked to the row that carries it. The object is then
                    // converted by Gson into type and inserted with saveBindingId.
                    db.saveBindingId(gson.fromJson(fees.getJSONObject(j).put(parentKey, row.get(rowIdKey)).toString(), type));
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    // 租金账单快照
    public static boolean SynchroData_Bill_Snap(SynchroDataApi.SyncDataResult data) {
        return synchro(BillSnap.class, data, false);
    }

    // 业主；行中带 OwnerHouses、照片、调租时整体替换
    public static boolean SynchroData_Owner(SynchroDataApi.SyncDataResult data) {
        return inOneTransaction(() -> synchro(Owner.class, data, false) && synchroParts(data, "OwnerHouses", OwnerHouse.class, "OwnerId", "OwnerId")
                && synchroParts(data, "Pics", OwnerImage.class, "OwnerId", "OwnerId")
                && synchroParts(data, "RentIPList", OwnerRentIP.class, "OwnerId", "OwnerId"));
    }

    // 业主拥有的房源
    public static boolean SynchroData_OwnerHouse(SynchroDataApi.SyncDataResult data) {
        return synchro(OwnerHouse.class, data, false);
    }

    // 业主账单；行中带 OwnerBillDetails 时整体替换其明细
    public static boolean SynchroData_OwnerBill(SynchroDataApi.SyncDataResult data) {
        // Details link by OwnerBillId, the same key on both the bill row and its details.
        return inOneTransaction(() -> synchro(OwnerBill.class, data, false) && synchroParts(data, "OwnerBillDetails", OwnerBillDetail.class, "OwnerBillId", "OwnerBillId"));
    }

    // 业主账单明细
    public static boolean SynchroData_OwnerBillDetail(SynchroDataApi.SyncDataResult data) {
        return synchro(OwnerBillDetail.class, data, false);
    }

    // 提醒
    public static boolean SynchroData_Remind(SynchroDataApi.SyncDataResult data) {
        return synchro(Remind.class, data, false);
    }

    // 账单模板
    public static boolean SynchroData_BillTemplet(SynchroDataApi.SyncDataResult data) {
        return synchro(BillCostItem.class, data, false);
    }

    // 收款信息（用户信息中的收款字段）
    public static boolean SynchroData_BankInfo(SynchroDataApi.SyncDataResult data) {
        // Bank details live in UserInfo. updateOnly keeps this module from creating a user row
        // that does not exist yet, while SynchroData_UserInfo may insert one.
        return synchro(UserInfo.class, data, true);
    }

    // 计算费用
    public static boolean SynchroData_CalculateCosts(SynchroDataApi.SyncDataResult data) {
        return synchro(CalculateCostsSet.class, data, false);
    }

    // 通知模板分组系统
    public static boolean SynchroData_NoticeGroup_SYS(SynchroDataApi.SyncDataResult data) {
        return synchro(NoticeGroup.class, data, false);
    }

    // 通知模板分组自定义
    public static boolean SynchroData_NoticeGroup_CUS(SynchroDataApi.SyncDataResult data) {
        // Custom groups go into the same NoticeGroup table as system groups; data.MId decides
        // which T_Sync row gets the version.
        return synchro(NoticeGroup.class, data, false);
    }

    // 通知模板
    public static boolean SynchroData_NoticeTemp(SynchroDataApi.SyncDataResult data) {
        return synchro(NoticeTemplet.class, data, false);
    }

    // 用户信息
    public static boolean SynchroData_UserInfo(SynchroDataApi.SyncDataResult data) {
        return synchro(UserInfo.class, data, false);
    }

    // 子账户
    public static boolean SynchroData_SubUser(SynchroDataApi.SyncDataResult data) {
        return synchro(SubUsers.class, data, false);
    }

    // 子账户子权限
    public static boolean SynchroData_SubUserOpration(SynchroDataApi.SyncDataResult data) {
        return synchro(SubUsersOperation.class, data, false);
    }

    // 收款账户；行中带 HouseBankAccountList 时整体替换其绑定的房源
    public static boolean SynchroData_BankAccount(SynchroDataApi.SyncDataResult data) {
        return inOneTransaction(() -> synchro(BankAccount.class, data, false)
                && synchroParts(data, "HouseBankAccountList", HouseBankAccount.class, "BankId", "BankId"));
    }

    // 房间默认公摊费项目
    public static boolean SynchroData_RoomPublicItem(SynchroDataApi.SyncDataResult data) {
        return synchro(RoomPublicItem.class, data, false);
    }

    // 费用模板
    public static boolean SynchroData_FeeTemplate(SynchroDataApi.SyncDataResult data) {
        return synchro(FeeTemplate.class, data, false);
    }

    // 微信通知
    public static boolean SynchroData_WeChatNotice(SynchroDataApi.SyncDataResult data) {
        return inOneTransaction(() -> synchro(WeChatNotice.class, data, false) && synchroParts(data, "Details", WeChatNoticeDetail.class, "WeChatNoticeId", "WeChatNoticeId"));
    }

    // 通知发送主信息；行中带 NoticeSendTenants、Details 时整体替换其租客和字段
    public static boolean SynchroData_NoticeSend(SynchroDataApi.SyncDataResult data) {
        // Both child lists of a notice are keyed by NoticeSendId, and tenants are replaced before
        // details.
        return inOneTransaction(() -> synchro(NoticeSend.class, data, false)
                && synchroParts(data, "NoticeSendTenants", NoticeSendTenant.class, "NoticeSendId", "NoticeSendId")
                && synchroParts(data, "Details", NoticeSendDetail.class, "NoticeSendId", "NoticeSendId"));
    }

    // 通知发送租客
    public static boolean SynchroData_NoticeSendTenant(SynchroDataApi.SyncDataResult data) {
        return synchro(NoticeSendTenant.class, data, false);
    }

    // 智能表
    public static boolean SynchroData_MeterSmart(SynchroDataApi.SyncDataResult data) {
        return synchro(MeterSmart.class, data, false);
    }

    // 收据存储路径
    public static boolean SynchroData_ReceiptPath(SynchroDataApi.SyncDataResult data) {
        return synchro(ReceiptPath.class, data, false);
    }

    // 在线收款信息
    public static boolean SynchroData_OnlineInfo(SynchroDataApi.SyncDataResult data) {
        return synchro(OnlinePayInfo.class, data, false);
    }

    // 费用模板隐藏
    public static boolean SynchroData_FeeTemplateHide(SynchroDataApi.SyncDataResult data) {
        // The keys are the lower-case forms that row keys are matched against, and the values are
        // the column names written into SQL. JSON keys other than these two are ignored.
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("feetemphideid", "FeeTempHideId");
        columns.put("itemname", "ItemName");
        // This path skips DataBaseHelper.createTable, so T_FeeTemplateHide must already exist for
        // any row to be written; a failed statement makes the module return false.
        return synchro("T_FeeTemplateHide", "FeeTempHideId", columns, data, false);
    }

    private static boolean synchro(Class<?> type, SynchroDataApi.SyncDataResult data, boolean updateOnly) {
        try {
            DbManager db = DataBaseHelper.getDbUtils();
            // createTable is called before the metadata is read. Any exception from table setup or
            // metadata returns false without touching T_Sync.
            DataBaseHelper.createTable(db, type);
            TableEntity<?> table = db.getTable(type);
            Map<String, String> columns = new LinkedHashMap<>();
            // Maps each lower-cased name to the declared name, so RoomName and roomname in a row
            // both reach the one declared column.
            for (ColumnEntity column : table.getColumnMap().values()) {
                columns.put(column.getName().toLowerCase(), column.getName());
            }
            return synchro(table.getName(), table.getId().getName(), columns, data, updateOnly);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param columns    lower-case name -> column name; only these keys of a row are written
     * @param updateOnly rows whose key is not in the table are skipped (sort-only modules)
     */
    private static boolean synchro(String table, String idColumn, Map<String, String> columns,
                                   SynchroDataApi.SyncDataResult data, boolean updateOnly) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // A null or blank payload gives no rows, yet the version below is still recorded.
            JSONArray rows = new JSONArray(data.Data == null || data.Data.trim().isEmpty() ? "[]" : data.Data);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                List<String> names = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                Object id = null;
                boolean delete = false;
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A JSON null becomes a SQL NULL bind value instead of the JSONObject.NULL
                    // marker.
                    Object value = row.isNull(key) ? null : row.get(key);
                    if ("isdelete".equalsIgnoreCase(key)) {
                        // The key is matched case-insensitively, and the flag accepts 1, "1", true
                        // or "true". Any other value, such as 0 or "True", leaves the row to be
                        // written.
                        delete = "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
                        continue;
                    }
                    String column = columns.get(key.toLowerCase());
                    // Keys not mapped to a column, such as nested child arrays, are dropped here
                    // and handled, if at all, by synchroParts.
                    if (column == null) {
                        continue;
                    }
                    if (column.equalsIgnoreCase(idColumn)) {
                        id = value;
                    }
                    names.add(column);
                    values.add(value);
                }
                // Rows without the id column, or with it null, are skipped entirely, even when
                // flagged for deletion.
                if (id == null) {
                    continue;
                }
                if (delete) {
                    // Deletion uses only the id; the other keys of the row are ignored.
                    exec(db, "DELETE FROM " + table + " WHERE " + idColumn + " = ?", id);
                    continue;
                }
                if (exists(db, table, idColumn, id)) {
                    // Only columns present in the row are set, so absent ones keep their stored
                    // values. For example, {Id: 5, Name: x} for an existing row 5 becomes SET Id =
                    // ?, Name = ? WHERE Id = ? bound to 5, x, 5.
                    StringBuilder sql = new StringBuilder("UPDATE " + table + " SET ");
                    for (int j = 0; j < names.size(); j++) {
                        sql.append(j == 0 ? "" : ", ").append(names.get(j)).append(" = ?");
                    }
                    sql.append(" WHERE ").append(idColumn).append(" = ?");
                    // The id is appended last so it binds the WHERE placeholder after the SET
                    // values.
                    values.add(id);
                    exec(db, sql.toString(), values.toArray());
                } else if (!updateOnly) {
                    // A new row gets only the given columns, and the rest take the table's
                    // defaults; with updateOnly the row is skipped instead.
                    StringBuilder sql = new StringBuilder("INSERT INTO " + table + " (");
                    StringBuilder marks = new StringBuilder();
                    for (int j = 0; j < names.size(); j++) {
                        sql.append(j == 0 ? "" : ", ").append(names.get(j));
                        marks.append(j == 0 ? "?" : ", ?");
                    }
                    sql.append(") VALUES (").append(marks).append(")");
                    exec(db, sql.toString(), values.toArray());
                }
            }
            // This UPDATE only changes an existing T_Sync row, so a module with no row there keeps
            // reading back "0". It runs in the same transaction, so the version is kept only if
            // every row succeeded.
            exec(db, "UPDATE T_Sync SET SumVersion = ? WHERE moduleId = ?", data.Version, data.MId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    private static boolean exists(DbManager db, String table, String idColumn, Object id) throws Exception {
        SqlInfo sqlInfo = new SqlInfo("SELECT COUNT(*) FROM " + table + " WHERE " + idColumn + " = ?");
        sqlInfo.addBindArg(new KeyValue(idColumn, id));
        Cursor cursor = db.execQuery(sqlInfo);
        // Returns true when at least one row has this id, and false if the count is zero or the
        // cursor yields no row.
        boolean exists = cursor.moveToNext() && cursor.getLong(0) > 0;
        cursor.close();
        return exists;
    }

    private static void exec(DbManager db, String sql, Object... args) throws Exception {
        SqlInfo sqlInfo = new SqlInfo(sql);
        // Arguments bind to the ? marks in the order given; callers passing values.toArray() have
        // the array spread as the varargs.
        for (Object arg : args) {
            sqlInfo.addBindArg(new KeyValue("arg", arg));
        }
        db.execNonQuery(sqlInfo);
    }
}
