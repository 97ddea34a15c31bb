/*
 * Fee template of a house as parsed from the server, read-only, with field names matching the JSON
 * keys.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Fee template of a house as the server sends it.
 */
public class HouseFeeTemp {

    /**
     * Same id as FeeTemplate's feeTempId, so the two can be matched.
     */
    private int FeeTempId;
    private String ItemName;
    private int ItemType;
    private int ItemUnit;
    private double ItemPrice;
    /**
     * Only this class carries ItemMoney; FeeTemplate has no such field, and FeeTemplate's switch
     * and ItemValue are absent here.
     */
    private double ItemMoney;
    private double FloorPrice;
    private double LastValue;
    /**
     * Meter readings, defaulting to 0 when the server omits them.
     */
    private double ThisValue;

    public int getFeeTempId() {
        return FeeTempId;
    }

    public String getItemName() {
        return ItemName;
    }

    public int getItemType() {
        return ItemType;
    }

    public int getItemUnit() {
        return ItemUnit;
    }

    public double getItemPrice() {
        return ItemPrice;
    }

    public double getItemMoney() {
        return ItemMoney;
    }

    public double getFloorPrice() {
        return FloorPrice;
    }

    public double getLastValue() {
        return LastValue;
    }

    public double getThisValue() {
        return ThisValue;
    }
}
