/*
 * Read-only view of the account's gold balance, room quota, due dates and purchase state, filled
 * by Gson from keys that match the field names. There are no setters, so every value comes from
 * the server's answer.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/**
 * Gold balance and room quota of the account, as the server sends it.
 */
public class GoldInfo implements Serializable {

    /**
     * Balance as a double, so it may carry fractions.
     */
    private double Gold;
    /**
     * Room quota counts; the class reads them as sent and does not work one out from another.
     */
    private int RoomCount;
    private int UseRoomCount;
    private int ResidualCount;
    private boolean RoomMax;
    private int DaysRemaining;
    /**
     * Dates are kept as the server's strings and are not parsed here.
     */
    private String OverdueDate;
    private String NowDate;
    private String ExtendBeginDate;
    /**
     * Int codes as sent; a caller compares them against the server's values.
     */
    private int IsBuy;
    private int FreeDays;
    /**
     * Zero when absent from the JSON, as for every int field here.
     */
    private int UnpaidTradeId;
    private int OverdueStatus;
    private int ContractCount;

    public double getGold() {
        return Gold;
    }

    public int getRoomCount() {
        return RoomCount;
    }

    public int getUseRoomCount() {
        return UseRoomCount;
    }

    public int getResidualCount() {
        return ResidualCount;
    }

    public boolean isRoomMax() {
        return RoomMax;
    }

    public int getDaysRemaining() {
        return DaysRemaining;
    }

    public String getOverdueDate() {
        return OverdueDate;
    }

    public String getNowDate() {
        return NowDate;
    }

    public String getExtendBeginDate() {
        return ExtendBeginDate;
    }

    public int getIsBuy() {
        return IsBuy;
    }

    public int getFreeDays() {
        return FreeDays;
    }

    public int getUnpaidTradeId() {
        return UnpaidTradeId;
    }

    public int getOverdueStatus() {
        return OverdueStatus;
    }

    public int getContractCount() {
        return ContractCount;
    }
}
