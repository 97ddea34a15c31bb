/*
 * Holds one row of the contract list parsed from server JSON: ids, status and authentication
 * codes, names, times, sign flags and PDF links. Most fields have only getters. The id, status,
 * tenant id, owner code and view link can be changed with setters. IsOwner arrives as an int and
 * is turned into a boolean only in getIsOwner.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Row of the lease contract list.
 */
public class LeaseContractItem implements Serializable {

    private int LeaseContractId;
    private String ContractNO;
    /**
     * Raw status code, stored as given; no value is interpreted in this class.
     */
    private int Status;
    private int IsOwner;
    private String TenantId;
    private String TenantName;
    private String HouseName;
    private String RoomName;
    /**
     * Gson binds the JSON key with exactly this spelling, so renaming the field silently breaks
     * parsing of the operation time.
     */
    private String OprationTime;
    private int TenantAuthentication;
    /**
     * Both flags stay false when their key is absent from the JSON.
     */
    private boolean LandLordSign;
    private boolean NoticeTenant;
    private String CancelTime;
    private String TenantSignTime;
    private String ViewPDFUrl;
    private String DownloadPDFUrl;

    /**
     * A new Gson per call; a null string returns null.
     */
    public static LeaseContractItem objectFromData(String str) {
        return new Gson().fromJson(str, LeaseContractItem.class);
    }

    public int getLeaseContractId() {
        return LeaseContractId;
    }

    public void setLeaseContractId(int LeaseContractId) {
        this.LeaseContractId = LeaseContractId;
    }

    public String getContractNO() {
        return ContractNO;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    /**
     * Stores the raw int; getIsOwner later compares it with 1.
     */
    public void setIsOwner(int IsOwner) {
        this.IsOwner = IsOwner;
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String TenantId) {
        this.TenantId = TenantId;
    }

    public String getTenantName() {
        return TenantName;
    }

    public String getHouseName() {
        return HouseName;
    }

    public String getRoomName() {
        return RoomName;
    }

    public String getOprationTime() {
        return OprationTime;
    }

    public int getTenantAuthentication() {
        return TenantAuthentication;
    }

    public boolean isLandLordSign() {
        return LandLordSign;
    }

    public boolean isNoticeTenant() {
        return NoticeTenant;
    }

    public String getCancelTime() {
        return CancelTime;
    }

    public String getTenantSignTime() {
        return TenantSignTime;
    }

    public String getViewPDFUrl() {
        return ViewPDFUrl;
    }

    public void setViewPDFUrl(String ViewPDFUrl) {
        this.ViewPDFUrl = ViewPDFUrl;
    }

    public String getDownloadPDFUrl() {
        return DownloadPDFUrl;
    }

    /**
     * IsOwner 1 marks a contract with an owner, 0 one with a tenant.
     */
    public boolean getIsOwner() {
        // Any value other than 1 counts as not an owner, so 0, 2 and -1 all give false.
        return IsOwner == 1;
    }
}
