/*
 * Stores one dated rent step of an owner in T_OWNERRENTIP, tied to the owner through the OwnerId
 * column: the date, an amount, the rent, and flags for scale, reminder and rise.
 */
package brivario.project.rentalhouse.app.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Rent increase step of an owner.
 */
@Table(name = "T_OWNERRENTIP")
public class OwnerRentIP extends EntityIntegerBase {

    @Column(name = "OwnerId")
    private int ownerId;
    @Column(name = "IPDate")
    private String iPDate;
    /**
     * IsScale and IsRemind are int columns while IsRise is a boolean column, so callers pass ints
     * for the first two and a boolean for the third.
     */
    @Column(name = "IsScale")
    private int isScale;
    @Column(name = "IPMoney")
    private double iPMoney;
    @Column(name = "IsRemind")
    private int isRemind;
    @Column(name = "IsRise")
    private boolean isRise;
    /**
     * A rent amount held on the step itself, in a column separate from IPMoney.
     */
    @Column(name = "Rent")
    private double rent;

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getiPDate() {
        return iPDate;
    }

    public void setiPDate(String iPDate) {
        this.iPDate = iPDate;
    }

    public int getIsScale() {
        return isScale;
    }

    public void setIsScale(int isScale) {
        this.isScale = isScale;
    }

    public double getiPMoney() {
        return iPMoney;
    }

    public void setiPMoney(double iPMoney) {
        this.iPMoney = iPMoney;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    public boolean getIsRise() {
        return isRise;
    }

    public void setIsRise(boolean isRise) {
        this.isRise = isRise;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }
}
