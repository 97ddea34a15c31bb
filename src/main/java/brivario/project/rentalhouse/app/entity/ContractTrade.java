/*
 * Describes a purchase order for e-contracts, built from JSON by Gson and passed between Android
 * components as a Parcelable. Money and status are plain int codes. The display methods build
 * ordered label-to-text maps for the product, payment, total and invoice sections. A status label
 * is derived by combining PayPath with PayStatus, where PayPath 3 turns some states into waiting
 * or cancelled texts. writeToParcel and the Parcel constructor must stay in exact step, field for
 * field.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.common.AppUtils;

public class ContractTrade implements Parcelable {

    public ContractTrade(){

    }

    private int ContractTradeId;
    private String TradeNo;//交易单号
    private int PurchaseAmount;//购买数量
    /**
     * TotalMoney, GoldDeduction and PayMoney are ints. getCalcItems widens TotalMoney to double
     * before formatting, and isReturnGold reads GoldDeduction.
     */
    private int TotalMoney;//总金额
    private int GoldDeduction;//金币抵扣
    private int PayMoney;//应付金额
    /**
     * PayPath and PayStatus together drive payStatusStr, isWating and isCancel. PayStatus also
     * indexes a four-entry label array, so it must stay within 0 to 3.
     */
    private int PayPath;//支付方式
    private int PayStatus;// 支付状态
    private  String PayPathName;
    private String PayDateTime;//支付时间
    private int Invoice;//是否开发票
    private int InvoiceType;//发票类型
    private String Letterhead;//发票抬头
    private String Recipients;//联系人
    private String Contact;//联系电话
    private String DeliveryAdd;//配送地址
    private String TaxNumber;//纳税号
    private int CheckStatus;//审核结果
    private  String CancelTime;//取消时间
    private String CancelDesc;//取消原因
    private String Remark;//备注
    private String ReceiptAccount;//收款账户
    private String CreateTime;//订单创建时间

    /**
     * With Gson's default naming, the JSON keys must match the capitalized field names, such as
     * TradeNo and PayStatus. Absent keys leave fields at their defaults.
     */
    public static ContractTrade objectFromData(String str) {

        return new Gson().fromJson(str, ContractTrade.class);
    }

    public int getContractTradeId() {
        return ContractTradeId;
    }

    public void setContractTradeId(int contractTradeId) {
        this.ContractTradeId = contractTradeId;
    }

    public String getTradeNo() {
        return TradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.TradeNo = tradeNo;
    }

    public int getPurchaseAmount() {
        return PurchaseAmount;
    }

    public void setPurchaseAmount(int purchaseAmount) {
        this.PurchaseAmount = purchaseAmount;
    }

    public int getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        this.TotalMoney = totalMoney;
    }

    public int getGoldDeduction() {
        return GoldDeduction;
    }

    public void setGoldDeduction(int goldDeduction) {
        this.GoldDeduction = goldDeduction;
    }

    public int getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(int payMoney) {
        this.PayMoney = payMoney;
    }

    public int getPayPath() {
        return PayPath;
    }

    public void setPayPath(int payPath) {
        this.PayPath = payPath;
    }

    public int getPayStatus() {
        return PayStatus;
    }

    public void setPayStatus(int payStatus) {
        this.PayStatus = payStatus;
    }

    public String getPayPathName() {
        return PayPathName;
    }

    public void setPayPathName(String payPathName) {
        this.PayPathName = payPathName;
    }

    public String getPayDateTime() {
        return PayDateTime;
    }

    public void setPayDateTime(String payDateTime) {
        this.PayDateTime = payDateTime;
    }

    public int getInvoice() {
        return Invoice;
    }

    public void setInvoice(int invoice) {
        this.Invoice = invoice;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.InvoiceType = invoiceType;
    }

    public String getLetterhead() {
        return Letterhead;
    }

    public void setLetterhead(String letterhead) {
        this.Letterhead = letterhead;
    }

    public String getRecipients() {
        return Recipients;
    }

    public void setRecipients(String recipients) {
        this.Recipients = recipients;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String contact) {
        this.Contact = contact;
    }

    public String getDeliveryAdd() {
        return DeliveryAdd;
    }

    public void setDeliveryAdd(String deliveryAdd) {
        this.DeliveryAdd = deliveryAdd;
    }

    public String getTaxNumber() {
        return TaxNumber;
    }

    public void setTaxNumber(String taxNumber) {
        this.TaxNumber = taxNumber;
    }

    public int getCheckStatus() {
        return CheckStatus;
    }

    public void setCheckStatus(int checkStatus) {
        this.CheckStatus = checkStatus;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    public void setCancelTime(String cancelTime) {
        CancelTime = cancelTime;
    }

    public String getCancelDesc() {
        return CancelDesc;
    }

    public void setCancelDesc(String cancelDesc) {
        CancelDesc = cancelDesc;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        this.Remark = remark;
    }

    public String getReceiptAccount() {
        return ReceiptAccount;
    }

    public void setReceiptAccount(String receiptAccount) {
        this.ReceiptAccount = receiptAccount;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        this.CreateTime = createTime;
    }

    /**
     *  商品详情
     */
    public Map<String, String> getDetail() {
        // A fixed product row comes first, then the purchased quantity turned into text. The
        // LinkedHashMap keeps this order for display.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("购买产品", "电子合同");
        map.put("购买数量", PurchaseAmount + "");
        return map;
    }

    /**
     * 支付项
     */
    public Map<String, String> getPayItems() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("交易单号", TradeNo);
        map.put("下单时间", CreateTime);
        map.put("支付方式", PayPathName);
        // The completion row is added only when PayDateTime is neither null nor empty, since
        // TextUtils.isEmpty covers both. An unfinished order therefore yields three rows.
        if(!TextUtils.isEmpty(PayDateTime)){
            map.put("完成时间", PayDateTime);
        }

        return map;
    }

    /**
     * 结算项
     */
    public Map<String,String> getCalcItems(){
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        // TotalMoney is widened to double for doble2Str2, and the currency suffix 元 is appended to
        // the result.
        map.put("总金额", AppUtils.doble2Str2(TotalMoney)+"元");
        return map;
    }

    /**
     * 发票信息
     */
    public Map<String,String> getInvoiceInfo(){
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        // An Invoice of 1 enables the section; any other value returns an empty map. The title row
        // is always included, and the tax number only when it is non-empty.
        if(Invoice == 1){

            map.put("发票抬头", Letterhead);
            if(!TextUtils.isEmpty(TaxNumber)){
                map.put("纳税号", TaxNumber);
            }


        }
        return  map;
    }


    /**
     * 套餐包含房间账户数
     */
    public String getRoomAccountStr(int roomAccount){
        // Counts from 1 to 399 inclusive become the number followed by 间. Zero, negatives and 400
        // or more all give 不限. For example, 120 gives 120间 and 400 gives 不限.
        if(roomAccount>0 && roomAccount <=399){
            return roomAccount+"间";
        }else{
            return "不限";
        }
    }

    /**
     * 合并收货人 电话 和 收货地址
     */
    public  String getAddress(){
        // The recipient and phone share the first line, separated by a space, and the delivery
        // address follows on the second line. By string concatenation, a null part appears as the
        // text null.
        return Recipients+" "+Contact+"\n"+DeliveryAdd;
    }

    /**
     * 0:无需支付 1：支付中 2：已支付 3：已关闭
     */
    public  String payStatusStr(){
        // The base label comes from indexing with PayStatus, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException. The overrides then apply, and they are mutually
        // exclusive. PayPath 3 with PayStatus 1 turns 支付中 into 待转账, and PayPath 3 with PayStatus 3
        // turns 已关闭 into 已取消.
        String s = new String[]{"无需支付","支付中","已支付","已关闭"}[PayStatus];
        if(isWating()){
            s = "待转账";
        }

        if(isCancel()){
            s = "已取消";
        }

        return s;

    }

    /**
     * 是否在待转账状态
     */
    public boolean  isWating(){
        // True only for the pair PayPath 3 and PayStatus 1. Any other PayPath gives false whatever
        // the status.
        return PayPath == 3 && PayStatus == 1;

    }

    /**
     * 是否在已取消状态
     */
    public  boolean isCancel(){
        return PayPath == 3 && PayStatus == 3;
    }

    /**
     * 是否退还了金币
     */
    public  boolean isReturnGold(){
        // True only for an order that isCancel reports (PayPath 3, PayStatus 3) and whose
        // GoldDeduction is above zero.
        return  isCancel() && GoldDeduction>0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as a fixed sequence of ints and strings. The Parcel constructor must
        // read them in exactly this order and with the same types, or every later field is shifted
        // and misread.
        dest.writeInt(this.ContractTradeId);
        dest.writeString(this.TradeNo);
        dest.writeInt(this.PurchaseAmount);
        dest.writeInt(this.TotalMoney);
        dest.writeInt(this.GoldDeduction);
        dest.writeInt(this.PayMoney);
        dest.writeInt(this.PayPath);
        dest.writeInt(this.PayStatus);
        dest.writeString(this.PayPathName);
        dest.writeString(this.PayDateTime);
        dest.writeInt(this.Invoice);
        dest.writeInt(this.InvoiceType);
        dest.writeString(this.Letterhead);
        dest.writeString(this.Recipients);
        dest.writeString(this.Contact);
        dest.writeString(this.DeliveryAdd);
        dest.writeString(this.TaxNumber);
        dest.writeInt(this.CheckStatus);
        dest.writeString(this.CancelTime);
        dest.writeString(this.CancelDesc);
        dest.writeString(this.Remark);
        dest.writeString(this.ReceiptAccount);
        dest.writeString(this.CreateTime);
    }

    protected ContractTrade(Parcel in) {
        // Mirrors writeToParcel. Adding a field means inserting its write and its read at the same
        // position in both methods.
        this.ContractTradeId = in.readInt();
        this.TradeNo = in.readString();
        this.PurchaseAmount = in.readInt();
        this.TotalMoney = in.readInt();
        this.GoldDeduction = in.readInt();
        this.PayMoney = in.readInt();
        this.PayPath = in.readInt();
        this.PayStatus = in.readInt();
        this.PayPathName=in.readString();
        this.PayDateTime = in.readString();
        this.Invoice = in.readInt();
        this.InvoiceType = in.readInt();
        this.Letterhead = in.readString();
        this.Recipients = in.readString();
        this.Contact = in.readString();
        this.DeliveryAdd = in.readString();
        this.TaxNumber = in.readString();
        this.CheckStatus = in.readInt();
        this.CancelTime = in.readString();
        this.CancelDesc = in.readString();
        this.Remark = in.readString();
        this.ReceiptAccount = in.readString();
        this.CreateTime = in.readString();
    }

    /**
     * Android finds this static CREATOR field to rebuild instances from a Parcel, which it does
     * through the protected constructor.
     */
    public static final Parcelable.Creator<ContractTrade> CREATOR = new Parcelable.Creator<ContractTrade>() {
        @Override
        public ContractTrade createFromParcel(Parcel source) {
            return new ContractTrade(source);
        }

        @Override
        public ContractTrade[] newArray(int size) {
            // Only allocates the array; its elements stay null until filled.
            return new ContractTrade[size];
        }
    };
}
