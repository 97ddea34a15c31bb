/*
 * Models one ledger record (receivable, income, payable or expense, per the ABOOK_ constants) that
 * xUtils persists to the T_ABOOK table through its @Column fields, while unannotated fields carry
 * totals and display state that are not stored. Getters with a flag argument shorten date strings
 * to their first ten characters for display, and several getters substitute defaults for empty
 * values. An instance can also act as a group head: addBook fills bookLists, and
 * getItem/getItemCount expose the head plus its children as one flat sequence. The two
 * getNewAccountBook overloads and getABookByAboutBook fill this same object in place rather than
 * creating another.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 账本
 * 收入、支出
 */
@Table(name = "T_ABOOK")
public class AccountBook extends BillAndAbook implements MultiItemEntity,Cloneable{
    /**
     * Holds one of the ABOOK_ constants declared further down; getImageDate and getAdapterTitle
     * branch on it, and a value outside 0..3 gives an empty title.
     */
    @Column(name = "type")
    private int type;
    @Column(name = "money")
    private String money;
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "houseName")
    private String houseName;
    @Column(name = "TenantId")
    private String tenantId;
    @Column(name = "tenantName")
    private String tenantName;
    @Column(name = "RoomId")
    private String roomId;
    @Column(name = "roomName")
    private String roomName;
    @Column(name = "payDate")
    private String payDate;
    @Column(name = "reason")
    private String reason;
    @Column(name = "remark")
    private String remark;
    @Column(name = "startDate")
    private String startDate;
    @Column(name = "endDate")
    private String endDate;
    @Column(name = "Repeat")
    private int repeat;
    @Column(name = "OwnerType")
    private int ownerType;
    @Column(name = "BillId")
    private String billId;
    @Column(name = "alertDay")private int alertDay;
    @Column(name = "alertHour")private String alertHour;
    @Column(name = "alertMinute")private String alertMinute;
    @Column(name = "OnlinePay")  private boolean onlinePay;  //判断是否已经线上支付成功
    /**
     * A value of exactly 1 marks the record as an arrears bill, which isArrearsBill tests and
     * getAdapterTitle uses for receivables.
     */
    @Column(name = "BillView")   private int billView;
    @Column(name = "BillSent")private int billSent;     //线上支出账单是否已出账单

    private int feeType;  //收款方式
    private double arrearsMoney;  //欠款金额

    private boolean isFree;      //是否免租金

    private double income;  //收入金额
    private double expend; //支出金额

    private int month;      //月份

    private double payMoney; //实际支付金额， onlinePay 为true时使用

    /**
     * When this is 1, getImageDate adds the actual arrival or payment date together with the
     * receipt method.
     */
    @Column(name = "toAccount") private int toAccount;//到账状态
    @Column(name = "toAccountDate") private String toAccountDate; //实际到账时间
    /**
     * When true, getImageDate adds a period entry built as startDate + " ~ " + endDate.
     */
    @Column(name = "cycleSwitch") private boolean cycleSwitch;//周期开关,收款、付款、已结清都有
    @Column(name = "payPeriodsNumber") private String payPeriodsNumber;//付款周期数
    @Column(name = "payPeriodsUnit") private String payPeriodsUnit;//付款周期单位
    @Column(name = "PrintStatus") private int printStatus;   //打印状态，0：未打印 1: 已打印单个账单 2：已打印批量账单
    @Column(name = "ReceiptPathName") private String receiptPathName;//收款方式
    @Column(name = "TenantMarkPay")  private int tenantMarkPay; //租客是否标记支付 0：未标记 1：以标记
    @Column(name = "TenantMarkPayDate")  private String tenantMarkPayDate; //租客标记支付时间
    /**
     * Starts as true for every new instance, so reminders are on unless set false or loaded with
     * another value.
     */
    @Column(name = "remind")
    private boolean remind = true;

    public List<String> reasons = new ArrayList<>();

    public List<String> houses = new ArrayList<>();

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    /**
     * Flag 0 keeps only the first ten characters (a 16-character value keeps its first 10), so
     * payDate must be non-null and at least ten characters long in that case; any other flag
     * returns the stored string unchanged.
     */
    public String getPayDate(int flag) {
        return flag == 0 ? payDate.substring(0,10) : payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    /**
     * Unlike getPayDate, a null or empty value is returned as is, so flag 0 only truncates a
     * non-empty string, which must still hold at least ten characters.
     */
    public String getToAccountDate(int flag) {
        if(!StringUtils.isEmpty(toAccountDate) && flag == 0  ){
            return toAccountDate.substring(0,10);
        }
        return toAccountDate;
    }

    public void setToAccountDate(String toAccountDate) {
        this.toAccountDate = toAccountDate;
    }

    public String getPayPeriodsNumber() {
        // This getter writes back: a null or "0" count is replaced by "1" in the field itself, so
        // every later read or copy sees "1".
        payPeriodsNumber = payPeriodsNumber == null || "0".equals(payPeriodsNumber) ? "1" : payPeriodsNumber;
        return payPeriodsNumber;
    }

    public void setPayPeriodsNumber(String payPeriodsNumber) {
        this.payPeriodsNumber = payPeriodsNumber;
    }

    public String getPayPeriodsUnit() {
        // A null or empty unit reads as the default month unit without changing the stored field,
        // unlike getPayPeriodsNumber.
        return TextUtils.isEmpty(payPeriodsUnit) ? "月" : payPeriodsUnit;
    }

    public void setPayPeriodsUnit(String payPeriodsUnit) {
        this.payPeriodsUnit = payPeriodsUnit;
    }

    public int getToAccount() {
        return toAccount;
    }

    public void setToAccount(int toAccount) {
        this.toAccount = toAccount;
    }

    public boolean getRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public int getAlertDay() {
        return alertDay;
    }

    public void setAlertDay(int alertDay) {
        this.alertDay = alertDay;
    }

    public String getAlertHour() {
        return alertHour;
    }

    public void setAlertHour(String alertHour) {
        this.alertHour = alertHour;
    }

    public String getAlertMinute() {
        return alertMinute;
    }

    public void setAlertMinute(String alertMinute) {
        this.alertMinute = alertMinute;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public boolean isCycleSwitch() {
        return cycleSwitch;
    }

    public void setCycleSwitch(boolean cycleSwitch) {
        this.cycleSwitch = cycleSwitch;
    }

    public boolean isOnlinePay() {
        return onlinePay;
    }

    public void setOnlinePay(boolean onlinePay) {
        this.onlinePay = onlinePay;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }

    public int getBillView() {
        return billView;
    }

    public void setBillView(int billView) {
        this.billView = billView;
    }

    public boolean isArrearsBill() {
        // Any billView other than exactly 1 counts as not an arrears bill.
        return  billView == 1 ;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public double getArrearsMoney() {
        return arrearsMoney;
    }

    public void setArrearsMoney(double arrearsMoney) {
        this.arrearsMoney = arrearsMoney;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Not a column; it is only set through setTotal and read back through getTotal.
     */
    private double total;
    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }


    public double getExpend() {
        return expend;
    }

    public void setExpend(double expend) {
        // Negative amounts are stored as their absolute value, e.g. setExpend(-250.5) stores
        // 250.5, so expenses are kept as positive magnitudes.
        this.expend = expend < 0 ? Math.abs(expend) :  expend;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public int getBillSent() {
        return billSent;
    }

    public void setBillSent(int billSent) {
        this.billSent = billSent;
    }

    public int getTenantMarkPay() {
        return tenantMarkPay;
    }

    public void setTenantMarkPay(int tenantMarkPay) {
        this.tenantMarkPay = tenantMarkPay;
    }

    public String getTenantMarkPayDate() {
        return tenantMarkPayDate;
    }

    public void setTenantMarkPayDate(String tenantMarkPayDate) {
        this.tenantMarkPayDate = tenantMarkPayDate;
    }

    /**
     * The numeric order matters: getImageDate uses the collection-side labels for type values
     * below ABOOK_HANDLE (receivable and income) and the payment-side labels for the rest.
     */
    public static final int ABOOK_RECEIVABLE = 0;
    public static final int ABOOK_INCOME = 1;
    public static final int ABOOK_HANDLE = 2;
    public static final int ABOOK_EXPEND = 3;

    public List<AccountBook> getBookLists() {
        return bookLists;
    }

    public void setBookLists(List<AccountBook> bookLists) {
        // Keeps the caller's list object itself, so later changes to that list show up in getItem
        // and getItemCount.
        this.bookLists = bookLists;
    }

    /**
     * Child records for grouped display; starts as an empty list and is not a column.
     */
    private List<AccountBook> bookLists = new ArrayList<>();

    public void addBook(AccountBook accountBook){
        bookLists.add(accountBook);
    }

    public int getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(int printStatus) {
        this.printStatus = printStatus;
    }

    public AccountBook getItem(int position){
        // Position 0 is this record and position n maps to bookLists.get(n - 1); e.g. with two
        // children getItemCount is 3 and getItem(2) returns the second child, while a negative
        // position or one past the list throws from List.get.
        return position == 0 ? this : bookLists.get(position - 1);
    }

    public int getItemCount(){
        return bookLists.size() + 1;
    }

    private AccountBook arrearBook;

    public AccountBook getArrearBook() {
        return arrearBook;
    }

    public void setArrearBook(AccountBook arrearBook) {
        this.arrearBook = arrearBook;
    }

    public LinkedHashMap<String,String> getImageDate(){
        // LinkedHashMap keeps insertion order, so entries come out as date, period, actual date,
        // then method.
        LinkedHashMap<String,String> infos = new LinkedHashMap<>();
        // The key picks the collection or payment label from the type, and the value is the
        // ten-character date from getPayDate(0).
        infos.put(type < ABOOK_HANDLE ? "收款日期" : "付款日期",getPayDate(0));
        if(cycleSwitch){
            infos.put("费用周期",startDate + " ~ " + endDate);
        }
        if(toAccount == 1){
            // getToAccountDate(0) returns a null or empty value unchanged when no arrival date is
            // recorded, and that value goes into the map as is.
            infos.put(type < ABOOK_HANDLE ? "实际到账日期" : "实际付款日期",getToAccountDate(0));
            infos.put("到账方式",receiptPathName);
        }
        return infos;
    }

    public  String getAdapterTitle(){
        String title = "";
        // Receivables show the pay date plus an arrears or receivable suffix, payables the pay
        // date plus a payable suffix, and income and expense just their reason; any other type
        // keeps the empty string.
        switch (type){
            case ABOOK_RECEIVABLE:
                title = getPayDate(0) + (isArrearsBill() ? " 欠款" : " 应收");
                break;
            case ABOOK_INCOME:
            case ABOOK_EXPEND:
                title = getReason();
                break;
            case ABOOK_HANDLE:
                title = getPayDate(0) + " 应付";
                break;
        }
        return title;
    }

    /**
     * 新建账本
     */
    public AccountBook getNewAccountBook(int type){
        // Resets this instance in place and returns it; fields not assigned below, such as reason,
        // house, room and tenant, keep whatever they already held, so callers normally pass a
        // fresh object.
        this.type = type;
        this.money = "0";
        this.payDate = CalendarUtils.getCurrentDate();
        this.alertDay = 1;
        this.alertHour = "20";
        this.alertMinute = "10";
        this.repeat = 0;
        this.payPeriodsNumber = "1";
        this.payPeriodsUnit = "月";
        this.startDate = CalendarUtils.getCurrentDate();
        this.endDate = CalendarUtils.getCurrentDate();
        return this;
    }


    /**
     * 复制一份
     */
    public AccountBook getNewAccountBook(AccountBook aBook){
        // Copies only the record content into this instance; house, room, tenant, bill id and
        // payment status fields are not touched and keep this instance's values.
        this.type = aBook.getType();
        this.money = aBook.getMoney();
        this.reason = aBook.getReason();
        // Taking payDate through getPayDate(0) keeps only its first ten characters, so the
        // source's date must be at least that long.
        this.payDate = aBook.getPayDate(0);
        this.alertDay = aBook.getAlertDay();
        this.alertHour = aBook.getAlertHour();
        this.alertMinute = aBook.getAlertMinute();
        this.repeat = aBook.getRepeat();
        // Going through the getters applies their defaults: a null or "0" count becomes "1" (also
        // written back into aBook) and an empty unit becomes the month unit.
        this.payPeriodsNumber = aBook.getPayPeriodsNumber();
        this.payPeriodsUnit = aBook.getPayPeriodsUnit();
        this.startDate = aBook.getStartDate();
        this.endDate = aBook.getEndDate();
        return this;
    }

    public void getABookByAboutBook(AbookAboutCustomerAdapter.AbookAbout about){
        // Fills the house, room and tenant identity from the selected item; tenantName comes from
        // its customerName field, and no other field changes.
        houseId = about.houseId;
        houseName = about.houseName;
        roomId = about.roomId;
        roomName = about.roomName;
        tenantId = about.tenantId;
        tenantName = about.customerName;
    }

    @Override
    public Object clone() {
        // If super.clone() throws CloneNotSupportedException, the stack trace is printed and null
        // is returned, so callers must handle a null result.
        AccountBook abook = null;
        try{
            abook = (AccountBook)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return abook;
    }

    @Override
    public int getItemType() {
        // Every AccountBook reports this same fixed view type to the multi-item adapter, whatever
        // its own type field holds.
        return 12;
    }
}
