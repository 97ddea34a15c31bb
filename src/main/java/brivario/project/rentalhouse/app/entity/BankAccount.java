/*
 * Describes one of the user's bank cards, stored by xUtils in T_BankAccount and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, and any field they skip comes back with its default. Several
 * fields, such as the selection flag, province, city and bound houses, have no @Column annotation
 * and exist only in memory and, for some, in parcels.
 */
package brivario.project.rentalhouse.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 我的银行卡
 */
@Table(name = "T_BankAccount")
public class BankAccount implements Parcelable {
    /**
     * With autoGen false, xUtils does not generate this key, so the id must be set before saving;
     * it is the row identity in T_BankAccount.
     */
    @Column(autoGen = false, name = "bankid", isId = true)
    private int bankId;     //主键
    @Column(name = "bankName")
    private String bankName;             //开户银行名称
    @Column(name = "bankAccount")
    private String bankAccount;             //银行账号
    @Column(name = "payee")
    private String payee;                 //收款人姓名/账户名称
    @Column(name = "branchName")
    private String branchName;               //分行名称
    @Column(name = "bankType")
    private int bankType;                   //银行退标识
    @Column(name = "remark")
    private String remark;                //备注
    @Column(name = "sortNo")
    private int sortNo;                    //排序号
    @Column(name = "IsOnLine")
    private int isOnline;  // 是否线上收款 0：线下 1：线上
    /**
     * Not a column, so the selection is never stored, but it does travel through parcels as one
     * byte.
     */
    private boolean isChoose;  //是否被选中
    @Column(name = "Area")
    private String area;      //对公账户 省市
    @Column(name = "BranchBankCode")
    private String branchBankCode;    //对公账号 联动行号
    @Column(name = "BankCode")
    private String bankCode;   //对公账户 从bank 里获取出来的code 编号
    private String bankPorvince;  //省
    private String bankCity;         //市

    /**
     * Public, not columns and not written to parcels, so both this and onlineRentsArea are null in
     * an instance rebuilt from a Parcel.
     */
    public List<HouseBankAccount> houseBankAccountList;

    public OnlineRentsArea onlineRentsArea;

    @Column(name = "BankMobile")
    private String bankMobile;      //银行卡预留手机号

    @Column(name = "AccountType")
    private int accountType = 2; // 账户类型

    @Column(name = "BankCardUrl")
    private String bankCardUrl;  //银行卡图片地址


    /**
     * Neither this nor the stored bankCardUrl column is written to parcels, so both are null after
     * unparceling.
     */
    private String bankCardpath;  //银行卡图片地址

    /**
     * Not a column; carried in parcels through writeList and readList.
     */
    private List<House> houses;         //绑定的房屋

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one keeps new BankAccount() available, including for reflection-based creation.
     */
    public BankAccount() {
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public int getBankType() {
        return bankType;
    }

    public void setBankType(int bankType) {
        this.bankType = bankType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Static accessor returning the same CREATOR instance declared at the bottom.
     */
    public static Creator<BankAccount> getCREATOR() {
        return CREATOR;
    }


    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public List<House> getHouses() {
        return houses;
    }

    public void setHouses(List<House> houses) {
        this.houses = houses;
    }

    public String getBankMobile() {
        return bankMobile;
    }

    public void setBankMobile(String bankMobile) {
        this.bankMobile = bankMobile;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBranchBankCode() {
        return branchBankCode;
    }

    public void setBranchBankCode(String branchBankCode) {
        this.branchBankCode = branchBankCode;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankPorvince() {
        return bankPorvince;
    }

    public void setBankPorvince(String bankPorvince) {
        this.bankPorvince = bankPorvince;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getBankCardUrl() {
        return bankCardUrl;
    }

    public void setBankCardUrl(String bankCardUrl) {
        this.bankCardUrl = bankCardUrl;
    }

    public String getBankCardpath() {
        return bankCardpath;
    }

    public void setBankCardpath(String bankCardPath) {
        this.bankCardpath = bankCardPath;
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; changing one method without the
     * other makes every later value misread. houses always starts as a new list here, so it is
     * non-null after unparceling even when null was written.
     */
    protected BankAccount(Parcel in) {
        bankId = in.readInt();
        bankName = in.readString();
        bankAccount = in.readString();
        payee = in.readString();
        branchName = in.readString();
        bankType = in.readInt();
        remark = in.readString();
        sortNo = in.readInt();
        isOnline = in.readInt();
        houses = new ArrayList<>();
        // Passing House's class loader lets readList rebuild the House elements.
        in.readList(houses, House.class.getClassLoader());
        // Any non-zero byte reads back as true, matching the 1 or 0 written for the flag.
        isChoose = in.readByte() != 0;
        area = in.readString();
        branchBankCode = in.readString();
        bankCode = in.readString();
        bankMobile = in.readString();
        accountType = in.readInt();
        bankPorvince = in.readString();
        bankCity = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that the Parcel constructor mirrors field
        // by field.
        dest.writeInt(bankId);
        dest.writeString(bankName);
        dest.writeString(bankAccount);
        dest.writeString(payee);
        dest.writeString(branchName);
        dest.writeInt(bankType);
        dest.writeString(remark);
        dest.writeInt(sortNo);
        dest.writeInt(isOnline);
        dest.writeList(houses);
        dest.writeByte((byte) (isChoose ? 1 : 0));
        dest.writeString(area);
        dest.writeString(branchBankCode);
        dest.writeString(bankCode);
        dest.writeString(bankMobile);
        dest.writeInt(accountType);
        dest.writeString(bankPorvince);
        dest.writeString(bankCity);
    }

    /**
     * Parcelable needs this public static CREATOR field to rebuild instances; newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<BankAccount> CREATOR = new Creator<BankAccount>() {
        @Override
        public BankAccount createFromParcel(Parcel in) {
            return new BankAccount(in);
        }

        @Override
        public BankAccount[] newArray(int size) {
            return new BankAccount[size];
        }
    };
}
