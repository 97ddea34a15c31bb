/*
 * Builds the user account calls: password, code, QQ and WeChat login, registration, verification
 * codes, password reset, profile and icon, payment QR code, Alipay and other account binding, bank
 * accounts and the version check. Most methods post named parameters and return an AppApiResponse.
 * GetVersion is instead an asynchronous get that reports through a callback. parseLogin stores the
 * access token and writes the user row from a login answer, and parseVersion copies the version
 * answer into Config.
 */
package brivario.project.rentalhouse.app.appapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.UserInfo;

/**
 * 用户：登录、注册、验证码、个人信息、收款账户
 */
public class UserApi extends BaseApi {

    public static AppApiResponse userLogin(String loginName, String password) {
        return post(URL_USER_LOIN, "LoginName", loginName, "Password", password);
    }

    public static AppApiResponse fastLogin(String loginName, String code) {
        return post(URL_FAST_LOIN, "LoginName", loginName, "Code", code);
    }

    public static AppApiResponse register(String loginName, Object password, String code) {
        return post(USER_REGISTER, "LoginName", loginName, "Password", password, "Code", code);
    }

    public static AppApiResponse qqLogin(String openId, String nickName, String icon) {
        return post(QQ_LOIGN, "OpenId", openId, "NickName", nickName, "Icon", icon);
    }

    public static AppApiResponse WeChatLogin(String code) {
        return post(URL_WECHAT_LOGIN, "Code", code);
    }

    /**
     * Keeps the access token and writes the answer's UserInfo as the local user row.
     */
    public static void parseLogin(String content) {
        // The token is stored first, even when the answer has no UserInfo object.
        Config.setAccessToken(str(body(content), "Access_Token"));
        UserInfo userInfo = parseUserInfo(content);
        // When parseUserInfo gives null, the stored user row is left as it is.
        if (userInfo != null) {
            UserDao.update(userInfo);
        }
    }

    public static UserInfo parseUserInfo(String content) {
        JsonObject o = body(content);
        // Checks both presence and type, so a UserInfo that is JSON null or a string yields null
        // instead of being handed to Gson.
        return o.has("UserInfo") && o.get("UserInfo").isJsonObject()
                ? GSON.fromJson(o.get("UserInfo"), UserInfo.class) : null;
    }

    /**
     * 获取验证码；type 1 手机 2 邮箱；path 1 注册 2 找回密码 3 快速登录 4/5 绑定/更换手机 6 电子合同 7 在线收租
     */
    public static AppApiResponse getYanzhenma(String loginName, String type, String path) {
        return post(GET_CODE, "LoginName", loginName, "LoginNameType", type, "Path", path);
    }

    public static AppApiResponse checkCode(String loginName, String code) {
        return post(CHECK_CODE, "LoginName", loginName, "Code", code);
    }

    /**
     * This overload uses the same endpoint as the login-name version, but sends a purpose number
     * (Path) instead of a login name.
     */
    public static AppApiResponse checkCode(String code, int path) {
        return post(CHECK_CODE, "Code", code, "Path", path);
    }

    public static AppApiResponse resetPwd(String loginName, Object password) {
        return post(RESET_PASSWORLD, "LoginName", loginName, "Password", password);
    }

    public static AppApiResponse getVerifyCode(String mobile, int type) {
        return post(URL_PAY_GET_MSM, "Mobile", mobile, "Type", type);
    }

    public static AppApiResponse checkVerifyCode(String mobile, int type, String code) {
        return post(URL_PAY_CHECK_MSM, "Mobile", mobile, "Type", type, "Code", code);
    }

    public static AppApiResponse getDataBase(long timeSpan, boolean isSplitSql) {
        return post(URL_USER_DataBase, "TimeSpan", timeSpan, "IsSplitSql", isSplitSql);
    }

    public static AppApiResponse errLog(String content) {
        return post(URL_ERR_LOG, "Content", content);
    }

    public static AppApiResponse SendFeedBack(Object msg, Object phone, Object channel) {
        // Feedback goes to the same URL_ADD_LOG that the action log uses, but with Content, Phone
        // and Channel as keys.
        return post(URL_ADD_LOG, "Content", msg, "Phone", phone, "Channel", channel);
    }

    public static AppApiResponse GetUserInfo() {
        return post(USER_GETUSERINFO, params());
    }

    public static AppApiResponse getUserInfo() {
        // This is an alias of GetUserInfo, so both send the same request.
        return GetUserInfo();
    }

    public static AppApiResponse updateUserInfo(Object nickName, Object signature, Object area) {
        return post(UPDATE_GETUSERINFO, "NickName", nickName, "Signature", signature, "Area", area);
    }

    public static AppApiResponse updateUserIcon(String icon) {
        return post(UPDATEUSERICON, "Icon", icon);
    }

    public static AppApiResponse setPayQRCode(String payQRCode) {
        return post(SET_PAYQRCODE, "WXPayQRCode", payQRCode);
    }

    /**
     * Asynchronous; the callback runs on the main thread.
     */
    public static void GetVersion(XUtilsService.XCallBack callBack) {
        // Unlike most calls here, this goes through XUtilsService.get and returns nothing, so the
        // result is available only inside callBack.
        XUtilsService.getInstance().get(URL_USER_GETNEWVERSION, params("OS", 2), callBack);
    }

    public static void parseVersion(AppApiResponse response) {
        JsonObject o = body(response.content);
        Config.setNewVersionCode(str(o, "Version"));
        Config.setUpgradeDescription(str(o, "Description"));
        // NeedUpdate is read as a number, while the other three values are kept as text.
        Config.setNeedUpdate(num(o, "NeedUpdate"));
        Config.setDownloadUrl(str(o, "DownloadUrl"));
    }

    public static AppApiResponse getOnlinePayInfo() {
        return post(URL_GET_ONLINE_PAY_INFO, params());
    }

    public static AppApiResponse updateIsVerifyAccount(boolean isVerifyAccount) {
        // true selects the open URL and sends 1, and false selects the close URL and sends 0.
        return post(isVerifyAccount ? URL_UPDATE_VERIFY_ACCOUNT : URL_CLOSE_VERIFY_ACCOUNT,
                "IsVerifyAccount", isVerifyAccount ? 1 : 0);
    }

    public static AppApiResponse getAlipayAuthInfo() {
        return post(URL_GET_ALIPAY_AUTH_INFO, params());
    }

    public static AppApiResponse bindAlipay(String authCode, String userId) {
        return post(URL_BIND_ALIPAY, "AuthCode", authCode, "AlipayUserId", userId);
    }

    public static AppApiResponse UnBindAlipay() {
        return post(URL_UNBIND_ALIPAY, params());
    }

    public static AppApiResponse bindOtherAccount(int type, String openId, String nickName) {
        return post(URL_BIND_OTHER_ACCOUNT, "Type", type, "OpenId", openId, "NickName", nickName);
    }

    public static AppApiResponse unBindOtherAccount(int type) {
        return post(URL_UNBIND_OTHER_ACCOUNT, "Type", type);
    }

    public static AppApiResponse addBankAccount(BankAccount account, boolean verify, String mobile, String code) {
        return post(URL_ADD_BANK_ACCOUNT, bank(account, verify, mobile, code, true));
    }

    public static AppApiResponse updateBankAccount(BankAccount account, boolean verify, String mobile, String code) {
        return post(URL_UPDATE_BANK_ACCOUNT, bank(account, verify, mobile, code, false));
    }

    public static AppApiResponse deleteBankAccount(BankAccount account, boolean verify, String mobile, String code) {
        return post(URL_DELETE_BANK_ACCOUNT, bank(account, verify, mobile, code, false));
    }

    private static Map<String, Object> bank(BankAccount account, boolean verify, String mobile, String code, boolean add) {
        Map<String, Object> p = params("IsVerify", verify ? 1 : 0, "Mobile", mobile, "Code", code);
        // Only an add sends empty BankId and SortNo for the server to fill in.
        if (add) {
            p.put("BankId", "");
            p.put("SortNo", "");
        }
        JsonArray links = new JsonArray(); // the houses it is linked to, as UserDao writes them (T_HouseBankAccount)
        // A null houses list still sends HouseBankAccountList, as an empty array, so the key is
        // present on every add, update and delete.
        for (House house : account.getHouses() == null ? new ArrayList<House>() : account.getHouses()) {
            JsonObject link = new JsonObject();
            // Each link carries only the HouseId.
            link.addProperty("HouseId", house.getId());
            links.add(link);
        }
        p.put("HouseBankAccountList", links);
        return putAll(p, account);
    }

    public static AppApiResponse updateBankInfo(Object switchOn, Object accountDescription) {
        return post(URL_USER_BANKINFO, "SwitchOn", switchOn, "AccountDescription", accountDescription);
    }
}
