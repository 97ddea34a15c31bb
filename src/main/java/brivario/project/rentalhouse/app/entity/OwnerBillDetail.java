/*
 * Stores one named fee line of an owner bill in T_OWNERBILLDETAIL, with a name, an amount and a
 * fee type, linked back to its bill through the OwnerBillId column.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Fee line of an owner bill (feeType 0 fixed).
 */
@Table(name = "T_OWNERBILLDETAIL")
public class OwnerBillDetail extends EntityIntegerBase {

    /**
     * Not a key here: many detail rows can share one bill id, one row for each fee.
     */
    @Column(name = "OwnerBillId")
    private int ownerBillId;
    @Column(name = "detailName")
    private String detailName;
    @Column(name = "detailValue")
    private double detailValue;
    @Column(name = "feeType")
    private int feeType;

    public void setOwnerBillId(int ownerBillId) {
        this.ownerBillId = ownerBillId;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public double getDetailValue() {
        return detailValue;
    }

    public void setDetailValue(double detailValue) {
        this.detailValue = detailValue;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }
}
