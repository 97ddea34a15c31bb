/*
 * Holds the landlord's e-contract account as Gson parses it from server JSON: type and status,
 * personal or company details, sign and auth links, and the authentication and contract counts.
 * objectFromData is the entry point, and Serializable lets the parsed object travel in an Intent
 * or Bundle.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * E-contract (e-signing) account of the landlord, as the server sends it under "Contract".
 */
public class ElecContract implements Serializable {

    private int Type;
    private int Status;
    private int Path;
    private String RealName;
    private String IdentityCode;
    private String Phone;
    private String VerifyCode;
    private String CompanyName;
    private String CompanyCode;
    private String CorporateName;
    private String CorporateIdCard;
    private String Url1;
    private String SignUrl;
    private String AuthUrl;
    /**
     * Counts are ints as sent; nothing here checks them for negative values.
     */
    private int AuthenticationCount;
    private int ContractCount;
    /**
     * Keys absent from the JSON leave 0, false or null, so ShowBuy reads false when the server
     * omits it.
     */
    private boolean ShowBuy;

    /**
     * A new Gson is built on each call; malformed JSON throws JsonSyntaxException, and unknown
     * keys are ignored.
     */
    public static ElecContract objectFromData(String str) {
        return new Gson().fromJson(str, ElecContract.class);
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getStatus() {
        return Status;
    }

    public void setPath(int Path) {
        this.Path = Path;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String RealName) {
        this.RealName = RealName;
    }

    public String getIdentityCode() {
        return IdentityCode;
    }

    public void setIdentityCode(String IdentityCode) {
        this.IdentityCode = IdentityCode;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public void setVerifyCode(String VerifyCode) {
        this.VerifyCode = VerifyCode;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String CompanyName) {
        this.CompanyName = CompanyName;
    }

    public String getCompanyCode() {
        return CompanyCode;
    }

    public void setCompanyCode(String CompanyCode) {
        this.CompanyCode = CompanyCode;
    }

    public String getCorporateName() {
        return CorporateName;
    }

    public void setCorporateName(String CorporateName) {
        this.CorporateName = CorporateName;
    }

    public void setCorporateIdCard(String CorporateIdCard) {
        this.CorporateIdCard = CorporateIdCard;
    }

    public String getUrl1() {
        return Url1;
    }

    public void setUrl1(String Url1) {
        this.Url1 = Url1;
    }

    public String getSignUrl() {
        return SignUrl;
    }

    public String getAuthUrl() {
        return AuthUrl;
    }

    public int getAuthenticationCount() {
        return AuthenticationCount;
    }

    public int getContractCount() {
        return ContractCount;
    }

    public boolean isShowBuy() {
        return ShowBuy;
    }
}
