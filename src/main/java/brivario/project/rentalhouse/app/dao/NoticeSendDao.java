/*
 * Persists sent notices: each NoticeSend header with its detail rows and its tenant or owner
 * recipients, all tied together by NoticeSendId. Saving writes the header, then the details, then
 * the recipients, and deleteSend removes all three inside one SQLite transaction. Reads filter on
 * NoticeSendId through the shared xUtils DbManager and report a DbException as an empty list, null
 * or false.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendDetail;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;

public class NoticeSendDao {
    // 保存发送信息
    public static boolean saveNoticeSend(NoticeSend noticeSend) {
        // The three saves run outside a transaction, so when a later save throws, the rows already
        // written stay and false is returned.
        boolean result = false;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            DataBaseHelper.getDbUtils().save(noticeSend);
            saveNoticeSendDetail(db, noticeSend.noticeSendDetails);
            saveNoticeSendTenant(db, noticeSend.noticeSendTenants);
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null db falls back to the shared manager, so callers may pass null here.
     */
    public static void saveNoticeSendDetail(DbManager db, List<NoticeSendDetail> noticeSendDetails) throws DbException {
        if (db == null) {
            db = DataBaseHelper.getDbUtils();
        }
        db.save(noticeSendDetails);
    }

    /**
     * Unlike saveNoticeSendDetail, this method needs a non-null db.
     */
    public static void saveNoticeSendTenant(DbManager db, List<NoticeSendTenant> noticeSendTenants) throws DbException {
        db.save(noticeSendTenants);
    }

    // 获取发送列表
    public static List<NoticeSend> getNoticeSends() {
        // Newest SendTime first; the empty list is kept when the query throws.
        List<NoticeSend> noticeSends = new ArrayList<>();
        try {
            noticeSends = DataBaseHelper.getDbUtils()
                    .selector(NoticeSend.class).orderBy("SendTime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noticeSends;
    }

    // 获取发送信息
    public static NoticeSend getNoticeSendById(int noticeSendId) {
        // Returns the first header with the given NoticeSendId, or null when none matches or the
        // query throws.
        NoticeSend noticeSend = null;
        try {
            noticeSend = DataBaseHelper.getDbUtils()
                    .selector(NoticeSend.class)
                    .where("NoticeSendId", "=", noticeSendId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noticeSend;
    }

    // 获取发送租客/业主信息
    public static List<NoticeSendTenant> getNoticeSendTenants(int noticeSendId) {
        // Returns the recipients stored for one send; the empty list is kept when the query
        // throws.
        List<NoticeSendTenant> noticeSendTenants = new ArrayList<>();
        try {
            noticeSendTenants = DataBaseHelper.getDbUtils()
                    .selector(NoticeSendTenant.class)
                    .where("NoticeSendId", "=", noticeSendId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noticeSendTenants;
    }

    // 删除发送信息
    public static boolean deleteSend(int sendId) {
        // Deletes the header, its details and its recipients in one transaction; it returns false
        // on a DbException, and finally then rolls back all three.
        List<NoticeSendDetail> noticeSendDetails = new ArrayList<NoticeSendDetail>();
        List<NoticeSendTenant> noticeSendTenants = new ArrayList<NoticeSendTenant>();
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase mSQLiteDatabase = db.getDatabase();
        try {
            //开启事务
            mSQLiteDatabase.beginTransaction();
            db.delete(NoticeSend.class, WhereBuilder.b("NoticeSendId", "=", sendId));
            // Details and recipients are read inside the same transaction, after the header is
            // deleted. These readers catch their own DbException, so a failed read gives an empty
            // list here rather than an exception.
            noticeSendDetails = getSendDetailsById(sendId);
            noticeSendTenants = getNoticeSendTenants(sendId);

            // Every fetched entry carries a NoticeSendId equal to sendId, so these deletes clear
            // the detail and recipient rows of this send.
            for (NoticeSendDetail noticeSendDetail : noticeSendDetails) {
                int noticeSendDetailId1 = noticeSendDetail.getNoticeSendId();
                db.delete(NoticeSendDetail.class, WhereBuilder.b("NoticeSendId", "=", noticeSendDetailId1));
            }
            for (NoticeSendTenant noticeSendTenant : noticeSendTenants) {
                int noticeSendTenantId1 = noticeSendTenant.getNoticeSendId();
                db.delete(NoticeSendTenant.class, WhereBuilder.b("NoticeSendId", "=", noticeSendTenantId1));
            }
            //事务设置为成功
            mSQLiteDatabase.setTransactionSuccessful();
        } catch (DbException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            //结束事务
            mSQLiteDatabase.endTransaction();
        }
        return true;
    }

    /**
     * Returns all detail rows for one send; the empty list is kept when the query throws.
     */
    public static List<NoticeSendDetail> getSendDetailsById(int noticeSendId) {
        List<NoticeSendDetail> noticeSendDetails = new ArrayList<>();
        try {
            noticeSendDetails = DataBaseHelper.getDbUtils()
                    .selector(NoticeSendDetail.class)
                    .where("NoticeSendId", "=", noticeSendId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return noticeSendDetails;
    }

    /**
     * Writes an edited recipient row back; returns false on failure.
     */
    public static boolean updNoticeTenantStatus(NoticeSendTenant noticeSendTenant) {
        boolean result = false;
        try {
            DataBaseHelper.getDbUtils().update(noticeSendTenant);
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns true when no row exists for this tenant id and send id, so true means the recipient
     * is not stored yet. A DbException is passed to the caller rather than caught.
     */
    public static boolean isHasNoticeSendTenant(NoticeSendTenant tenant) throws DbException {
        // single quotes are doubled so the tenant id stays inside the SQL literal
        String sql = "SELECT * from T_NoticeSendTenant"
                + " where TenantId='" + String.valueOf(tenant.getTenantId()).replace("'", "''") + "' and NoticeSendId =" + tenant.getNoticeSendId();
        // The send id is an int, so it is concatenated without quotes.
        DbModel model = DataBaseHelper.getDbUtils().findDbModelFirst(
                new SqlInfo(sql));
        return model == null;
    }
}
