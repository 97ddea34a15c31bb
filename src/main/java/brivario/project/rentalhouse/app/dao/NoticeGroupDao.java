/*
 * Supplies notice groups, builds the recipient picker list for sending notices, and counts how
 * many recipients each picker entry reaches. getSelectList turns notice groups, an all-tenants
 * entry, houses and an optional all-owners entry into Customer objects whose orderNum holds a type
 * code. findAllCustomerCount later switches on that code and on the key to choose the SQL that
 * counts matching tenants or owners. The remaining methods are thin wrappers over the shared
 * xUtils DbManager that log a DbException and report it as null or false.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeGroup;

public class NoticeGroupDao {

    /**
     * On failure the caller gets the empty list created here.
     */
    public static List<NoticeGroup> getList() {
        List<NoticeGroup> list = new ArrayList<NoticeGroup>();
        try {
            list = DataBaseHelper.getDbUtils()
                    .selector(NoticeGroup.class)
                    .orderBy("groupType asc, orderNum", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns every group except those with groupType 4, ordered by orderNum ascending; returns
     * null when the query throws.
     */
    public static List<NoticeGroup> getListSys() {
        List<NoticeGroup> list = null;

        try {
            list = DataBaseHelper.getDbUtils()
                    .selector(NoticeGroup.class)
                    .where("groupType", "!=", 4)
                    .orderBy("orderNum", false)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds the recipient picker list. Each notice group becomes a Customer with the group's
     * name, groupValue as key and groupType as orderNum, and groups whose id has no hyphen are
     * flagged isNoticeSelSys. If at least one house exists, an all-tenants entry with orderNum 11
     * goes to index 0, and each house follows with orderNum 12 and its house id. Relation always
     * mirrors the entry's own id. Example: two groups and one house give all, g1, g2, h1 before
     * addOwners runs.
     */
    public static List<Customer> getSelectList(boolean isSetOwner) {
        List<Customer> list = new ArrayList<Customer>();

        try {
            List<NoticeGroup> noticeGroupList = DataBaseHelper.getDbUtils()
                    .selector(NoticeGroup.class)
                    .orderBy("orderNum", false)
                    .findAll();
            if (noticeGroupList != null && noticeGroupList.size() > 0) {
                for (NoticeGroup noticeGroup : noticeGroupList) {
                    Customer customer = new Customer();
                    customer.setId(noticeGroup.getId());
                    customer.setName(noticeGroup.getGroupName());
                    customer.setKey(noticeGroup.getGroupValue());
                    customer.setOrderNum(noticeGroup.getGroupType());
                    customer.setRelation(customer.getId());
                    if (!noticeGroup.getId().contains("-"))
                        customer.isNoticeSelSys = true;
                    list.add(customer);
                }
            }

            // Houses are read only after all groups are in the list, so putting the all-tenants
            // entry at index 0 pushes every group down by one.
            List<House> houseList = DataBaseHelper.getDbUtils()
                    .selector(House.class)
                    .orderBy("orderNum", false)
                    .findAll();
            if (houseList != null && houseList.size() > 0) {
                Customer customer = new Customer();
                customer.setId("all");
                customer.setName("全部租客");
                customer.setOrderNum(11);
                customer.setRelation(customer.getId());
                list.add(0, customer);

                for (House house : houseList) {
                    Customer customer1 = new Customer();
                    customer1.setId(house.getId());
                    customer1.setName(house.getHouseName());
                    customer1.setOrderNum(12);
                    customer1.setRelation(customer1.getId());
                    list.add(customer1);
                }
            }
            // Runs even when no groups or houses were found, so an owner entry can be the only
            // element.
            addOwners(isSetOwner, list);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * When owners are added the owner entry is inserted at index 4, or at the end of a shorter
     * list. It gets db_status 1, and so does the entry after it; without
     * owners the entry at index 4 gets it. Example: with all, g1, g2, g3, h1 the owner entry lands
     * before h1 and both are marked.
     */
    public static void addOwners(boolean isSetOwner, List<Customer> list) {
        // OwnerDao.getOwnerCount is consulted only when isSetOwner is true, so the owner entry is
        // left out both when the caller disables it and when no owners exist.
        if (isSetOwner && OwnerDao.getOwnerCount() != 0) {
            Customer customer1 = new Customer();
            customer1.setId("allOwner");
            customer1.setName("全部业主");
            customer1.setOrderNum(99);
            customer1.setRelation(customer1.getId());
            customer1.setDb_status(1);
            list.add(Math.min(4, list.size()), customer1);
            if (list.size() > 5)
                list.get(5).setDb_status(1);
        } else {
            if (list.size() > 4)
                list.get(4).setDb_status(1);
        }
    }

    /**
     * Sets customer's totalCustomer to the number of rows its orderNum selects and paymentNum to
     * the number of contact channels among them; both become 0 when the query throws. A row adds
     * one to paymentNum if hasWechatNo is set and tenantBindStatus is 1, and one more if hasPhone
     * is set and the phone is non-empty, so one tenant can count twice. Example: with both flags
     * true, rows (bound, phone) and (unbound, no phone) give totalCustomer 2 and paymentNum 2.
     */
    public static void findAllCustomerCount(Customer customer, boolean hasWechatNo, boolean hasPhone) {
        int totalCustomers = 0;
        int totalCountCustomers = 0;
        try {
            StringBuilder builder = new StringBuilder();
            SqlInfo sqlInfo = new SqlInfo();

            builder.append("SELECT phone, tenantBindStatus ");

            // Codes 11, 12 and 99 match the orderNum values set in getSelectList for all tenants,
            // one house and all owners; codes 1 to 4 come from a group's groupType.
            switch ((int) customer.getOrderNum()) {
                case 1:
                case 2:
                    builder.append(" FROM T_BILL b INNER JOIN T_CUSTOMER c ON (b.customerId = c.id) INNER JOIN T_ROOM r ON (c.roomId = r.id) INNER JOIN T_HOUSE h ON (r.houseId = h.id) " +
                            "WHERE b.toAccount = 0");
                    // Code 1 keeps unpaid bills (toAccount 0) whose rentDay is today or up to key
                    // days ahead; code 2 keeps unpaid bills at least key days past their rentDay.
                    // Example: with key 3 and today the 10th, code 1 selects rent days 10 to 13
                    // and code 2 selects days up to the 7th.
                    if (customer.getOrderNum() == 1) {
                        builder.append(" AND julianday(date(b.rentDay)) - julianday(date('now', 'localtime')) <= CAST(? AS REAL)"
                                + " AND julianday(date(b.rentDay)) - julianday(date('now', 'localtime')) >= 0");
                    } else {
                        builder.append(" AND julianday(date('now', 'localtime')) - julianday(date(b.rentDay)) >= CAST(? AS REAL)");
                    }
                    // The key is the only bind argument and fills the single ? in whichever
                    // condition was appended.
                    sqlInfo.addBindArg(new KeyValue("key", customer.getKey()));
                    break;
                case 3:
                    // Code 3 counts tenants whose leaseTime falls between today and key days from
                    // today; the key is joined into the date modifier, so key 7 becomes +7 day.
                    builder.append(" FROM T_CUSTOMER c INNER JOIN T_ROOM r ON (c.roomId = r.id) INNER JOIN T_HOUSE h ON (r.houseId = h.id) WHERE date('now', '+' || ? || ' day') >= c.leaseTime AND date('now') <= c.leaseTime");
                    sqlInfo.addBindArg(new KeyValue("key", customer.getKey()));
                    break;
                case 4:
                    // Code 4 treats the key as a comma-separated list of customer ids and builds
                    // an IN list of quoted literals; for example, a,b becomes ('a','b').
                    String[] idArr = customer.getKey().split(",");
                    String in = "(";
                    for (int i = 0; i < idArr.length; i++) {
                        // single quotes are doubled so each id stays inside its SQL literal
                        in += "'" + idArr[i].replace("'", "''") + "'";
                        if (i != idArr.length - 1) {
                            in += ",";
                        }
                    }
                    in += ")";
                    builder.append(" FROM T_CUSTOMER c INNER JOIN T_ROOM r ON (c.roomId = r.id) INNER JOIN T_HOUSE h ON (r.houseId = h.id) WHERE c.id IN" + in);
                    break;
                case 11:
                case 12:
                    // Code 11 counts every customer. Code 12 also joins room and house and keeps
                    // only customers whose room belongs to the house with this entry's id.
                    builder.append(" FROM T_CUSTOMER ");
                    if (customer.getOrderNum() == 12) {
                        builder.append("C INNER JOIN T_ROOM R ON roomId ==R.id INNER JOIN T_HOUSE H ON R.houseId = H.id WHERE houseId = '" + String.valueOf(customer.getId()).replace("'", "''") + "'");
                    }
                    break;
                case 99:
                    // The owner query replaces the whole statement, including the SELECT prefix,
                    // and counts only owners with Status 0.
                    builder = new StringBuilder("SELECT count(*) count FROM T_Owner WHERE T_Owner.Status = 0");
                    break;
            }
            String sql = builder.toString();
            sqlInfo.setSql(sql);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // For owners, the single count row fills both totals; for tenants, each row is counted
            // and then checked for contact channels.
            if ((int) customer.getOrderNum() == 99) {
                while (cursor.moveToNext()) {
                    totalCustomers = totalCountCustomers = cursor.getInt(cursor.getColumnIndex("count"));
                }
            } else {
                int iPhone = cursor.getColumnIndex("phone");
                int iTenantBindStatus = cursor.getColumnIndex("tenantBindStatus");
                LogUtil.e(sql);
                while (cursor.moveToNext()) {
                    totalCustomers++;
                    String sPhone = cursor.getString(iPhone);
                    int tenantBindStatus = cursor.getInt(iTenantBindStatus);
                    if (hasWechatNo && tenantBindStatus == 1) {
                        totalCountCustomers++;
                    }

                    if (hasPhone && !TextUtils.isEmpty(sPhone)) {
                        totalCountCustomers++;
                    }
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // These run after the try block, so on failure both fields are overwritten with 0.
        customer.setTotalCustomer(totalCustomers);
        customer.setPaymentNum(totalCountCustomers);
    }

    public static NoticeGroup getById(String id) {
        NoticeGroup noticeGroup = null;

        try {
            noticeGroup = DataBaseHelper.getDbUtils().findById(NoticeGroup.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return noticeGroup;
    }

    /**
     * Inserts a single group; returns false if the insert throws.
     */
    public static boolean save(NoticeGroup noticeGroup) {
        try {
            DataBaseHelper.getDbUtils().save(noticeGroup);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty list reports success without touching the database; otherwise each group is
     * inserted or updated.
     */
    public static boolean save(List<NoticeGroup> noticeGroups) {
        if (noticeGroups == null || noticeGroups.size() == 0)
            return true;
        try {
            DataBaseHelper.getDbUtils().saveOrUpdate(noticeGroups);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes an edited group back; returns false on failure.
     */
    public static boolean update(NoticeGroup noticeGroup) {
        try {
            DataBaseHelper.getDbUtils().update(noticeGroup);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes one group; returns false on failure.
     */
    public static boolean delete(NoticeGroup noticeGroup) {
        try {
            DataBaseHelper.getDbUtils().delete(noticeGroup);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes all the given groups; returns false if the delete throws.
     */
    public static boolean delete(List<NoticeGroup> noticeGroups) {
        try {
            DataBaseHelper.getDbUtils().delete(noticeGroups);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
