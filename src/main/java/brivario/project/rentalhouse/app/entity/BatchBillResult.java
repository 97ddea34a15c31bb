/*
 * Holds one row of a batch to-account result list: the bill, tenant, house and room it concerns,
 * the amounts, an error code, and flags that decide what the row offers next. A multi-type list
 * adapter shows it and reads getItemType to pick the row layout. toAccount records whether the
 * item reached the account, and setRefresh and then changeRefresh derive refresh and showToAccount
 * from it. clone gives a copy that shares nested objects with the original.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Outcome of one bill or account book in a batch to-account run.
 */
public class BatchBillResult extends EntityBase implements MultiItemEntity, Cloneable {

    private String billId;
    private String nextBillId;
    private String customerId;
    private String customerName;
    private String houseId;
    private String houseName;
    private String roomName;
    private String leaseTime;
    private String rentDay;
    private double rent;
    private double totalMoney;
    private int billCategory;
    private int billType;
    private boolean toAccount;
    private boolean expire;
    private boolean accountAbook;
    private boolean arrearsBook;
    private RentIP rentIP;
    /**
     * Starts as an empty string rather than null, so it can be compared or shown before any error
     * is set.
     */
    private String errCode = "";
    /**
     * refresh and showToAccount have getters but no plain setters; they change only through
     * setRefresh and changeRefresh.
     */
    private boolean refresh;
    private boolean showToAccount;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getNextBillId() {
        return nextBillId;
    }

    public void setNextBillId(String nextBillId) {
        this.nextBillId = nextBillId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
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

    public String getLeaseTime() {
        return leaseTime;
    }

    public void setLeaseTime(String leaseTime) {
        this.leaseTime = leaseTime;
    }

    public String getRentDay() {
        return rentDay;
    }

    public void setRentDay(String rentDay) {
        this.rentDay = rentDay;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public int getBillCategory() {
        return billCategory;
    }

    public void setBillCategory(int billCategory) {
        this.billCategory = billCategory;
    }

    public int getBillType() {
        return billType;
    }

    public boolean isToAccount() {
        return toAccount;
    }

    public void setToAccount(boolean toAccount) {
        this.toAccount = toAccount;
    }

    public boolean isExpire() {
        return expire;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public boolean isAccountAbook() {
        return accountAbook;
    }

    public void setAccountAbook(boolean accountAbook) {
        this.accountAbook = accountAbook;
    }

    public boolean isArrearsBook() {
        return arrearsBook;
    }

    public void setArrearsBook(boolean arrearsBook) {
        this.arrearsBook = arrearsBook;
    }

    public RentIP getRentIP() {
        return rentIP;
    }

    public void setRentIP(RentIP rentIP) {
        this.rentIP = rentIP;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isShowToAccount() {
        return showToAccount;
    }

    /**
     * Called after every to-account attempt: a result that did not reach the account offers a
     * reload of the synced data before it may be tried again.
     */
    public void setRefresh() {
        // Trace: toAccount false gives refresh true and showToAccount false; toAccount true gives
        // both false, so after any attempt the send option is hidden.
        refresh = !toAccount;
        showToAccount = false;
    }

    /**
     * Called once the data of a marked result has been reloaded: the reload is done and a result
     * still not in the account may be sent again.
     */
    public void changeRefresh() {
        refresh = false;
        // Trace: toAccount false gives showToAccount true, so the item can be sent again;
        // toAccount true gives false. refresh is cleared either way.
        showToAccount = !toAccount;
    }

    @Override
    public BatchBillResult clone() {
        try {
            // Object.clone copies fields one by one, so the copy's rentIP is the same object as
            // the original's and a change made through one shows in the other.
            return (BatchBillResult) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public int getItemType() {
        // The same constant for every instance, so all results share one view type in the adapter.
        return 18;
    }
}
