/*
 * Carries one account order: its kind in path, the amount and duration bought, gold used, payment
 * path and invoice details, as plain fields with getters and setters and no checks of their own.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Order for buying, renewing or enlarging the account, posted by GoldApi.newOrder.
 */
public class AccountPay {

    /**
     * Defaults to 0, which matches none of the three path constants at the end of the class.
     */
    private int path;
    private int buyAmount;
    private int buyTime;
    private int buyTimeType;
    private int gold;
    private int payPath;
    /**
     * Left null unless set; nothing in this class creates it.
     */
    private InvoiceInfo invoiceInfo;

    public int getPath() {
        return path;
    }

    public void setPath(int path) {
        this.path = path;
    }

    public int getBuyAmount() {
        return buyAmount;
    }

    public void setBuyAmount(int buyAmount) {
        this.buyAmount = buyAmount;
    }

    public int getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(int buyTime) {
        this.buyTime = buyTime;
    }

    public int getBuyTimeType() {
        return buyTimeType;
    }

    public void setBuyTimeType(int buyTimeType) {
        this.buyTimeType = buyTimeType;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getPayPath() {
        return payPath;
    }

    public void setPayPath(int payPath) {
        this.payPath = payPath;
    }

    public InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    /**
     * Values of path, also sent as the "path" extra of AccountBuyActivity.
     */
    public static final int PathBuy = 1;
    public static final int PathRenew = 2;
    public static final int PathAddRoom = 3;
}
