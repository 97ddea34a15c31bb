/*
 * Maps a moved-out tenant to a T_CUSTOMER_HISTORY row through xUtils, keeping the lease terms,
 * house and room names and a relieveDate, and renders the terms through Customer.leaseInfo so the
 * history detail matches the current-tenant screen. getItemType returns 8 for the multi-type list
 * adapter.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.LinkedHashMap;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Tenant who has moved out, kept for the history list.
 */
@Table(name = "T_CUSTOMER_HISTORY")
public class CustomerHistory extends EntityStrBase implements MultiItemEntity {

    /**
     * The name column is customerName here but name in T_CUSTOMER; queries on either table must
     * use that table's own column.
     */
    @Column(name = "customerName")
    private String customerName;
    @Column(name = "phone")
    private String phone;
    @Column(name = "roomId")
    private String roomId;
    /**
     * House and room names are stored as text on the row itself rather than looked up through
     * roomId.
     */
    @Column(name = "houseName")
    private String houseName;
    @Column(name = "roomName")
    private String roomName;
    @Column(name = "rentalStartDate")
    private String rentalStartDate;
    @Column(name = "leaseTime")
    private String leaseTime;
    /**
     * relieveDate has a getter only and, like the lease dates, is plain text.
     */
    @Column(name = "relieveDate")
    private String relieveDate;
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
     * As in Customer, the hydropower count and unit sit in the CostSettlementCycle and
     * CostSettlementUnit columns, whatever the field names say.
     */
    @Column(name = "CostSettlementCycle")
    private int paymentNum_hydropower;
    @Column(name = "CostSettlementUnit")
    private String paymentPeriods_hydropower;
    @Column(name = "totalCustomer")
    private int totalCustomer;
    @Column(name = "ECAmount")
    private int eCAmount;
    @Column(name = "remark")
    private String remark;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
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

    public String getRelieveDate() {
        return relieveDate;
    }

    public double getRent() {
        return rent;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public int getPaymentNum_hydropower() {
        return paymentNum_hydropower;
    }

    public String getPaymentPeriods_hydropower() {
        return paymentPeriods_hydropower;
    }

    public int geteCAmount() {
        return eCAmount;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Lease rows of the detail screen, in display order.
     */
    public LinkedHashMap<String, String> getLeaseInfo() {
        // Deposit and payment period have no getters here but still reach the lease rows through
        // this call; a billCategory other than Bill.billCategory_blend adds the fifth, hydropower
        // row.
        return Customer.leaseInfo(rentalStartDate, leaseTime, rent, deposit, paymentNum, paymentPeriods,
                billCategory, paymentNum_hydropower, paymentPeriods_hydropower);
    }

    @Override
    public int getItemType() {
        // View type 8, distinct from Customer's 4, keeps history rows on their own layout in the
        // multi-type adapter.
        return 8;
    }
}
