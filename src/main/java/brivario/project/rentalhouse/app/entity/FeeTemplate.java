/*
 * Fee template, stored by xUtils under the server's id and turned into and back from the fees of a
 * bill. ToBillFee builds one BillFee from a template. ToFeeTempletList builds templates from a
 * list of BillFee, field for field. The two methods must carry the same ten values, so a new
 * stored field has to be added to both. The picked flag is not carried either way.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Fee template (water, power, fixed fees ...) the fees of a bill are made from.
 * feeTempType 1 is a meter fee: a price per unit read.
 */
@Table(name = "T_FEETEMPLATE")
public class FeeTemplate implements Serializable {

    /**
     * A public field that is also a column, so a value changed here directly is saved with the
     * row.
     */
    @Column(name = "FloorPriceSwitch")
    public boolean floorPriceSwitch;
    /**
     * Not stored; picked in a template list.
     */
    public boolean checked;

    /** The server's id, which the house's links (HouseBillTemplate) and bill fees name. */
    @Column(name = "FeeTempId", isId = true, autoGen = false)
    private int feeTempId;
    @Column(name = "ItemName")
    private String feeTempName;
    /**
     * Selects how the fee is worked out; the class comment gives 1 as a fee read from a meter.
     */
    @Column(name = "ItemType")
    private int feeTempType;
    @Column(name = "ItemUnit")
    private int feeTempUnit;
    /**
     * Price per unit, used together with the meter values below when the type is 1.
     */
    @Column(name = "ItemPrice")
    private double feeTempPrice;
    /**
     * Only counts when floorPriceSwitch is on; both are copied as a pair in both directions.
     */
    @Column(name = "FloorPrice")
    private double floorPrice;
    @Column(name = "ItemValue")
    private double feeTempValue;
    /**
     * Meter reading at the start of the period; it goes into a new bill fee together with the
     * reading below.
     */
    @Column(name = "LastValue")
    private double feeTempLastValue;
    /**
     * Meter reading at the end of the period.
     */
    @Column(name = "ThisValue")
    private double feeTempThisValue;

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

    public double getFeeTempPrice() {
        return feeTempPrice;
    }

    public void setFeeTempPrice(double feeTempPrice) {
        this.feeTempPrice = feeTempPrice;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public void setFloorPrice(double floorPrice) {
        this.floorPrice = floorPrice;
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

    public boolean isFloorPriceSwitch() {
        return floorPriceSwitch;
    }

    public void setFloorPriceSwitch(boolean floorPriceSwitch) {
        this.floorPriceSwitch = floorPriceSwitch;
    }

    /**
     * A new bill fee with this template's values.
     */
    public BillFee ToBillFee() {
        // Builds a new fee through its setters; checked is not carried over, so a fee made from a
        // picked template does not keep the pick.
        BillFee fee = new BillFee();
        fee.setFeeTempId(feeTempId);
        fee.setFeeTempName(feeTempName);
        fee.setFeeTempType(feeTempType);
        fee.setFeeTempUnit(feeTempUnit);
        fee.setFeeTempPrice(feeTempPrice);
        fee.setFloorPrice(floorPrice);
        fee.setFloorPriceSwitch(floorPriceSwitch);
        fee.setFeeTempValue(feeTempValue);
        fee.setFeeTempLastValue(feeTempLastValue);
        fee.setFeeTempThisValue(feeTempThisValue);
        return fee;
    }

    /**
     * Templates with the values of the given bill fees, in the same order.
     */
    public static ArrayList<FeeTemplate> ToFeeTempletList(List<BillFee> fees) {
        // A new list is returned each call, so callers may change it freely.
        ArrayList<FeeTemplate> list = new ArrayList<>();
        // A null input gives an empty list rather than null, so callers can loop over the result
        // directly.
        if (fees == null) {
            return list;
        }
        // One template per fee, in the same order; a fee list of three entries yields three
        // templates, with checked false on each.
        for (BillFee fee : fees) {
            FeeTemplate template = new FeeTemplate();
            // Sets the private fields directly, as the class has access, and skips the setters.
            template.feeTempId = fee.getFeeTempId();
            template.feeTempName = fee.getFeeTempName();
            template.feeTempType = fee.getFeeTempType();
            template.feeTempUnit = fee.getFeeTempUnit();
            template.feeTempPrice = fee.getFeeTempPrice();
            template.floorPrice = fee.getFloorPrice();
            template.floorPriceSwitch = fee.isFloorPriceSwitch();
            template.feeTempValue = fee.getFeeTempValue();
            template.feeTempLastValue = fee.getFeeTempLastValue();
            template.feeTempThisValue = fee.getFeeTempThisValue();
            list.add(template);
        }
        return list;
    }
}
