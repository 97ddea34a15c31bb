/*
 * Reads and writes account book entries in the T_ABOOK table through the xUtils DbManager that
 * DataBaseHelper.getDbUtils() returns. Some methods use the xUtils selector; the rest build raw
 * SQLite strings and pass every quoted text value through escapeSql. Column toAccount separates
 * entries that have arrived (1) from pending ones (0), and most reports read only arrived rows.
 * The labels "全部房产", "全部房号" and "全部交易方式" mean "no filter". getHouses, getRooms and
 * getToAccountHouses add the suffix "(已删除)" to names that have no matching house or room, and
 * several queries remove it again before filtering. Every method catches DbException, prints it
 * and returns whatever it has built by then.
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
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/***
 * 各种查询
 */
public class AbookDao {
    public static float getSumMoney = 0;

    // 转义单引号，拼接到 SQL 字符串常量中时使用
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside one SQL string literal; for example
        // it's becomes it''s. A null input comes back as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Loads the entity by primary key, then reads its money column again with a raw query so the
     * money string comes from AppUtils.doble2Str2 formatting. When no row has this id, the raw
     * query also returns no rows and the loop body never runs.
     */
    public static AccountBook getAbookById(String abookId) {
        AccountBook abook = null;
        try {
            abook = DataBaseHelper.getDbUtils().findById(AccountBook.class, abookId);
            // The id is escaped because it is concatenated into the literal.
            String sql = "select money from T_ABOOK where id = '" + escapeSql(abookId) + "'";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                abook.setMoney(AppUtils.doble2Str2(cursor.getDouble(cursor.getColumnIndex("money"))));
            }
            cursor.close();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return abook;
    }


    /**
     * Returns the pending entries (toAccount 0) of one type, sorted by payDate; the second orderBy
     * argument false means not descending.
     */
    public static List<AccountBook> getAbookByType(int type) {
        List<AccountBook> abookList = new ArrayList<>();
        try {
            abookList = DataBaseHelper.getDbUtils().selector(AccountBook.class).where("type", "=", type)
                    .and("toAccount", "=", 0)
                    .orderBy("payDate", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // findAll may yield null instead of an empty list, so it is replaced here and callers can
        // iterate without a null check.
        if (abookList == null) {
            abookList = new ArrayList<>();
        }
        return abookList;
    }

    /**
     * Returns one page of arrived entries whose toaccountdate falls between startTime and endTime,
     * both inclusive, newest first. Dates are compared as 'YYYY-MM-DD' text, so the bounds must
     * use that form. Pages hold 80 rows: curPage 0 gives rows 0 to 79, and curPage 2 skips 160.
     * When a DbException occurs the result is null, not an empty list.
     */
    public static List<AccountBook> getAbookByPage(String startTime, String endTime, int curPage) {
        List<AccountBook> abookList = null;
        try {
            if (!StringUtils.isEmpty(startTime)) {
                // The where text ends in "and toAccount", so the selector adds "= 1" and the whole
                // date condition is inlined ahead of it.
                abookList = DataBaseHelper.getDbUtils().selector(AccountBook.class)
                        .where(" strftime('%Y-%m-%d',toaccountdate) >= '" + escapeSql(startTime) + "' and strftime('%Y-%m-%d',toaccountdate) <= '" + escapeSql(endTime) + "' and toAccount", "=", 1)
                        .orderBy("toaccountdate", true)
                        .limit(80)
                        .offset(80 * curPage)
                        .findAll();
            } else {
                // With an empty startTime only the upper bound applies, so the query covers every
                // arrived entry up to endTime.
                abookList = DataBaseHelper.getDbUtils().selector(AccountBook.class)
                        .where(" strftime('%Y-%m-%d',toaccountdate) <= '" + escapeSql(endTime) + "' and toAccount", "=", 1)
                        .orderBy("toaccountdate", true)
                        .limit(80)
                        .offset(80 * curPage)
                        .findAll();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abookList;
    }

    /**
     * Totals arrived money between two days by toAccountDate. The inner UNION first nets all rows
     * of one bill on one arrival date into a single row and keeps rows without a billid as they
     * are. The outer query then adds positive rows into inMoney and negative rows into outMoney.
     * Example: a bill with +500 and -100 on the same day becomes one +400 row; with a standalone
     * -50 the result is inMoney 400, outMoney -50, leftMoney 350. A refund inside a bill therefore
     * reduces income instead of counting as an expense.
     */
    public static AccountBook getWaterMoney(String startTime, String endTime) {
        AccountBook abook = new AccountBook();
        // Both bounds are escaped once here, because each appears twice in the concatenated SQL
        // below.
        startTime = escapeSql(startTime);
        endTime = escapeSql(endTime);
        try {
            String sql = "SELECT *,(inMoney+outMoney) as leftMoney " +
                    " FROM     (SELECT sum(CASE WHEN Money> 0 THEN Money ELSE 0 END) AS inMoney,sum(CASE WHEN Money< 0 THEN Money ELSE 0 END) AS outMoney" +
                    "          FROM   (SELECT SUM(Money) Money,toAccountDate,paydate,id              FROM   T_ABook              WHERE LENGTH(ifnull(billid,''))> 0              AND toaccount=1              AND strftime('%Y-%m-%d',ToAccountDate)>=strftime('%Y-%m-%d',datetime('" + startTime + "'))              AND strftime('%Y-%m-%d',ToAccountDate)<=strftime('%Y-%m-%d',datetime('" + endTime + "'))              GROUP BY billid,toAccountDate              UNION              SELECT Money,toAccountDate,paydate,id              FROM   T_ABook              WHERE LENGTH(ifnull(billid,''))=0              AND toaccount=1              AND strftime('%Y-%m-%d',ToAccountDate)>=strftime('%Y-%m-%d',datetime('" + startTime + "'))              AND strftime('%Y-%m-%d',ToAccountDate)<=strftime('%Y-%m-%d',datetime('" + endTime + "')))           )";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql + "");
            // An aggregate with no GROUP BY gives exactly one row, so only the first row is read.
            if (cursor.moveToFirst()) {
                double inMoney = cursor.getDouble(cursor.getColumnIndex("inMoney"));
                double outMoney = cursor.getDouble(cursor.getColumnIndex("outMoney"));
                double leftMoney = cursor.getDouble(cursor.getColumnIndex("leftMoney"));
                abook.setIncome(inMoney);
                abook.setExpend(outMoney);
                abook.setTotal(leftMoney);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abook;
    }

    /**
     * Builds monthly income and expense totals for one year, newest month first; months with no
     * entries produce no row. The SQL uses the placeholder word replaceDate everywhere and swaps
     * it at the end: replaceRule 0 selects ToAccountDate and any other value selects PayDate.
     * receiptPathName, when not empty, limits both halves of the UNION to one receipt channel.
     */
    public static List<AccountBook> getWaterMoneyByYear(int year, String receiptPathName, int replaceRule) {
        // 0,到账日期;1,交易日期
        List<AccountBook> ls = new ArrayList<>();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT strftime('%m', replaceDate) replaceDate, ")
                    .append("sum( CASE WHEN Money > 0 THEN Money ELSE 0 END) AS inMoney, ")
                    .append("sum( CASE WHEN Money < 0 THEN Money ELSE 0 END) AS outMoney ")
                    .append("FROM")
                    .append("(SELECT SUM(Money) Money, toAccountDate,paydate,id ")
                    .append("FROM T_ABOOK WHERE LENGTH(ifnull(billid,'')) > 0 ")
                    .append("AND toaccount = 1 ")
                    .append("AND strftime('%Y', replaceDate) = '" + year + "' ");
            // The same channel filter must be added to the bill-grouped half and to the standalone
            // half, or the two halves would cover different rows.
            if (!TextUtils.isEmpty(receiptPathName)) {
                sb.append("AND ReceiptPathName = '" + escapeSql(receiptPathName) + "' ");
            }
            sb.append("GROUP BY billid,replaceDate ")
                    .append("UNION ")
                    .append("SELECT Money,toAccountDate,paydate,id ")
                    .append("FROM T_ABOOK  WHERE LENGTH(ifnull(billid,'')) = 0 ")
                    .append("AND toaccount = 1 ")
                    .append("AND strftime('%Y', replaceDate) ='" + year + "'");
            if (!TextUtils.isEmpty(receiptPathName)) {
                sb.append("AND ReceiptPathName = '" + escapeSql(receiptPathName) + "' ");
            }
            sb.append(") ")
                    .append("GROUP BY strftime('%Y-%m', replaceDate) ")
                    .append("ORDER BY strftime('%Y-%m', replaceDate) DESC");
            // The plain text replace also renames the first column's alias, so the month column
            // ends up named ToAccountDate or PayDate. That is why the cursor below looks up the
            // column by the same conditional name.
            String sql = sb.toString().replace("replaceDate", replaceRule == 0 ? "ToAccountDate" : "PayDate");
            LogUtil.e(sql);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                AccountBook ab = new AccountBook();
                // strftime('%m') yields a zero-padded month such as "03", which parseInt turns
                // into 3.
                String month = cursor.getString(cursor.getColumnIndex(replaceRule == 0 ? "ToAccountDate" : "PayDate"));
                double inMoney = cursor.getDouble(cursor.getColumnIndex("inMoney"));
                double outMoney = cursor.getDouble(cursor.getColumnIndex("outMoney"));
                ab.setMonth(Integer.parseInt(month));
                ab.setIncome(inMoney);
                ab.setExpend(outMoney);
                // outMoney is already negative, so adding gives the net: 1200 + (-300) = 900.
                ab.setTotal(inMoney + outMoney);
                ls.add(ab);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Lists arrived entries of one month for display. Bill-linked rows are merged per (billid,
     * date); OWNERTYPE 1 gives feeType 2 with reason 业主账单到账, and any other value gives feeType 1
     * with reason 租客账单到账. Standalone rows keep their own reason with feeType 0. yearMonth must be
     * a date string that SQLite date() accepts; the range runs from that day up to, but not
     * including, the first day of the next month. replaceRule is inserted unescaped as a column
     * name, so it must be a real date column of T_ABOOK.
     */
    public static List<AccountBook> getAbookByPage(String yearMonth, String receipt, String replaceRule) {
        List<AccountBook> abookList = new ArrayList<>();
        String safeYearMonth = escapeSql(yearMonth);
        String safeReceipt = escapeSql(receipt);
        String sql = null;
        // The outer "SELECT * FROM (" is closed by the ")" in the final conditional, and both of
        // its branches include it.
        sql = "SELECT * FROM ( " +
                "SELECT housename,roomname," +
                "CASE WHEN OWNERTYPE == 1 THEN 2 ELSE 1 END AS feeType," +
                "CASE WHEN OWNERTYPE == 1 THEN '业主账单到账' ELSE '租客账单到账' END AS reason, " +
                "tenantname,remark,roomid,tenantid,receiptPathName,SUM(Money) Money,toAccountDate,paydate,type,billid AS feeid,cycleSwitch,startDate,endDate " +
                "FROM T_ABOOK " +
                "WHERE LENGTH(ifnull(billId,'')) > 0  " +
                "AND replaceDate >= date('" + safeYearMonth + "') " +
                "AND replaceDate < date(date('" + safeYearMonth + "'), 'start of month', '+1 month') " +
                "AND toaccount = 1 " + (!TextUtils.isEmpty(receipt) ? ("and ReceiptPathName = '" + safeReceipt + "'") : "") + " " +
                "GROUP BY billid,replaceDate " +
                " UNION " +
                "SELECT housename,roomname, 0 feeType,reason,tenantname,remark,roomid,tenantid,receiptPathName,Money,toAccountDate,paydate,type,id ,cycleSwitch,startDate,endDate " +
                " FROM T_ABOOK " +
                "WHERE LENGTH(ifnull(billId,'')) = 0 " +
                "AND replaceDate >= date('" + safeYearMonth + "') " +
                "AND replaceDate < date(date('" + safeYearMonth + "'),'start of month','+1 month') " +
                "AND toaccount = 1 " + (!TextUtils.isEmpty(receipt) ? ("and ReceiptPathName = '" + safeReceipt + "')") : ")") + " ORDER BY replaceDate DESC";
        // The log is written before the substitution, so it still shows the replaceDate
        // placeholder.
        LogUtil.e(sql);
        // Every occurrence is replaced, including those in the WHERE, GROUP BY and ORDER BY
        // clauses.
        sql = sql.replace("replaceDate", replaceRule);
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                abook.setHouseName(cursor.getString(cursor.getColumnIndex("housename")));
                abook.setRoomName(cursor.getString(cursor.getColumnIndex("roomname")));
                abook.setFeeType(cursor.getInt(cursor.getColumnIndex("feeType")));
                abook.setReason(cursor.getString(cursor.getColumnIndex("reason")));

                abook.setTenantName(cursor.getString(cursor.getColumnIndex("tenantname")));
                abook.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                abook.setRoomId(cursor.getString(cursor.getColumnIndex("roomid")));
                abook.setTenantId(cursor.getString(cursor.getColumnIndex("tenantid")));
                // Merged bill rows carry the summed amount, formatted like getAbookById's money.
                abook.setMoney(AppUtils.doble2Str2(cursor.getDouble(cursor.getColumnIndex("Money"))));
                abook.setToAccountDate(cursor.getString(cursor.getColumnIndex("toAccountDate")));
                abook.setPayDate(cursor.getString(cursor.getColumnIndex("paydate")));
                // feeid holds the billid for merged rows and the row id for standalone rows;
                // delete relies on this together with feeType.
                abook.setId(cursor.getString(cursor.getColumnIndex("feeid")));
                abook.setReceiptPathName(cursor.getString(cursor.getColumnIndex("receiptPathName")));
                abook.setType(cursor.getInt(cursor.getColumnIndex("type")));
                // The query only returns toaccount = 1 rows, so this flag is set directly.
                abook.setToAccount(1);
                // cycleSwitch is stored as an integer; 1 maps to true and any other value to
                // false.
                abook.setCycleSwitch(cursor.getInt(cursor.getColumnIndex("cycleSwitch")) == 1 ? true : false);
                abook.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
                abook.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
                abookList.add(abook);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abookList;
    }

    /**
     * Groups arrived entries by reason and sums them, for either income (type 0, money >= 0) or
     * expense (any other type, money < 0). The house, room and channel filters apply unless their
     * "全部" label is passed. filter is a date column name put in place of the replaceDate
     * placeholder. Income is listed largest first and expense most negative first, so the biggest
     * item leads in both cases.
     */
    public static List<AccountBook> getTotalAbook
            (String filter, String init_date, String end_date, String houseName, String roomName
                    , String pathName, int type) {
        List<AccountBook> abookList = new ArrayList<>();
        // The display suffix is removed so the name matches the value stored in T_ABOOK.
        if (houseName.contains("(已删除)"))
            houseName = houseName.replace("(已删除)", "");
        if (roomName.contains("(已删除)"))
            roomName = roomName.replace("(已删除)", "");
        try {
            StringBuilder builder = new StringBuilder();
            // The type parameter picks the sign of money; the type column in the result is read
            // from the grouped rows.
            builder.append("select reason,sum(money) money,type from T_ABOOK a where toaccount = 1");

            if (type == 0)//收入
                builder.append(" and money >= 0");
            else
                builder.append(" and money < 0");

            if (!houseName.equals("全部房产")) {
                builder.append(" and houseName = '" + escapeSql(houseName) + "'");
            }

            if (!roomName.equals("全部房号")) {
                builder.append(" and roomName = '" + escapeSql(roomName) + "'");
            }

            if (!pathName.equals("全部交易方式")) {
                builder.append(" and ReceiptPathName = '" + escapeSql(pathName) + "'");
            }

            // The date range applies only when both bounds are non-empty; if either is empty, no
            // date limit is added at all.
            if (!init_date.equals("") && !end_date.equals("")) {
                builder.append(" and strftime('%Y-%m-%d',replaceDate) >= strftime('%Y-%m-%d','" + escapeSql(init_date) + "')" +
                        " and strftime('%Y-%m-%d',replaceDate) <= strftime('%Y-%m-%d','" + escapeSql(end_date) + "')");
            }
            builder.append(" group by reason");
            if (type == 0)//收入
                builder.append(" order by money desc"); //排序
            else
                builder.append(" order by money asc");
            String sql = builder.toString();
            // filter is inserted as it is, so it must be a column name.
            sql = sql.replace("replaceDate", filter);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                abook.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                // The sum is turned into text by Java concatenation, for example 1500.0 becomes
                // "1500.0", not the doble2Str2 format.
                abook.setMoney(cursor.getDouble(cursor.getColumnIndex("money")) + "");
                abook.setType(cursor.getInt(cursor.getColumnIndex("type")));
                abookList.add(abook);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abookList;
    }

    /**
     * Returns the single sum of arrived income or expense, with the sign picked by type as in
     * getTotalAbook. The date range always uses toaccountdate, there is no channel filter, and
     * names are compared without removing "(已删除)". The result is 0 when a DbException occurs.
     */
    public static double getTotalInOrOut(String init_date, String end_date, String houseName, String roomName, int type) {
        double total = 0;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("select sum(money) money from T_ABOOK a where toaccount = 1");

            if (type == 0)//收入
                builder.append(" and money >= 0");
            else
                builder.append(" and money < 0");

            if (!houseName.equals("全部房产")) {
                builder.append(" and houseName = '" + escapeSql(houseName) + "'");
            }

            if (!roomName.equals("全部房号")) {
                builder.append(" and roomName = '" + escapeSql(roomName) + "'");
            }

            if (!init_date.equals("") && !end_date.equals("")) {
                builder.append(" and strftime('%Y-%m-%d',toaccountdate) >= strftime('%Y-%m-%d','" + escapeSql(init_date) + "')" +
                        " and strftime('%Y-%m-%d',toaccountdate) <= strftime('%Y-%m-%d','" + escapeSql(end_date) + "')");
            }
            String sql = builder.toString();
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            // The aggregate returns one row, so the loop assigns at most once.
            while (cursor.moveToNext()) {
                total = cursor.getDouble(cursor.getColumnIndex("money"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Returns the net sum of all arrived entries, income and expense together, in the total field
     * of a new AccountBook. replaceDate names the date column used for the optional range, and the
     * other filters follow the same label rules as getTotalAbook.
     */
    public static AccountBook getTotalMoney(String replaceDate, String init_date, String end_date, String houseName, String roomName, String receiptName) {
        AccountBook abook = new AccountBook();
        if (houseName.contains("(已删除)"))
            houseName = houseName.replace("(已删除)", "");
        if (roomName.contains("(已删除)"))
            roomName = roomName.replace("(已删除)", "");
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("select sum(money) sumMoney from T_ABOOK where toAccount = 1");
            if (!houseName.equals("全部房产")) {
                builder.append(" and houseName = '" + escapeSql(houseName) + "'");
            }

            if (!roomName.equals("全部房号")) {
                builder.append(" and roomName = '" + escapeSql(roomName) + "'");
            }

            if (!receiptName.equals("全部交易方式")) {
                builder.append(" and ReceiptPathName = '" + escapeSql(receiptName) + "'");
            }

            if (!init_date.equals("") && !end_date.equals("")) {
                builder.append(" and strftime('%Y-%m-%d',replaceDate) >= strftime('%Y-%m-%d','" + escapeSql(init_date) + "')" +
                        " and strftime('%Y-%m-%d',replaceDate) <= strftime('%Y-%m-%d','" + escapeSql(end_date) + "')");
            }

            String sql = builder.toString();
            // The parameter value replaces the placeholder text throughout the built SQL.
            sql = sql.replace("replaceDate", replaceDate);
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            if (cursor.moveToFirst()) {
                abook.setTotal(cursor.getDouble(cursor.getColumnIndex("sumMoney")));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abook;
    }

    /**
     * Lists the single arrived entries behind one reason row of getTotalAbook, newest arrival
     * first, with the same sign rule for type. The date range is fixed to toaccountdate, and house
     * and room names are compared exactly as passed.
     */
    public static List<AccountBook> getTotaAbookDetail(String init_date, String end_date, String reason,
                                                       String houseName, String roomName, String receiptPathName, int type) {
        List<AccountBook> abookList = new ArrayList<>();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("select houseName,roomName,tenantName,money,toAccountDate,OwnerType from T_ABOOK a where toaccount = 1");

            if (!houseName.equals("全部房产")) {
                builder.append(" and houseName = '" + escapeSql(houseName) + "'");
            }

            if (!roomName.equals("全部房号")) {
                builder.append(" and roomName = '" + escapeSql(roomName) + "'");
            }

            if (!receiptPathName.equals("全部交易方式")) {
                builder.append(" and ReceiptPathName = '" + escapeSql(receiptPathName) + "'");
            }

            if (!init_date.equals("") && !end_date.equals("")) {
                builder.append(" and strftime('%Y-%m-%d',toaccountdate) >= strftime('%Y-%m-%d','" + escapeSql(init_date) + "')" +
                        " and strftime('%Y-%m-%d',toaccountdate) <= strftime('%Y-%m-%d','" + escapeSql(end_date) + "')");
            }

            if (type == 0)
                builder.append(" and money >=0");
            else
                builder.append(" and money <0");
            // The reason must match exactly, which is how a grouped reason row expands into its
            // entries.
            builder.append(" and reason = '" + escapeSql(reason) + "' order by toAccountDate desc");
            String sql = builder.toString();
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                abook.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                abook.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                abook.setTenantName(cursor.getString(cursor.getColumnIndex("tenantName")));
                // Money is read as stored text, without the formatting used elsewhere.
                abook.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                abook.setToAccountDate(cursor.getString(cursor.getColumnIndex("toAccountDate")));
                abook.setOwnerType(cursor.getInt(cursor.getColumnIndex("OwnerType")));
                abookList.add(abook);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abookList;
    }

    /**
     * Collects one name per house that has arrived entries. Houses with a T_HOUSE row keep their
     * name; the others get "(已删除)" and sort as orderNum -1. Ordering is by orderNum descending and
     * then by name. Unlike getRooms, no "all" label is added.
     */
    public static List<String> getHouses() {
        List<String> houseList = new ArrayList<>();
        try {
            // The LEFT JOIN keeps entries whose house row is gone, so ifnull can mark them.
            String sql = "SELECT ifnull( T_HOUSE.houseName, T_ABOOK.houseName || '(已删除)' ) AS houseName " +
                    "FROM T_ABOOK LEFT JOIN T_HOUSE ON T_HOUSE.houseName = T_ABOOK.houseName " +
                    "WHERE toAccount = 1 GROUP BY T_ABOOK.houseName ORDER BY ifnull(T_HOUSE.orderNum ,- 1) DESC, T_ABOOK.houseName ASC";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                houseList.add(cursor.getString(cursor.getColumnIndex("houseName")));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return houseList;
    }

    /**
     * Builds the room choices for one house, starting with the label "全部房号". Only arrived entries
     * of that house count. Room names '整栋', empty, or equal to the house name are excluded. The
     * subquery restricts T_Room to rooms of the same house, so a room name reused in another house
     * is still flagged "(已删除)" here.
     */
    public static List<String> getRooms(String houseName) {
        if (houseName.contains("(已删除)"))
            houseName = houseName.replace("(已删除)", "");
        List<String> roomList = new ArrayList<>();
        roomList.add("全部房号");
        // The escaped name is used three times in the SQL below.
        String safeHouseName = escapeSql(houseName);
        try {
            String sql = "SELECT  IFNULL(  T_Room.roomName,  T_ABOOK.RoomName || '(已删除)'  ) roomName  FROM  T_ABOOK  LEFT JOIN (  SELECT  T_Room.roomName,  T_Room.orderNum  FROM  T_Room  LEFT JOIN T_HOUSE ON T_HOUSE.id = T_Room.houseId  WHERE  T_HOUSE.houseName = '" + safeHouseName + "'  ) AS T_Room ON T_Room.roomName = T_ABOOK.RoomName  WHERE  T_ABOOK.houseName = '" + safeHouseName + "'  AND T_ABOOK.roomName <> '整栋'  AND toaccount = 1  AND T_ABOOK.roomName <> '" + safeHouseName + "'  AND T_ABOOK.roomName <> ''  GROUP BY  T_ABOOK.roomName  ORDER BY  IFNULL(T_Room.orderNum ,- 1) DESC,  T_ABOOK.RoomName ASC";
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                String roomName = cursor.getString(cursor.getColumnIndex("roomName"));
                // An entry whose room is 业主 has no T_Room row, so it would be flagged; it is shown
                // as plain 业主 instead.
                if (roomName.equals("业主(已删除)"))
                    roomName = "业主";
                roomList.add(roomName);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return roomList;
    }

    /**
     * Inserts the entity; the result is true unless xUtils throws a DbException.
     */
    public static boolean save(AccountBook abook) {
        boolean isOK = true;
        try {
            DataBaseHelper.getDbUtils().save(abook);
        } catch (DbException e) {
            isOK = false;
            e.printStackTrace();
        }
        return isOK;
    }

    /**
     * Writes the entity through xUtils update; the result is false only when a DbException is
     * thrown.
     */
    public static boolean update(AccountBook abook) {
        boolean isOK = true;
        try {
            DataBaseHelper.getDbUtils().update(abook);
        } catch (DbException e) {
            isOK = false;
            e.printStackTrace();
        }
        return isOK;
    }

    /***
     * 执行记一笔
     * @param oldAbook 要更新到账信息的账单
     * @param newAbook 可为空，不为空时一并保存
     */
    public static boolean toAccount(AccountBook oldAbook, AccountBook newAbook) {
        // Runs the three writes in one SQLite transaction. setTransactionSuccessful is reached
        // only if no exception occurs, and endTransaction in finally commits or rolls back. So
        // oldAbook, newAbook and the arrears entry are stored together or not at all. Other
        // exceptions also roll back and still propagate.
        boolean isOK = true;
        DbManager dbManager = DataBaseHelper.getDbUtils();
        SQLiteDatabase database = dbManager.getDatabase();
        try {
            database.beginTransaction();
            // Only these five columns are written, so other changed fields of oldAbook are not
            // saved.
            dbManager.update(oldAbook, "money", "toAccount", "toAccountDate", "ReceiptPathName", "remark");
            if (newAbook != null)
                dbManager.saveOrUpdate(newAbook);
            // The arrears entry attached to oldAbook is inserted or updated in the same
            // transaction.
            if (oldAbook.getArrearBook() != null)
                dbManager.saveOrUpdate(oldAbook.getArrearBook());
            database.setTransactionSuccessful();
        } catch (DbException e) {
            isOK = false;
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return isOK;
    }


    /**
     * Expects an entry shaped like the month list: feeType 0 deletes that one row by its id. Any
     * other feeType treats getId() as a bill id and deletes every T_ABOOK row with that BillId,
     * which removes the whole merged bill.
     */
    public static boolean delete(AccountBook abook) {
        boolean isOK = true;
        try {
            if (abook.getFeeType() == 0) {
                DataBaseHelper.getDbUtils().delete(abook);
            } else {
                DataBaseHelper.getDbUtils().delete(AccountBook.class,
                        WhereBuilder.b().and("BillId", "=", abook.getId()));
            }

        } catch (DbException e) {
            isOK = false;
            e.printStackTrace();
        }
        return isOK;
    }

    /**
     * Finds pending entries whose reminder matches the current local minute. The number of days
     * from today to payDate must equal alertDay, a negative alertDay never matches, and the hour
     * and minute must equal alertHour and alertMinute. abs() turns text such as '09' into a number
     * on both sides. Example: payDate three days ahead with alertDay 3, alertHour 9 and
     * alertMinute 30 matches only during 09:30 today.
     */
    public static List<AccountBook> getRemindAbook() {
        List<AccountBook> abookList = new ArrayList<>();

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from T_ABOOK a")
                    .append(" where a.toAccount=0 " +
                            "and a.alertDay>=0 " +
                            "and julianday(date(a.payDate)) -julianday(date('now','localtime')) " +
                            "=a.alertDay")
                    .append(" and abs(strftime('%H',time('now','localtime')))=abs(a.alertHour) " +
                            "and abs(strftime('%M',time('now','localtime'))) =abs(a.alertMinute) ");
            String sql = sb.toString();
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                AccountBook abook = new AccountBook();
                abook.setId(cursor.getString(cursor.getColumnIndex("id")));
                abook.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));
                abook.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));
                abook.setTenantName(cursor.getString(cursor.getColumnIndex("tenantName")));
                abook.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                abook.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                abook.setPayDate(cursor.getString(cursor.getColumnIndex("payDate")));
                abook.setToAccountDate(cursor.getString(cursor.getColumnIndex("toAccountDate")));
                abook.setPayPeriodsNumber(cursor.getString(cursor.getColumnIndex("payPeriodsNumber")));
                abook.setPayPeriodsUnit(cursor.getString(cursor.getColumnIndex("payPeriodsUnit")));
                abook.setToAccount(cursor.getInt(cursor.getColumnIndex("toAccount")));
                abook.setAlertDay(cursor.getInt(cursor.getColumnIndex("alertDay")));
                abook.setAlertHour(cursor.getString(cursor.getColumnIndex("alertHour")));
                abook.setAlertMinute(cursor.getString(cursor.getColumnIndex("alertMinute")));
                abook.setType(cursor.getInt(cursor.getColumnIndex("type")));
                abook.setRemark(cursor.getString(cursor.getColumnIndex("remark")));

                abookList.add(abook);

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abookList;
    }

    /**
     * Reports whether any pending entry of this type has a reminder due. The reminder moment is
     * payDate minus alertDay days, plus alertHour and alertMinute. It must fall today, be no later
     * than now, and be at or after time, compared as text. Example: a reminder at today's 08:00,
     * checked at 10:00, is true when time is earlier than 08:00 and false when it is later.
     */
    public static boolean getRedMark(int feeType, String time) {
        boolean isRedPoint = false;
        String sql = "select count(*) from t_abook where toaccount = 0 and type = "
                + feeType + " and " +
                " (date(payDate,'-'||alertDay||' day') = date('now','localtime') " +
                " and " +
                " datetime( date(payDate,'-'||alertDay||' day' ) ,'+'||alertHour||' hour','+'||alertMinute||' minute') <= datetime('now','localtime') " +
                " and " +
                " datetime( date(payDate,'-'||alertDay||' day' ) ,'+'||alertHour||' hour','+'||alertMinute||' minute') >= '" + escapeSql(time) + "'";
        // With an empty time, any pending entry of this type whose payDate is today also counts.
        if (time.equals(""))
            sql += " or date(payDate) = date('now','localtime')";
        // This closes the parenthesis opened before the first date test, so the optional or clause
        // stays bound by the toaccount and type conditions.
        sql += ")";
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            // count(*) returns one row, so the result is true only when the count is nonzero.
            while (cursor.moveToNext()) {
                if (cursor.getInt(0) != 0) {
                    isRedPoint = true;
                } else {
                    isRedPoint = false;
                }
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isRedPoint;
    }

    /**
     * Builds the channel choices: the label "全部交易方式" first, then each distinct non-empty
     * ReceiptPathName from all entries, including pending ones.
     */
    public static String[] getAllPath() {
        List<String> paths = new ArrayList<>();
        paths.add("全部交易方式");
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery("SELECT ReceiptPathName FROM T_ABOOK GROUP BY ReceiptPathName");
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("ReceiptPathName"));
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The list is copied element by element into an array of the same size.
        String[] pathsss = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            pathsss[i] = paths.get(i);
        }
        return pathsss;
    }

    /**
     * Collects house names from T_BILL together with owner houses. For owners with status 1 the
     * name comes from the T_OWNER row itself, otherwise from the linked T_HOUSE. Each name is
     * joined back to T_HOUSE by name; csort is its orderNum, or -1 when no house row exists. Names
     * are ordered by csort descending, then alphabetically.
     */
    public static List<String> getToAccountHouses() {
        List<String> houseList = new ArrayList<>();
        String sql = "SELECT a.*, CASE WHEN T_HOUSE.id IS NULL THEN -1 ELSE T_HOUSE.orderNum  END AS csort  FROM( SELECT DISTINCT houseName  FROM T_BILL UNION SELECT DISTINCT CASE WHEN T_OWNER.status == 1 THEN T_OWNER.houseName ELSE T_HOUSE.houseName  END  FROM T_OWNER LEFT JOIN T_HOUSE ON T_HOUSE.id = T_OWNER.houseid  ORDER BY houseName ) a LEFT JOIN T_HOUSE ON T_HOUSE.houseName = a.housename  ORDER BY csort DESC, houseName ASC";
        Logger.e(sql);
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sql);
            while (cursor.moveToNext()) {
                String houseName = cursor.getString(cursor.getColumnIndex("houseName"));
                // A csort of -1 is taken to mean the house is gone, so the name is returned with
                // "(已删除)".
                boolean isDeleted = cursor.getInt(cursor.getColumnIndex("csort"))==-1;
                if (!TextUtils.isEmpty(houseName))
                    houseList.add(houseName + (isDeleted?"(已删除)":""));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return houseList;
    }

    /**
     * Returns a tenant's entries that have no bill (BillId empty or null) or that are flagged with
     * BillView 1. Each is returned as a BillAndAbook with its sortDate filled. If a DbException
     * occurs, the list is empty.
     */
    public static List<BillAndAbook> getAbookByCustomerId(String customerId) {
        List<AccountBook> abookList = new ArrayList<>();
        List<BillAndAbook> abookList1 = new ArrayList<>();
        try {
            abookList = DataBaseHelper.getDbUtils().selector(AccountBook.class).where("TenantId", "=", customerId)
                    .and(
                            WhereBuilder
                                    .b("BillId", "=", "")
                                    .or("BillId", "=", null)
                                    .or("BillView", "=", 1)
                    ).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        for (AccountBook abook : abookList) {
            // The sort key is taken from getPayDate(1) for each entry.
            abook.setSortDate(abook.getPayDate(1));
            abookList1.add(abook);
        }
        return abookList1;
    }

    /**
     * Returns the arrived rows of one bill with exactly this toAccountDate text. This is the set
     * that the month list merges into one row when grouping by arrival date.
     */
    public static List<AccountBook> getAbooksByBillId(String id, String toAccountDate) {
        List<AccountBook> abooks = new ArrayList<>();
        try {
            abooks = DataBaseHelper.getDbUtils().selector(AccountBook.class).where("BillId", "=", id)
                    .and(WhereBuilder.b("toAccount","=","1"))
                    .and(WhereBuilder.b("toAccountDate", "=", toAccountDate))
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return abooks;
    }

    /**
     * Sets column key to value on every pending entry where whereKey equals whereValue and type is
     * 0 or 2. The nested builder makes the type test one parenthesised or-group. Arrived entries
     * keep their old values. The result is true unless a DbException is thrown.
     */
    public static boolean updateAboutName(String whereKey,String whereValue,String key, String value) {
        KeyValue word = new KeyValue(key, value);
        boolean isSuccess = false;
        try {
            DataBaseHelper.getDbUtils().update(AccountBook.class,
                    WhereBuilder.b(whereKey, "=", whereValue)
                            .and(WhereBuilder.b("toAccount", "=", "0"))
                            .and(WhereBuilder.b("type", "=", 0).or("type", "=", 2)),
                    word);
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isSuccess;

    }
    /**
     * Sets the named column to 1 on the row with this id; the method can only set the flag, not
     * clear it.
     */
    public static boolean updateStatus(String id , String statusKey){
        KeyValue word = new KeyValue(statusKey, 1);
        boolean isSuccess = false;
        try {
            DataBaseHelper.getDbUtils().update(AccountBook.class,
                    WhereBuilder.b("id", "=", id),
                    word);
            isSuccess = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Turns pending type 0 entries into Bill objects, each with a Customer, Room and House chain,
     * and marks them isAccountAbook. The joins add the tenant's bind status and the Status of
     * T_BILLSnap rows whose BillId is the entry id and whose Status is not -1. Checked filters
     * limit the rows further; an empty or unchecked list leaves the query unfiltered.
     */
    public static List<Bill> getUnToAccountAbook(List<FilterInfo> filterInfoList){
        List<Bill> billList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM T_ABOOK ")
                .append(" LEFT JOIN (select id cid,tenantBindStatus from T_CUSTOMER) as customer " +
                        " on customer.cid = T_ABOOK.TenantId")
                .append(" LEFT JOIN (select BillId bid,Status from T_BILLSnap where Status!=-1 " +
                               ") as bill_snap " +
                        " on bill_snap.bid = T_ABOOK.id")
                .append(" where toAccount = 0 " +
                        " and type = 0");

        // This records whether an opening parenthesis has been written. Filters 1, 3, 4 and 5 open
        // with " and ( " when first and otherwise join with " or ". Example: filters 1 and 4
        // checked give " and (  ReadingStatus = 1 or  TenantMarkPay = 1 )". Filter ids other than
        // 0, 1, 3, 4 and 5 add nothing.
        boolean firstHooKing = false;
        if (filterInfoList.size()>0){

            for (int i = 0; i < filterInfoList.size(); i++) {
                FilterInfo filterInfo = filterInfoList.get(i);
                if (filterInfo.isChecked()) {
                    if (filterInfo.getFilterId() == 0) {
                        sb.append(" and (");
                        sb.append(" BillSent = 1");
                        firstHooKing = true;
                    }
                    if (filterInfo.getFilterId() == 1) {
                        sb.append((firstHooKing ? " or " : " and ( "));
                        sb.append(" ReadingStatus = 1");
                        firstHooKing = true;
                    }
                    if (filterInfo.getFilterId() == 3) {
                        sb.append((firstHooKing ? " or " : " and ( "));
                        sb.append(" remark != '' ");
                        firstHooKing = true;
                    }
                    if (filterInfo.getFilterId() == 4) {
                        sb.append((firstHooKing ? " or " : " and ( "));
                        sb.append(" TenantMarkPay = 1");
                        firstHooKing = true;
                    }
                    if (filterInfo.getFilterId() == 5) {
                        sb.append((firstHooKing ? " or " : " and ( "));
                        sb.append(" PrintStatus = 1");
                        firstHooKing = true;
                    }

                }
            }
            // The parenthesis is closed once, only if a condition was added.
            if (firstHooKing)
                sb.append(" )");
        }
        Logger.e(sb.toString());
        try {
            Cursor cursor = DataBaseHelper.getDbUtils().execQuery(sb.toString());
            while (cursor.moveToNext()){
                // The objects are linked before they are filled, so the setters below fill one
                // connected Bill, Customer, Room and House.
                Bill bill = new Bill();
                Customer customer = new Customer();
                bill.customer = customer;
                Room room = new Room();
                customer.room = room;
                House house = new House();
                room.house = house;
                bill.isAccountAbook = true;
                // BillView 1 attaches an empty AccountBook as the arrears marker; otherwise it is
                // null.
                bill.setArrearsBook(cursor.getInt(cursor.getColumnIndex("BillView"))==1?new AccountBook():null);
                bill.setId(cursor.getString(cursor.getColumnIndex("id")));
                bill.setRentDay(CalendarUtils.format(cursor.getString(cursor.getColumnIndex("payDate"))));
                bill.setBillSent(cursor.getInt(cursor.getColumnIndex("BillSent")) == 1);
                bill.setPrintStatus(cursor.getInt(cursor.getColumnIndex("PrintStatus")));
                // Status comes from the joined snapshot row, not from T_ABOOK.
                bill.sendStatus = cursor.getInt(cursor.getColumnIndex("Status"));
                bill.setTenantMarkPay(cursor.getInt(cursor.getColumnIndex("TenantMarkPay")));
                bill.setRentStart(cursor.getString(cursor.getColumnIndex("startDate")));
                bill.setRentENd(cursor.getString(cursor.getColumnIndex("endDate")));
                // The total is the entry's raw money value.
                bill.setTotalMeoney(cursor.getDouble(cursor.getColumnIndex("money")));
                bill.setRemark(cursor.getString(cursor.getColumnIndex("remark")));


                customer.setId(cursor.getString(cursor.getColumnIndex("TenantId")));
                customer.setName(cursor.getString(cursor.getColumnIndex("tenantName")));
                customer.setTenantBindStatus(cursor.getInt(cursor.getColumnIndex("tenantBindStatus")));
                customer.setRoomId(cursor.getString(cursor.getColumnIndex("RoomId")));

                // Customer and room share the same RoomId column, which keeps them consistent.
                room.setId(cursor.getString(cursor.getColumnIndex("RoomId")));
                room.setRoomName(cursor.getString(cursor.getColumnIndex("roomName")));

                house.setId(cursor.getString(cursor.getColumnIndex("HouseId")));
                house.setHouseName(cursor.getString(cursor.getColumnIndex("houseName")));


                billList.add(bill);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return billList;
    }
}
