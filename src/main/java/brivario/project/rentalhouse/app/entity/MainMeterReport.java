/*
 * Compares a main meter with its branch meters over a period, giving amounts and money for each
 * side and their differences. Every figure is a String, so it is shown as given and must be parsed
 * before any arithmetic.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Main meter against its branch meters for a period.
 */
public class MainMeterReport {

    private int MainMeterId;
    private String MainMeterName;
    private String Amount_MainMeter;
    private String Amount_BranchMeter;
    /**
     * No setters exist. The differences come ready-made rather than being computed from the other
     * fields.
     */
    private String Amount_Diff;
    private String Money_MainMeter;
    private String Money_BranchMeter;
    private String Money_Diff;

    public int getMainMeterId() {
        return MainMeterId;
    }

    public String getMainMeterName() {
        return MainMeterName;
    }

    public String getAmount_MainMeter() {
        return Amount_MainMeter;
    }

    public String getAmount_BranchMeter() {
        return Amount_BranchMeter;
    }

    public String getAmount_Diff() {
        return Amount_Diff;
    }

    public String getMoney_MainMeter() {
        return Money_MainMeter;
    }

    public String getMoney_BranchMeter() {
        return Money_BranchMeter;
    }

    public String getMoney_Diff() {
        return Money_Diff;
    }
}
