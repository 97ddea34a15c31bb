/*
 * Reads and writes tenant records and the rows tied to them (bills, bill fees, fee templates,
 * pictures, identities, rent IPs, ledger entries and move-out history) through the xUtils
 * DbManager returned by DataBaseHelper.getDbUtils(). Read methods either use the selector builder
 * or run hand-written SQL that joins T_CUSTOMER with T_ROOM, T_HOUSE, T_BILL and T_ABOOK, then
 * copy cursor columns into new Customer, Room and House objects. Multi-table writes open a
 * transaction on the underlying SQLiteDatabase, mark it successful only after every step and end
 * it in finally, so a DbException partway through rolls the whole change back and the method
 * returns false. No state is kept between calls, and each method catches DbException and prints it
 * rather than passing it on.
 */
package brivario.project.rentalhouse.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerBillCostItem;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.ErrBillsInfo;
import brivario.project.rentalhouse.app.entity.ExpireSet;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.HistoryRoomTableValue;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.LogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 租客数据函数库
 */
public class CustomerDao {
    /**
     * 获取租客列表
     *
     * @param room
     * @return
     */
    public static List<Customer> getList(Room room) {
        // Starts as an empty list so callers still get a list when the query throws.
        List<Customer> customers = new ArrayList<>();
        try {
            // In xUtils the second orderBy argument is the descending flag, so true lists the
            // newest tenants of the room first.
            customers = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("roomId", "=", room.getId())
                    .orderBy("createTime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * 获取租客列表
     *
     * @param room
     * @return
     */
    public static List<Customer> getCustomerList(Room room) {
        // Builds one row per tenant of the room. LEFT JOINs keep tenants that have no unsettled
        // bill or ledger entry. overduebill is the larger of two day counts: days since the
        // unsettled bill's rentDay and days since the unsettled ledger entry's payDate. A date
        // that is missing or not yet past gives 0. julianday of an unparseable date gives null,
        // which ifnull turns into 1. Example: a rentDay five days ago and a payDate two days ago
        // give overduebill 5.
        String sql = "SELECT " +
                " c.id cid, " +
                " c.name cname, " +
                " c.rentalStartDate startDate, " +
                " c.leaseTime leaseDate, " +
                " c.tenantBindStatus cbind, " +
                " c.phone cphone, " +
                " c.db_status, " +
                " c.ECAmount, " +
                //订单过期 天数： T_BILL  T_ABOOK 两个过期时间的最大值
                " max( CASE WHEN b.rentDay < date('now') THEN ifnull(julianday(date('now')) - julianday(date(b.rentDay)),1) ELSE 0 END, CASE WHEN T_ABOOK.payDate < date('now') THEN ifnull(julianday(date('now')) - julianday(date(T_ABOOK.payDate)),1) ELSE 0 END ) AS overduebill " +
                "FROM " +
                " T_CUSTOMER c " +
                //查询租客的未结算账单
                " LEFT JOIN T_BILL b ON (b.customerId = c.id) AND b.toAccount = 0 " +
                //未结算的收支
                " LEFT JOIN ( " +
                "SELECT " +
                " * " +
                "FROM " +
                " T_ABOOK " +
                "WHERE " +
                " toaccount = 0 " +
                "GROUP BY " +
                " T_ABOOK.TenantId " +
                "HAVING " +
                " (MIN(payDate)) " +
                ") AS T_ABOOK ON T_ABOOK.TenantId = c.id " +
                "where c.roomId = ? " +
                "GROUP BY " +
                " c.id " +
                "HAVING ( MIN(RentDay) OR rentDay IS NULL ) " +
                "order by c.createTime desc;";
        // Logs the full statement at error level on every call.
        LogUtils.e("SQL: " + sql);
        List<Customer> customers = new ArrayList<>();
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            // Bind arguments are matched to ? placeholders by position; the key string is only a
            // label.
            sqlInfo.addBindArg(new KeyValue("roomId", room.getId()));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // The house is loaded once and hung on the shared room, and every customer below
            // points at that same Room instance.
            room.house = HouseDao.getById(room.getHouseId());
            // Rows arrive in createTime descending order because of the final ORDER BY.
            while (cursor.moveToNext()) {
                Customer customer = new Customer();
                customer.room = room;
                customer.setId(cursor.getString(cursor.getColumnIndex("cid")));
                customer.setName(cursor.getString(cursor.getColumnIndex("cname")));
                customer.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("cbind")));
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setRentalStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
                customer.setLeaseTime(cursor.getString(cursor.getColumnIndex("leaseDate")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("cphone")));
                customer.setDb_status(cursor.getInt(cursor.getColumnIndex("db_status")));
                // Both date() values carry no time part, so their julianday difference is a whole
                // number and getInt loses nothing.
                customer.setOverDubBillDay(cursor.getInt(cursor.getColumnIndex("overduebill")));
                customers.add(customer);
            }
            // Closed only after every row has been copied.
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * Same as getList(Room) but also filtered on db_status. The result stays null, not empty, when
     * the query throws.
     */
    public static List<Customer> getList(Room room, int state) {
        List<Customer> customers = null;
        try {
            // state is matched against db_status, where the codebase uses 0 for a tenant still
            // living in the room and 1 for one who has moved out.
            customers = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("roomId", "=", room.getId())
                    .and("db_status", "=", state)
                    .orderBy("createTime", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * Produces one flat list for a sectioned display. A blank Customer with db_status 10 heads the
     * status-0 tenants, and one with db_status 20 heads the status-1 tenants. Example: two current
     * tenants and no former ones give [marker 10, tenant A, tenant B].
     */
    public static List<Customer> getListGroup(Room room) {
        List<Customer> customers = new ArrayList<>();
        try {
            // Two separate queries keep each group in its own createTime-descending order.
            List<Customer> customers0 = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("roomId", "=", room.getId())
                    .and("db_status", "=", 0)
                    .orderBy("createTime", true)
                    .findAll();

            List<Customer> customers1 = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("roomId", "=", room.getId())
                    .and("db_status", "=", 1)
                    .orderBy("createTime", true)
                    .findAll();

            // A group with no rows gets no header either, so an empty room yields an empty list.
            if (customers0 != null && customers0.size() > 0) {
                Customer customerIcon = new Customer();
                customerIcon.setDb_status(10);
                customers.add(customerIcon);

                customers.addAll(customers0);
            }
            // The status-1 group always follows the status-0 group when both exist.
            if (customers1 != null && customers1.size() > 0) {
                Customer customerIcon = new Customer();
                customerIcon.setDb_status(20);
                customers.add(customerIcon);

                customers.addAll(customers1);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * 根据租客ID获取
     *
     * @param customerId
     * @return
     */
    public static Customer getById(String customerId) {
        // Returns null when no row has this primary key or the lookup throws.
        Customer customer = null;
        try {
            customer = DataBaseHelper.getDbUtils().findById(Customer.class, customerId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customer;
    }

    /**
     * Loads a tenant plus the names of its room and house in one query. The LEFT JOINs still
     * return the tenant when the room or house row is absent, leaving those fields null.
     */
    public static Customer getInfoById(String customerId) {
        String sql = "SELECT " +
                " C.id cid, " +
                " C.name, " +
                " C.tenantBindStatus, " +
                " c.ECAmount, " +
                " C.phone, " +
                " H.id hid, " +
                " H.houseName, " +
                " R.id rid, " +
                " R.roomName " +
                "FROM " +
                " T_CUSTOMER C " +
                "LEFT JOIN T_ROOM R ON C.roomId = R.id " +
                "LEFT JOIN T_HOUSE H ON R.houseId = H.id " +
                "WHERE " +
                " C.id = ?";
        // If no row matches, a blank Customer comes back whose room field is never set.
        Customer customer = new Customer();
        Room room = new Room();
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("id", customerId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // Every row overwrites the same two objects, so if several rows came back the last one
            // would win.
            while (cursor.moveToNext()) {
                customer.setId(cursor.getString(cursor.getColumnIndex("cid")));
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("tenantBindStatus")));
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                // rid, roomName, hid and houseName are null here when the room or house join found
                // nothing.
                room.setId(cursor.getString(cursor.getColumnIndex("rid")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseId(cursor.getString(cursor.getColumnIndex("hid")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                customer.room = room;
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customer;
    }

    /**
     * 保存租客
     *
     * @param customer
     * @param bills
     * @param feeTemplates
     * @param houseBillTemplates
     * @return
     */
    public static boolean save(Customer customer, List<Bill> bills, List<FeeTemplate> feeTemplates, List<HouseBillTemplate> houseBillTemplates, House house) {
        // Saves a new tenant together with fee templates, house bill templates, pictures,
        // identities, rent IPs, bills and the opening bill fees, all in one transaction. house
        // must not be null because its UseFeeTemplate flag is always written. If fee templates are
        // given, bills must hold at least one bill, or two when billCategory is 1.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        List<BillFee> billFees = null;
        int isUseFeeTemplate = 0;
        try {
            // From here on, a DbException skips setTransactionSuccessful, and endTransaction in
            // finally rolls everything back.
            database.beginTransaction();
            // The customer row is written first; every child row below is stamped with
            // customer.getId().
            db.saveOrUpdate(customer);
            if (feeTemplates != null && feeTemplates.size() > 0) {
                //把表的费用模板记录删除，并清0
                //转成BillFee类型
                billFees = new ArrayList<BillFee>();
                // Each template is turned into a BillFee before its values are reset below. The
                // BillFee list becomes the opening fee rows of the first bill.
                for (FeeTemplate feeTemplate : feeTemplates) {
                    BillFee billFee = feeTemplate.ToBillFee();
                    billFees.add(billFee);
                    // A template counts as the same one when name, type and unit match. Meter
                    // templates (type 1) must also match price and floor price.
                    WhereBuilder whereBuilder = WhereBuilder.b("ItemName", "=", feeTemplate.getFeeTempName())
                            .and("ItemType", "=", feeTemplate.getFeeTempType()).and("ItemUnit", "=", feeTemplate.getFeeTempUnit());

                    // Type 1 and type 2 templates have their value reset to 0. Any other type has
                    // its price reset instead.
                    if (feeTemplate.getFeeTempType() == 1) {  //表
                        whereBuilder.and("ItemPrice", "=", feeTemplate.getFeeTempPrice());
                        whereBuilder.and("FloorPrice", "=", feeTemplate.getFloorPrice());
                        feeTemplate.setFeeTempValue(0);  //表值
                    } else if (feeTemplate.getFeeTempType() == 2) {  //数值
                        feeTemplate.setFeeTempValue(0);  //数值
                    } else {   //固定金额值归零
                        feeTemplate.setFeeTempPrice(0);
                    }
                    feeTemplate.setFeeTempThisValue(0);  //本次表值
                    feeTemplate.setFeeTempLastValue(0);  //上次表值

                    // Any stored template with the same identity is deleted before this one is
                    // inserted, so repeated saves do not pile up duplicates.
                    db.delete(FeeTemplate.class, whereBuilder);
                    // saveBindingId inserts the row and writes the generated id back onto the
                    // template object.
                    db.saveBindingId(feeTemplate);
                    // Type 3 templates are not passed to FeeTemplateDao.deleteHideFeeTempLate;
                    // every other type is.
                    if (feeTemplate.getFeeTempType() != 3) {
                        //删除被隐藏的计费配置信息
                        FeeTemplateDao.deleteHideFeeTempLate(feeTemplate);
                    }
                }

                // Set only when at least one template was processed. An empty or null list turns
                // the house's template flag off below.
                isUseFeeTemplate = 1;
            }

            // Only the UseFeeTemplate column of the house row is updated.
            house.setUseFeeTemplate(isUseFeeTemplate == 1);
            db.update(house, "UseFeeTemplate");

            //删除当前房屋的租客模板
            db.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", house.getId()));
            // The house's existing templates are removed in any case, so a null or empty list
            // leaves the house with none. Rows with HouseId 0 are cleared only when new templates
            // are given.
            if (houseBillTemplates != null && houseBillTemplates.size() > 0) {
                //删除HouseId为0的模板
                db.delete(HouseBillTemplate.class, WhereBuilder.b("HouseId", "=", 0));

                for (HouseBillTemplate houseBillTemplate : houseBillTemplates) {
                    db.saveOrUpdate(houseBillTemplate);
                }
            }
            //保存照片
            List<Picture> pics = customer.pics;
            // sortNo follows list order starting at 0. Example: three pictures get 0, 1 and 2.
            if (pics != null && pics.size() > 0) {
                int sort = 0;
                for (Picture pic : pics) {
                    pic.setForeignId(customer.getId());
                    pic.setSortNo(sort++);
                    db.saveOrUpdate(pic);
                }
            }
            //保存证件信息
            List<Identity> identities = customer.identities;
            // Each identity and rent IP is tied to the tenant before it is written.
            if (identities != null && identities.size() > 0) {
                for (Identity identity : identities) {
                    identity.setTenantId(customer.getId());
                    db.saveOrUpdate(identity);
                }
            }
            //保存租借IP
            List<RentIP> rentIPList = customer.rentIPList;
            if (rentIPList != null && rentIPList.size() > 0) {
                for (RentIP rentIP : rentIPList) {
                    rentIP.setTenantId(customer.getId());
                    db.saveOrUpdate(rentIP);
                }
            }
            //保存账单
            if (bills != null) {
                // A null bill list is skipped here, but the fee block below still reads
                // bills.get(0) whenever templates were given.
                for (Bill bill : bills) {
                    bill.setCustomerId(customer.getId());
                    db.saveOrUpdate(bill);
                }
            }
            //保存初始
            if (billFees != null) {
                // Opening fees go onto the first bill by default.
                String billId = bills.get(0).getId();
                // With billCategory 1 the opening fees go onto the second bill. Example: bills
                // [rent, utilities] put the fees on the utilities bill.
                if (customer.getBillCategory() == 1) {
                    //账单类别为1时，初始值写入第二个账单
                    billId = bills.get(1).getId();
                }
                for (BillFee billFee : billFees) {
                    billFee.setBillId(billId);
                    db.saveOrUpdate(billFee);
                }
            }
            // Only runs when every step above finished. An unchecked exception from get() is not
            // caught here, but finally still ends the transaction without committing it.
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            // Returned after the rollback in finally has run.
            return false;
        } finally {
            // Must run on every path, or the database would be left with a transaction open.
            database.endTransaction();
        }
        return true;
    }

    /**
     * 更新租客
     *
     * @param customer
     * @return
     */
    public static boolean update(Customer customer, List<Bill> bills) {
        // Rewrites an existing tenant. Cost items, pictures, identities and rent IPs are deleted
        // and then re-inserted from the in-memory lists, so the lists on customer must be
        // complete. Each given bill has its end date and rent day recalculated, and the tenant's
        // name is copied into its ledger entries.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Deletes happen before saveOrUpdate so rows removed in the UI do not survive. An
            // empty list on customer leaves that table with no rows for the tenant.
            db.delete(CustomerBillCostItem.class, WhereBuilder.b("foreignId", "=", customer.getId()));
            db.delete(Picture.class, WhereBuilder.b("foreignId", "=", customer.getId()));
            db.delete(Identity.class, WhereBuilder.b("tenantId", "=", customer.getId()));
            db.delete(RentIP.class, WhereBuilder.b("TenantId", "=", customer.getId()));
            // Written after the child deletes but before the children are re-inserted, all inside
            // the transaction.
            db.saveOrUpdate(customer);

            //保存费用条目
            List<CustomerBillCostItem> customerBillCostItems = customer.costItems;
            // Cost items are keyed by foreignId, which takes the tenant id.
            if (customerBillCostItems != null && customerBillCostItems.size() > 0) {
                for (CustomerBillCostItem costItem : customerBillCostItems) {
                    costItem.setForeignId(customer.getId());
                    db.saveOrUpdate(costItem);
                }
            }

            //保存照片
            List<Picture> pics = customer.pics;
            if (pics != null && pics.size() > 0) {
                int sort = 0;
                // sortNo is rebuilt from 0 in list order, so reordering the list reorders the
                // stored pictures.
                for (Picture pic : pics) {
                    pic.setForeignId(customer.getId());
                    pic.setSortNo(sort++);
                    db.saveOrUpdate(pic);
                }
            }
            //保存证件信息
            List<Identity> identities = customer.identities;
            // Plain save (insert) is used here because all of this tenant's identities were
            // deleted above.
            if (identities != null && identities.size() > 0) {
                for (Identity identity : identities) {
                    identity.setTenantId(customer.getId());
                    db.save(identity);
                }
            }

            //保存租借IP
            List<RentIP> rentIPList = customer.rentIPList;
            if (rentIPList != null && rentIPList.size() > 0) {
                for (RentIP rentIP : rentIPList) {
                    rentIP.setTenantId(customer.getId());
                    db.save(rentIP);
                }
            }

            //更新账单
            if (bills != null && bills.size() > 0) {
                // Each bill's end date is one day before the date AppUtils.getDateByCustomer
                // derives from its start, its category and the tenant's settings.
                for (Bill bill : bills) {
                    //更新账单截至时间
                    String rentEnd = CalendarUtils.addDay(AppUtils.getDateByCustomer(bill.getRentStart(), customer, bill.getBillCategory()), -1);
                    // The misspelled setter name matches the rentENd column listed in the update
                    // below.
                    bill.setRentENd(rentEnd);
                    //更新收租日期
                    if (bill.getBillType() != 2) {
                        // Bills of billType 2 keep their stored rentDay; only the end date
                        // changes. Category 2 bills count back costAdvanceDays from the end date,
                        // and other categories count back advanceDays from the start. Example:
                        // start day S with advanceDays 3 gives rentDay S minus 3 days.
                        if (bill.getBillCategory() == 2) {
                            //水电费账单按费用提前天数计算
                            bill.setRentDay(CalendarUtils.addDay(rentEnd, -customer.getCostAdvanceDays()));
                        } else {
                            bill.setRentDay(CalendarUtils.addDay(bill.getRentStart(), -customer.getAdvanceDays()));
                        }
                    }
                    // Only these four columns are written. Any other bill field changed in memory
                    // stays as stored.
                    db.update(bill, "rent", "pledge", "rentDay", "rentENd");
                }
            }

            //更新对应的收支
            AbookDao.updateAboutName("TenantId", customer.getId(), "tenantName", customer.getName());

            // AbookDao.updateAboutName runs just before this point, so a DbException it throws
            // rolls back the whole update.
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 删除租客,同时删除租客账单、费用条目、照片和证件信息,可选删除收支
     *
     * @param customerId
     * @return
     */
    public static boolean delete(String customerId, boolean isDeleteAccount) {
        // Deletes a tenant with its bills, the bills' fee rows, pictures and identities, and also
        // its ledger rows when isDeleteAccount is true. It returns false if any step throws.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Deleting the tenant row first is harmless, because the later steps key on customerId
            // and not on the tenant row.
            db.delete(Customer.class, WhereBuilder.b("id", "=", customerId));
            // Bills are read before they are deleted because their ids are needed to find the
            // BillFee rows below.
            List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class)
                    .where("customerId", "=", customerId)
                    .findAll();
            // Must stay after the select above; swapping the two would leave orphaned BillFee
            // rows.
            db.delete(Bill.class, WhereBuilder.b("customerId", "=", customerId));
            db.delete(Picture.class, WhereBuilder.b("foreignId", "=", customerId));
            db.delete(Identity.class, WhereBuilder.b("tenantId", "=", customerId));
            //把费用条目数据也删除
            if (bills != null && bills.size() > 0) {
                // One delete per bill id. A tenant with no bills skips this loop.
                for (Bill bill : bills) {
                    db.delete(BillFee.class, WhereBuilder.b("billId", "=", bill.getId()));
                }
            }

            // When false, ledger rows keep their TenantId and stay in place.
            if (isDeleteAccount) {
                db.delete(AccountBook.class, WhereBuilder.b("TenantId", "=", customerId));
            }
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 删除租客,同时删除所以租客出账记录和照片信息,并更新活期记账本
     *
     * @param customer
     * @param fixAccounts
     * @return
     */
    public static boolean delete(Customer customer, List<AccountBook> fixAccounts) {
        // Deletes a tenant with its bills, cost items and pictures, then writes the given ledger
        // rows in the same transaction, so the deletions and the ledger changes commit together or
        // not at all.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Keyed on the passed object's id; the other fields of customer are not read here.
            db.delete(Customer.class, WhereBuilder.b("id", "=", customer.getId()));
            // Fetched before the bill delete so their ids can still be used to remove per-bill
            // cost items.
            List<Bill> bills = DataBaseHelper.getDbUtils().selector(Bill.class)
                    .where("customerId", "=", customer.getId())
                    .findAll();
            db.delete(Bill.class, WhereBuilder.b("customerId", "=", customer.getId()));
            // Removes cost items that belong to the tenant directly (foreignId is the tenant id).
            db.delete(CustomerBillCostItem.class, WhereBuilder.b("foreignId", "=", customer.getId()));
            db.delete(Picture.class, WhereBuilder.b("foreignId", "=", customer.getId()));
            //把费用条目数据也删除
            if (bills != null && bills.size() > 0) {
                // Removes cost items whose foreignId is one of the tenant's bill ids.
                for (Bill bill : bills) {
                    db.delete(CustomerBillCostItem.class, WhereBuilder.b("foreignId", "=", bill.getId()));
                }
            }
            //更新或插入活期收支
            if (fixAccounts != null && fixAccounts.size() > 0) {
                // saveOrUpdate inserts entries that are new and updates those that already exist.
                for (AccountBook abook : fixAccounts) {
                    db.saveOrUpdate(abook);
                }
            }
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 租客换房
     *
     * @param originRoom
     * @param billFees
     * @param customer
     * @param toHouse
     * @param toRoom
     * @param modifyBill
     * @param addBill
     * @param originBillTemplates
     * @param houseBillTemplates
     * @return
     */
    public static boolean changeRoom(Room originRoom, List<BillFee> billFees, Customer customer,
                                     House toHouse, Room toRoom, Bill modifyBill, Bill addBill,
                                     List<FeeTemplate> originBillTemplates,
                                     List<FeeTemplate> houseBillTemplates) {
        // Moves a tenant to another room in one transaction. It stores the old room's last meter
        // readings, re-saves the fee templates of both rooms, updates the tenant, replaces the
        // closing bill (and the new bill when billCategory is 1), attaches opening fees and
        // re-points unsettled ledger rows. modifyBill must be non-null; addBill must be non-null
        // when billCategory is 1.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            boolean hasFeeTemplate = false;
            // Meter history is only rewritten when at least one fee is a type 1 meter fee.
            if (billFees != null && billFees.size() > 0) {
                for (BillFee billFee : billFees) {
                    if (billFee.getFeeTempType() == 1) {
                        hasFeeTemplate = true;
                        break;
                    }
                }
                // All stored readings of the old room are cleared first, so only the readings in
                // this list remain.
                if (hasFeeTemplate) {
                    db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", originRoom.getId()));
                    for (BillFee billFee : billFees) {
                        // Saves this reading (feeTempThisValue) as the room's latest value, keyed
                        // by template id and name.
                        if (billFee.getFeeTempType() == 1) {
                            HistoryRoomTableValue readTable = new HistoryRoomTableValue();
                            readTable.setRoomId(originRoom.getId());
                            readTable.setItemValue(billFee.getFeeTempThisValue());
                            readTable.setFeetempId(billFee.getFeeTempId());
                            readTable.setItemName(billFee.getFeeTempName());
                            db.save(readTable);
                        }
                    }
                }
            }

            //转换原有费用模板
            List<BillFee> originBillFees = null;
            // Template handling matches save(), except that types 3 and 9 are skipped after their
            // BillFee is taken.
            if (originBillTemplates != null && originBillTemplates.size() > 0) {
                originBillFees = new ArrayList<>();
                for (FeeTemplate feeTempTate : originBillTemplates) {
                    BillFee billFee = feeTempTate.ToBillFee();
                    originBillFees.add(billFee);
                    WhereBuilder whereBuilder = WhereBuilder.b("ItemName", "=", feeTempTate.getFeeTempName())
                            .and("ItemType", "=", feeTempTate.getFeeTempType()).and("ItemUnit", "=", feeTempTate.getFeeTempUnit());
                    // Types 3 and 9 still get a BillFee in originBillFees, but their stored
                    // template is neither reset nor replaced.
                    if (feeTempTate.getFeeTempType() == 3 || feeTempTate.getFeeTempType() == 9) {
                        continue;
                    } else if (feeTempTate.getFeeTempType() == 1) {
                        // Meter templates are matched on price and floor price too, and their
                        // value is reset to 0.
                        whereBuilder.and("ItemPrice", "=", feeTempTate.getFeeTempPrice());
                        whereBuilder.and("FloorPrice", "=", feeTempTate.getFloorPrice());
                        feeTempTate.setFeeTempValue(0);
                    } else {
                        // Templates other than types 1, 3 and 9 have their price reset to 0.
                        feeTempTate.setFeeTempPrice(0);
                    }
                    feeTempTate.setFeeTempThisValue(0);
                    feeTempTate.setFeeTempLastValue(0);
                    // Deletes the stored template with the same identity before inserting this
                    // one, so it is replaced and not duplicated.
                    db.delete(FeeTemplate.class, whereBuilder);
                    // Writes the generated id back onto the template.
                    db.saveBindingId(feeTempTate);
                }
            }
            //转换新的费用模板
            List<BillFee> newBillFees = null;
            // Same handling for the templates of the destination house; their BillFees later
            // attach to addBill.
            if (houseBillTemplates != null && houseBillTemplates.size() > 0) {
                newBillFees = new ArrayList<>();
                for (FeeTemplate feeTempTate : houseBillTemplates) {
                    BillFee billFee = feeTempTate.ToBillFee();
                    newBillFees.add(billFee);
                    WhereBuilder whereBuilder = WhereBuilder.b("ItemName", "=", feeTempTate.getFeeTempName())
                            .and("ItemType", "=", feeTempTate.getFeeTempType()).and("ItemUnit", "=", feeTempTate.getFeeTempUnit());
                    if (feeTempTate.getFeeTempType() == 3 || feeTempTate.getFeeTempType() == 9) {
                        continue;
                    } else if (feeTempTate.getFeeTempType() == 1) {
                        whereBuilder.and("ItemPrice", "=", feeTempTate.getFeeTempPrice());
                        whereBuilder.and("FloorPrice", "=", feeTempTate.getFloorPrice());
                        feeTempTate.setFeeTempValue(0);
                    } else {
                        feeTempTate.setFeeTempPrice(0);
                    }
                    feeTempTate.setFeeTempThisValue(0);
                    feeTempTate.setFeeTempLastValue(0);
                    db.delete(FeeTemplate.class, whereBuilder);
                    db.saveBindingId(feeTempTate);
                }
            }


            // Only roomId, deposit and rent are written; other tenant fields stay as stored.
            db.update(customer, "roomId", "deposit", "rent");

            // With billCategory 1 both bills are rewritten. Otherwise only modifyBill is rewritten
            // and addBill is left untouched.
            if (customer.getBillCategory() == 1) {
                //更新水电费旧账单+费用条目
                db.delete(BillFee.class, WhereBuilder.b("billId", "=", modifyBill.getId()));
                // The old fee rows and the bill row are deleted, then saveOrUpdate writes the bill
                // again in full from the object.
                db.delete(modifyBill);
                db.saveOrUpdate(modifyBill);

                //新增或更新水电费新账单+费用条目
                db.delete(BillFee.class, WhereBuilder.b("billId", "=", addBill.getId()));
                db.delete(addBill);
                db.saveOrUpdate(addBill);
            } else {
                //更新费用条目
                db.delete(BillFee.class, WhereBuilder.b("billId", "=", modifyBill.getId()));
                // Same delete-then-write sequence, for modifyBill only.
                db.delete(modifyBill);
                db.saveOrUpdate(modifyBill);
            }

            //保存原房间费用初始
            if (originBillFees != null && modifyBill != null) {
                // Opening fees of the old room go onto modifyBill. Fee rows deleted above are
                // replaced by these.
                for (BillFee billFee : originBillFees) {
                    billFee.setBillId(modifyBill.getId());
                    db.saveOrUpdate(billFee);
                }
            }
            //保存新房间费用初始
            if (newBillFees != null && addBill != null) {
                // Opening fees of the new room go onto addBill. Nothing is written when addBill is
                // null.
                for (BillFee billFee : newBillFees) {
                    billFee.setBillId(addBill.getId());
                    db.saveOrUpdate(billFee);
                }
            }

            //更新相关收支的房屋和房间名
            db.update(AccountBook.class,
                    WhereBuilder.b("HouseId", "=", originRoom.getHouseId()).
                            and(WhereBuilder.b("roomId", "=", originRoom.getId())).
                            and(WhereBuilder.b("toAccount", "=", "0")).
                            and(WhereBuilder.b("type", "=", 0).or("type", "=", 2)),
                    new KeyValue("HouseId", toHouse.getId()),
                    new KeyValue("houseName", toHouse.getHouseName()),
                    new KeyValue("RoomId", toRoom.getId()),
                    new KeyValue("roomName", toRoom.getRoomName()));
            // Reached after the AccountBook update above. That update moves the old room's
            // unsettled (toAccount 0) ledger rows of type 0 or 2 to the new house and room ids and
            // names. The nested type builder is added as one bracketed group, so the OR only joins
            // the two type values.
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 更新抄表值
     *
     * @param billFees
     * @param roomId
     * @return
     */
    public static boolean updReading(List<BillFee> billFees, String roomId) {
        // Replaces the stored meter readings of one room with the type 1 fees in billFees. With no
        // type 1 fee, or a null or empty list, nothing changes and true is returned.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            boolean hasFeeTemplate = false;
            // The first pass only detects a meter fee, so the room's history is not wiped when
            // none is present.
            if (billFees != null && billFees.size() > 0) {
                for (BillFee billFee : billFees) {
                    if (billFee.getFeeTempType() == 1) {
                        hasFeeTemplate = true;
                        break;
                    }
                }
                // Old readings are deleted before the new ones are inserted, inside the same
                // transaction.
                if (hasFeeTemplate) {
                    // Rows are matched on RoomId only, so every stored reading for the room is
                    // dropped, whatever the template.
                    db.delete(HistoryRoomTableValue.class, WhereBuilder.b("RoomId", "=", roomId));
                    for (BillFee billFee : billFees) {
                        if (billFee.getFeeTempType() == 1) {
                            HistoryRoomTableValue readTable = new HistoryRoomTableValue();
                            readTable.setRoomId(roomId);
                            readTable.setItemValue(billFee.getFeeTempThisValue());
                            readTable.setFeetempId(billFee.getFeeTempId());
                            readTable.setItemName(billFee.getFeeTempName());
                            db.save(readTable);
                        }
                    }
                }
            }
            // Commits the delete and all inserts together.
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 续租
     *
     * @param customer
     * @param bill
     * @param reBills
     */
    public static boolean relet(Customer customer, Bill bill, List<Bill> reBills) {
        // Extends a lease. It updates the tenant's rent and lease end, saves an optional new bill
        // with its fee list, and rewrites rent and total on existing bills. All of this is one
        // transaction.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            //更新租客租金和到租约日期
            db.update(customer, "rent", "leaseTime");
            //保存账单
            if (bill != null) {
                // The bill is saved first so bill.getId() can be used for its fee rows.
                db.saveOrUpdate(bill);
                // billFeeList is read from the bill object itself; a null or empty list adds no
                // fee rows.
                List<BillFee> billFees = bill.billFeeList;
                if (billFees != null && billFees.size() > 0) {
                    for (BillFee billFee : billFees) {
                        billFee.setBillId(bill.getId());
                        db.saveOrUpdate(billFee);
                    }
                }
            }
            //更新账单
            if (reBills != null && reBills.size() > 0) {
                // Only the rent and totalMeoney columns of each existing bill are written.
                for (Bill reBill : reBills) {
                    db.update(reBill, "rent", "totalMeoney");
                }
            }
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Lists tenants still in residence (db_status 0) with room and house names. It can filter on
     * lease end date against a window after date, and on house name. The inner joins drop tenants
     * whose room or house row is missing.
     */
    public static List<Customer> getListByDate(String date, String houseName, int linkageType) {
        List<Customer> customers = new ArrayList<>();
        try {
            // The WHERE clause is built in pieces. Each optional filter ends with "and", and the
            // fixed db_status test closes it.
            StringBuilder sql = new StringBuilder();
            SqlInfo sqlInfo = new SqlInfo();
            sql.append("select c.id cid,c.name cname,c.leaseTime " +
                    "ctime, c.tenantBindStatus cbind,c.ECAmount,c.landlordBindStatus cbindsend,c.bindCode cbindCode,c.phone cphone," +
                    "r.id rid,r.roomName,h.id hid,h.houseName ");
            // The clause ends in "where", so something must always follow; the db_status test
            // appended below makes sure of that.
            sql.append(" from T_CUSTOMER c inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) where");
            // linkageType picks the window: 1 adds one month, 2 three, 3 six and 4 twelve. Any
            // other value adds no date filter but still sorts by lease end. Example: type 2 with
            // date D keeps leases ending on or before D plus three months.
            if (!TextUtils.isEmpty(date)) {
                //到租约日期和日期比较
                if (linkageType == 1) {   //按月
                    // ctime is the alias for leaseTime from the select list.
                    sql.append(" ctime <= datetime(?, '+1 Month') and ");
                    sqlInfo.addBindArg(new KeyValue("date", date));
                } else if (linkageType == 2) {  //按季度
                    sql.append(" ctime <= datetime(?, '+3 Month') and ");
                    sqlInfo.addBindArg(new KeyValue("date", date));
                } else if (linkageType == 3) {  //半年
                    sql.append(" ctime <= datetime(?, '+6 Month') and ");
                    sqlInfo.addBindArg(new KeyValue("date", date));
                } else if (linkageType == 4) {  //一年
                    sql.append(" ctime <= datetime(?, '+12 Month') and ");
                    sqlInfo.addBindArg(new KeyValue("date", date));
                }
            }
            // An exact name match, bound as the next positional argument after the date, if there
            // is one.
            if (!TextUtils.isEmpty(houseName)) {
                //房屋名筛选
                sql.append(" h.houseName = ? and ");
                sqlInfo.addBindArg(new KeyValue("houseName", houseName));
            }
            //db_status 0租住，1是搬走
            sql.append(" c.db_status=0 ");

            // The sort order follows the same date test as the filter.
            if (!TextUtils.isEmpty(date)) {
                sql.append(" order by ctime");
            } else {
                sql.append(" order by tenantBindStatus,landlordBindStatus");
            }

            // Bind arguments were added in the same order as their ? markers were appended.
            sqlInfo.setSql(sql.toString());
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // Column indexes are looked up once, outside the row loop.
            int cidIndex = cursor.getColumnIndex("cid");
            int cnameIndex = cursor.getColumnIndex("cname");
            int cteiIndex = cursor.getColumnIndex("ctime");
            int ridIndex = cursor.getColumnIndex("rid");
            int rnameIndex = cursor.getColumnIndex("roomName");
            int hidIndex = cursor.getColumnIndex("hid");
            int hnameIndex = cursor.getColumnIndex("houseName");
            int cbindIndex = cursor.getColumnIndex("cbind");
            int cbindsIndex = cursor.getColumnIndex("cbindsend");
            int cbindCodeIndex = cursor.getColumnIndex("cbindCode");
            int cphoneIndex = cursor.getColumnIndex("cphone");

            // Each row gets its own Room and House objects that hold only ids and names.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cidIndex);
                String name = cursor.getString(cnameIndex);
                String leaseTime = cursor.getString(cteiIndex);
                int cbind = cursor.getInt(cbindIndex);
                int cbindSend = cursor.getInt(cbindsIndex);
                String bindCode = cursor.getString(cbindCodeIndex);
                String cphone = cursor.getString(cphoneIndex);
                String rid = cursor.getString(ridIndex);
                String rname = cursor.getString(rnameIndex);
                String hid = cursor.getString(hidIndex);
                String hname = cursor.getString(hnameIndex);

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;

                customer.setId(id);
                customer.setName(name);
                customer.setLeaseTime(leaseTime);
                customer.setLandlordBindStatus(cbindSend);
                customer.setTenantBindStatus(cbind);
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setBindCode(bindCode);
                customer.setPhone(cphone);

                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);

                customers.add(customer);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * 查看当前租客总数
     *
     * @return
     */
    public static long getCustomerCount() {
        // Counts only tenants with db_status 0.
        long count = 0;
        try {
            count = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("db_status", "=", 0)
                    .count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取所有租客的总押金
     *
     * @return
     */
    public static double getAllDesprit() {
        // Sums the deposits of tenants with db_status 0. Example: deposits of 1000 and 1500 give
        // 2500.0. The result is 0 when there are none or the query fails.
        double allAmount = 0;
        try {
            List<Customer> customers = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("db_status", "=", 0)
                    .findAll();
            // Guards against a null result before the loop.
            if (customers == null) return 0;
            for (int i = 0; i < customers.size(); i++) {
                allAmount = allAmount + customers.get(i).getDeposit();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return allAmount;
    }


    /**
     * 查看所有房屋的租客
     *
     * @param houseId
     * @param preTenant
     * @param isLandLord
     * @param isFillPhone
     * @return
     */
    public static List<Customer> findAll(String houseId, Customer preTenant, boolean isLandLord, boolean isFillPhone) {
        // Lists tenants with room and house for a selection list, across all houses or just one.
        // It sets enable, checked, relation and remark flags from the arguments.
        List<Customer> list = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            SqlInfo sqlInfo = new SqlInfo();
            sql.append("select  c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName");
            sql.append(" from  T_CUSTOMER c   inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            // An empty houseId leaves off the WHERE clause entirely, and then every tenant is
            // returned.
            if (!StringUtils.isEmpty(houseId)) {
                sql.append(" where h.id = ?");
                sqlInfo.addBindArg(new KeyValue("houseId", houseId));
            }
            // Houses are ordered by orderNum, then by id, both descending; inside a house, newer
            // tenants come first.
            sql.append(" ORDER BY h.orderNum desc,h.id desc,c.createTime desc ");


            sqlInfo.setSql(sql.toString());
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            int cidIndex = cursor.getColumnIndex("cid");
            int cnameIndex = cursor.getColumnIndex("cname");
            int cphoneIndex = cursor.getColumnIndex("phone");
            int bstatusIndex = cursor.getColumnIndex("tenantBindStatus");
            int ridIndex = cursor.getColumnIndex("rid");
            int rnameIndex = cursor.getColumnIndex("roomName");
            int hidIndex = cursor.getColumnIndex("hid");
            int hnameIndex = cursor.getColumnIndex("houseName");

            // Each row becomes a Customer with its own Room and House; nodeId is always 1.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cidIndex);
                String name = cursor.getString(cnameIndex);
                String phone = cursor.getString(cphoneIndex);
                int bstatus = cursor.getInt(bstatusIndex);
                String rid = cursor.getString(ridIndex);
                String rname = cursor.getString(rnameIndex);
                String hid = cursor.getString(hidIndex);
                String hname = cursor.getString(hnameIndex);

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;

                customer.setId(id);
                customer.setName(name);
                customer.setRoomId(rid);
                customer.setPhone(phone);
                customer.setTenantBindStatus(bstatus);
                room.setId(rid);
                room.setRoomName(rname);
                room.setHouseId(hid);
                house.setId(hid);
                house.setHouseName(hname);
                customer.setNodeId(1);

                // isFillPhone is checked after isLandLord, so when both are true the phone rule
                // decides. Example: a bound tenant with no phone ends up disabled. With neither
                // flag set, enable keeps the Customer default.
                if (isLandLord) {
                    customer.setEnable(customer.getTenantBindStatus() == 1);
                }
                if (isFillPhone) {
                    customer.setEnable(!TextUtils.isEmpty(customer.getPhone()));
                }
                // The checked state is copied only onto enabled rows.
                if (customer.isEnable() && preTenant != null) {
                    //将已选中的客户设置选中状态
                    customer.setChecked(preTenant.isChecked());
                    customer.setRelation(preTenant.getRelation());
                }
                // Relation and remark come from preTenant on every row; remark takes preTenant's
                // name.
                if (preTenant != null) {
                    customer.setRelation(preTenant.getRelation());
                    customer.setRemark(preTenant.getName());
                }
                list.add(customer);
            }
            cursor.close();


        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取搬离记录
     *
     * @param filter
     * @return
     */
    public static List<CustomerHistory> getHistoryList(String filter) {
        // Finds move-out records whose name, house, room, remark or phone contains filter, newest
        // relieveDate first. An empty filter gives "%%", which matches every non-null value. A
        // null filter is concatenated as the text "null".
        List<CustomerHistory> histories = new ArrayList<>();
        try {
            // The first test and the four or() tests form one OR chain, so any one column match is
            // enough.
            histories = DataBaseHelper.getDbUtils().selector(CustomerHistory.class)
                    .where("customerName", "like", "%" + filter + "%")
                    .or("houseName", "like", "%" + filter + "%")
                    .or("roomName", "like", "%" + filter + "%")
                    .or("remark", "like", "%" + filter + "%")
                    .or("phone", "like", "%" + filter + "%")
                    .orderBy("relieveDate", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A null result is swapped for an empty list so callers can iterate safely.
        if (histories == null) {
            histories = new ArrayList<>();
        }
        return histories;
    }

    /**
     * Move-out records for one room, newest relieveDate first. The result is never null.
     */
    public static List<CustomerHistory> getHistoryListByRoomId(String roomId) {
        List<CustomerHistory> histories = new ArrayList<>();
        try {
            histories = DataBaseHelper.getDbUtils().selector(CustomerHistory.class)
                    .where("RoomId", "=", roomId)
                    .orderBy("relieveDate", true)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (histories == null) {
            histories = new ArrayList<>();
        }
        return histories;
    }

    /**
     * 根据ID获取搬离租客
     *
     * @param id
     * @return
     */
    public static CustomerHistory getHistoryById(String id) {
        // Returns null when no record has this id or the lookup throws.
        CustomerHistory customerHistory = null;
        try {
            customerHistory = DataBaseHelper.getDbUtils().findById(CustomerHistory.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customerHistory;
    }

    /**
     * 删除搬离记录
     *
     * @param id
     * @return
     */
    public static boolean deleteHistory(String id, boolean isDeleteAccount) {
        // Deletes a move-out record and the bills whose customerId equals this id, and also the
        // ledger rows with that TenantId when isDeleteAccount is true. All of it is one
        // transaction.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            db.delete(CustomerHistory.class, WhereBuilder.b("id", "=", id));
            // The history id is used as the customerId key for bills.
            db.delete(Bill.class, WhereBuilder.b("customerId", "=", id));
            // When false, ledger rows are kept.
            if (isDeleteAccount) {
                db.delete(AccountBook.class, WhereBuilder.b("TenantId", "=", id));
            }
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Lists tenants with an unsettled bill due from today up to rentDay days ahead, counting in
     * local time. rentDay is inserted as text, so it must be a number. preTenant must not be null
     * because every row reads from it.
     */
    public static List<Customer> getListByRentDay(String rentDay, Customer preTenant, boolean isLandLord, boolean isFillPhone) {
        List<Customer> list = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            // Both bounds are inclusive. Example: rentDay "7" keeps a bill due in 3 days or in 7
            // days and drops one due yesterday (-1).
            sql.append(" where b.toAccount=0 and julianday(date( b.rentDay)) -julianday(date('now','localtime')) <=" + rentDay + " and julianday(date( b.rentDay)) -julianday(date('now','localtime')) >=0");


            // DISTINCT collapses several matching bills of one tenant into one row.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery("select DISTINCT c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName from T_BILL b " +
                    "inner join T_CUSTOMER c on(b.customerId=c.id) " +
                    " inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) " + sql.toString());
            int cidIndex = cursor.getColumnIndex("cid");
            int cnameIndex = cursor.getColumnIndex("cname");
            int cphoneIndex = cursor.getColumnIndex("phone");
            int bstatusIndex = cursor.getColumnIndex("tenantBindStatus");
            int ridIndex = cursor.getColumnIndex("rid");
            int rnameIndex = cursor.getColumnIndex("roomName");
            int hidIndex = cursor.getColumnIndex("hid");
            int hnameIndex = cursor.getColumnIndex("houseName");
            cursor.getColumnIndex("totalMeoney");
            while (cursor.moveToNext()) {
                String id = cursor.getString(cidIndex);
                String name = cursor.getString(cnameIndex);
                String phone = cursor.getString(cphoneIndex);
                int bstatus = cursor.getInt(bstatusIndex);
                String rid = cursor.getString(ridIndex);
                String rname = cursor.getString(rnameIndex);
                String hid = cursor.getString(hidIndex);
                String hname = cursor.getString(hnameIndex);

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;
                customer.setId(id);
                customer.setName(name);
                customer.setPhone(phone);
                customer.setTenantBindStatus(bstatus);
                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);
                customer.setNodeId(1);
                // Here checked, relation and remark are copied onto every row, whether or not it
                // is enabled.
                customer.setChecked(preTenant.isChecked());
                customer.setRelation(preTenant.getRelation());
                customer.setRemark(preTenant.getName());

                // As in findAll, the phone rule overrides the bind rule when both flags are true.
                if (isLandLord) {
                    customer.setEnable(customer.getTenantBindStatus() == 1);
                }
                if (isFillPhone) {
                    customer.setEnable(!TextUtils.isEmpty(customer.getPhone()));
                }

                list.add(customer);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists tenants with an unsettled bill that is at least rentDay days overdue, counting in
     * local time. preTenant must not be null.
     */
    public static List<Customer> getListByRentDayOut(String rentDay, Customer preTenant, boolean isLandLord, boolean isFillPhone) {
        List<Customer> list = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            // Example: rentDay "3" keeps a bill due 5 days ago (5 >= 3) and drops one due 2 days
            // ago.
            sql.append(" where b.toAccount=0 and julianday(date('now','localtime')) -julianday(date( b.rentDay)) >=" + rentDay);


            // Same select, joins and DISTINCT as getListByRentDay; only the WHERE clause differs.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery("select DISTINCT c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName from T_BILL b " +
                    "inner join T_CUSTOMER c on(b.customerId=c.id) " +
                    " inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) " + sql.toString());
            int cidIndex = cursor.getColumnIndex("cid");
            int cnameIndex = cursor.getColumnIndex("cname");
            int cphoneIndex = cursor.getColumnIndex("phone");
            int bstatusIndex = cursor.getColumnIndex("tenantBindStatus");
            int ridIndex = cursor.getColumnIndex("rid");
            int rnameIndex = cursor.getColumnIndex("roomName");
            int hidIndex = cursor.getColumnIndex("hid");
            int hnameIndex = cursor.getColumnIndex("houseName");
            while (cursor.moveToNext()) {
                String id = cursor.getString(cidIndex);
                String name = cursor.getString(cnameIndex);
                String phone = cursor.getString(cphoneIndex);
                int bstatus = cursor.getInt(bstatusIndex);
                String rid = cursor.getString(ridIndex);
                String rname = cursor.getString(rnameIndex);
                String hid = cursor.getString(hidIndex);
                String hname = cursor.getString(hnameIndex);

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;

                customer.setId(id);
                customer.setName(name);
                customer.setPhone(phone);
                customer.setTenantBindStatus(bstatus);
                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);
                customer.setNodeId(1);
                // Row flags are copied from preTenant unconditionally, as in getListByRentDay.
                customer.setChecked(preTenant.isChecked());
                customer.setRelation(preTenant.getRelation());
                customer.setRemark(preTenant.getName());

                if (isLandLord) {
                    customer.setEnable(customer.getTenantBindStatus() == 1);
                }
                if (isFillPhone) {
                    customer.setEnable(!TextUtils.isEmpty(customer.getPhone()));
                }

                list.add(customer);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists tenants whose leaseTime falls between today and rentDay days ahead, inclusive. These
     * dates come from date('now') without 'localtime', unlike the two bill queries above.
     * preTenant must not be null.
     */
    public static List<Customer> getListByleaseTime(String rentDay, Customer preTenant, boolean isLandLord, boolean isFillPhone) {
        List<Customer> list = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            // leaseTime is compared as text with date() output (YYYY-MM-DD). Example: rentDay "30"
            // keeps leases ending today through 30 days from now.
            sql.append(" where  date('now','+" + rentDay + " day') >= c.leaseTime and date('now')<=c.leaseTime ");


            // Bills are not involved; every tenant whose room and house rows exist is checked.
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery("select DISTINCT c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName from T_CUSTOMER c" +
                    " inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) " + sql.toString());
            int cidIndex = cursor.getColumnIndex("cid");
            int cnameIndex = cursor.getColumnIndex("cname");
            int cphoneIndex = cursor.getColumnIndex("phone");
            int bstatusIndex = cursor.getColumnIndex("tenantBindStatus");
            int ridIndex = cursor.getColumnIndex("rid");
            int rnameIndex = cursor.getColumnIndex("roomName");
            int hidIndex = cursor.getColumnIndex("hid");
            int hnameIndex = cursor.getColumnIndex("houseName");
            cursor.getColumnIndex("totalMeoney");
            while (cursor.moveToNext()) {
                String id = cursor.getString(cidIndex);
                String name = cursor.getString(cnameIndex);
                String phone = cursor.getString(cphoneIndex);
                int bstatus = cursor.getInt(bstatusIndex);
                String rid = cursor.getString(ridIndex);
                String rname = cursor.getString(rnameIndex);
                String hid = cursor.getString(hidIndex);
                String hname = cursor.getString(hnameIndex);

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;
                customer.setId(id);
                customer.setName(name);
                customer.setPhone(phone);
                customer.setTenantBindStatus(bstatus);
                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);
                customer.setNodeId(1);
                customer.setChecked(preTenant.isChecked());
                customer.setRelation(preTenant.getRelation());
                customer.setRemark(preTenant.getName());

                if (isLandLord) {
                    customer.setEnable(customer.getTenantBindStatus() == 1);
                }
                if (isFillPhone) {
                    customer.setEnable(!TextUtils.isEmpty(customer.getPhone()));
                }

                list.add(customer);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    //根据逗号分隔的租客ID列表查询租客
    public static List<Customer> getListByids(String distinctHouseIds, Customer preTenant, boolean isLandLord, boolean isFillPhone) {
        // Takes a comma-separated id string and returns those tenants. An empty or null string
        // returns null, not an empty list.
        List<Customer> list = new ArrayList<>();
        String[] ids = null;
        String strids = "(";
        // split keeps empty pieces between commas, and each piece is bound as an id.
        if (!StringUtils.isEmpty(distinctHouseIds)) {
            ids = distinctHouseIds.split(",");
        } else {
            return null;
        }
        SqlInfo sqlInfo = new SqlInfo();
        // Adds one ? per id with commas between them. Example: "a,b,c" becomes "(?,?,?)" with
        // three bind arguments in the same order.
        for (int i = 0; i < ids.length; i++) {
            strids = strids + "?";
            sqlInfo.addBindArg(new KeyValue("id", ids[i]));
            if (i != ids.length - 1) {
                strids = strids + ",";
            }
        }
        strids = strids + ")";
        try {
            StringBuilder sql = new StringBuilder();
            // The ids are bound rather than inlined, so quotes inside an id do not change the
            // statement.
            sql.append(" where  c.id  in " + strids);

            sqlInfo.setSql("select DISTINCT c.id cid,c.name cname,c.phone,c.tenantBindStatus,r.id rid,r.roomName,h.id hid,h.houseName from T_CUSTOMER c" +
                    " inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) " + sql.toString());
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            int cidIndex = cursor.getColumnIndex("cid");
            int cnameIndex = cursor.getColumnIndex("cname");
            int cphoneIndex = cursor.getColumnIndex("phone");
            int bstatusIndex = cursor.getColumnIndex("tenantBindStatus");
            int ridIndex = cursor.getColumnIndex("rid");
            int rnameIndex = cursor.getColumnIndex("roomName");
            int hidIndex = cursor.getColumnIndex("hid");
            int hnameIndex = cursor.getColumnIndex("houseName");
            cursor.getColumnIndex("totalMeoney");
            while (cursor.moveToNext()) {
                String id = cursor.getString(cidIndex);
                String name = cursor.getString(cnameIndex);
                String phone = cursor.getString(cphoneIndex);
                int bstatus = cursor.getInt(bstatusIndex);
                String rid = cursor.getString(ridIndex);
                String rname = cursor.getString(rnameIndex);
                String hid = cursor.getString(hidIndex);
                String hname = cursor.getString(hnameIndex);

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;
                customer.setId(id);
                customer.setName(name);
                customer.setPhone(phone);
                customer.setTenantBindStatus(bstatus);
                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);
                customer.setNodeId(1);
                // Here too, row flags come from preTenant, which must not be null.
                customer.setChecked(preTenant.isChecked());
                customer.setRelation(preTenant.getRelation());
                customer.setRemark(preTenant.getName());

                if (isLandLord) {
                    customer.setEnable(customer.getTenantBindStatus() == 1);
                }
                if (isFillPhone) {
                    customer.setEnable(!TextUtils.isEmpty(customer.getPhone()));
                }

                list.add(customer);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解绑租客
     *
     * @param customer
     * @return
     */
    public static boolean unBindCus(Customer customer) {
        // Writes only the tenantBindStatus column, using whatever value the passed customer
        // already holds. It runs without a transaction.
        try {
            DataBaseHelper.getDbUtils().update(customer, "tenantBindStatus");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存绑定关系
     *
     * @param customers
     * @return
     */
    public static boolean updateBindStatus(List<Customer> customers) {
        // Writes tenantBindStatus for every customer in the list through a single update call,
        // without a transaction.
        try {
            DataBaseHelper.getDbUtils().update(customers, "tenantBindStatus");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 绑定租客
     *
     * @param customer
     * @param bind
     * @return
     */
    public static boolean bindCustomer(Customer customer, boolean bind) {
        // Sets tenantBindStatus to 1 or 0 by id. No matching row is not an error: true is still
        // returned.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            // Only the literal 1 or 0 is placed in the text; the id is bound.
            SqlInfo sqlInfo = new SqlInfo("update T_CUSTOMER set tenantBindStatus = " + (bind ? 1 : 0) + " where id= ?");
            sqlInfo.addBindArg(new KeyValue("id", customer.getId()));
            db.execNonQuery(sqlInfo);
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 绑定租客
     *
     * @param customerId
     * @param bind
     * @return
     */
    public static boolean bindCustomer(String customerId, boolean bind) {
        // Same as the Customer overload, but takes the id directly.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {
            database.beginTransaction();
            SqlInfo sqlInfo = new SqlInfo("update T_CUSTOMER set tenantBindStatus = " + (bind ? 1 : 0) + " where id= ?");
            sqlInfo.addBindArg(new KeyValue("id", customerId));
            db.execNonQuery(sqlInfo);
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 租客的电子合同数量加1
     *
     * @param customerId
     * @return
     */
    public static boolean SingleEC(String customerId) {
        // Increments the tenant's ECAmount by one in SQL, so no value is read into Java first. An
        // unknown id changes nothing and still returns true.
        DbManager db = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = db.getDatabase();
        try {

            database.beginTransaction();
            SqlInfo sqlInfo = new SqlInfo("update T_CUSTOMER set ECAmount=ECAmount+1 where id= ?");
            sqlInfo.addBindArg(new KeyValue("id", customerId));
            db.execNonQuery(sqlInfo);
            database.setTransactionSuccessful();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Reports whether any tenant's leaseTime or any owner's endRental is on or before now plus
     * three months; dates already past count too.
     */
    private static boolean getNewLeaseExpire(String now) {
        boolean hasNew = false;
        // The two count subqueries each give one row, and listing them side by side yields one row
        // with both counts.
        String items = "SELECT " +
                "* " +
                "FROM ( " +
                "SELECT" +
                " count(*) tenantsNum " +
                " FROM  T_CUSTOMER " +
                "where " +
                "date(leaseTime) " +
                "<= " +
                "date(?,'+3 month') " +
                "order by leaseTime desc), (" +
                "SELECT " +
                " count(*) ownerNum " +
                " FROM  T_OWNER " +
                "where " +
                "date(endRental) <= date(?,'+3 month') " +
                "order by endRental desc)";
        try {
            SqlInfo sqlInfo = new SqlInfo(items);
            // Two bind arguments with the same value, one for each ? in the two subqueries.
            sqlInfo.addBindArg(new KeyValue("now", now));
            sqlInfo.addBindArg(new KeyValue("now", now));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // The cursor holds one row, so the loop body runs once at most.
            while (cursor.moveToNext()) {
                int tenant = cursor.getInt(cursor.getColumnIndex("tenantsNum"));
                int owner = cursor.getInt(cursor.getColumnIndex("ownerNum"));
                if (tenant > 0 || owner > 0) {
                    hasNew = true;
                    break;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return hasNew;
    }


    /**
     * Lists every tenant, of any db_status, with room and house, ordered by lease end ascending
     * and then by house and room orderNum descending.
     */
    public static List<Customer> getCustomerListByType() {
        List<Customer> customers = new ArrayList<>();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select c.id cid,c.name cname,c.rentalStartDate startDate,c.leaseTime ctime, c.tenantBindStatus cbind,c.ECAmount,c.landlordBindStatus cbindsend,c.bindCode cbindCode,c.phone cphone," +
                    "r.id rid,r.roomName,h.id hid,h.houseName ");
            sql.append(" from T_CUSTOMER c inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            sql.append(" order by ctime asc,h.orderNum desc,r.orderNum desc");   //按到租约时间排序

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("cid"));
                String name = cursor.getString(cursor.getColumnIndex("cname"));
                String leaseTime = cursor.getString(cursor.getColumnIndex("ctime"));
                String startDate = cursor.getString(cursor.getColumnIndex("startDate"));
                // The local cbind holds the landlord bind column (cbindsend); tenantHasBind holds
                // the tenant bind column.
                int cbind = cursor.getInt(cursor.getColumnIndex("cbindsend"));
                int tenantHasBind = cursor.getInt(cursor.getColumnIndex("cbind"));
                String cbindCode = cursor.getString(cursor.getColumnIndex("cbindCode"));
                String cphone = cursor.getString(cursor.getColumnIndex("cphone"));
                String rid = cursor.getString(cursor.getColumnIndex("rid"));
                String rname = cursor.getString(cursor.getColumnIndex("roomName"));
                String hid = cursor.getString(cursor.getColumnIndex("hid"));
                String hname = cursor.getString(cursor.getColumnIndex("houseName"));

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;

                customer.setId(id);
                customer.setName(name);
                customer.setLeaseTime(leaseTime);
                customer.setRentalStartDate(startDate);
                customer.setLandlordBindStatus(cbind);
                customer.setTenantBindStatus(tenantHasBind);
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setBindCode(cbindCode);
                customer.setPhone(cphone);

                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);

                customers.add(customer);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * Lists every tenant with room, house, rent and the same overdue-day figure as
     * getCustomerList, without filtering by room. The room and house joins are LEFT, so tenants
     * without them still appear with null names.
     */
    public static List<Customer> getIndexTenantsByType(int type) {
        List<Customer> customers = new ArrayList<>();

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append(" c.id cid, ");
            sql.append(" c.name cname, ");
            sql.append(" c.rentalStartDate startDate, ");
            sql.append(" c.leaseTime leaseDate, ");
            sql.append(" c.tenantBindStatus cbind, ");
            sql.append(" c.ECAmount, ");
            sql.append(" c.landlordBindStatus cbindsend, ");
            sql.append(" c.bindCode cbindCode, ");
            sql.append(" c.phone cphone, ");
            sql.append(" c.rent crent, ");
            sql.append(" r.id rid, ");
            sql.append(" r.roomName, ");
            sql.append(" h.id hid, ");
            sql.append(" h.houseName, ");
            //订单过期 天数： T_BILL  T_ABOOK 两个过期时间的最大值
            sql.append(" max( CASE WHEN b.rentDay < date('now') THEN ifnull(julianday(date('now')) - julianday(date(b.rentDay)),1) ELSE 0 END, CASE WHEN T_ABOOK.payDate < date('now') THEN ifnull(julianday(date('now')) - julianday(date(T_ABOOK.payDate)),1) ELSE 0 END ) AS overduebill ");
            sql.append(" FROM ");
            sql.append(" T_CUSTOMER c ");
            // The unsettled bill join and the one-row-per-tenant ledger subquery are the same as
            // in getCustomerList.
            sql.append(" LEFT JOIN T_ROOM r ON (c.roomId = r.id) ");
            sql.append(" LEFT JOIN T_HOUSE h ON (r.houseId = h.id) ");
            //查询租客的未结算账单
            sql.append(" LEFT JOIN T_BILL b ON (b.customerId = c.id) AND b.toAccount = 0 ");
            //未结算的收支
            sql.append(" LEFT JOIN ( ");
            sql.append("SELECT ");
            sql.append(" * ");
            sql.append("FROM ");
            sql.append(" T_ABOOK ");
            sql.append("WHERE ");
            sql.append(" toaccount = 0 ");
            sql.append("GROUP BY ");
            sql.append(" T_ABOOK.TenantId ");
            sql.append("HAVING ");
            sql.append(" (MIN(payDate)) ");
            sql.append(") AS T_ABOOK ON T_ABOOK.TenantId = c.id ");
            sql.append(" GROUP BY ");
            sql.append(" c.id ");
            sql.append("HAVING ( MIN(RentDay) OR rentDay IS NULL )");
            // type 0 sorts by house, then room, then lease end. Any other value puts the latest
            // move-in dates first.
            if (type == 0) {
                sql.append(" order by h.orderNum desc,r.orderNum desc,c.leaseTime asc,c.createTime desc");   //按房屋、房间和到租约时间排序
            } else {
                sql.append(" order by startDate desc, h.orderNum desc,r.orderNum desc,c.createTime desc");   //按入住时间排序
            }
            LogUtils.e(sql.toString());
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("cid"));
                String name = cursor.getString(cursor.getColumnIndex("cname"));
                String startDate = cursor.getString(cursor.getColumnIndex("startDate"));
                String leaseDate = cursor.getString(cursor.getColumnIndex("leaseDate"));
                int cbind = cursor.getInt(cursor.getColumnIndex("cbindsend"));
                int cbind2 = cursor.getInt(cursor.getColumnIndex("cbind"));
                String cbindCode = cursor.getString(cursor.getColumnIndex("cbindCode"));
                String cphone = cursor.getString(cursor.getColumnIndex("cphone"));
                // rent is read as a double, while ECAmount and overduebill are read as ints.
                double crent = cursor.getDouble(cursor.getColumnIndex("crent"));
                String rid = cursor.getString(cursor.getColumnIndex("rid"));
                String rname = cursor.getString(cursor.getColumnIndex("roomName"));
                String hid = cursor.getString(cursor.getColumnIndex("hid"));
                String hname = cursor.getString(cursor.getColumnIndex("houseName"));

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;

                customer.setId(id);
                customer.setName(name);
                customer.setRentalStartDate(startDate);
                customer.setLeaseTime(leaseDate);
                customer.setLandlordBindStatus(cbind);
                customer.setTenantBindStatus(cbind2);
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setBindCode(cbindCode);
                customer.setPhone(cphone);
                customer.setRent(crent);
                customer.setOverDubBillDay(cursor.getInt(cursor.getColumnIndex("overduebill")));

                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);

                customers.add(customer);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * Same query as getIndexTenantsByType, narrowed to one tenant id. If no row matches, a blank
     * Customer with no room is returned.
     */
    public static Customer getIndexCustomerByCustomerId(String customerId) {
        Customer customer = new Customer();

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append(" c.id cid, ");
            sql.append(" c.name cname, ");
            sql.append(" c.rentalStartDate startDate, ");
            sql.append(" c.leaseTime leaseDate, ");
            sql.append(" c.tenantBindStatus cbind, ");
            sql.append(" c.landlordBindStatus cbindsend, ");
            sql.append(" c.bindCode cbindCode, ");
            sql.append(" c.phone cphone, ");
            sql.append(" c.ECAmount, ");
            sql.append(" r.id rid, ");
            sql.append(" r.roomName, ");
            sql.append(" h.id hid, ");
            sql.append(" h.houseName, ");
            //订单过期 天数： T_BILL  T_ABOOK 两个过期时间的最大值
            sql.append(" max( CASE WHEN b.rentDay < date('now') THEN ifnull(julianday(date('now')) - julianday(date(b.rentDay)),1) ELSE 0 END, CASE WHEN T_ABOOK.payDate < date('now') THEN ifnull(julianday(date('now')) - julianday(date(T_ABOOK.payDate)),1) ELSE 0 END ) AS overduebill ");
            sql.append(" FROM ");
            sql.append(" T_CUSTOMER c ");
            sql.append(" LEFT JOIN T_ROOM r ON (c.roomId = r.id) ");
            sql.append(" LEFT JOIN T_HOUSE h ON (r.houseId = h.id) ");
            //查询租客的未结算账单
            sql.append(" LEFT JOIN T_BILL b ON (b.customerId = c.id) AND b.toAccount = 0 ");
            //未结算的收支
            sql.append(" LEFT JOIN ( ");
            sql.append("SELECT ");
            sql.append(" * ");
            sql.append("FROM ");
            sql.append(" T_ABOOK ");
            sql.append("WHERE ");
            sql.append(" toaccount = 0 ");
            sql.append("GROUP BY ");
            sql.append(" T_ABOOK.TenantId ");
            sql.append("HAVING ");
            sql.append(" (MIN(payDate)) ");
            sql.append(") AS T_ABOOK ON T_ABOOK.TenantId = c.id ");
            // The WHERE comes before GROUP BY, so the id filter applies before grouping.
            sql.append("WHERE c.id = ?");
            sql.append(" GROUP BY ");
            sql.append(" c.id ");
            sql.append("HAVING ( MIN(RentDay) OR rentDay IS NULL )");
            LogUtils.e(sql.toString());
            SqlInfo sqlInfo = new SqlInfo(sql.toString());
            sqlInfo.addBindArg(new KeyValue("id", customerId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            // A new Customer is built for each row, so the last row is the one returned.
            while (cursor.moveToNext()) {
                customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;

                String id = cursor.getString(cursor.getColumnIndex("cid"));
                String name = cursor.getString(cursor.getColumnIndex("cname"));
                String startDate = cursor.getString(cursor.getColumnIndex("startDate"));
                String leaseDate = cursor.getString(cursor.getColumnIndex("leaseDate"));
                int cbind = cursor.getInt(cursor.getColumnIndex("cbindsend"));
                int cbind2 = cursor.getInt(cursor.getColumnIndex("cbind"));
                String cbindCode = cursor.getString(cursor.getColumnIndex("cbindCode"));
                String cphone = cursor.getString(cursor.getColumnIndex("cphone"));
                String rid = cursor.getString(cursor.getColumnIndex("rid"));
                String rname = cursor.getString(cursor.getColumnIndex("roomName"));
                String hid = cursor.getString(cursor.getColumnIndex("hid"));
                String hname = cursor.getString(cursor.getColumnIndex("houseName"));

                customer.setId(id);
                customer.setName(name);
                customer.setRentalStartDate(startDate);
                customer.setLeaseTime(leaseDate);
                customer.setLandlordBindStatus(cbind);
                customer.setTenantBindStatus(cbind2);
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setBindCode(cbindCode);
                customer.setPhone(cphone);
                customer.setOverDubBillDay(cursor.getInt(cursor.getColumnIndex("overduebill")));

                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);

            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return customer;
    }

    /**
     * 获取绑定的租客数量
     *
     * @return
     */
    public static long getBindCustomerSize() {
        // Counts tenants of any db_status whose tenantBindStatus is 1.
        long size = 0;
        try {
            size = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("tenantBindStatus", "=", 1)
                    .count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Tenants with tenantBindStatus 0. The result stays null when the query throws.
     */
    public static List<Customer> getUnBindCustomer() {
        List<Customer> customers = null;
        try {
            customers = DataBaseHelper.getDbUtils().selector(Customer.class)
                    .where("tenantBindStatus", "=", 0)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * Searches current tenants (type 0) or move-out records (any other type) by name or phone
     * substring, joining identity rows for image URLs. Each row becomes a Customer carrying one
     * Identity.
     */
    public static List<Customer> searchCustomers(int type, String search) {
        List<Customer> customers = new ArrayList<>();
        SqlInfo sqlInfo = new SqlInfo();

        List<DbModel> models = null;
        try {
            // The two branches differ in table, name column and sort column (createTime or
            // relieveDate).
            if (type == 0) {
                sqlInfo.setSql("SELECT T_CUSTOMER.*,T_IDENTITY.identityCode," +
                        "T_IDENTITY.FrontImgUrl,T_IDENTITY.BehindImgUrl " +
                        "from T_CUSTOMER  left join T_IDENTITY on T_CUSTOMER.id ==  T_IDENTITY.tenantId" +
                        " where T_CUSTOMER.name like ? or phone like ? " +
                        " and  T_IDENTITY.contact == 1 ORDER BY createTime DESC");
                // Name pattern first, then phone pattern, in the order of their ? markers.
                sqlInfo.addBindArg(new KeyValue("name", "%" + search + "%"));
                sqlInfo.addBindArg(new KeyValue("phone", "%" + search + "%"));
                models = DataBaseHelper.getDbUtils().findDbModelAll(sqlInfo);
            } else {
                sqlInfo.setSql("SELECT T_CUSTOMER_HISTORY.*,T_IDENTITY.identityCode," +
                        "T_IDENTITY.FrontImgUrl,T_IDENTITY.BehindImgUrl " +
                        "from T_CUSTOMER_HISTORY left join T_IDENTITY on T_CUSTOMER_HISTORY.id ==  T_IDENTITY.tenantId" +
                        " where customerName like ? " +
                        " or phone like ? and  T_IDENTITY.contact == 1 ORDER BY relieveDate DESC");
                sqlInfo.addBindArg(new KeyValue("customerName", "%" + search + "%"));
                sqlInfo.addBindArg(new KeyValue("phone", "%" + search + "%"));
                models = DataBaseHelper.getDbUtils().findDbModelAll(sqlInfo);
            }
            Logger.e(sqlInfo.getSql());

        } catch (DbException e) {
            e.printStackTrace();
        }

        // Each DbModel row becomes one Customer.
        for (DbModel model : models) {
            Customer customer = new Customer();
            Identity identity = new Identity();
            List<Identity> identities = new ArrayList<>();
            String phone = model.getString("phone");
            // Rows without a phone are dropped from the result.
            if (StringUtils.isEmpty(phone)) {
                continue;
            }
            // The name column differs by source table.
            if (type == 0) {
                customer.setName(model.getString("name"));
            } else {
                customer.setName(model.getString("customerName"));
            }
            customer.setPhone(phone);
            customer.setDeposit(model.getDouble("deposit"));
            customer.setRent(model.getDouble("rent"));
            customer.setTotalCustomer(model.getInt("totalCustomer"));
            customer.setPaymentNum(model.getInt("paymentNum"));
            customer.setPaymentPeriods(model.getString("paymentPeriods"));

            //水电费账单周期
            customer.setPaymentNum_hydropower(model.getInt("CostSettlementCycle"));
            customer.setPaymentPeriods_hydropower(model.getString("CostSettlementUnit"));

            customer.setRentalStartDate(model.getString("rentalStartDate"));
            customer.setLeaseTime(model.getString("leaseTime"));
            customer.setRemark(model.getString("remark"));

            // The identity fields come from the LEFT JOIN and are null when the row had no
            // identity match.
            identity.setIdentityCode(model.getString("identityCode"));
            identity.setFrontImgUrl(model.getString("FrontImgUrl"));
            identity.setBehindImgUrl(model.getString("BehindImgUrl"));
            identities.add(identity);
            customer.identities = identities;

            // Reminder fields are only read for current tenants.
            if (type == 0) {
                customer.setRemind(model.getInt("remind") == 1);
                customer.setRemindDay(model.getInt("remindDay"));
                customer.setRemindHour(model.getInt("remindHour"));
                customer.setRemindMrinute(model.getInt("remindMrinute"));
            }

            customer.setBillCategory(model.getInt("BillCategory"));

            customers.add(customer);
        }
        return customers;
    }

    /**
     * 根据租客ID获取租客租借段独立IP列表
     *
     * @param customerId
     * @return
     */
    public static List<RentIP> getRentIPList(String customerId) {
        // Rent IP rows of one tenant, ordered by ID ascending (descending flag false).
        List<RentIP> rentIPList = new ArrayList<>();
        try {
            rentIPList = DataBaseHelper.getDbUtils()
                    .selector(RentIP.class)
                    .where("TenantId", "=", customerId)
                    .orderBy("ID", false)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return rentIPList;
    }

    /**
     * 获取即将到期的租客数量
     *
     * @return
     */
    public static int getLeaseTenantCount(ExpireSet expireSet) {
        // Counts tenants whose leaseTime is on or before today plus a horizon in months. The
        // horizon is 3 by default, or the second entry of expireSet.getGroupMonths() when
        // expireSet is given.
        int leaseTime = 3;
        if (expireSet != null) {
            // The array must hold at least two entries.
            leaseTime = expireSet.getGroupMonths()[1];
        }
        String now = CalendarUtils.getCurrentDate();
        // Converting the month offset into days lets SQLite add a plain day count; the length
        // depends on the months involved.
        String newBegin = CalendarUtils.addMonth(now, leaseTime);

        // Example: three months ahead is between 89 and 92 days, depending on which months they
        // are.
        int dateDays = CalendarUtils.daysBetween(now, newBegin);

        int count = 0;
        // There is no lower bound and no db_status test, so leases that have already ended are
        // counted too.
        String sql = "select count(*) count from T_CUSTOMER where leaseTime <= date('now', '+" + dateDays + " day')";
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            // count(*) always yields exactly one row.
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 首页-租客标记
     *
     * @return
     */
    public static boolean getTenantsRedMark() {
        // True when at least one tenant's leaseTime equals today's date from date('now').
        boolean hasTenants = false;
        int count = 0;

        // Plain text equality with YYYY-MM-DD, so a stored value with a time part never matches.
        String sql = "select count(*) count from T_CUSTOMER where leaseTime = date('now')";
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (count > 0) {
            hasTenants = true;
        }
        return hasTenants;
    }

    /**
     * 根据房屋或者房间ID获取所有租客信息
     *
     * @param id
     * @return
     */
    public static List<Customer> getCustomerByHouseOrRoom(String id, boolean isHouse) {
        // Returns name, phone and the room and house names of tenants in a house (isHouse true) or
        // a room. The house name is stored on the Room object.
        List<Customer> customerList = new ArrayList<>();
        String sql = "SELECT name, phone, room.roomName, house.houseName FROM T_CUSTOMER LEFT JOIN T_ROOM  room ON roomId =  room.id " +
                "LEFT JOIN T_HOUSE house ON room.houseId =  house.id WHERE ";
        // The bound id is compared with houseId when isHouse is true, otherwise with roomId.
        if (isHouse) {
            //houseId
            sql += "houseId = ?";
        } else {
            //roomId
            sql += "roomId = ?";
        }
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("id", id));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                Customer customer = new Customer();
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                Room room = new Room();
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                // Ids are not filled in, only display names.
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                customer.room = room;

                customerList.add(customer);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customerList;
    }

    /**
     * Same as getCustomerByHouseOrRoom with isHouse false.
     */
    public static List<Customer> getCustomerByRoom(String roomId) {
        List<Customer> customerList = new ArrayList<>();
        String sql = "SELECT name, phone, room.roomName, house.houseName FROM T_CUSTOMER LEFT JOIN T_ROOM  room ON roomId =  room.id " +
                "LEFT JOIN T_HOUSE house ON room.houseId =  house.id WHERE ";
        sql += "roomId = ?";
        try {
            SqlInfo sqlInfo = new SqlInfo(sql);
            sqlInfo.addBindArg(new KeyValue("roomId", roomId));
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                Customer customer = new Customer();
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                Room room = new Room();
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                customer.room = room;

                customerList.add(customer);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customerList;
    }


    /**
     * 根据租客账单信息ID列表，获取对应的租客信息
     *
     * @param errBills
     * @return
     */
    public static List<Customer> getCustomerByBills(List<ErrBillsInfo> errBills) {
        // Returns name, phone and room and house names of the tenants owning the listed bills.
        // errBills must not be empty. A tenant appears once for each listed bill it owns, because
        // there is no DISTINCT.
        List<Customer> customerList = new ArrayList<>();
        String sql = "SELECT name, phone, room.roomName, house.houseName FROM T_CUSTOMER LEFT JOIN T_ROOM  room ON roomId =  room.id " +
                "LEFT JOIN T_HOUSE house ON room.houseId =  house.id LEFT JOIN T_BILL  bill ON bill.customerId =  T_CUSTOMER.id WHERE";
        SqlInfo sqlInfo = new SqlInfo();
        // Each entry adds " bill.id = ? or" plus one bound bill id. Example: two entries give
        // "bill.id = ? or bill.id = ? or".
        for (ErrBillsInfo info : errBills) {
            sql += " bill.id = ? or";
            sqlInfo.addBindArg(new KeyValue("billId", info.getBillId()));
        }
        // Cuts the last two characters, the trailing "or", so at least one entry is needed.
        sql = sql.substring(0, (sql.length() - 2));
        Logger.e(sql);
        try {
            sqlInfo.setSql(sql);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sqlInfo);
            while (cursor.moveToNext()) {
                Customer customer = new Customer();
                customer.setName(cursor.getString(cursor.getColumnIndex("name")));
                customer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                Room room = new Room();
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                room.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                customer.room = room;
                customerList.add(customer);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return customerList;
    }

    /**
     * Returns tenants whose lease ends exactly remindDay days from today, and only when the
     * current local hour and minute equal the reminder time in expireSet. Outside that minute the
     * list is empty. expireSet must not be null.
     */
    public static List<Customer> getRemindCustomers(ExpireSet expireSet) {
        List<Customer> customers = new ArrayList<>();
        int hour = expireSet.getRemindHour();
        int minute = expireSet.getRemindMinute();
        String hourFlag = hour + "";
        String minuteFlag = minute + "";
        // Pads to two digits to match strftime's %H and %M output. Example: hour 9, minute 5 give
        // "09" and "05".
        if (hour < 10) {
            hourFlag = "0" + hour;
        }
        if (minute < 10) {
            minuteFlag = "0" + minute;
        }
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select c.id cid,c.name cname,c.rentalStartDate startDate,c.leaseTime ctime, c.tenantBindStatus cbind,c.ECAmount,c.landlordBindStatus cbindsend,c.bindCode cbindCode,c.phone cphone," +
                    "r.id rid,r.roomName,h.id hid,h.houseName ");
            sql.append(" from T_CUSTOMER c inner join T_ROOM r on(c.roomId=r.id) inner join  T_HOUSE h on(r.houseId=h.id) ");
            // The difference is in whole days because both sides are date() values. Example:
            // remindDay 3 matches a lease ending three days from today.
            sql.append(" where julianday(date( c.leaseTime)) -julianday(date('now','localtime')) = " + expireSet.getRemindDay());
            // The time test is the same for every row, so it either keeps all date-matched tenants
            // or none.
            sql.append(" and strftime('%H',time('now','localtime'))= '" + hourFlag + "' and strftime('%M',time('now','localtime')) = '" + minuteFlag);
            sql.append("' order by ctime asc,h.orderNum desc,r.orderNum desc");   //按到租约时间排序

            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql.toString());
            Logger.e(sql.toString());
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("cid"));
                String name = cursor.getString(cursor.getColumnIndex("cname"));
                String leaseTime = cursor.getString(cursor.getColumnIndex("ctime"));
                String startDate = cursor.getString(cursor.getColumnIndex("startDate"));
                int cbind = cursor.getInt(cursor.getColumnIndex("cbindsend"));
                int tenantHasBind = cursor.getInt(cursor.getColumnIndex("cbind"));
                String cbindCode = cursor.getString(cursor.getColumnIndex("cbindCode"));
                String cphone = cursor.getString(cursor.getColumnIndex("cphone"));
                String rid = cursor.getString(cursor.getColumnIndex("rid"));
                String rname = cursor.getString(cursor.getColumnIndex("roomName"));
                String hid = cursor.getString(cursor.getColumnIndex("hid"));
                String hname = cursor.getString(cursor.getColumnIndex("houseName"));

                Customer customer = new Customer();
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;

                customer.setId(id);
                customer.setName(name);
                customer.setLeaseTime(leaseTime);
                customer.setRentalStartDate(startDate);
                customer.setLandlordBindStatus(cbind);
                customer.setTenantBindStatus(tenantHasBind);
                customer.seteCAmount(cursor.getInt(cursor.getColumnIndex("ECAmount")));
                customer.setBindCode(cbindCode);
                customer.setPhone(cphone);

                room.setId(rid);
                room.setRoomName(rname);
                house.setId(hid);
                house.setHouseName(hname);

                customers.add(customer);
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return customers;
    }
}
