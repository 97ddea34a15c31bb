/*
 * Stores one owner record in T_OWNER: contact, house and room names, rent, deposit, lease dates,
 * payment counts, reminder time, bank account and status. Columns map through xUtils annotations,
 * while pics, rentIPList, dayDiff and titleColor are plain fields that a caller fills after
 * loading. getItemType turns the status column into a view type, so owners can sit in a multi-type
 * list next to other items.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 业主 Owner a house or rooms are rented from.
 */
@Table(name = "T_OWNER")
public class Owner extends EntityBase implements MultiItemEntity {

    public List<OwnerImage> pics;
    public List<OwnerRentIP> rentIPList;

    /**
     * Primary key with autoGen false: xUtils does not assign it, so callers must set it with
     * setOwnerId before saving.
     */
    @Column(name = "OwnerId", isId = true, autoGen = false)
    private int ownerId;
    @Column(name = "ownerName")
    private String ownerName;
    @Column(name = "mobleNumber")
    private String mobleNumber;
    /**
     * The field houseID differs in case from the column HouseId; the annotation, not the field
     * name, decides the column, so keep it as is when renaming the field.
     */
    @Column(name = "HouseId")
    private String houseID;
    @Column(name = "houseName")
    private String houseName;
    /**
     * All room names are kept in one string column rather than as separate rows.
     */
    @Column(name = "roomNames")
    private String roomNames;
    @Column(name = "roomType")
    private int roomType;
    @Column(name = "rentMoney")
    private double rentMoney;
    @Column(name = "deposit")
    private double deposit;
    @Column(name = "beginRental")
    private String beginRental;
    @Column(name = "endRental")
    private String endRental;
    @Column(name = "paymentNum")
    private int paymentNum;
    @Column(name = "paymentPeriods")
    private int paymentPeriods;
    @Column(name = "remind")
    private int remind;
    /**
     * alertDay, alertHour and alertMinute together give the reminder time as three ints rather
     * than one date string.
     */
    @Column(name = "alertDay")
    private int alertDay;
    @Column(name = "alertHour")
    private int alertHour;
    @Column(name = "alertMinute")
    private int alertMinute;
    @Column(name = "bankAccount")
    private String bankAccount;
    @Column(name = "remark")
    private String remark;
    /**
     * Read by getItemType; there is no setter in this class, so its value comes from the stored
     * row.
     */
    @Column(name = "Status")
    private int status;
    @Column(name = "checkOutTime")
    private String checkOutTime;
    @Column(name = "ECAmount")
    private int ECAmount;
    @Column(name = "sortNo")
    private int sortNo;
    private long dayDiff;
    private int titleColor;

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getMobleNumber() {
        return mobleNumber;
    }

    public void setMobleNumber(String mobleNumber) {
        this.mobleNumber = mobleNumber;
    }

    public String getHouseID() {
        return houseID;
    }

    public void setHouseID(String houseID) {
        this.houseID = houseID;
    }

    public String getHouseName() {
        return houseName;
    }

    public String getRoomNames() {
        return roomNames;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public double getRentMoney() {
        return rentMoney;
    }

    public void setRentMoney(double rentMoney) {
        this.rentMoney = rentMoney;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public String getBeginRental() {
        return beginRental;
    }

    public void setBeginRental(String beginRental) {
        this.beginRental = beginRental;
    }

    public String getEndRental() {
        return endRental;
    }

    public void setEndRental(String endRental) {
        this.endRental = endRental;
    }

    public int getPaymentNum() {
        return paymentNum;
    }

    public void setPaymentNum(int paymentNum) {
        this.paymentNum = paymentNum;
    }

    public int getPaymentPeriods() {
        return paymentPeriods;
    }

    public void setPaymentPeriods(int paymentPeriods) {
        this.paymentPeriods = paymentPeriods;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getAlertDay() {
        return alertDay;
    }

    public void setAlertDay(int alertDay) {
        this.alertDay = alertDay;
    }

    public int getAlertHour() {
        return alertHour;
    }

    public void setAlertHour(int alertHour) {
        this.alertHour = alertHour;
    }

    public int getAlertMinute() {
        return alertMinute;
    }

    public void setAlertMinute(int alertMinute) {
        this.alertMinute = alertMinute;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public int getECAmount() {
        return ECAmount;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public long getDayDiff() {
        return dayDiff;
    }

    public void setDayDiff(long dayDiff) {
        this.dayDiff = dayDiff;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * 6 for a current owner, 10 for one who has left.
     */
    @Override
    public int getItemType() {
        // Only status 0 counts as current; status 1 and status -1 both give 10.
        return status == 0 ? 6 : 10;
    }
}
