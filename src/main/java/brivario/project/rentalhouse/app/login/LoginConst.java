/*
 * Plain static constants with no logic; login screens read them so that extra names, the cache
 * file name and countdown keys match between the screen that writes a value and the one that reads
 * it.
 */
package brivario.project.rentalhouse.app.login;

/**
 * 登录模块常量：Intent 参数名、缓存名与验证码倒计时的类型
 */
public class LoginConst {

    /** Intent 参数：从设置进入找回密码 */
    public static final String REQUIRE = "require";
    /** Intent 参数：是否从用户信息进入 */
    public static final String USERINFO = "userInfo";
    /** 用户信息缓存文件名 */
    public static final String USER_INFORMSTION = "user_information";

    /** 验证码倒计时（Config.verifyTime 的键），与获取验证码的类型一致 */
    public static final int VERIFY_TIME_REGISTER = 1;
    /**
     * The codes skip 4 and 6, so they do not form a dense range; each one must stay equal to its
     * request type, or the countdown and the request drift apart.
     */
    public static final int VERIFY_TIME_FORGET_PWD = 2;
    public static final int VERIFY_TIME_FAST = 3;
    public static final int VERIFY_TIME_CHANGE_APP_PHONE = 5;
    public static final int VERIFY_TIME_ACCOUNT = 7;
}
