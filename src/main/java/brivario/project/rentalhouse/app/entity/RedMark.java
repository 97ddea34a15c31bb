/*
 * Keeps six new-item flags, each paired with a date string, in static fields; every accessor is
 * static, so no instance is needed. isShowQuick combines the six flags into one answer.
 */
package brivario.project.rentalhouse.app.entity;

/**
 * Red dots of the main screen: which lists have something new, and the date of the newest item
 * each dot was last cleared for. Held in memory for the running app.
 */
public class RedMark {

    /**
     * Flags start false and dates start null, so no dot shows and no date is known until a setter
     * runs.
     */
    private static boolean unCollectBill;
    /**
     * Each date is stored and returned exactly as given; nothing in this class compares or parses
     * it.
     */
    private static String unCollectBillDate;
    private static boolean unPayBill;
    private static String unPayBillDate;
    private static boolean accountIn;
    private static String accountInDate;
    private static boolean accountOut;
    private static String accountOutDate;
    private static boolean expireTenants;
    private static String leaseExpireTenantDate;
    /**
     * expireOwner pairs with leaseExpireOwnerDate and expireTenants with leaseExpireTenantDate;
     * these date names follow a different pattern from the other pairs.
     */
    private static boolean expireOwner;
    private static String leaseExpireOwnerDate;

    public static boolean getUnCollectBill() {
        return unCollectBill;
    }

    public static void setUnCollectBill(boolean unCollectBill) {
        RedMark.unCollectBill = unCollectBill;
    }

    public static String getUnCollectBillDate() {
        return unCollectBillDate;
    }

    public static void setUnCollectBillDate(String unCollectBillDate) {
        RedMark.unCollectBillDate = unCollectBillDate;
    }

    public static boolean getUnPayBill() {
        return unPayBill;
    }

    public static void setUnPayBill(boolean unPayBill) {
        RedMark.unPayBill = unPayBill;
    }

    public static String getUnPayBillDate() {
        return unPayBillDate;
    }

    public static void setUnPayBillDate(String unPayBillDate) {
        RedMark.unPayBillDate = unPayBillDate;
    }

    public static boolean getAccountIn() {
        return accountIn;
    }

    public static void setAccountIn(boolean accountIn) {
        RedMark.accountIn = accountIn;
    }

    public static String getAccountInDate() {
        return accountInDate;
    }

    public static void setAccountInDate(String accountInDate) {
        RedMark.accountInDate = accountInDate;
    }

    public static boolean getAccountOut() {
        return accountOut;
    }

    public static void setAccountOut(boolean accountOut) {
        RedMark.accountOut = accountOut;
    }

    public static String getAccountOutDate() {
        return accountOutDate;
    }

    public static void setAccountOutDate(String accountOutDate) {
        RedMark.accountOutDate = accountOutDate;
    }

    public static boolean getExpireTenants() {
        return expireTenants;
    }

    public static void setExpireTenants(boolean expireTenants) {
        RedMark.expireTenants = expireTenants;
    }

    public static String getLeaseExpireTenantDate() {
        return leaseExpireTenantDate;
    }

    public static void setLeaseExpireTenantDate(String leaseExpireTenantDate) {
        RedMark.leaseExpireTenantDate = leaseExpireTenantDate;
    }

    public static boolean getExpireOwner() {
        return expireOwner;
    }

    public static void setExpireOwner(boolean expireOwner) {
        RedMark.expireOwner = expireOwner;
    }

    public static String getLeaseExpireOwnerDate() {
        return leaseExpireOwnerDate;
    }

    public static void setLeaseExpireOwnerDate(String leaseExpireOwnerDate) {
        RedMark.leaseExpireOwnerDate = leaseExpireOwnerDate;
    }

    /**
     * The quick-entry dot shows while any of the lists behind it has something new.
     */
    public static boolean isShowQuick() {
        // Reads only the flags, never the dates. E.g. with every flag false except expireOwner it
        // still gives true, and clearing all six hides the dot.
        return unCollectBill || unPayBill || accountIn || accountOut || expireTenants || expireOwner;
    }
}
