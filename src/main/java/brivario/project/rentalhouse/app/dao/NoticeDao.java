/*
 * Reads and writes notices and the per-customer records that link each notice to its recipients,
 * through the shared xUtils DbManager from DataBaseHelper. The single-notice readers log a
 * DbException and return null, while getNoticeCustomerList returns an empty list, so callers must
 * handle both. save and delete change the notice and its NoticeCustomer rows inside one SQLite
 * transaction on the manager's underlying database, so a DbException leaves neither table changed.
 * getNoticeCustomerList runs raw SQL and builds a NoticeCustomer, Customer, Room and House object
 * chain from each joined row.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Notice;
import brivario.project.rentalhouse.app.entity.NoticeCustomer;
import brivario.project.rentalhouse.app.entity.Room;

public class NoticeDao {

    /**
     * Returns every notice with the newest sendTime first, because the true flag asks for
     * descending order; returns null when the query throws.
     */
    public static List<Notice> getList() {
        List<Notice> list = null;

        try {
            list = DataBaseHelper.getDbUtils().selector(Notice.class).orderBy("sendTime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;

    }

    /**
     * Looks up one notice by primary key; returns null when it is absent or when the lookup
     * throws.
     */
    public static Notice getById(String id) {
        Notice notice = null;
        try {
            notice = DataBaseHelper.getDbUtils().findById(Notice.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return notice;

    }

    /**
     * Lists the recipients of one notice, sorted by customer name descending. The inner joins keep
     * only rows whose customer, room and house all exist, so a recipient whose room or house row
     * is missing drops out of the result. Returns an empty list, not null, when nothing matches or
     * the query throws.
     */
    public static List<NoticeCustomer> getNoticeCustomerList(String noticeId) {
        List<NoticeCustomer> list = new ArrayList<NoticeCustomer>();
        String sql;
        try {
            // single quotes are doubled so the id stays inside the SQL literal
            String where = " where nc.noticeId='" + String.valueOf(noticeId).replace("'", "''") + "'";
            // The four id columns are aliased ncid, cid, rid and hid so that getColumnIndex can
            // tell them apart in the joined result.
            sql = "select " +
                    " nc.id ncid ,nc.tenantId,nc.readTime,nc.status," +
                    "" +
                    "c.id cid,c.name cname," +
                    "" +
                    "r.id rid,r.roomName," +
                    "" +
                    "h.id hid,h.houseName " +
                    "" +
                    " from T_NOTICECUSTOMER nc " +
                    " inner join  T_CUSTOMER c on(nc.customerId=c.id) " +
                    " inner join T_ROOM r on(c.roomId=r.id)" +
                    " inner join  T_HOUSE h on(r.houseId=h.id) " + where;
            sql += " ORDER BY c.name desc ";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);

            // Column indexes are resolved once before the loop instead of once per row.
            int iNcid = cursor.getColumnIndex("ncid");
            int itenant = cursor.getColumnIndex("tenantId");
            int iReadTime = cursor.getColumnIndex("readTime");
            int iStatus = cursor.getColumnIndex("status");

            int iCid = cursor.getColumnIndex("cid");
            int iCName = cursor.getColumnIndex("cname");

            int iRid = cursor.getColumnIndex("rid");
            int iRRoomName = cursor.getColumnIndex("roomName");

            int iHid = cursor.getColumnIndex("hid");
            int iHHouseName = cursor.getColumnIndex("houseName");

            while (cursor.moveToNext()) {

                String sNcid = cursor.getString(iNcid);
                String itenantId = cursor.getString(itenant);
                String sReadTime = cursor.getString(iReadTime);
                int iStatusV = cursor.getInt(iStatus);

                String sCid = cursor.getString(iCid);
                String sCName = cursor.getString(iCName);

                String sRid = cursor.getString(iRid);
                String sRRoomName = cursor.getString(iRRoomName);

                String sHid = cursor.getString(iHid);
                String sHHouseName = cursor.getString(iHHouseName);

                // Each row gets fresh objects linked as notice record, customer, room and house,
                // so callers can read noticeCustomer.customer.room.house.
                NoticeCustomer noticeCustomer = new NoticeCustomer();
                Customer customer = new Customer();
                noticeCustomer.customer = customer;

                Room room = new Room();
                customer.room = room;

                House house = new House();
                room.house = house;

                noticeCustomer.setId(sNcid);
                noticeCustomer.setTenantId(itenantId);
                noticeCustomer.setReadTime(sReadTime);
                noticeCustomer.setStatus(iStatusV);


                customer.setId(sCid);
                customer.setName(sCName);

                room.setId(sRid);
                room.setRoomName(sRRoomName);

                house.setId(sHid);
                house.setHouseName(sHHouseName);

                list.add(noticeCustomer);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stores the notice and then each entry of its noticeCustomerList, returning false on a
     * DbException. The notice is saved first so that getId can stamp its id onto every child as
     * noticeId; a null or empty list saves only the notice.
     */
    public static boolean save(Notice notice) {

        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase mSQLiteDatabase = db.getDatabase();
        try {
            //开启事务
            mSQLiteDatabase.beginTransaction();
            db.saveOrUpdate(notice);
            List<NoticeCustomer> tenants = notice.noticeCustomerList;
            if (tenants != null && tenants.size() > 0) {
                for (NoticeCustomer tenant : tenants) {
                    tenant.setNoticeId(notice.getId());
                    db.saveOrUpdate(tenant);
                }
            }
            //事务设置为成功
            mSQLiteDatabase.setTransactionSuccessful();
        } catch (DbException ex) {
            // setTransactionSuccessful was skipped, so endTransaction in finally rolls back the
            // notice and any children already written.
            ex.printStackTrace();
            return false;
        } finally {
            //结束事务
            mSQLiteDatabase.endTransaction();
        }
        return true;
    }

    /**
     * Removes the notice row and every NoticeCustomer row that carries its id as noticeId, in one
     * transaction; returns false on a DbException, and then neither delete is kept.
     */
    public static boolean delete(Notice notice) {
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase mSQLiteDatabase = db.getDatabase();
        try {
            //开启事务
            mSQLiteDatabase.beginTransaction();
            db.delete(Notice.class, WhereBuilder.b("id", "=", notice.getId()));
            db.delete(NoticeCustomer.class, WhereBuilder.b("noticeId", "=", notice.getId()));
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
}
