/*
 * Holds process-wide settings and the login session. Constant build flags, screen metrics and
 * device strings are kept in static fields, and a long set of typed getter and setter pairs works
 * over one private SharedPreferences file. Each write here uses commit(), so the value is on disk
 * when the call returns and the calling thread waits for it. The file is opened lazily through the
 * application instance, so RentalHouseApplication must exist before any accessor runs. Objects are
 * kept either as Base64 Java-serialized strings under Bean_ keys or, for promotions, as one Gson
 * JSON list that is read and rewritten in full.
 */
package brivario.project.rentalhouse.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.appapi.OtherApi;
import brivario.project.rentalhouse.app.login.LoginConst;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 功能描述：应用配置与登录会话，保存在 SharedPreferences 中
 */
public class Config {

    public static final boolean isDebug = false;
    public static final boolean isDevelop = false;
    public static final boolean isPrintLog = false;

    public static String DeviceID = "";
    public static String SystemName = "Android";
    /**
     * Read once, when the class loads, from the running OS.
     */
    public static String SystemVersion = Build.VERSION.RELEASE;

    /**
     * Filled by init() and 0 until then; getScreenWidth uses that 0 to call init.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1;

    /**
     * Index i holds house type i+1. getHouseTypeNameFistItem relies on this 1-based mapping.
     */
    public static String[] houseTypeNames = {"小区住宅", "自建房", "公寓", "商铺", "写字楼", "厂房", "其他"};

    /** 验证码倒计时剩余毫秒，按验证码类型存放 */
    public static Map<Integer, Integer> verifyTime = new HashMap<>();

    static {
        // Seeds every listed slot with 0, so get() on these keys does not return null before a
        // countdown starts.
        int[] slots = {LoginConst.VERIFY_TIME_REGISTER, LoginConst.VERIFY_TIME_FORGET_PWD, LoginConst.VERIFY_TIME_FAST,
                LoginConst.VERIFY_TIME_CHANGE_APP_PHONE, LoginConst.VERIFY_TIME_ACCOUNT, 3, 10};
        for (int slot : slots) {
            verifyTime.put(slot, 0);
        }
    }

    /**
     * Every key in this class lives in this one file; a different name would start from empty
     * settings.
     */
    private static final String PREFERENCES_NAME = "rentalhouse_config";
    private static SharedPreferences sharedPreferences;

    /**
     * Snapshot returned by getApkEvaluate. setApkEvaluate writes back only the first two fields;
     * the day count is recomputed on each read.
     */
    public static class ApkEvaluate {
        public boolean apkEvaluateStatus;
        public int apkToaccountNum;
        public int apkDayNum;
    }

    /**
     * synchronized so that concurrent first calls open the preferences once. The cached instance
     * is reused afterwards.
     */
    public static synchronized SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = RentalHouseApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * 读取屏幕参数
     */
    public static void init() {
        // Pixel values for the orientation at the time of the call. They change only when init
        // runs again.
        DisplayMetrics dm = RentalHouseApplication.getInstance().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        // Also opens the preferences now, so later reads don't open them lazily.
        getSharedPreferences();
    }

    /**
     * Typed readers return the default when the key is absent. A key stored with another type
     * makes SharedPreferences throw ClassCastException.
     */
    private static String getString(String key, String def) {
        return getSharedPreferences().getString(key, def);
    }

    private static void putString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).commit();
    }

    private static int getInt(String key, int def) {
        return getSharedPreferences().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).commit();
    }

    private static boolean getBoolean(String key, boolean def) {
        return getSharedPreferences().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    // ---------------- 会话 ----------------

    public static String getAccessToken() {
        return getString("AccessToken", "");
    }

    public static void setAccessToken(String token) {
        putString("AccessToken", token);
    }

    public static void cleanAccessToken() {
        // Removes the key instead of writing "", so getAccessToken falls back to its default.
        getSharedPreferences().edit().remove("AccessToken").commit();
    }

    /** 1 为子账号 */
    public static int getAccessType() {
        // Defaults to 0, the main account. AuthorityUtil.initAuthority writes 1 or 0 here each
        // time it runs.
        return getInt("AccessType", 0);
    }

    public static void setAccessType(int accessType) {
        putInt("AccessType", accessType);
    }

    public static String getUserName() {
        return getString("UserName", "");
    }

    public static void setUserName(String userName) {
        putString("UserName", userName);
    }

    public static int getLoginType() {
        return getInt("LoginType", 0);
    }

    public static void setLoginType(int loginType) {
        putInt("LoginType", loginType);
    }

    public static boolean getProtocol() {
        return getBoolean("Protocol", false);
    }

    public static void setProtocol(boolean protocol) {
        putBoolean("Protocol", protocol);
    }

    public static boolean DataIsDownLoad() {
        return getBoolean("DataDownLoad", false);
    }

    public static void setDataDownLoad(boolean downLoad) {
        putBoolean("DataDownLoad", downLoad);
    }

    // ---------------- 引导 ----------------

    public static int getGuideVs() {
        return getInt("GuideVs", 0);
    }

    public static void setGuideVs(int guideVs) {
        putInt("GuideVs", guideVs);
    }

    public static int getNewGuide() {
        return getInt("NewGuide", 0);
    }

    public static void setNewGuide(int newGuide) {
        putInt("NewGuide", newGuide);
    }

    /** 引导节点是否已显示过 */
    public static boolean getNodeArr(String nodeId) {
        // Each guide node gets its own key, e.g. nodeId "A" is stored under Node_A. setNodeArr
        // only ever sets it to true, so a node cannot be reset through these methods.
        return getBoolean("Node_" + nodeId, false);
    }

    public static void setNodeArr(String nodeId) {
        putBoolean("Node_" + nodeId, true);
    }

    // ---------------- 手势锁 ----------------

    public static String getLocalPwd() {
        return getString("LocalPwd", "");
    }

    public static void setLocalPwd(String pwd) {
        putString("LocalPwd", pwd);
    }

    public static void cleanLocalPwd() {
        getSharedPreferences().edit().remove("LocalPwd").commit();
    }

    public static boolean getIsActivtiy() {
        return getBoolean("IsActivity", false);
    }

    public static void setIsActivtiy(boolean isActivity) {
        putBoolean("IsActivity", isActivity);
    }

    public static boolean getIsOpenLock() {
        return getBoolean("IsOpenLock", false);
    }

    public static void setIsOpenLock(boolean isOpenLock) {
        putBoolean("IsOpenLock", isOpenLock);
    }

    public static long GetDestoryTime() {
        // 0 when never set.
        return getSharedPreferences().getLong("DestoryTime", 0);
    }

    public static void setDestoryTime(long time) {
        getSharedPreferences().edit().putLong("DestoryTime", time).commit();
    }

    // ---------------- 提醒 ----------------

    public static int getAdvanceDays() {
        return getInt("AdvanceDays", 0);
    }

    public static void setAdvanceDays(int days) {
        putInt("AdvanceDays", days);
    }

    public static int getCostAdvanceDays() {
        return getInt("CostAdvanceDays", 0);
    }

    public static void setCostAdvanceDays(int days) {
        putInt("CostAdvanceDays", days);
    }

    /** 上次执行提醒的分钟 */
    public static int getNoticeNowId() {
        // Reads NoticeMinute, the same key that setNoticeMinute writes. -1 means no run has been
        // recorded yet.
        return getInt("NoticeMinute", -1);
    }

    public static void setNoticeMinute(int minute) {
        putInt("NoticeMinute", minute);
    }

    /** 该通知还未显示过时为 true */
    public static boolean getNoticeNowId(String key) {
        // The key passed in is the notice itself, so each notice has its own flag. The stored
        // value means already shown, hence the negation.
        return !getBoolean(key, false);
    }

    public static void setNoticeNowId(String key) {
        putBoolean(key, true);
    }

    public static boolean getNoticationOpen() {
        return getBoolean("NoticationOpen", false);
    }

    public static void setNoticationOpen(boolean open) {
        putBoolean("NoticationOpen", open);
    }

    public static boolean getExpireDialogByDay1() {
        return getBoolean("ExpireDialogDay1", false);
    }

    public static void setExpireDialogDay1(boolean shown) {
        putBoolean("ExpireDialogDay1", shown);
    }

    public static boolean getExpireDialogByDay7() {
        return getBoolean("ExpireDialogDay7", false);
    }

    public static void setExpireDialogDay7(boolean shown) {
        putBoolean("ExpireDialogDay7", shown);
    }

    // ---------------- 账单 ----------------

    /** 账单以文字方式发送 */
    public static boolean getBillTxtSend() {
        return getBoolean("BillTxtSend", false);
    }

    public static void setBillITxtSend(boolean txtSend) {
        // Writes the same BillTxtSend key that getBillTxtSend reads.
        putBoolean("BillTxtSend", txtSend);
    }

    public static boolean getWxSendType() {
        return getBoolean("WxSendType", false);
    }

    public static void setWxSendType(boolean type) {
        putBoolean("WxSendType", type);
    }

    public static boolean getBillIsFiristSend() {
        // Defaults to true, so a first send is detected before anything has been stored.
        return getBoolean("BillIsFirstSend", true);
    }

    public static void setBillIsFiristSend(boolean first) {
        putBoolean("BillIsFirstSend", first);
    }

    public static String getLastReceiptPathName(String type) {
        // One entry per type, e.g. type "A" uses key LastReceiptPath_A.
        return getString("LastReceiptPath_" + type, "");
    }

    public static void setLastReceiptPathName(String name, String type) {
        putString("LastReceiptPath_" + type, name);
    }

    /** 导入手机联系人：-1 未选择，0 关闭，1 开启 */
    public static int getImportPhone() {
        return getInt("ImportPhone", -1);
    }

    public static void setImportPhone(int importPhone) {
        putInt("ImportPhone", importPhone);
    }

    public static boolean getCheckDelABook() {
        return getBoolean("CheckDelABook", false);
    }

    public static void checkDelAbook(boolean check) {
        putBoolean("CheckDelABook", check);
    }

    public static boolean getReadingInteger() {
        return getBoolean("ReadingInteger", false);
    }

    public static void setReadingInteger(boolean integer) {
        putBoolean("ReadingInteger", integer);
    }

    public static int getPrintNo() {
        return getInt("PrintNo", 1);
    }

    public static void setPrintNo(int printNo) {
        putInt("PrintNo", printNo);
    }

    public static int getRoundedIndex() {
        return getInt("RoundedIndex", 0);
    }

    public static void setRoundedIndex(int index) {
        putInt("RoundedIndex", index);
    }

    public static String getBillExpireOp() {
        return getString("BillExpireOp", "");
    }

    public static void setBillExpireOp(String op) {
        putString("BillExpireOp", op);
    }

    public static String getAppInTime() {
        return getString("AppInTime", "");
    }

    public static void setAppInTime() {
        // Stores the time as the text produced by CalendarUtils, not as a number.
        putString("AppInTime", CalendarUtils.getCurrentTime());
    }

    public static boolean isShowBalance() {
        // The balance is shown unless it has been switched off.
        return getBoolean("ShowBalance", true);
    }

    public static void showBalance(boolean show) {
        putBoolean("ShowBalance", show);
    }

    public static String getRentContact() {
        return getString("RentContact", "");
    }

    public static void setRentContact(String contact) {
        putString("RentContact", contact);
    }

    public static String getFeeTempUnit(int unit) {
        String[] units = getFeeTempUnits();
        // Out-of-range units, negatives included, give "" instead of throwing.
        return unit >= 0 && unit < units.length ? units[unit] : "";
    }

    public static String[] getFeeTempUnits() {
        return CommonUtils.getStringArray(R.array.fee_temp_unit);
    }

    public static String getSnapBillStatus(int status) {
        String[] states = CommonUtils.getStringArray(R.array.snap_bill_stauts);
        // status indexes R.array.snap_bill_stauts directly. Out of range gives "".
        return status >= 0 && status < states.length ? states[status] : "";
    }

    public static String[] getHouseTypeNames() {
        // Returns the shared array itself, so a caller writing into it changes the names for every
        // later caller.
        return houseTypeNames;
    }

    /** houseType 从 1 开始 */
    public static String getHouseTypeNameFistItem(int houseType) {
        // 1-based: houseType 1 gives 小区住宅, 7 gives 其他, and 0 or 8 gives "".
        if (houseType < 1 || houseType > houseTypeNames.length) {
            return "";
        }
        return houseTypeNames[houseType - 1];
    }

    // ---------------- 本地缓存的对象 ----------------

    public static Object getBeanInfo(String key) {
        // A null default plus the emptiness check treats a missing entry and an empty one alike.
        String value = getString("Bean_" + key, null);
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Reverses setBeanInfo: Base64 text to bytes, then Java deserialization. Any failure,
            // such as a class that no longer matches the saved form, is printed and gives null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setBeanInfo(String key, Object bean) {
        // null removes the entry, so getBeanInfo returns null afterwards.
        if (bean == null) {
            getSharedPreferences().edit().remove("Bean_" + key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // The bean and its fields must be serializable. Otherwise the exception is printed and
            // nothing is stored.
            out.writeObject(bean);
            out.close();
            // Encoded with Base64.DEFAULT, the same flag getBeanInfo decodes with.
            putString("Bean_" + key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------- 活动 ----------------

    /** 保存活动信息（Type 1 为首页活动，Type 2 为弹窗活动）；同一活动已下载的状态保留 */
    public static void saveActivity(List<OtherApi.ActivityDetailInfo> list) {
        // The stored list is replaced as a whole. Activities missing from the new list are
        // dropped, and a null list stores an empty one.
        List<OtherApi.ActivityDetailInfo> saved = new ArrayList<>();
        if (list != null) {
            for (OtherApi.ActivityDetailInfo info : list) {
                if (info == null) {
                    continue;
                }
                // Reads the currently stored list; the new list is written only after the loop.
                OtherApi.ActivityDetailInfo old = getActivity(info.Type);
                // The download flags carry over only when the Id is unchanged. A new activity of
                // the same Type keeps the flags it arrived with.
                if (old.Id != null && old.Id.equals(info.Id)) {
                    info.download = old.download;
                    info.download_back = old.download_back;
                }
                saved.add(info);
            }
        }
        putString("Activity", new Gson().toJson(saved));
    }

    private static List<OtherApi.ActivityDetailInfo> getActivities() {
        String json = getString("Activity", "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the element type for Gson. A stored JSON null
        // gives null, which is replaced by an empty list.
        List<OtherApi.ActivityDetailInfo> list = new Gson().fromJson(json, new TypeToken<List<OtherApi.ActivityDetailInfo>>() {
        }.getType());
        return list == null ? new ArrayList<OtherApi.ActivityDetailInfo>() : list;
    }

    /** 没有该类型的活动时返回 Id 为空的对象 */
    public static OtherApi.ActivityDetailInfo getActivity(int type) {
        // Returns the first match. If several entries share a Type, the later ones are never
        // returned.
        for (OtherApi.ActivityDetailInfo info : getActivities()) {
            if (info != null && info.Type == type) {
                return info;
            }
        }
        // A fresh object that is not stored. Its null Id makes the Id comparison in saveActivity
        // fail.
        return new OtherApi.ActivityDetailInfo();
    }

    /** 1：活动1图片已下载，2：活动2图片已下载，3：活动1背景图已下载 */
    public static void updateActivityDownload(int flag) {
        List<OtherApi.ActivityDetailInfo> list = getActivities();
        // Flag 2 marks Type 2. Any other flag marks Type 1, with flag 3 setting the background
        // flag and the rest setting the image flag, e.g. flag 1 sets download on Type 1.
        int type = flag == 2 ? 2 : 1;
        for (OtherApi.ActivityDetailInfo info : list) {
            if (info != null && info.Type == type) {
                if (flag == 3) {
                    info.download_back = true;
                } else {
                    info.download = true;
                }
            }
        }
        // Writes the whole list back, even if no entry matched.
        putString("Activity", new Gson().toJson(list));
    }

    public static Set<String> getHaveShowActivity() {
        // Copied into a new HashSet because the set from getStringSet must not be modified.
        // saveHaveShowActivity adds to this copy and stores it.
        return new HashSet<>(getSharedPreferences().getStringSet("HaveShowActivity", new HashSet<String>()));
    }

    public static void saveHaveShowActivity(String id) {
        Set<String> set = getHaveShowActivity();
        set.add(id);
        getSharedPreferences().edit().putStringSet("HaveShowActivity", set).commit();
    }

    // ---------------- 版本与评价 ----------------

    public static String getNewVersionCode() {
        return getString("NewVersionCode", "");
    }

    public static void setNewVersionCode(String versionCode) {
        putString("NewVersionCode", versionCode);
    }

    public static int getNeedUpdate() {
        return getInt("NeedUpdate", 0);
    }

    public static void setNeedUpdate(int needUpdate) {
        putInt("NeedUpdate", needUpdate);
    }

    public static String getDownloadUrl() {
        return getString("DownloadUrl", "");
    }

    public static void setDownloadUrl(String url) {
        putString("DownloadUrl", url);
    }

    public static String getUpgradeDescription() {
        return getString("UpgradeDescription", "");
    }

    public static void setUpgradeDescription(String description) {
        putString("UpgradeDescription", description);
    }

    /** apkDayNum 为首次记录至今的天数 */
    public static ApkEvaluate getApkEvaluate() {
        // The first call stores today as the start day, so the count begins the first time it is
        // read.
        String firstDay = getString("ApkEvaluateDay", "");
        if (StringUtils.isEmpty(firstDay)) {
            firstDay = CalendarUtils.getCurrentDate();
            putString("ApkEvaluateDay", firstDay);
        }
        ApkEvaluate evaluate = new ApkEvaluate();
        evaluate.apkEvaluateStatus = getBoolean("ApkEvaluateStatus", false);
        evaluate.apkToaccountNum = getInt("ApkToaccountNum", 0);
        // Computed on each call from the stored first day to today with CalendarUtils.daysBetween.
        evaluate.apkDayNum = CalendarUtils.daysBetween(firstDay, CalendarUtils.getCurrentDate());
        return evaluate;
    }

    public static void setApkEvaluate(ApkEvaluate evaluate) {
        // Only the status and the count are saved. apkDayNum is ignored because it is derived.
        getSharedPreferences().edit().putBoolean("ApkEvaluateStatus", evaluate.apkEvaluateStatus)
                .putInt("ApkToaccountNum", evaluate.apkToaccountNum).commit();
    }

    public static String getApkChannel(Context context) {
        try {
            // Reads the CHANNEL meta-data of the application entry. A lookup failure or a missing
            // value gives "".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                // String.valueOf handles meta-data stored as a number as well as text.
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getScreenDispalyByStr(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Formatted as width*height in pixels, e.g. "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    // ---------------- 界面 ----------------

    public static int getScreenWidth() {
        // 0 means init has not run yet. After that, the cached width is returned without reading
        // the metrics again.
        if (screenWidth == 0) {
            init();
        }
        return screenWidth;
    }

    public static int getCustomer_detail_pic_width() {
        // One third of the screen width, used for both sides so pictures are square, e.g. 1080
        // gives 360.
        return getScreenWidth() / 3;
    }

    public static int getCustomer_detail_pic_height() {
        return getScreenWidth() / 3;
    }

    // ---------------- 消息、发现 ----------------

    public static boolean getNewMsg() {
        return getBoolean("NewMsg", false);
    }

    public static void setNewMsg(boolean newMsg) {
        putBoolean("NewMsg", newMsg);
    }

    public static boolean getEcContractClick() {
        return getBoolean("EcContractClick", false);
    }

    public static void setEcContractClick(boolean click) {
        putBoolean("EcContractClick", click);
    }

    public static boolean getFdhNotice() {
        return getBoolean("FdhNotice", true);
    }

    public static void setFdhNotice(boolean notice) {
        putBoolean("FdhNotice", notice);
    }

    public static int getLastFdhCount() {
        return getInt("LastFdhCount", 0);
    }

    public static void setLastFdhCount(int count) {
        putInt("LastFdhCount", count);
    }

    // ---------------- 在线收租验证 ----------------

    public static void setOlRentVerifyTime() {
        getSharedPreferences().edit().putLong("OlRentVerifyTime", System.currentTimeMillis()).commit();
    }

    public static void cleanOlRentVerifyTime() {
        getSharedPreferences().edit().remove("OlRentVerifyTime").commit();
    }

    /** 需要再次验证：从未验证，或上次验证已超过 24 小时（调用处据此打开短信验证） */
    public static boolean olRentVerifyTimeLessThan24() {
        long time = getSharedPreferences().getLong("OlRentVerifyTime", 0);
        // 24 hours is 86,400,000 ms. A missing value reads as 0, so the elapsed time is large and
        // the result is true.
        return System.currentTimeMillis() - time >= 24L * 60 * 60 * 1000;
    }

    // ---------------- 位置 ----------------

    public static void setLocation(String country, String province, String city, String district) {
        // All four fields are written in one commit, so they change together.
        getSharedPreferences().edit().putString("Country", country).putString("Province", province)
                .putString("City", city).putString("District", district).commit();
    }

    public static String getCountry() {
        return getString("Country", "");
    }

    public static String getProvince() {
        return getString("Province", "");
    }

    public static String getCity() {
        return getString("City", "");
    }

    public static String getDistrict() {
        return getString("District", "");
    }

    public static String getLastCity() {
        return getString("LastCity", "");
    }

    public static void setLastCity(String city) {
        putString("LastCity", city);
    }

    public static double getLastLongitude() {
        // Doubles are stored as their raw long bits because SharedPreferences has no double type.
        // The default bits 0 decode to 0.0.
        return Double.longBitsToDouble(getSharedPreferences().getLong("LastLongitude", 0));
    }

    public static void setLastLongitude(double longitude) {
        getSharedPreferences().edit().putLong("LastLongitude", Double.doubleToLongBits(longitude)).commit();
    }

    public static double getLastLatitude() {
        return Double.longBitsToDouble(getSharedPreferences().getLong("LastLatitude", 0));
    }

    public static void setLastLatitude(double latitude) {
        getSharedPreferences().edit().putLong("LastLatitude", Double.doubleToLongBits(latitude)).commit();
    }
}
