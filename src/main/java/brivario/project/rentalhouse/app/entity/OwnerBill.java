/*
 * Stores one bill of rent paid to an owner in T_OWNERBILL, keyed by OwnerBillId and tied to its
 * owner through the OwnerId column. The detail lines, the owner object and the total are public
 * fields outside the table, filled by callers. key, diffDay and statusColor are likewise kept only
 * on the object. Every bill reports view type 9 to a multi-type list.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Bill of rent paid to an owner.
 */
@Table(name = "T_OWNERBILL")
public class OwnerBill extends EntityBase implements MultiItemEntity {

    /**
     * Not stored; total of the bill's details.
     */
    public double totalMeoney;
    /**
     * The detail rows live in T_OWNERBILLDETAIL, matched through their own OwnerBillId column, and
     * are not saved with this row.
     */
    public List<OwnerBillDetail> ownerBillDetails;
    public Owner owner;

    /**
     * Primary key set by the caller, since autoGen is false.
     */
    @Column(name = "OwnerBillId", isId = true, autoGen = false)
    private int ownerBillId;
    /**
     * Same column name as Owner's key column, which is how a bill points at its owner.
     */
    @Column(name = "OwnerId")
    private int ownerId;
    @Column(name = "billType")
    private int billType;
    @Column(name = "billDate")
    private String billDate;
    @Column(name = "rentStart")
    private String rentStart;
    /**
     * The column name rentENd must stay as written, since a different name would map the field to
     * another column.
     */
    @Column(name = "rentENd")
    private String rentENd;
    @Column(name = "rent")
    private double rent;
    @Column(name = "pledge")
    private double pledge;
    @Column(name = "payStatus")
    private int payStatus;
    @Column(name = "payDate")
    private String payDate;
    @Column(name = "payOpTime")
    private String payOpTime;
    /**
     * Holds the name as text, a String like ReceiptPath's name column, not a ReceiptPath id.
     */
    @Column(name = "ReceiptPathName")
    private String receiptPathName;
    @Column(name = "remark")
    private String remark;
    private String key;
    private long diffDay;
    private int statusColor;

    public int getOwnerBillId() {
        return ownerBillId;
    }

    public void setOwnerBillId(int ownerBillId) {
        this.ownerBillId = ownerBillId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getRentStart() {
        return rentStart;
    }

    public void setRentStart(String rentStart) {
        this.rentStart = rentStart;
    }

    public String getRentENd() {
        return rentENd;
    }

    public void setRentENd(String rentENd) {
        this.rentENd = rentENd;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getPledge() {
        return pledge;
    }

    public void setPledge(double pledge) {
        this.pledge = pledge;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setPayOpTime(String payOpTime) {
        this.payOpTime = payOpTime;
    }

    public String getReceiptPathName() {
        return receiptPathName;
    }

    public void setReceiptPathName(String receiptPathName) {
        this.receiptPathName = receiptPathName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getDiffDay() {
        return diffDay;
    }

    public void setDiffDay(long diffDay) {
        this.diffDay = diffDay;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }

    @Override
    public int getItemType() {
        // One fixed type for every bill, distinct from the 6 and 10 that Owner returns.
        return 9;
    }
}
