/*
 * Maps the signed-in user's profile to table T_UserInfo through xUtils annotations. It implements
 * Serializable so the whole object can be passed between Android components, for example in an
 * Intent extra. Most fields have a getter and a setter, but the id column has no accessor here and
 * registerDate has only a getter. Both therefore keep whatever the row or the deserialized object
 * carried.
 */
package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The signed-in user (one row).
 */
@Table(name = "T_UserInfo")
public class UserInfo implements Serializable {

    /**
     * isId with autoGen false: the key is taken from the object as given, so two objects with the
     * same id refer to the same row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    @Column(name = "phoneNumber")
    private String phoneNumber;
    @Column(name = "emailAddress")
    private String emailAddress;
    @Column(name = "nickName")
    private String nickName;
    @Column(name = "signature")
    private String signature;
    @Column(name = "iconURL")
    private String iconURL;
    @Column(name = "area")
    private String area;
    @Column(name = "WXPayQRCode")
    private String WXPayQRCode;
    @Column(name = "accountDescription")
    private String accountDescription;
    /**
     * switchOn and passwordIsNil are int flags, not booleans; compare them with the numbers the
     * rest of the app writes.
     */
    @Column(name = "switchOn")
    private int switchOn;
    @Column(name = "passwordIsNil")
    private int passwordIsNil;
    /**
     * Read-only here: with no setter, it changes only when a row or a serialized copy is loaded.
     */
    @Column(name = "registerDate")
    private String registerDate;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getWXPayQRCode() {
        return WXPayQRCode;
    }

    public void setWXPayQRCode(String WXPayQRCode) {
        this.WXPayQRCode = WXPayQRCode;
    }

    public String getAccountDescription() {
        return accountDescription;
    }

    public void setAccountDescription(String accountDescription) {
        this.accountDescription = accountDescription;
    }

    public int getSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(int switchOn) {
        this.switchOn = switchOn;
    }

    public int getPasswordIsNil() {
        return passwordIsNil;
    }

    public void setPasswordIsNil(int passwordIsNil) {
        this.passwordIsNil = passwordIsNil;
    }

    public String getRegisterDate() {
        return registerDate;
    }
}
