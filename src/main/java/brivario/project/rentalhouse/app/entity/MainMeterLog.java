/*
 * One reading of a main meter: the reading date, its year and month, the previous and current
 * values, and the price and unit applied. It has no parsing of its own. The setters change the
 * date, both values and the price. getItemType returns 20 to pick its layout in a multi-type list.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One reading of a main meter.
 */
public class MainMeterLog extends EntityBase implements MultiItemEntity {

    private int MainMeterLogId;
    /**
     * ReadingDate is a string, separate from the int CurrYear and CurrMonth. setReadingDate does
     * not update them.
     */
    private String ReadingDate;
    private int CurrYear;
    private int CurrMonth;
    /**
     * The two values are independent, and no setter checks that CurValue is not below LastValue.
     */
    private double LastValue;
    private double CurValue;
    private double Price;
    private int Unit;

    public int getMainMeterLogId() {
        return MainMeterLogId;
    }

    public String getReadingDate() {
        return ReadingDate;
    }

    public void setReadingDate(String ReadingDate) {
        this.ReadingDate = ReadingDate;
    }

    public int getCurrYear() {
        return CurrYear;
    }

    public int getCurrMonth() {
        return CurrMonth;
    }

    public double getLastValue() {
        return LastValue;
    }

    public void setLastValue(double LastValue) {
        this.LastValue = LastValue;
    }

    public double getCurValue() {
        return CurValue;
    }

    public void setCurValue(double CurValue) {
        this.CurValue = CurValue;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double Price) {
        this.Price = Price;
    }

    public int getUnit() {
        return Unit;
    }

    @Override
    public int getItemType() {
        // List view type for meter readings.
        return 20;
    }
}
