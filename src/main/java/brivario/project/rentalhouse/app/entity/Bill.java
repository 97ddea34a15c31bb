/*
 * Defines a bill record that xUtils maps to table T_BILL, and extends BillAndAbook so bills sort
 * by their sortDate string. It implements MultiItemEntity so a multi-type list adapter can show
 * it. Besides the stored columns, it carries runtime data filled by other code: the customer, fee
 * lists, bank accounts, a group bill and send results. Its methods turn this state into several
 * things: LinkedHashMaps of label to text whose insertion order is the display order, a BillSnap
 * copy with money in hundredths, and a day count measured from rentDay. billType and billCategory
 * decide which rows each display map contains.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

@Table(name = "T_BILL")
public class Bill extends BillAndAbook implements MultiItemEntity {

    /**
     * The billCategory_* values go in billCategory and the *_type values below go in billType. The
     * display methods branch on both; for example, a hydropower bill never gets a rent or pledge
     * row.
     */
    public static final int billCategory_blend = 0;
    public static final int billCategory_rent = 1;
    public static final int billCategory_hydropower = 2;

    public static final int commomBill_type=0;//普通账单
    public static final int firstBill_type=1;//首次缴费账单
    public static final int cleanBill_type=2;//退租清算账单

    @Column(name = "customerId")
    private String customerId;//租客ID
    @Column(name = "status")
    private int status;//状态
    @Column(name = "remark")
    private String remark;//账单备注
    @Column(name = "rentENd")
    private String rentENd;//缴费结束时间
    @Column(name = "rentStart")
    private String rentStart;//缴费开始时间
    @Column(name = "toAccount")
    private boolean toAccount;//是否到帐
    @Column(name = "billSent")
    private boolean billSent;//是否已发账单
    @Column(name = "rentDay")
    private String rentDay;//账单日期
    @Column(name = "rent")
    private double rent;//月租金
    @Column(name = "orderNum")
    private long orderNum;//账单编号
    @Column(name = "dataUpload")
    private boolean dataUpload;//上传状态
    @Column(name = "pledge")
    private double pledge;//押金
    @Column(name = "billType")
    private int billType;//账单类型： 0：普通账单 1：首次交费 2:退租清算
    @Column(name = "totalMeoney")
    private double totalMeoney;//总金额
    @Column(name = "toAccountDate")
    private String toAccountDate;//到账日期
    /**
     * getBillTotal treats a payAmount of -1 as no separate paid amount and shows totalMeoney in
     * its place.
     */
    @Column(name = "PayAmount")
    private double payAmount;//实付金额
    /**
     * The sign of surplus picks its label in getBillFeeByImage: a positive value is shown as a
     * deduction and a negative value as arrears. toBillSnap stores it in hundredths.
     */
    @Column(name = "Surplus")
    private double surplus;//余额
    @Column(name = "BillCategory")
    private int billCategory;//账单类型：0混合账单  1：租金账单 2：水电账单
    @Column(name = "ToAccountOpTime")
    private String toAccountOpTime;//到账操作时间
    @Column(name = "houseName")
    private String houseName;//房产名称
    @Column(name = "roomName")
    private String roomName;//房间名称
    @Column(name = "printStatus")
    private int printStatus;//是否已打印
    @Column(name = "tenantMarkPay")
    private int tenantMarkPay;//租客标记为已付款
    @Column(name = "readingStatus")
    private int readingStatus;//抄表状态
    @Column(name = "ReceiptPathName")
    private String receiptPathName;//收款方式
    @Column(name = "TenantMarkPayDate")
    private String tenantMarkPayDate;//租户标记支付时间

    /**
     * 发送状态
     */
    public int sendStatus;

    /**
     * 是否已支付
     */
    public int isPay;
    /**
     * 非表字段 账单快照id
     */
    public int billSnapId;

    /**
     * 非表字段 关联押金记录数目
     */
    public int bkCount;

    /**
     * sendResult 发送结果
     */
    public String sendResult;

    /**
     * sendResultMsg 失败结果文字
     */
    public String sendResultMsg;

    private String key;
    public List<BankAccount> bankAccounts; //银行信息列表
    /**
     * 分组账单 关联对象
     */
    public Bill group;

    /**
     * 账单费用
     */
    public List<BillFee> billFeeList;
    public List<CustomerBillCostItem> costItems;//账单费用
    /**
     * toBillSnap reads tenant, room and house details through this customer. getBillDate uses its
     * own Customer argument instead of this field.
     */
    public Customer customer;
    //对账户账本的选择相关
    public boolean isAccountAbook=false;
    private AccountBook arrearsBook;//欠款账本
    public double exemptValue=0;//优惠金额


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRentENd() {
        return rentENd;
    }

    public void setRentENd(String rentENd) {
        this.rentENd = rentENd;
    }

    public String getRentStart() {
        return rentStart;
    }

    public void setRentStart(String rentStart) {
        this.rentStart = rentStart;
    }

    public boolean getToAccount() {
        return toAccount;
    }

    public void setToAccount(boolean toAccount) {
        this.toAccount = toAccount;
    }

    public boolean getBillSent() {
        return billSent;
    }

    public void setBillSent(boolean billSent) {
        this.billSent = billSent;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public boolean getDataUpload() {
        return dataUpload;
    }

    public void setDataUpload(boolean dataUpload) {
        this.dataUpload = dataUpload;
    }

    public double getPledge() {
        return pledge;
    }

    public void setPledge(double pledge) {
        this.pledge = pledge;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getToAccountDate() {
        return toAccountDate;
    }

    public void setToAccountDate(String toAccountDate) {
        this.toAccountDate = toAccountDate;
    }

    public double getTotalMeoney() {
        return totalMeoney;
    }

    public void setTotalMeoney(double totalMeoney) {
        this.totalMeoney = totalMeoney;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    public double getSurplus() {
        return surplus;
    }

    public void setSurplus(double surplus) {
        this.surplus = surplus;
    }

    public double getRoundMoney() {
        return roundMoney;
    }

    public void setRoundMoney(double roundMoney) {
        this.roundMoney = roundMoney;
    }

    /**
     * Declared among the accessors but still mapped to the RoundMoney column. Neither toBillSnap
     * nor toString includes it.
     */
    @Column(name = "RoundMoney")
    private double roundMoney;//找零金额

    public String getToAccountOpTime() {
        return toAccountOpTime;
    }

    public void setToAccountOpTime(String toAccountOpTime) {
        this.toAccountOpTime = toAccountOpTime;
    }

    public String getHouseName() {
        return this.houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(int printStatus) {
        this.printStatus = printStatus;
    }

    public int getTenantMarkPay() {
        return tenantMarkPay;
    }

    public void setTenantMarkPay(int tenantMarkPay) {
        this.tenantMarkPay = tenantMarkPay;
    }

    public int getReadingStatus() {
        return readingStatus;
    }

    public void setReadingStatus(int readingStatus) {
        this.readingStatus = readingStatus;
    }

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }

    public String getTenantMarkPayDate() {
        return tenantMarkPayDate;
    }

    public void setTenantMarkPayDate(String tenantMarkPayDate) {
        this.tenantMarkPayDate = tenantMarkPayDate;
    }

    public AccountBook getArrearsBook() {
        return arrearsBook;
    }

    public void setArrearsBook(AccountBook arrearsBook) {
        this.arrearsBook = arrearsBook;
    }

    /**
     * Money goes into the snapshot as whole hundredths: the value is multiplied by 100 and rounded
     * to the nearest int. For example, 1.15 becomes 115 and -3.456 becomes -346.
     */
    public BillSnap toBillSnap() {
        BillSnap billSnap = new BillSnap();
        // The snapshot is tied to this bill through the id from the base entity. The date strings
        // are copied unchanged.
        billSnap.setBillId(getId());
        billSnap.setRentDay(getRentDay());
        billSnap.setRentStart(getRentStart());
        billSnap.setRentEnd(getRentENd());
        billSnap.setBillType(getBillType());
        billSnap.setBillCategory(getBillCategory());
        // Math.round gives a long that is then cast to int, so an amount must lie within about
        // ±21,474,836.47 to fit after scaling. For example, a pledge of 2000.5 is stored as
        // 200050.
        billSnap.setPledge((int) Math.round(getPledge() * 100));
        billSnap.setRent((int) Math.round(getRent() * 100));
        billSnap.setTotalMeoney((int) Math.round(getTotalMeoney() * 100));
        billSnap.setSurplus((int) Math.round(getSurplus() * 100));

        // Tenant, room and house fields are filled only as far down the chain customer → room →
        // house as each link is non-null. Missing links leave those snapshot fields at their
        // defaults.
        if (customer != null) {
            billSnap.setTenantId(customer.getId());
            billSnap.setTenantName(customer.getName());
            billSnap.setTenantPhone(customer.getPhone());
            if (customer.room != null) {
                billSnap.setRoomName(customer.room.getRoomName());
                if(customer.room.house != null){
                    billSnap.setHouseId(customer.room.house.getId());
                    billSnap.setHouseName(customer.room.house.getHouseName());
                }
            }
        }

        billSnap.setRemark(getRemark());

        return billSnap;
    }

    /**
     * 账单日期信息
     */
    public LinkedHashMap<String, String> getBillDate(Customer customer) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Ordinary and first bills show the billing day and the period as rentStart ~ rentENd. A
        // clearance bill instead shows the lease date from the customer argument, then the
        // clearance day. The argument must therefore be non-null for clearance bills.
        if (billType != cleanBill_type) {
            map.put("收租日期", rentDay);
            map.put("缴费周期", rentStart + " ~ " + rentENd);
        } else {
            map.put("到租日期", customer.getLeaseTime());
            map.put("清算日期", rentDay);
        }

        // Only settled bills get the settlement rows, and the date label depends on bill type. For
        // example, a settled ordinary bill yields four entries in order: billing day, period,
        // arrival date and payment method.
        if (toAccount) {
            map.put(billType != cleanBill_type ? "到账日期" : "实际清算日期", toAccountDate);
            map.put("到账方式", receiptPathName);
        }

        return map;
    }

    /**
     * 基础费用信息
     */
    public LinkedHashMap<String, String> getBillBaseFee() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The rows by case are: an ordinary rent or blend bill gives rent only; a first bill that
        // is not hydropower gives rent, then pledge; a non-clearance hydropower bill gives an
        // empty map; a clearance bill gives only the refunded pledge with a leading minus.
        if (billType != cleanBill_type && billCategory != billCategory_hydropower)
            map.put("租金", AppUtils.doble2Str2(rent));
        if (billType == firstBill_type && billCategory != billCategory_hydropower)
            map.put("押金", AppUtils.doble2Str2(pledge));
        if (billType == cleanBill_type) {
            map.put("退还押金", "-" + AppUtils.doble2Str2(pledge));
        }
        return map;
    }

    /**
     * 账单费用 导出图片使用
     */
    public LinkedHashMap<String, String> getBillFeeByImage() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Uses the same row rules as getBillBaseFee but with payable-style labels, then appends a
        // surplus or arrears row.
        if (billType != cleanBill_type && billCategory != billCategory_hydropower)
            map.put("应交租金", AppUtils.doble2Str2(rent));
        if (billType == firstBill_type && billCategory != billCategory_hydropower)
            map.put("应交押金", AppUtils.doble2Str2(pledge));
        if (billType == cleanBill_type)
            map.put("退还押金", "-" + AppUtils.doble2Str2(pledge));

        // A zero surplus adds nothing. Otherwise the sign picks the label and the absolute value
        // is formatted. Surplus 30 gives a surplus row of "-" plus 30, and surplus -50 gives an
        // arrears row of 50, each in doble2Str2's format.
        if (surplus != 0) {
            if (surplus > 0) map.put(CommonUtils.getString(R.string.text_bill_surplus), "-" + AppUtils.doble2Str2(Math.abs(surplus)));
            else map.put(CommonUtils.getString(R.string.text_bill_arrears), AppUtils.doble2Str2(Math.abs(surplus)));
        }
        return map;
    }

    /**
     * 合计费用
     */
    public LinkedHashMap<String, String> getBillTotal() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The total row is always the first entry, for every bill type.
        map.put(CommonUtils.getString(R.string.text_bill_total), AppUtils.doble2Str2(totalMeoney));
        if (billType == cleanBill_type) {
            // For clearance bills, a second row restates the total under a label chosen by sign. A
            // strictly positive total uses text_bill_total_lable1, and a zero or negative total
            // uses text_bill_total_lable2.
            if (totalMeoney > 0.0) {
                map.put(CommonUtils.getString(R.string.text_bill_total_lable1), AppUtils.doble2Str2(totalMeoney));
            } else {
                map.put(CommonUtils.getString(R.string.text_bill_total_lable2), AppUtils.doble2Str2(totalMeoney));
            }
        }

        // The paid row appears only on settled bills that are not clearance bills, and it is
        // formatted with doble2StrByFlot. With total 1200 and payAmount -1 it shows 1200; with
        // payAmount 1000 it shows 1000.
        if (toAccount && billType != cleanBill_type) {
            map.put(CommonUtils.getString(R.string.text_bill_payAmount), AppUtils.doble2StrByFlot(payAmount == -1 ? totalMeoney : payAmount));
        }

        return map;
    }

    public int getLateDays(){
        // Hands rentDay and today's date to CalendarUtils.getDateDifferenceInDay, so the sign and
        // counting rules are that helper's. rentDay must be a date string the helper can parse.
        return CalendarUtils.getDateDifferenceInDay(rentDay,CalendarUtils.getCurrentDate());

    }

    @Override
    public String toString() {
        // Nested customer, cost items, fee list, bank accounts and group bill are printed through
        // their own toString. roundMoney, exemptValue, isAccountAbook, arrearsBook and sortDate
        // are left out.
        return "Bill{" +
                "rentDay='" + rentDay + '\'' +
                ", rent=" + rent +
                ", billSent=" + billSent +
                ", toAccount=" + toAccount +
                ", rentStart='" + rentStart + '\'' +
                ", rentENd='" + rentENd + '\'' +
                ", remark='" + remark + '\'' +
                ", status=" + status +
                ", orderNum=" + orderNum +
                ", customerId='" + customerId + '\'' +
                ", customer=" + customer +
                ", dataUpload=" + dataUpload +
                ", costItems=" + costItems +
                ", billType=" + billType +
                ", pledge=" + pledge +
                ", toAccountDate='" + toAccountDate + '\'' +
                ", totalMeoney=" + totalMeoney +
                ", payAmount=" + payAmount +
                ", surplus=" + surplus +
                ", toAccountOpTime='" + toAccountOpTime + '\'' +
                ", billCategory=" + billCategory +
                ", houseName='" + houseName + '\'' +
                ", roomName='" + roomName + '\'' +
                ", printStatus=" + printStatus +
                ", tenantMarkPay=" + tenantMarkPay +
                ", readingStatus=" + readingStatus +
                ", receiptPathName='" + receiptPathName + '\'' +
                ", tenantMarkPayDate='" + tenantMarkPayDate + '\'' +
                ", billFeeList=" + billFeeList +
                ", key='" + key + '\'' +
                ", bankAccounts=" + bankAccounts +
                ", group=" + group +
                ", sendStatus=" + sendStatus +
                ", isPay=" + isPay +
                ", billSnapId=" + billSnapId +
                ", bkCount=" + bkCount +
                ", sendResult='" + sendResult + '\'' +
                ", sendResultMsg='" + sendResultMsg + '\'' +
                '}';
    }

    @Override
    public int getItemType() {
        // Every Bill reports the same view type, so a BaseRecyclerViewAdapterHelper multi-type
        // adapter picks one layout for all bills.
        return 7;
    }
}
