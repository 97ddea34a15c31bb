/*
 * Maps a fee line of an online-paid bill snapshot to a row of T_BILLFEESNAP through xUtils column
 * annotations and exposes its values read-only; rows are tied to their snapshot by the BillSnapId
 * column, the same name BillSnap uses for its key.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Fee line of an online-paid bill snapshot.
 */
@Table(name = "T_BILLFEESNAP")
public class BillFeeSnap {

    /**
     * autoGen is false, so the database assigns no key; the id comes with the data and must be
     * unique within the table.
     */
    @Column(name = "BillFeeSnapId", isId = true, autoGen = false)
    private int billFeeSnapId;
    @Column(name = "BillSnapId")
    private int billSnapId;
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
    @Column(name = "feeTempValue")
    private double feeTempValue;
    /**
     * Last and this value are kept side by side as stored; this class computes no difference
     * between them.
     */
    @Column(name = "feeTempLastValue")
    private double feeTempLastValue;
    @Column(name = "feeTempThisValue")
    private double feeTempThisValue;
    @Column(name = "floorPrice")
    private double floorPrice;
    @Column(name = "floorPriceSwitch")
    private boolean floorPriceSwitch;

    public String getFeeTempName() {
        return feeTempName;
    }

    public int getFeeTempType() {
        return feeTempType;
    }

    public int getFeeTempUnit() {
        return feeTempUnit;
    }

    public String getFeeTempUnitName() {
        return feeTempUnitName;
    }

    public double getFeeTempPrice() {
        return feeTempPrice;
    }

    public double getFeeTempValue() {
        return feeTempValue;
    }

    public double getFeeTempLastValue() {
        return feeTempLastValue;
    }

    public double getFeeTempThisValue() {
        return feeTempThisValue;
    }

    public double getFloorPrice() {
        return floorPrice;
    }

    public boolean isFloorPriceSwitch() {
        return floorPriceSwitch;
    }
}
