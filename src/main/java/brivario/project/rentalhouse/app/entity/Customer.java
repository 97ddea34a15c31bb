/*
 * Holds a tenant's lease, billing and reminder settings as a T_CUSTOMER row mapped by xUtils, plus
 * fields that live only in memory: the Room and the Identity, Picture, RentIP and
 * CustomerBillCostItem lists, screen flags, and values such as the day difference. deepCopy
 * round-trips the whole object through Java serialization to give an independent copy.
 * getLeaseInfo and CustomerHistory both feed the static leaseInfo, so a current and a past tenant
 * show the same lease rows. getItemType returns 4 for the multi-type list adapter.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.common.AppUtils;

/**
 * 租客 Tenant of a room. The tree-node fields group tenants under a house or notice group.
 */
@Table(name = "T_CUSTOMER")
public class Customer extends EntityStrBase implements MultiItemEntity {

    public Room room;
    public List<Identity> identities;
    public List<Picture> pics;
    public List<RentIP> rentIPList;
    public List<CustomerBillCostItem> costItems;
    /**
     * Set on the system notice groups, whose selection excludes the other groups.
     */
    public boolean isNoticeSelSys;
    /**
     * Set when the rent was changed on screen.
     */
    public boolean isChange;

    @Column(name = "name")
    private String name;
    @Column(name = "phone")
    private String phone;
    @Column(name = "roomId")
    private String roomId;
    @Column(name = "rentalStartDate")
    private String rentalStartDate;
    @Column(name = "leaseTime")
    private String leaseTime;
    @Column(name = "rent")
    private double rent;
    @Column(name = "deposit")
    private double deposit;
    @Column(name = "paymentNum")
    private int paymentNum;
    @Column(name = "paymentPeriods")
    private String paymentPeriods;
    @Column(name = "BillCategory")
    private int billCategory;
    /**
     * Field and column names differ: the hydropower count is stored as CostSettlementCycle and its
     * unit as CostSettlementUnit, so queries must use the column names while Java code uses the
     * field names.
     */
    @Column(name = "CostSettlementCycle")
    private int paymentNum_hydropower;
    @Column(name = "CostSettlementUnit")
    private String paymentPeriods_hydropower;
    @Column(name = "advanceDays")
    private int advanceDays;
    @Column(name = "costAdvanceDays")
    private int costAdvanceDays;
    @Column(name = "totalCustomer")
    private int totalCustomer;
    @Column(name = "tenantBindStatus")
    private int tenantBindStatus;
    @Column(name = "landlordBindStatus")
    private int landlordBindStatus;
    @Column(name = "bindCode")
    private String bindCode;
    @Column(name = "db_status")
    private int db_status;
    @Column(name = "ECAmount")
    private int eCAmount;
    /**
     * orderNum is a long, so values beyond the int range survive a round trip through the table.
     */
    @Column(name = "orderNum")
    private long orderNum;
    @Column(name = "createTime")
    private String createTime;
    /**
     * The reminder is a flag plus day, hour and minute ints; the setters accept any number, so
     * ranges such as 0 to 23 for the hour are left to callers.
     */
    @Column(name = "remind")
    private boolean remind;
    @Column(name = "remindDay")
    private int remindDay;
    @Column(name = "remindHour")
    private int remindHour;
    @Column(name = "remindMrinute")
    private int remindMrinute;
    @Column(name = "remark")
    private String remark;
    private String relation;
    private String key;
    private double newRent;
    private int overDubBillDay;
    private String qrCodeUrl;
    private long dayDiff;
    private int titleColor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRentalStartDate() {
        return rentalStartDate;
    }

    public void setRentalStartDate(String rentalStartDate) {
        this.rentalStartDate = rentalStartDate;
    }

    public String getLeaseTime() {
        return leaseTime;
    }

    public void setLeaseTime(String leaseTime) {
        this.leaseTime = leaseTime;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public int getPaymentNum() {
        return paymentNum;
    }

    public void setPaymentNum(int paymentNum) {
        this.paymentNum = paymentNum;
    }

    public String getPaymentPeriods() {
        return paymentPeriods;
    }

    public void setPaymentPeriods(String paymentPeriods) {
        this.paymentPeriods = paymentPeriods;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    public int getPaymentNum_hydropower() {
        return paymentNum_hydropower;
    }

    public void setPaymentNum_hydropower(int paymentNum_hydropower) {
        this.paymentNum_hydropower = paymentNum_hydropower;
    }

    public String getPaymentPeriods_hydropower() {
        return paymentPeriods_hydropower;
    }

    public void setPaymentPeriods_hydropower(String paymentPeriods_hydropower) {
        this.paymentPeriods_hydropower = paymentPeriods_hydropower;
    }

    public int getAdvanceDays() {
        return advanceDays;
    }

    public void setAdvanceDays(int advanceDays) {
        this.advanceDays = advanceDays;
    }

    public int getCostAdvanceDays() {
        return costAdvanceDays;
    }

    public void setCostAdvanceDays(int costAdvanceDays) {
        this.costAdvanceDays = costAdvanceDays;
    }

    public int getTotalCustomer() {
        return totalCustomer;
    }

    public void setTotalCustomer(int totalCustomer) {
        this.totalCustomer = totalCustomer;
    }

    public int getTenantBindStatus() {
        return tenantBindStatus;
    }

    public void setTenantBindStatus(int tenantBindStatus) {
        this.tenantBindStatus = tenantBindStatus;
    }

    public void setLandlordBindStatus(int landlordBindStatus) {
        this.landlordBindStatus = landlordBindStatus;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public int getDb_status() {
        return db_status;
    }

    public void setDb_status(int db_status) {
        this.db_status = db_status;
    }

    public int geteCAmount() {
        return eCAmount;
    }

    public void seteCAmount(int eCAmount) {
        this.eCAmount = eCAmount;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The boolean getter is named getRemind rather than isRemind; code that finds properties by
     * name must look for that form.
     */
    public boolean getRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public int getRemindDay() {
        return remindDay;
    }

    public void setRemindDay(int remindDay) {
        this.remindDay = remindDay;
    }

    public int getRemindHour() {
        return remindHour;
    }

    public void setRemindHour(int remindHour) {
        this.remindHour = remindHour;
    }

    public int getRemindMrinute() {
        return remindMrinute;
    }

    public void setRemindMrinute(int remindMrinute) {
        this.remindMrinute = remindMrinute;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public double getNewRent() {
        return newRent;
    }

    public void setNewRent(double newRent) {
        this.newRent = newRent;
    }

    public int getOverDubBillDay() {
        return overDubBillDay;
    }

    public void setOverDubBillDay(int overDubBillDay) {
        this.overDubBillDay = overDubBillDay;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public void setDayDiff(long dayDiff) {
        this.dayDiff = dayDiff;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public long getDayDiff() {
        return dayDiff;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * A copy of the whole object graph (room, house, identities, pictures ...), so edits of the
     * copy leave this one as it is.
     */
    public Object deepCopy() {
        // Serializing and reading back yields a new graph with no shared references, so the copy's
        // lists, room and their elements can change freely; every object reached must be
        // Serializable.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            // Closing before toByteArray flushes the stream's buffered block data; reading earlier
            // could see a truncated stream and fail.
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            // readObject returns Object, so callers cast the result to Customer.
            return in.readObject();
        } catch (Exception e) {
            // Any IOException or ClassNotFoundException, for example from a field object that is
            // not serializable, is rethrown unchecked, so callers never get a partial copy.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lease rows of the detail screen, in display order.
     */
    public LinkedHashMap<String, String> getLeaseInfo() {
        // Delegates to leaseInfo with this tenant's lease fields, the same helper CustomerHistory
        // uses, so both screens show identical rows.
        return Customer.leaseInfo(rentalStartDate, leaseTime, rent, deposit, paymentNum, paymentPeriods,
                billCategory, paymentNum_hydropower, paymentPeriods_hydropower);
    }

    /**
     * Package-private and static so it works on plain values from either tenant class.
     */
    static LinkedHashMap<String, String> leaseInfo(String start, String end, double rent, double deposit,
                                                    int paymentNum, String paymentPeriods, int billCategory,
                                                    int hydropowerNum, String hydropowerPeriods) {
        // A LinkedHashMap keeps insertion order, which is the display order of the rows.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Plain concatenation: a null start or end shows as the text null, so a missing end gives
        // the start followed by " ~ null".
        map.put("租期", start + " ~ " + end);
        map.put("租金", AppUtils.doble2Str2(rent));
        map.put("押金", AppUtils.doble2Str2(deposit));
        // int plus String concatenates: paymentNum 3 with unit text u gives "3" followed by u with
        // no space; the hydropower row below is built the same way.
        map.put("交租周期", paymentNum + paymentPeriods);
        // A tenant billed for water and power apart from the rent has a cycle of its own.
        if (billCategory != Bill.billCategory_blend) {
            map.put("水电周期", hydropowerNum + hydropowerPeriods);
        }
        // The map holds four rows when billCategory equals Bill.billCategory_blend and five
        // otherwise.
        return map;
    }

    @Override
    public int getItemType() {
        // View type 4 tells the multi-type adapter which layout to use; EmptyInfo uses 99 and
        // CustomerHistory 8, so the values stay distinct.
        return 4;
    }
}
