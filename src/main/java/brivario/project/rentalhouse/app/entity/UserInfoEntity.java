/*
 * Parsed from JSON with Gson to describe how an account can sign in: by phone or email, whether a
 * password is set, and whether QQ or WeChat is linked. isBindQQ and isBindWx derive the bound
 * state from the stored openids.
 */
package brivario.project.rentalhouse.app.entity;

import com.google.gson.Gson;

/**
 * Sign-in ways bound to the account.
 */
public class UserInfoEntity {

    /**
     * Gson matches these field names to JSON keys exactly as written, so the capitalised names
     * must equal the keys in the parsed text, e.g. MobileNumber.
     */
    private String MobileNumber;
    private String EmailAddress;
    private int SetPassword;
    private String QQOpenId;
    private String QQNickName;
    private String WeChatOpenId;
    private String WXNickName;

    /**
     * Following Gson.fromJson, returns null for null or empty input and throws JsonSyntaxException
     * for malformed JSON.
     */
    public static UserInfoEntity objectFromData(String str) {
        return new Gson().fromJson(str, UserInfoEntity.class);
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getEmailAddress() {
        return EmailAddress;
    }

    public int getSetPassword() {
        return SetPassword;
    }

    public void setSetPassword(int SetPassword) {
        this.SetPassword = SetPassword;
    }

    /** Bound while an openid is stored: the safety screen's switches test the same, and bind/unbind set only the openid. */
    public boolean isBindQQ() {
        return QQOpenId != null && !QQOpenId.isEmpty();
    }

    public String getQQOpenId() {
        return QQOpenId;
    }

    public void setQQOpenId(String QQOpenId) {
        this.QQOpenId = QQOpenId;
    }

    public String getQQNickName() {
        return QQNickName;
    }

    public void setQQNickName(String QQNickName) {
        this.QQNickName = QQNickName;
    }

    /**
     * Same test as isBindQQ, applied to the WeChat openid; the nickname plays no part.
     */
    public boolean isBindWx() {
        return WeChatOpenId != null && !WeChatOpenId.isEmpty();
    }

    public String getWeChatOpenId() {
        return WeChatOpenId;
    }

    public void setWeChatOpenId(String WeChatOpenId) {
        this.WeChatOpenId = WeChatOpenId;
    }

    public String getWXNickName() {
        return WXNickName;
    }

    public void setWXNickName(String WXNickName) {
        this.WXNickName = WXNickName;
    }
}
