/*
 * Parses the server's payment order JSON with Gson into one object that carries the trade ids and
 * either the WeChat Pay fields or the Alipay order string. It exposes them through getters only.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Payment order of WeChat Pay (appid ... sign) or Alipay (orderInfo).
 */
public class PayInfo implements Serializable {

    private int TradeId;
    private int ContractTradeId;
    private int NeedPay;
    private String OrderInfo;
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * package is a Java keyword, so the field is named packageX and the annotation maps it to the
     * JSON key package.
     */
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    private String timestamp;
    private String sign;

    /**
     * Gson fills fields by their exact names, so keys must match in case, e.g. TradeId; keys
     * missing from the JSON leave 0 or null.
     */
    public static PayInfo objectFromData(String str) {
        return new Gson().fromJson(str, PayInfo.class);
    }

    public int getTradeId() {
        return TradeId;
    }

    public int getContractTradeId() {
        return ContractTradeId;
    }

    public int getNeedPay() {
        return NeedPay;
    }

    public String getOrderInfo() {
        return OrderInfo;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
