/*
 * Represents one purchase order with its payment and invoice details, parsed from JSON by Gson and
 * Serializable so it can be passed as a whole. Besides the accessors, it builds ordered
 * label-to-value maps for display: getDetail for what was bought, getPayItems for payment facts,
 * getCalcItems for the amount and getInvoiceInfo for the invoice. Each map is a LinkedHashMap, so
 * rows appear in the order of the put calls. payStatusStr, isWating, isCancel and isReturnGold
 * derive the status from PayPath and PayStatus together.
 */
package brivario.project.rentalhouse.app.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.AppUtils;

public class Trade implements Serializable {

    /**
     * TradeId : 2
     * BeginDate : 2018-11-15
     * EndDate : 2018-12-15
     * BuyAmount : 50
     * RoomAmount : 0
     * Path : 1
     * TotalMoney : 50.0
     * ReduceAmount:0,
     * PayMoney : 0.0
     * PayPath : 3
     * PayStatus : 2
     * CreateTime : 2018-11-17 23:00:53
     * PayDateTime : 2018-11-17 23:01:44
     */

    private int TradeId;
    /**
     * Field names are capitalized to match the JSON keys Gson reads by default, so renaming a
     * field drops its value on parse.
     */
    private String BeginDate;
    private String EndDate;
    private int BuyAmount;
    private int RoomAmount;
    private int Path;
    private String PathName;
    private double TotalMoney;
    /**
     * isReturnGold checks this for a value above zero.
     */
    private double GoldDeduction;
    private double PayMoney;
    private int PayPath;
    private String PayPathName;
    private int PayStatus;
    private String CreateTime;
    private String PayDateTime;
    //发票信息
    private String TradeNo;
    /**
     * getInvoiceInfo shows invoice rows only when this equals 1.
     */
    private int Invoice;
    private int InvoiceType;
    private String Letterhead;
    private String Recipients;
    private String Contact;
    private String DeliveryAdd;
    private String TaxNumber;
    private String DiscountDesc;

    private String CancelDesc;
    private String CancelTime;
    /**
     * getDetail lists this only when it is non-zero and the path is not the add-room path.
     */
    private int ReduceAmount;
    private String MonthDesc;


    /**
     * Gson leaves fields missing from the JSON at their defaults: 0 for numbers and null for
     * strings.
     */
    public static Trade objectFromData(String str) {
        Gson gson = new Gson();
        Trade trade = gson.fromJson(str, Trade.class);
        return trade;
    }

    public int getTradeId() {
        return TradeId;
    }

    public void setTradeId(int TradeId) {
        this.TradeId = TradeId;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public void setBeginDate(String BeginDate) {
        this.BeginDate = BeginDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public int getBuyAmount() {
        return BuyAmount;
    }

    public void setBuyAmount(int BuyAmount) {
        this.BuyAmount = BuyAmount;
    }

    public int getRoomAmount() {
        return RoomAmount;
    }

    public void setRoomAmount(int RoomAmount) {
        this.RoomAmount = RoomAmount;
    }

    public int getPath() {
        return Path;
    }

    public void setPath(int Path) {
        this.Path = Path;
    }

    public String getPathName() {
        return PathName;
    }

    public void setPathName(String pathName) {
        PathName = pathName;
    }

    public double getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(double TotalMoney) {
        this.TotalMoney = TotalMoney;
    }

    public double getGoldDeduction() {
        return GoldDeduction;
    }

    public void setGoldDeduction(double goldDeduction) {
        GoldDeduction = goldDeduction;
    }

    public double getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(double PayMoney) {
        this.PayMoney = PayMoney;
    }

    public int getPayPath() {
        return PayPath;
    }

    public void setPayPath(int PayPath) {
        this.PayPath = PayPath;
    }

    public String getPayPathName() {
        return PayPathName;
    }

    public void setPayPathName(String payPathName) {
        PayPathName = payPathName;
    }

    public int getPayStatus() {
        return PayStatus;
    }

    public void setPayStatus(int PayStatus) {
        this.PayStatus = PayStatus;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getPayDateTime() {
        return PayDateTime;
    }

    public void setPayDateTime(String PayDateTime) {
        this.PayDateTime = PayDateTime;
    }

    public String getCancelDesc() {
        return CancelDesc;
    }

    public void setCancelDesc(String cancelDesc) {
        CancelDesc = cancelDesc;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    public void setCancelTime(String cancelTime) {
        CancelTime = cancelTime;
    }

    public int getReduceAmount() {
        return ReduceAmount;
    }

    public void setReduceAmount(int reduceAmount) {
        ReduceAmount = reduceAmount;
    }

    public String getMonthDesc() {
        return MonthDesc;
    }

    public void setMonthDesc(String monthDesc) {
        MonthDesc = monthDesc;
    }

    public Map<String, String> getDetail() {
        LinkedHashMap<String, String> detail = new LinkedHashMap<>();

        // PathName is put even when null, since LinkedHashMap accepts null values.
        detail.put("类型", PathName);
        detail.put("时间区间", getBuyTimeDesc());
        // There are two layouts. On the add-room path the bought amount and the room amount are
        // shown; on any other path an optional reduction row comes before the bought amount.
        if (Path != AccountPay.PathAddRoom) {
            if (ReduceAmount != 0)
                detail.put("减少容量", getRoomAccountStr(ReduceAmount));
            detail.put("购买容量", getRoomAccountStr(BuyAmount));
        } else {
            detail.put("增加容量", getRoomAccountStr(BuyAmount));
            detail.put("房号容量", getRoomAccountStr(RoomAmount));
        }
        if (!TextUtils.isEmpty(DiscountDesc))
            detail.put("优惠", DiscountDesc);
        return detail;
    }

    public Map<String, String> getPayItems() {
        LinkedHashMap<String, String> payItems = new LinkedHashMap<>();
        // TradeNo and CreateTime are put unconditionally, so their rows appear even when null.
        payItems.put("交易单号", TradeNo);
        payItems.put("下单时间", CreateTime);
        // The completion-time row is added only when PayDateTime is non-empty, so an order without
        // it shows three rows: number, creation time and payment method.
        if (!TextUtils.isEmpty(PayDateTime)) {
            payItems.put("完成时间", PayDateTime);
        }
        payItems.put("支付方式", PayPathName);
        return payItems;
    }

    public Map<String, String> getCalcItems() {
        LinkedHashMap<String, String> calc = new LinkedHashMap<>();
        // Only the total is listed, formatted by AppUtils.doble2Str2 with the currency unit
        // appended; GoldDeduction and PayMoney are not part of this map.
        calc.put("总金额", AppUtils.doble2Str2(TotalMoney) + "元");

        return calc;
    }

    public Map<String, String> getInvoiceInfo() {
        LinkedHashMap<String, String> invoiceInfo = new LinkedHashMap<>();
        // Any Invoice value other than 1 yields an empty map, and the tax-number row is added only
        // when a tax number is present.
        if (Invoice == 1) {
            invoiceInfo.put("发票抬头", Letterhead);
            if (!TextUtils.isEmpty(TaxNumber))
                invoiceInfo.put("纳税号", TaxNumber);
        }
        return invoiceInfo;
    }

    public String getBuyTimeDesc() {
        // Joins the begin and end dates with a separator, then two spaces, then MonthDesc; a null
        // part appears as the text "null" through string concatenation.
        return BeginDate + "至" + EndDate + "  " + MonthDesc;
    }

    public String getRoomAccountStr(int amount) {
        // Only amounts from 1 to 399 show as a count, so 50 gives "50间", while 0, negative values
        // and 400 or more give "不限".
        if (amount > 0 && amount <= 399)
            return amount + "间";
        else
            return "不限";
    }

    public String getAddress() {
        // Builds two lines: the recipient and contact separated by a space, then the delivery
        // address.
        return Recipients + " " + Contact + "\n" + DeliveryAdd;
    }

    public String payStatusStr() {
        String[] PayStatusNames = new String[]{"无需支付", "支付中", "已支付", "已关闭"};
        // PayStatus indexes the four labels, so it must be between 0 and 3.
        String payStatusStr = PayStatusNames[PayStatus];
        // Pay path 3 overrides two of the labels: status 1 becomes "待转账" and status 3 becomes
        // "已取消". With any other pay path the array label stands, so path 1 with status 3 gives
        // "已关闭".
        if (isWating()) payStatusStr = "待转账";
        if (isCancel()) payStatusStr = "已取消";
        return payStatusStr;
    }

    public boolean isWating() {
        return PayPath == 3 && PayStatus == 1;
    }

    public boolean isCancel() {
        return PayPath == 3 && PayStatus == 3;
    }

    public boolean isReturnGold() {
        // Requires a cancelled pay-path-3 order and a gold deduction above zero, so a deduction of
        // 0.0 gives false.
        return isCancel() && GoldDeduction > 0;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public void setTradeNo(String tradeNo) {
        TradeNo = tradeNo;
    }

    public int getInvoice() {
        return Invoice;
    }

    public void setInvoice(int invoice) {
        Invoice = invoice;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        InvoiceType = invoiceType;
    }

    public String getLetterhead() {
        return Letterhead;
    }

    public void setLetterhead(String letterhead) {
        Letterhead = letterhead;
    }

    public String getRecipients() {
        return Recipients;
    }

    public void setRecipients(String recipients) {
        Recipients = recipients;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        Contact = contact;
    }

    public String getDeliveryAdd() {
        return DeliveryAdd;
    }

    public void setDeliveryAdd(String deliveryAdd) {
        DeliveryAdd = deliveryAdd;
    }

    public String getTaxNumber() {
        return TaxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        TaxNumber = taxNumber;
    }

    public String getDiscountDesc() {
        return DiscountDesc;
    }

    public void setDiscountDesc(String discountDesc) {
        DiscountDesc = discountDesc;
    }
}
