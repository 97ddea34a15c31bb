/*
 * Stores one fee line of a bill in T_BILLFEE: the template it came from, its unit and price, last
 * and this values with a reading date, a floor price with its switch, the tenants it is shared
 * over and an exemption flag, tied to the bill by billId. The two public fields at the top have no
 * @Column and live only in memory. getFeeTempUnitName derives a display unit when none was stored,
 * and copyBillFee duplicates a line so it can be saved as a new row.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import brivario.project.rentalhouse.app.common.Config;

/**
 * One fee line of a bill, copied from a fee template when the bill is made.
 */
@Table(name = "T_BILLFEE")
public class BillFee extends EntityIntegerBase {

    /**
     * Not stored. Share-equally setting of the room's tenants, handed on to the fee calculation
     * screen.
     */
    public int RoomCustomerShareequally;
    /**
     * Not stored. Set when a reading changed on screen.
     */
    public boolean isChange;

    /**
     * A plain string key; nothing in this class checks that the bill exists.
     */
    @Column(name = "billId")
    private String billId;
    @Column(name = "feeTempId")
    private int feeTempId;
    @Column(name = "feeTempName")
    private String feeTempName;
    @Column(name = "feeTempType")
    private int feeTempType;
    @Column(name = "feeTempUnit")
    private int feeTempUnit;
    @Column(name = "feeTempUnitName")
    private String feeTempUnitName;
    @Column(name = "feeTempPrice")
    private double feeTempPrice;
    /**
     * feeTempValue is stored on its own; this class does not compute it from the last and this
     * values below.
     */
    @Column(name = "feeTempValue")
    private double feeTempValue;
    @Column(name = "feeTempLastValue")
    private double feeTempLastValue;
    @Column(name = "feeTempThisValue")
    private double feeTempThisValue;
    @Column(name = "readingDate")
    private String readingDate;
    /**
     * Stored next to floorPriceSwitch; nothing in this class applies the floor to an amount.
     */
    @Column(name = "floorPrice")
    private double floorPrice;
    @Column(name = "floorPriceSwitch")
    private boolean floorPriceSwitch;
    @Column(name = "totalCustomer")
    private int totalCustomer;
    @Column(name = "customerName")
    private String customerName;
    /**
     * Starts at -1 rather than 0 and has no setter, so a line keeps -1 unless it is loaded from a
     * row or copied by copyBillFee.
     */
    @Column(name = "smartType")
    private int smartType = -1;
    @Column(name = "exemptFee")
    private boolean exemptFee;

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public int getFeeTempId() {
        return feeTempId;
    }

    public void setFeeTempId(int feeTempId) {
        this.feeTempId = feeTempId;
    }

    public String getFeeTempName() {
        return feeTempName;
    }

    public void setFeeTempName(String feeTempName) {
        this.feeTempName = feeTempName;
    }

    public int getFeeTempType() {
        return feeTempType;
    }

    public void setFeeTempType(int feeTempType) {
        this.feeTempType = feeTempType;
    }

    public int getFeeTempUnit() {
        return feeTempUnit;
    }

    public void setFeeTempUnit(int feeTempUnit) {
        this.feeTempUnit = feeTempUnit;
    }

    /** What a meter fee's usage is counted in (the part of its unit after "/"), unless the server named it. */
    public String getFeeTempUnitName() {
        // Config.getFeeTempUnit is called even when a stored name exists, and its result is then
        // unused.
        String unit = Config.getFeeTempUnit(feeTempUnit);
        // The substring starts one past the first '/': a unit such as "a/b" gives "b", and a unit
        // with no '/' gives indexOf -1, so substring(0) returns the whole string.
        return feeTempUnitName != null ? feeTempUnitName : unit.substring(unit.indexOf('/') + 1);
    }

    public double getFeeTempPrice() {
        return feeTempPrice;
    }

    public void setFeeTempPrice(double feeTempPrice) {
        this.feeTempPrice = feeTempPrice;
    }

    public double getFeeTempValue() {
        return feeTempValue;
    }

    public void setFeeTempValue(double feeTempValue) {
        this.feeTempValue = feeTempValue;
    }

    public double getFeeTempLastValue() {
        return feeTempLastValue;
    }

    public void setFeeTempLastValue(double feeTempLastValue) {
        this.feeTempLastValue = feeTempLastValue;
    }

    public double getFeeTempThisValue() {
        return feeTempThisValue;
    }

    public void setFeeTempThisValue(double feeTempThisValue) {
        this.feeTempThisValue = feeTempThisValue;
    }

    public String getReadingDate() {
        return readingDate;
    }

    public void setReadingDate(String readingDate) {
        this.readingDate = readingDate;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
    }

    public boolean isFloorPriceSwitch() {
        return floorPriceSwitch;
    }

    public void setFloorPriceSwitch(boolean floorPriceSwitch) {
        this.floorPriceSwitch = floorPriceSwitch;
    }

    public int getTotalCustomer() {
        return totalCustomer;
    }

    public void setTotalCustomer(int totalCustomer) {
        this.totalCustomer = totalCustomer;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getSmartType() {
        return smartType;
    }

    public boolean isExemptFee() {
        return exemptFee;
    }

    public void setExemptFee(boolean exemptFee) {
        this.exemptFee = exemptFee;
    }

    /**
     * A copy with the same values but no database id, so saving it adds a new row.
     */
    public BillFee copyBillFee() {
        // Fields are copied one by one rather than by clone, so the inherited id is left out;
        // isChange is not copied either, so the copy starts unchanged.
        BillFee fee = new BillFee();
        fee.billId = billId;
        fee.feeTempId = feeTempId;
        fee.feeTempName = feeTempName;
        fee.feeTempType = feeTempType;
        fee.feeTempUnit = feeTempUnit;
        fee.feeTempUnitName = feeTempUnitName;
        fee.feeTempPrice = feeTempPrice;
        fee.feeTempValue = feeTempValue;
        fee.feeTempLastValue = feeTempLastValue;
        fee.feeTempThisValue = feeTempThisValue;
        fee.readingDate = readingDate;
        fee.floorPrice = floorPrice;
        fee.floorPriceSwitch = floorPriceSwitch;
        fee.totalCustomer = totalCustomer;
        fee.customerName = customerName;
        fee.smartType = smartType;
        fee.exemptFee = exemptFee;
        // Copied although it is not stored, so the copy keeps the in-memory share setting.
        fee.RoomCustomerShareequally = RoomCustomerShareequally;
        // The checked state comes from the base class and is carried over through its accessors.
        fee.setChecked(isChecked());
        return fee;
    }
}
