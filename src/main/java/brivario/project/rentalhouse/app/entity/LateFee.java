/*
 * Holds one late-fee rule as three plain fields that are filled from server JSON by objectFromData
 * and then read or changed through the getters and setters. Being Serializable, it can go through
 * Java serialization as is.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Late-fee rule: after DaysLater days, Percentage of the rent (RentOrTotal 0) or of the total.
 */
public class LateFee implements Serializable {

    private int DaysLater;
    private double Percentage;
    private int RentOrTotal;

    /**
     * Default Gson matches JSON keys to field names exactly, so the keys must read DaysLater,
     * Percentage and RentOrTotal. Absent keys leave the field at 0.
     */
    public static LateFee objectFromData(String str) {
        return new Gson().fromJson(str, LateFee.class);
    }

    public int getDaysLater() {
        return DaysLater;
    }

    public void setDaysLater(int DaysLater) {
        this.DaysLater = DaysLater;
    }

    public double getPercentage() {
        return Percentage;
    }

    public void setPercentage(double Percentage) {
        this.Percentage = Percentage;
    }

    public int getRentOrTotal() {
        return RentOrTotal;
    }

    public void setRentOrTotal(int RentOrTotal) {
        this.RentOrTotal = RentOrTotal;
    }
}
