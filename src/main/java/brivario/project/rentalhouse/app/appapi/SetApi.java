/*
 * Builds the account-setting calls: changing or first setting the password, binding or changing
 * the mobile number, and closing the account. getBindResult and getChangeResult turn a result code
 * into the text shown to the user.
 */
package brivario.project.rentalhouse.app.appapi;

import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 个人设置：密码、手机号、注销
 */
public class SetApi extends BaseApi {

    /** Passwords go to the server as the same MD5 that login sends. */
    public static AppApiResponse updatePassword(String oldPassword, String newPassword) {
        return post(URL_SET_UPDATE_PASSWORD, "OldPassword", StringUtils.Md5(oldPassword),
                "NewPassword", StringUtils.Md5(newPassword));
    }

    public static AppApiResponse initPassword(String password) {
        // The password is hashed with StringUtils.Md5 before it is posted, the same way as in
        // updatePassword.
        return post(URL_SET_INIT_PASSWORD, "Password", StringUtils.Md5(password));
    }

    public static AppApiResponse bindMobile(String mobile, String code) {
        return post(URL_SET_BINDPHONE, "MobileNumber", mobile, "Code", code);
    }

    public static AppApiResponse changeMobile(String mobile, String code) {
        return post(URL_SET_CHANGEPHONE, "MobileNumber", mobile, "Code", code);
    }

    public static String getBindResult(String resultCode) {
        // Only SUCCESS_KEY gives the fixed success text. Every other code is passed to
        // getMessageByResultCode.
        return SUCCESS_KEY.equals(resultCode) ? "绑定成功" : getMessageByResultCode(resultCode);
    }

    public static String getChangeResult(String resultCode) {
        return SUCCESS_KEY.equals(resultCode) ? "更换成功" : getMessageByResultCode(resultCode);
    }

    public static AppApiResponse accountOff() {
        return post(URL_USER_OFF, params());
    }
}
