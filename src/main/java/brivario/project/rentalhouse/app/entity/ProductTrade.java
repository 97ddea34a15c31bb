/*
 * Parses a shop order from server JSON with Gson and turns it into display data: label-to-text
 * maps for payment details, amounts and tracking, and a status label. The maps are LinkedHashMaps,
 * so their rows keep insertion order. The status text comes from an array indexed by PayStatus,
 * and bank-transfer orders then get it overridden.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.AppUtils;

/**
 * Order of shop products as the server sends it.
 */
public class ProductTrade {

    private int ProductTradeId;
    private String TradeNo;
    private String ProductName;
    private String ImgUrl;
    private double Price;
    private int BuyAmount;
    private double GoldDeduction;
    private double PayMoney;
    private int PayPath;
    private String PayPathName;
    private int PayStatus;
    private String CreateTime;
    private String PayDateTime;
    private String CancelDesc;
    private String CancelTime;
    private String ProductRecipients;
    private String ProductContact;
    private String ProductDeliveryAdd;
    private String TrackNo;

    public static ProductTrade objectFromData(String str) {
        return new Gson().fromJson(str, ProductTrade.class);
    }

    public int getProductTradeId() {
        return ProductTradeId;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public double getPrice() {
        return Price;
    }

    public int getBuyAmount() {
        return BuyAmount;
    }

    public double getGoldDeduction() {
        return GoldDeduction;
    }

    public double getPayMoney() {
        return PayMoney;
    }

    public int getPayPath() {
        return PayPath;
    }

    public int getPayStatus() {
        return PayStatus;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getCancelDesc() {
        return CancelDesc;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    public String getProductRecipients() {
        return ProductRecipients;
    }

    public String getProductContact() {
        return ProductContact;
    }

    public String getProductDeliveryAdd() {
        return ProductDeliveryAdd;
    }

    /**
     * Built fresh on each call; the completion time row is added only when PayDateTime is non-null
     * and non-empty.
     */
    public Map<String, String> getPayItems() {
        LinkedHashMap<String, String> payItems = new LinkedHashMap<>();
        payItems.put("交易单号", TradeNo);
        payItems.put("下单时间", CreateTime);
        if (PayDateTime != null && !PayDateTime.isEmpty()) {
            payItems.put("完成时间", PayDateTime);
        }
        payItems.put("支付方式", PayPathName);
        return payItems;
    }

    public Map<String, String> getCalcItems() {
        LinkedHashMap<String, String> calc = new LinkedHashMap<>();
        // The goods total is unit price times quantity, e.g. 12.5 × 2 = 25.0, formatted by
        // AppUtils.doble2Str2 with 元 appended; the gold line gets a leading minus.
        calc.put("商品金额", AppUtils.doble2Str2(Price * BuyAmount) + "元");
        calc.put("金币抵扣", "-" + AppUtils.doble2Str2(GoldDeduction) + "元");
        calc.put("实付金额", AppUtils.doble2Str2(PayMoney) + "元");
        return calc;
    }

    /**
     * Delivery of the goods; empty until the order is shipped.
     */
    public Map<String, String> getTrackItem() {
        // A null or empty TrackNo gives an empty map, not null.
        LinkedHashMap<String, String> track = new LinkedHashMap<>();
        if (TrackNo != null && !TrackNo.isEmpty()) {
            track.put("物流单号", TrackNo);
        }
        return track;
    }

    public String payStatusStr() {
        String[] payStatusNames = new String[]{"无需支付", "支付中", "已支付", "已关闭"};
        // PayStatus must be 0 to 3 to index the four names; the two checks below then replace the
        // name for pay path 3.
        String payStatusStr = payStatusNames[PayStatus];
        // E.g. PayPath 3 with PayStatus 1 first yields 支付中, then this line replaces it with 待转账;
        // PayStatus 3 on path 3 becomes 已取消 instead of 已关闭.
        if (isWating()) payStatusStr = "待转账";
        if (isCancel()) payStatusStr = "已取消";
        return payStatusStr;
    }

    /**
     * Pay path 3 (bank transfer) with status 1: waiting for the transfer.
     */
    public boolean isWating() {
        return PayPath == 3 && PayStatus == 1;
    }

    /**
     * Only pay path 3 counts status 3 as a cancel; on other paths status 3 keeps the array's 已关闭
     * label.
     */
    public boolean isCancel() {
        return PayPath == 3 && PayStatus == 3;
    }

    public boolean isReturnGold() {
        // True only for a cancelled transfer that used gold; GoldDeduction 0 gives false.
        return isCancel() && GoldDeduction > 0;
    }
}
