/*
 * Maps an online-paid bill snapshot to a row of T_BILLSNAP through xUtils column annotations:
 * tenant, room and lease text, amounts, and settlement and payment details. Fee lines are not
 * columns here; they live in T_BILLFEESNAP rows whose BillSnapId matches this key, and they are
 * hung on billFeeSnapList after reading. Most columns have a getter and a setter; the payment fee,
 * the pay flag, the bank fields and the order number can only be read.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Snapshot of a bill paid online; money in hundredths.
 */
@Table(name = "T_BILLSNAP")
public class BillSnap {

    /**
     * Not stored; the fee lines read for the detail screen.
     */
    public List<BillFeeSnap> billFeeSnapList;

    /**
     * autoGen is false, so saving does not generate the key: set it with setBillSnapId first, and
     * a second snapshot with the same id clashes on the primary key.
     */
    @Column(name = "BillSnapId", isId = true, autoGen = false)
    private int billSnapId;
    /**
     * The bill id is a String kept apart from the int snapshot key; neither is derived from the
     * other here.
     */
    @Column(name = "BillId")
    private String billId;
    /**
     * House and tenant ids can be set but have no getter in this class.
     */
    @Column(name = "HouseId")
    private String houseId;
    @Column(name = "TenantId")
    private String tenantId;
    @Column(name = "HouseName")
    private String houseName;
    @Column(name = "RoomName")
    private String roomName;
    @Column(name = "TenantName")
    private String tenantName;
    @Column(name = "TenantPhone")
    private String tenantPhone;
    /**
     * Rent day, lease dates, pay date and settlement time are all stored as text exactly as given;
     * nothing here parses or checks their format.
     */
    @Column(name = "RentDay")
    private String rentDay;
    @Column(name = "RentStart")
    private String rentStart;
    @Column(name = "RentEnd")
    private String rentEnd;
    /**
     * Bill type and category are plain ints stored as given; no value is checked on set.
     */
    @Column(name = "BillType")
    private int billType;
    @Column(name = "BillCategory")
    private int billCategory;
    /**
     * Amounts are doubles, which hold whole numbers exactly up to 2^53, so rounding error enters
     * only when a caller divides or multiplies by fractions.
     */
    @Column(name = "Pledge")
    private double pledge;
    @Column(name = "Rent")
    private double rent;
    /**
     * Field and column are both spelled TotalMeoney; queries written against the column must use
     * that exact spelling.
     */
    @Column(name = "TotalMeoney")
    private double totalMeoney;
    @Column(name = "Surplus")
    private double surplus;
    @Column(name = "SettlementMoney")
    private double settlementMoney;
    @Column(name = "PayFee")
    private double payFee;
    @Column(name = "PayDate")
    private String payDate;
    @Column(name = "SettlementTime")
    private String settlementTime;
    /**
     * Status is a plain int; no allowed range is checked on set.
     */
    @Column(name = "Status")
    private int status;
    /**
     * IsPay is an int column, not a boolean, so callers test it by number.
     */
    @Column(name = "IsPay")
    private int isPay;
    @Column(name = "BankCode")
    private String bankCode;
    @Column(name = "BankName")
    private String bankName;
    @Column(name = "PayOrderNumber")
    private String payOrderNumber;
    @Column(name = "Remark")
    private String remark;

    public int getBillSnapId() {
        return billSnapId;
    }

    public void setBillSnapId(int billSnapId) {
        this.billSnapId = billSnapId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getTenantPhone() {
        return tenantPhone;
    }

    public void setTenantPhone(String tenantPhone) {
        this.tenantPhone = tenantPhone;
    }

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    public String getRentStart() {
        return rentStart;
    }

    public void setRentStart(String rentStart) {
        this.rentStart = rentStart;
    }

    public String getRentEnd() {
        return rentEnd;
    }

    public void setRentEnd(String rentEnd) {
        this.rentEnd = rentEnd;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    public double getPledge() {
        return pledge;
    }

    public void setPledge(double pledge) {
        this.pledge = pledge;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getTotalMeoney() {
        return totalMeoney;
    }

    public void setTotalMeoney(double totalMeoney) {
        this.totalMeoney = totalMeoney;
    }

    public double getSurplus() {
        return surplus;
    }

    public void setSurplus(double surplus) {
        this.surplus = surplus;
    }

    public double getSettlementMoney() {
        return settlementMoney;
    }

    public void setSettlementMoney(double settlementMoney) {
        this.settlementMoney = settlementMoney;
    }

    public double getPayFee() {
        return payFee;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getSettlementTime() {
        return settlementTime;
    }

    public void setSettlementTime(String settlementTime) {
        this.settlementTime = settlementTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsPay() {
        return isPay;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getPayOrderNumber() {
        return payOrderNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
