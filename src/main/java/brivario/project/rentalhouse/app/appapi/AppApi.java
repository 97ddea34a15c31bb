/*
 * Holds the client's server endpoint strings, the result codes the server and client exchange, and
 * a few static helpers around them. The base addresses are picked once from Config.isDebug and
 * Config.isDevelop, and most endpoint constants are a base plus a path. getMessageByResultCode
 * turns general result codes into user-facing text, and getMessageByResultCode_SYN does the same
 * for sync-conflict codes, always ending with a note that data will be synced. CheckDbVersion
 * reads a server reply and, on success, flattens its SyncVersion object through jsonToObject. It
 * then adds each version increment to the local T_Sync table via DataBaseHelper. AppApiResponse,
 * AppApiCallBack and CheckAccessToken are plain carriers for results and login state.
 */
package brivario.project.rentalhouse.app.appapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;

/**
 * Only static constants, static helpers and nested carrier types live here, with no instance
 * state, so nothing needs constructing or initialising before use.
 */
public class AppApi {

    /**
     * Result holder with two constructors, each filling exactly one of the two code fields.
     * Readers must check the field that matches how the response was built: the numeric one
     * against SUCCESS_CODE, or the text one against the *_KEY strings. It is Serializable so it
     * can travel wherever a Serializable value is required, as long as content is serializable
     * too.
     */
    public static class AppApiResponse implements Serializable {
        /**
         * Numeric-code form; resultCode stays null, so a caller inspecting resultCode on this
         * instance sees nothing.
         */
        public AppApiResponse(int returnCode, Object content) {
            // Set before content, though neither field depends on the other.
            this.returnCode = returnCode;
            // Content is held by reference as passed in; callers cast it back to whatever type
            // they stored.
            this.content = content;
        }

        /**
         * Text-code form; returnCode stays at the int default 0, which never equals SUCCESS_CODE
         * (200), so a numeric success check on this instance always fails.
         */
        public AppApiResponse(String resultCode, Object content) {
            // Expected to hold one of the *_KEY codes so it can be passed straight to
            // getMessageByResultCode or getMessageByResultCode_SYN.
            this.resultCode = resultCode;
            this.content = content;
        }

        /**
         * Numeric status; success is 200 (SUCCESS_CODE). Zero when the text constructor was used.
         */
        public int returnCode;

        /**
         * Text status such as "SUCCESS" or a sync-conflict key; null when the numeric constructor
         * was used.
         */
        public String resultCode;

        /**
         * Untyped payload; its real type depends on the request that produced it.
         */
        public Object content;
    }

    /**
     * Two-way completion contract for asynchronous calls: exactly one of the methods is expected
     * per request, success with the parsed payload or failure with a code and a readable message.
     */
    public static interface AppApiCallBack {
        /**
         * Receives the payload as Object; the implementer knows which concrete type the request
         * yields and casts accordingly.
         */
        void onSuccess(Object resp);

        /**
         * resultCode is one of the *_KEY strings; errMsg is normally the text produced for that
         * code by getMessageByResultCode or getMessageByResultCode_SYN.
         */
        void onFailure(String resultCode, String errMsg);
    }

    /**
     * Comma-separated list of the 30 sync-conflict codes. Each entry equals one *_KEY constant
     * below and has its own branch in getMessageByResultCode_SYN. The first literal ends with a
     * comma, so joining the two halves keeps OWNERHOUSEBIND and BILL_FEETEMPNOTSYNC as separate
     * entries. Adding a new code means adding it here, as a constant, and as a branch in
     * getMessageByResultCode_SYN, or it gets the generic "deleted" text.
     */
    public static final String SYN_KEY = "HOUSEDELETED,ROOMDELETED,REPLACEMENTROOMDELETED,TENANTDELETED,ACCOUNTBOOKDELETED,ACCOUNTBOOKTOACCOUNT,NOTICETEMPDELETED,NOTICEGROUPDELETED,REMINDITEMSDELETED,OWNERDELETED,OWNERBILLDELETED,OWNERBILLTOACCOUNT,BILLDELETED,OWNERCHECKOUT,BILLTOACCOUNT,OWNERROOMBIND,STATEMENTBILLALREADY,BILLUPDATED,OWNERBILLUPDATED,ACCOUNTBOOKUPDATED,BANKACCOUNTDELETED,FEETEMPLATEDELETED,NKACCOUNTUPDATED,BILL_FEETEMPUPDATED,BILL_TENANTNUMBERERROR,BILL_DELETEDORTOAACOUNT,OWNERHOUSEBIND," +
            "BILL_FEETEMPNOTSYNC,TENANTUPDATED,RENTIPUPDATED";
    /**
     * Fee-template code with a dedicated message in getMessageByResultCode saying unpaid bills
     * still contain that fee item.
     */
    public static final String FEETEMPLATEUSED = "FEETEMPLATEUSED";

    /**
     * Fee-template code whose message in getMessageByResultCode says the fee item already exists.
     */
    public static final String FEETEMPLATEEXISTS = "FEETEMPLATEEXISTS";

    /**
     * Returned when a house cannot be deleted because it is bound to an owner; its message asks
     * the user to remove the binding first.
     */
    public static final String HOUSEDELETE_OWNERHOUSEBIND = "HOUSEDELETE_OWNERHOUSEBIND";

    /**
     * Room counterpart of HOUSEDELETE_OWNERHOUSEBIND, with the same unbind-first message but for a
     * room.
     */
    public static final String ROOMDELETE_OWNERROOMBIND = "ROOMDELETE_OWNERROOMBIND";
    /**
     * From here through NKACCOUNTUPDATED_KEY, each constant is a sync-conflict code that also
     * appears in SYN_KEY and selects its own clause in getMessageByResultCode_SYN. Values must
     * match the server text character for character, since matching is done with equals.
     */
    public static final String HOUSEDELETED_KEY = "HOUSEDELETED";
    public static final String ROOMDELETED_KEY = "ROOMDELETED";
    /**
     * Reported when the target room of a room change no longer exists.
     */
    public static final String REPLACEMENTROOMDELETED_KEY = "REPLACEMENTROOMDELETED";
    public static final String TENANTDELETED_KEY = "TENANTDELETED";

    /**
     * Paired with FEETEMPLATEDELETED in SYN_KEY; its sync message says the fee item was deleted.
     */
    public static final String FEETEMPLATEDELETED_KEY = "FEETEMPLATEDELETED";

    /**
     * Signals that a metered fee inside some bill changed on the server.
     */
    public static final String BILL_FEETEMPUPDATED_KEY = "BILL_FEETEMPUPDATED";


    /**
     * Signals that the tenant count held for a room is out of date.
     */
    public static final String BILL_TENANTNUMBERERROR_KEY = "BILL_TENANTNUMBERERROR";

    /**
     * Value is kept exactly as spelled because it must equal the SYN_KEY entry and the server's
     * code; renaming the text would route it to the generic fallback message.
     */
    public static final String BILL_DELETEDORTOAACOUNT_KEY = "BILL_DELETEDORTOAACOUNT";

    /**
     * Generic "data not up to date" conflict in getMessageByResultCode_SYN.
     */
    public static final String BILL_FEETEMPNOTSYNC_KEY = "BILL_FEETEMPNOTSYNC";

    /**
     * House bound by another owner; the room-level equivalent is OWNERROOMBIND_KEY.
     */
    public static final String OWNERHOUSEBIND_KEY = "OWNERHOUSEBIND";

    public static final String TENANTUPDATED_KEY = "TENANTUPDATED";
    /**
     * Its sync message says the rent-increase reminder settings were changed.
     */
    public static final String RENTIPUPDATED_KEY = "RENTIPUPDATED";
    public static final String ACCOUNTBOOKDELETED_KEY = "ACCOUNTBOOKDELETED";
    /**
     * Ledger already settled on the server; its message differs from the plain deleted case.
     */
    public static final String ACCOUNTBOOKTOACCOUNT_KEY = "ACCOUNTBOOKTOACCOUNT";

    public static final String BANKACCOUNTDELETED_KEY = "BANKACCOUNTDELETED";


    /**
     * Notice template deleted; NOTICEGROUPDELETED_KEY covers the group case.
     */
    public static final String NOTICETEMPDELETED_KEY = "NOTICETEMPDELETED";
    public static final String NOTICEGROUPDELETED_KEY = "NOTICEGROUPDELETED";

    public static final String REMINDITEMSDELETED_KEY = "REMINDITEMSDELETED";

    public static final String OWNERDELETED_KEY = "OWNERDELETED";
    public static final String OWNERBILLDELETED_KEY = "OWNERBILLDELETED";
    /**
     * Owner bill already settled; BILLTOACCOUNT_KEY is the tenant-bill counterpart.
     */
    public static final String OWNERBILLTOACCOUNT_KEY = "OWNERBILLTOACCOUNT";
    public static final String BILLDELETED_KEY = "BILLDELETED";
    /**
     * Owner already checked out; its message says so instead of reporting a deletion.
     */
    public static final String OWNERCHECKOUT_KEY = "OWNERCHECKOUT";

    public static final String BILLTOACCOUNT_KEY = "BILLTOACCOUNT";

    public static final String OWNERROOMBIND_KEY = "OWNERROOMBIND";

    /**
     * A settlement bill already exists; its message reports that instead of a deletion.
     */
    public static final String STATEMENTBILLALREADY_KEY = "STATEMENTBILLALREADY";

    public static final String BILLUPDATED_KEY = "BILLUPDATED";
    public static final String OWNERBILLUPDATED_KEY = "OWNERBILLUPDATED";

    public static final String ACCOUNTBOOKUPDATED_KEY = "ACCOUNTBOOKUPDATED";

    /**
     * Value is kept as spelled; it is the code whose message says the collection account was
     * modified.
     */
    public static final String NKACCOUNTUPDATED_KEY = "NKACCOUNTUPDATED";

    /**
     * No branch in either message method matches this code, so getMessageByResultCode returns its
     * final fallback text for it.
     */
    public static final String LOGIN_OVERDUE_KEY = "LOGIN_OVERDUE";
    /**
     * Like LOGIN_OVERDUE_KEY, it has no dedicated message and falls through to the fallback text.
     */
    public static final String OTHERDIVICE_KEY = "OTHER_DIVICE";

    /**
     * Numeric success status; CheckDbVersion treats a ReturnCode of 200 as success even when
     * Result is absent.
     */
    public static final int SUCCESS_CODE = 200;

    /**
     * Maps to a parameter-error message in getMessageByResultCode.
     */
    public static final String PARAMETER_ERROR_KEY = "PARAMETER_ERROR";

    /**
     * Maps to a "server access error, try later" message.
     */
    public static final String FAILURE_KEY = "FAILURE";

    /**
     * Maps to an "account already exists" message for registration.
     */
    public static final String EXISTS_KEY = "EXISTS";

    /**
     * Text success status; CheckDbVersion accepts it in the Result field as an alternative to
     * SUCCESS_CODE.
     */
    public static final String SUCCESS_KEY = "SUCCESS";

    /**
     * Maps to a "verification code expired" message.
     */
    public static final String TIME_OUT_KEY = "TIME_OUT";

    /**
     * The constant's value is "NOT_FOUND" while its name says user; getMessageByResultCode answers
     * it with the verification-code-not-found text.
     */
    public static final String USERNOTFOUND_KEY = "NOT_FOUND";

    /**
     * This key and the next three name client-side failure kinds (request, reading, JSON parsing,
     * local database), so local errors travel through the same result-code path as server codes.
     */
    public static final String HttpException_KEY = "HttpException";

    public static final String IOException_KEY = "IOException";

    public static final String JSONException_KEY = "JSONException";

    /**
     * Its message asks the user to log in again after a local operation failure.
     */
    public static final String DbException_KEY = "DbException";

    public static final String DELETE_KEY = "DELETE";

    public static final String NOT_KEY = "NOT_KEY";

    /**
     * Maps to a "online payment not opened" message.
     */
    public static final String NOTONLINEPAYINFO = "NOTONLINEPAYINFO";

    /**
     * Maps to a message saying the account or phone number already has online rent collection
     * opened.
     */
    public static final String ONLINEPAY_OPENED = "ONLINEPAY_OPENED";

    /**
     * Fixed news service address, not built from URL_SERVER, so it does not change with
     * Config.isDebug; the METHOD constants below name the operations called on it.
     */
    public static final String URL_ZIXUN_NEWS = "https://ws-news.rentapp.example/news.asmx";
    public static final String URL_ZIXUN_NEWS_METHOD_GETNEWS = "GET_NEWS";

    public static final String URL_ZIXUN_NEWS_METHOD_GETHISNEWS = "GET_HISTORY_NEWS";

    public static final String URL_ZIXUN_NEWS_METHOD_GETAFTERNEWS = "GET_AFTER_NEWS";
    public static final String URL_ZIXUN_NEWS_METHOD_CHECKNEWS = "CHECK_NEWS";

    /**
     * The page addresses from here to URL_USER_ONLINE_AGREEMENT are fixed strings, independent of
     * the debug flags.
     */
    public static final String URL_EC_INTRODUCTION = "https://www.rentportal.example/ec";
    public static final String URL_EC_INTRODUCTION_TEMPLATE = "https://www.rentportal.example/ec/demo.html";
    public static final String URL_POLICY = "https://rentportal.example/Policy.html";

    public static final String URL_SUPPORTING_SERVICE = "https://www.rentportal.example/shopping.aspx";
    /**
     * Ends in "roomId=", so callers append the room id directly; a room id of 42 yields the
     * address ending in "roomId=42".
     */
    public static final String URL_FOR_RENT_DETAIL = "https://pay.rentapp.example/web/dist/index.html#/houseInfo?roomId=";

    /**
     * Carries a fixed headShow=0 query parameter; further parameters must be appended with "&".
     */
    public static final String URL_WEB_FOR_RENT = "https://pay.rentapp.example/web/dist/index.html?headShow=0";

    public static final String URL_FDH_COUNT = "https://community.rentapp.example/api/notice/getFlagCount";
    public static final String URL_USER_ONLINE_AGREEMENT = "https://interface57.rentapp.example/pay-online.html";
    /**
     * Main API base. When Config.isDebug is false, the production host is used no matter what
     * isDevelop says; when it is true, isDevelop picks the dev host over the test host. The base
     * ends with "/", so every endpoint below appends a path without a leading slash. Most URL
     * constants in this class are built on this value.
     */
    public static final String URL_SERVER = Config.isDebug ?
            Config.isDevelop ?
                    "https://dev.api.rentapp.example/" :
                    " https://test.api.rentapp.example/" :
            "https://interface57.rentapp.example/";
    /**
     * Same debug selection as URL_SERVER; in release it points at a separate host with an explicit
     * port. URL_GET_CUSTOMER_BIND_STATUS is built on it.
     */
    public static final String URL_SERVER1 = Config.isDebug ?
            Config.isDevelop ?
                    "https://dev.api.rentapp.example/" :
                    " https://test.api.rentapp.example/" :
            "http://ws-bind.rentapp.example:5001/";
    /**
     * Same debug selection; in release it points at the billing host on its own port.
     * URL_SENT_BILL_ZKLQ (sending a bill to a tenant) is built on it.
     */
    public static final String URL_SERVER2 = Config.isDebug ?
            Config.isDevelop ?
                    "https://dev.api.rentapp.example/" :
                    " https://test.api.rentapp.example/" :
            "http://ws-bill.rentapp.example:9001/";

    /**
     * Yields the same address as URL_SERVER in all three flag combinations. The login, fast login,
     * QQ login, verification-code and password-reset endpoints are built on it, so changing it
     * moves only those.
     */
    public static final String URL_SERVER3 = Config.isDebug ?
            Config.isDevelop ?
                    "https://dev.api.rentapp.example/" :
                    " https://test.api.rentapp.example/" :
            "https://interface57.rentapp.example/";
    /**
     * Same debug selection; in release it points at the notice host. URL_ROM_NOTICE_NOW is built
     * on it.
     */
    public static final String URL_SERVER4 = Config.isDebug ?
            Config.isDevelop ?
                    "https://dev.api.rentapp.example/" :
                    " https://test.api.rentapp.example/" :
            "http://NoticeApi.rentapp.example/";


    /**
     * Fixed token endpoint used for WeChat integration; it is not switched by the debug flags.
     */
    public static final String URL_GET_WX_TOKEN = "http://weixin.tenantapp.example/API/Token";
    /**
     * WeChat's public QR-code creation API endpoint.
     */
    public static final String URL_GET_WX_TICKET = "https://api.weixin.qq.com/cgi-bin/qrcode/create";

    /* * 用户登录和更新信息 */
    //获取用户信息
    public static final String URL_GET_USER_INFO = URL_SERVER + "user/getUserInfo";


    //绑定其他账户
    public static final String URL_BIND_OTHER_ACCOUNT = URL_SERVER + "user/BindOtherAccount";

    //解除绑定其他账户
    public static final String URL_UNBIND_OTHER_ACCOUNT = URL_SERVER + "user/UnBindOtherAccount";

    //获取在线支付信息
    public static final String URL_GET_ONLINE_PAY_INFO = URL_SERVER + "User/GetOnlinePayInfo";

    //获取支付宝授权信息
    public static final String URL_GET_ALIPAY_AUTH_INFO = URL_SERVER + "user/GetAlipayAuthInfo";

    //绑定支付宝
    public static final String URL_BIND_ALIPAY = URL_SERVER + "user/BindAlipay";

    //切换到验证账号
    public static final String URL_UPDATE_VERIFY_ACCOUNT = URL_SERVER + "user/UpdateIsVerifyAccount";

    //关闭到验证账号
    public static final String URL_CLOSE_VERIFY_ACCOUNT = URL_SERVER + "user/closeIsVerifyAccount";

    ///解除绑定支付宝
    public static final String URL_UNBIND_ALIPAY = URL_SERVER + "user/UnBindAlipay";

    //上报app异常日志
    public static final String URL_ERR_LOG = URL_SERVER + "user/ErrLog";

    //获取房间和租客列表
    public static final String URL_GET_HOUSE_ROOM_CUSTOMER = URL_SERVER + "House/GetHouseRoomTenant";

    // 添加房产
    public static final String URL_ADD_HOUSE = URL_SERVER + "House/AddHouse";

    // 更新房产
    public static final String URL_UPDATE_HOUSE = URL_SERVER + "House/UpdHouse";

    // 删除房产
    public static final String URL_DELETE_HOUSE = URL_SERVER + "House/DelHouse";

    // 获取房产
    public static final String URL_GET_HOUSE = URL_SERVER + "House/GetHouse";

    // 房产置顶
    public static final String URL_SETTOP_HOUSE = URL_SERVER + "House/SetTopHouse";

    // 房产排序
    public static final String URL_SORT_HOUSE = URL_SERVER + "House/ResetHouseSortNo";

    // 添加房间
    public static final String URL_ADD_ROOM = URL_SERVER + "House/Room/AddRoom";

    // 更新房间
    public static final String URL_UPDATE_ROOM = URL_SERVER + "House/Room/UpdRoom";

    // 删除房间
    public static final String URL_DELETE_ROOM = URL_SERVER + "House/Room/DelRoom";

    // 上架
    public static final String URL_FOR_RENT = URL_SERVER + "House/Room/ForRent";

    // 下架
    public static final String URL_OFF_SHELVES = URL_SERVER + "House/Room/OffShelves";

    // 获取房间
    public static final String URL_GET_ROOM = URL_SERVER + "House/Room/GetRoom";

    // 房间置顶
    public static final String URL_SETTOP_ROOM = URL_SERVER + "House/Room/SetTopRoom";

    // 房间排序
    public static final String URL_SORT_ROOM = URL_SERVER + "House/Room/ResetRoomSortNo";

    // 添加自定义项
    public static final String URL_ADD_ROOM_ITEMS = URL_SERVER + "House/Room/AddCustomItems";

    // 更新自定义项
    public static final String URL_UPDATE_ROOM_ITEMS = URL_SERVER + "House/Room/UpdCustomItems";

    // 添加租客
    public static final String URL_ADD_CUSTOMER = URL_SERVER + "House/Room/Tenant/AddTenant";

    // 更新租客
    public static final String URL_UPDATE_CUSTOMER = URL_SERVER + "House/Room/Tenant/UpdTenant";

    // 删除租客
    public static final String URL_DELETE_CUSTOMER = URL_SERVER + "House/Room/Tenant/DelTenant";

    // 获取租客
    public static final String URL_GET_CUSTOMER = URL_SERVER + "House/Room/Tenant/GetTenant";

    // 换房
    public static final String URL_CHANGEHOUSE_CUSTOMER = URL_SERVER + "House/Room/Tenant/Replacement";

    // 续租
    public static final String URL_RELET_CUSTOMER = URL_SERVER + "House/Room/Tenant/Renew";

    //提前退租
    public static final String URL_EVICTIONTENANT_CUSTOMER = URL_SERVER + "House/Room/Tenant/EvictionTenant";

    //涨租
    public static final String URL_RaiseRent_CUSTOMER = URL_SERVER + "House/Room/Tenant/RaiseRent";

    //批量修改租金
    public static final String URL_UPD_BATCH_RENT = URL_SERVER + "House/Room/tenant/UpdMultipleRent";

    //空置统计数量
    public static final String URL_GET_ROOM_IDLE_TOTAL = URL_SERVER + "report/roomidletotal";

    //空置房间
    public static final String URL_GET_ROOM_IDLE_HOUSE = URL_SERVER + "report/roomidle";

    //空置房间明细
    public static final String URL_GET_ROOM_IDLE_DETAIL = URL_SERVER + "Report/RoomIdleDetail";

    //获取房间空闲月报
    public static final String URL_GET_ROOM_IDLE_MONTH = URL_SERVER + "report/roomidlemonthly";


    //获取房间空闲年报
    public static final String URL_GET_ROOM_IDLE_Year = URL_SERVER + "report/RoomIdleYear";


    //空置率详情
    public static final String URL_GET_IDLE_RATE = URL_SERVER + "Report/HouseIdleDetail";

    // 查询历史租客
    public static final String URL_GET_CUSTOMER_HISTORY = URL_SERVER + "House/Room/Tenant/HistoricalTenant/GetHistoricalTenant";

    // 删除历史租客
    public static final String URL_DEL_CUSTOMER_HISTORY = URL_SERVER + "House/Room/Tenant/HistoricalTenant/DelHistoricalTenant";

    // 租客绑定二维码
    public static final String URL_BIND_CUSTOMER = URL_SERVER + "House/Room/Tenant/GetQRCode";

    // 租客绑定状态
    public static final String URL_GET_QR_STATUS = URL_SERVER + "House/Room/Tenant/GetQRStatus";


    // 解绑租客
    public static final String URL_UNBIND_CUSTOMER = URL_SERVER + "House/Room/Tenant/UnBind";

    // 添加账单
    public static final String URL_ADD_BILL = URL_SERVER + "Bill/AddBill";

    // 更新账单
    public static final String URL_UPDATE_BILL = URL_SERVER + "Bill/SaveBill";

    // 删除账单
    public static final String URL_DELETE_BILL = URL_SERVER + "Bill/DelBill";

    //更新表价格
    public static final String URL_UPD_METER_PRICE = URL_SERVER + "Bill/UpdMeterPrice";

    // 取整配置
    public static final String URL_Bill_ROUND = URL_SERVER + "Bill/Round";


    // 获取房间账单
    public static final String URL_GET_BILL_BYHOUSE = URL_SERVER + "Bill/GetBillByHouse";

    // 获取账单
    public static final String URL_GET_BILL = URL_SERVER + "Bill/GetBill_New";

    // 账单到账
    public static final String URL_TOACCOUNT_BILL = URL_SERVER + "Bill/ToAccount";

    // 发送账单
    public static final String URL_SENT_BILL = URL_SERVER + "Bill/BillSent";

    // 发送账单给租客
    public static final String URL_SENT_BILL_ZKLQ = URL_SERVER2 + "Bill/SendToTenant";

    // 获取账单传统二维码
    public static final String URL_GET_BILL_CODE = URL_SERVER + "Bill/GetBillQRCode";

    // 打印账单
    public static final String URL_PRINT_BILL = URL_SERVER + "Bill/BillPrint";

    // 账单费用项保存
    public static final String URL_UPDATE_BILLCOSTTEMPLET = URL_SERVER + "Bill/BillTemplate/SaveBillTemplate";


    //获取账单费用模板
    public static final String URL_GET_BILLCOSTTEMPLET = URL_SERVER + "Bill/BillTemplate/GetBillTemplate";

    //房屋添加图片
    public static final String URL_UpdateHouseImage_Picture = URL_SERVER + "Image/UpdateHouseImage";

    //租客添加身份证图片
    public static final String URL_ADD_CUSTOMER_Picture = URL_SERVER + "Image/AddTenantImage";

    //删除租客身份证图片
    public static final String URL_DELETE_CUSTOMER_Picture = URL_SERVER + "Image/DeleteTenantImage";

    // 用户信息同步
    public static final String URL_USER_SYNC = URL_SERVER + "User/Sync";

    //获取最新版本的信息
    public static final String URL_USER_GETNEWVERSION = URL_SERVER + "Other/GetNewVersion";

    // 银行卡信息配置同步
    public static final String URL_USER_BANKINFO = URL_SERVER + "User/SaveCollectionAccount";

    // 费用设置
    public static final String URL_USER_COSTSSET = URL_SERVER + "Bill/GetCalculateCostsSet";


    // 数据同步
    public static final String URL_USER_DataBase = Config.isDebug ? "https://dev.sync.rentapp.example/User/SyncData":
            "https://sync.rentapp.example/User/SyncData";


    //绑定设备
    public static final String URL_USER_BindDevice = URL_SERVER + "User/BindDevice";


    // 获取活动信息同步
    public static final String URL_OTHER_GETACTIVITY = URL_SERVER + "Other/GetActivity";


    // 获取帮助页面信息同步
    public static final String URL_OTHER_GETHELP = URL_SERVER + "Other/Gethelp";

    /* * 账本 */
    // 获取账本
    public static final String URL_GET_ABOOK = URL_SERVER + "AccountBook/GetAccountBook";

    // 添加账本
    public static final String URL_ADD_ABOOK = URL_SERVER + "AccountBook/AddAccountBook";

    // 更新账本
    public static final String URL_UPDATE_ABOOK = URL_SERVER + "AccountBook/UpdateAccountBook";

    // 删除账本
    public static final String URL_DELETE_ABOOK = URL_SERVER + "AccountBook/DeleteAccountBook";

    // 账本到账
    public static final String URL_TO_ACCOUNT_ABOOK = URL_SERVER + "AccountBook/FinishAccountBook";

    /* * 常用费用 */
    // 查询
    public static final String URL_GET_ABOOK_REASONS = URL_SERVER + "Reason/List";

    // 添加
    public static final String URL_ADD_ABOOK_REASONS = URL_SERVER + "Reason/Add";

    // 修改
    public static final String URL_UPD_ABOOK_REASONS = URL_SERVER + "Reason/Upd";

    // 删除
    public static final String URL_DEL_ABOOK_REASONS = URL_SERVER + "Reason/Del";

    // 排序
    public static final String URL_SORT_ABOOK_REASONS = URL_SERVER + "Reason/Sort";

    // 账单计算
    public static final String URL_BILL_CALCULATE = URL_SERVER + "Bill/CalcBillDetail";

    // 抄表
    public static final String URL_BILL_METERREADING = URL_SERVER + "Bill/MeterReading";

    // 抄表改费用
    public static final String URL_BILL_METERREADING_COST = URL_SERVER + "Bill/UpdBillDetails";

    // 提醒交租
    public static final String URL_Bill_SEND_WZJ = URL_SERVER + "Pay/App/Bill/RemindPayRent";

    // 批量登记账单抄表
    public static final String URL_BILL_METERREADING_Multiple = URL_SERVER + "Bill/UpdMultipleBillsMeter_v2";

    // 单个登记账单
    public static final String URL_BILL_METERREADING_One = URL_SERVER + "Bill/UpdBillMeter";


    //滞纳金管理
    // 获取滞纳金记录列表
    public static final String URL_GET_LATE_FEE = URL_SERVER + "LateFee/Get";


    //修改滞纳金信息
    public static final String URL_UPD_LATE_FEE = URL_SERVER + "LateFee/Upd";


    //统计滞纳金
    public static final String URL_CALC_LATE_FEE = URL_SERVER + "LateFee/Calc";


    //滞纳金操作记录
    public static final String URL_GET_LATE_FEE_BILLS = URL_SERVER + "LateFee/GetBills";

    //    统计所有滞纳金
    public static final String URL_CALC_ALL_LATE_FEE = URL_SERVER + "LateFee/CalcAll";

    /* * 个人设置 */
    // 更新密码
    public static final String URL_SET_UPDATE_PASSWORD = URL_SERVER + "User/UpdatePassword";

    // 找回密码
    public static final String URL_SET_INIT_PASSWORD = URL_SERVER + "User/InitPassword";

    // 绑定手机号
    public static final String URL_SET_BINDPHONE = URL_SERVER + "User/BindMobileNumber";

    // 更换手机号
    public static final String URL_SET_CHANGEPHONE = URL_SERVER + "User/ChangeMobileNumber";

    // 获取其他相关信息
    public static final String URL_SET_GETOTHERINFO = URL_SERVER + "User/GetOtherInfo";

    // 账号注销
    public static final String URL_USER_OFF = URL_SERVER + "User/Off";

    //用户激活
    public static final String URL_USER_REGISTER = URL_SERVER + "User/ActiveUser";
    //用户登录
    public static final String URL_USER_LOIN = URL_SERVER3 + "User/Login";
    //快速登录
    public static final String URL_FAST_LOIN = URL_SERVER3 + "User/FastLogin";
    //qq登录
    public static final String QQ_LOIGN = URL_SERVER3 + "User/LoginByQQ";

    //电子邮箱注册
    public static final String EIMAIL_REGISTER = URL_SERVER3 + "User/GetCode";

    //获取验证码
    public static final String GET_CODE = URL_SERVER3 + "User/GetCode";

    //邮箱注册
    public static final String USER_REGISTER = URL_SERVER3 + "User/ActiveUser";

    //手机号验证验证码是否正确
    public static final String CHECK_CODE = URL_SERVER3 + "User/CheckCode";

    //用户登录 Login
    public static final String USER_LOIN = URL_SERVER + "User/Login";

    //用户快速登录
    public static final String FAST_LOIN = URL_SERVER + "User/FastLogin";

    //重置密码
    public static final String RESET_PASSWORLD = URL_SERVER3 + "User/ResetPassword";

    //获取个人信息
    public static final String USER_GETUSERINFO = URL_SERVER + "User/GetUserInfo";

    //更新个人信息
    public static String UPDATE_GETUSERINFO = URL_SERVER + "User/UpdateUserInfo";

    //完善用户信息update
    public static String UPDATE_USERINFORMSTION = "User/UpdateUserInfo";

    //更新用户头像
    public static String UPDATEUSERICON = URL_SERVER + "User/UpdateUserIcon";

    //设置收款二维码
    public static String SET_PAYQRCODE = URL_SERVER + "User/SetPayQRCode";

    //用户协议
    public static final String URL_USER_REGISTER_AGREEMENT = Config.isDebug ?
            "https://test.api.rentapp.exampleagreement.html" :
            "https://web.rentapp.example/agreement.html";

    //金币协议
    public static final String URL_GOLD_AGREEMENT = Config.isDebug ?
            "https://test.api.rentapp.examplegoldagreement.html" :
            "https://web.rentapp.example/goldagreement.html";

    //空置房规则说明
    public static final String URL_IDLE_ROOM_RULE = Config.isDebug ?
            "https://dev.api.rentapp.example:" + "/help/RoomidleTip.html" :
            "http://web.rentapp.example/help/RoomidleTip.html";

    //出租房间详情页
    public static final String URL_WEB_FOR_RENT_DETAIL = Config.isDebug ?
            "https://pay.rentapp.example/test/web/dist/index.html?headShow=0&roomId=" :
            "https://pay.rentapp.example/web/dist/index.html?headShow=0&roomId=";

    /**
     * 获取代办公告
     */
    public static final String URL_ROM_NOTICE = URL_SERVER + "other/GetNotice";
    // 获取当前公告
    public static final String URL_ROM_NOTICE_NOW = URL_SERVER4 + "Notice/GetNotice";

    //------------------------------短信通知模块--------------------------------

    //获取短信模板
    public static final String URL_GET_NOTICE_TEMPLET = URL_SERVER + "Notice/NoticeTemp/GetNoticeTemp";

    //新建模板
    public static final String URL_ADD_NOTICE_TEMPLET = URL_SERVER + "Notice/NoticeTemp/AddNoticeTemp";


    //更新短信模板
    public static final String URL_UPDATE_NOTICE_TEMPLET = URL_SERVER + "Notice/NoticeTemp/UpdateNoticeTemp";


    //删除模板
    public static final String URL_DELETE_NOTICE_TEMPLET = URL_SERVER + "Notice/NoticeTemp/DeleteNoticeTemp";


    //创建发送记录
    public static final String URL_UPD_WC_NOTICE = URL_SERVER + "Notice/WeChat/UpdWeChatNotice";


    //微信消息发送
    public static final String URL_SEND_WC_NOTICE = URL_SERVER + "Notice/WeChat/SendWeChatNotice";


    //删除发送记录
    public static final String URL_DEL_NOTICE_SEND = URL_SERVER + "Notice/WeChat/DelNoticeSend";


    //账单短信逐人发送
    public static final String URL_SMS_NOTICE_SEND = URL_SERVER + "Notice/WeChat/UpdNoticeTenantStatus";


    //------------------------------短信通知模块--------------------------------

    //------------------------------短信群发模块--------------------------------
    //获取群发短信
    public static final String URL_GET_NOTICE_GROUP = URL_SERVER + "Notice/NoticeGroup/GetNoticeGroup";


    //添加群发短信
    public static final String URL_ADD_NOTICE_GROUP = URL_SERVER + "Notice/NoticeGroup/AddNoticeGroup";


    //修改群发短信
    public static final String URL_UPDATE_NOTICE_GROUP = URL_SERVER + "Notice/NoticeGroup/UpdateNoticeGroup";

    //删除群发短信
    public static final String URL_DELETE_NOTICE_GROUP = URL_SERVER + "Notice/NoticeGroup/DeleteNoticeGroup";

    //获取系统模板
    public static final String URL_GET_NOTICE_GROUP_SYS = URL_SERVER + "Notice/NoticeSet/GetNoticeSet";


    //更新系统模板
    public static final String URL_UPDATE_NOTICE_GROUP_SYS = URL_SERVER + "Notice/NoticeSet/UpdateNoticeSet";
    //------------------------------短信群发模块--------------------------------

    //------------------------------微信绑定--------------------------------
    //获取所有租客的绑定信息
    public static final String URL_GET_CUSTOMER_BIND_STATUS = URL_SERVER1 + "Bind/GetCustomersBindStatus";


    //------------------------------微信绑定--------------------------------

    //------------------------------合同到期模块--------------------------------
    //获取到期合同
    public static final String URL_GET_REMIND = URL_SERVER + "RemindItems/GetRemindItems";

    //新增到期合同
    public static final String URL_ADD_REMIND = URL_SERVER + "RemindItems/AddRemindItems";

    //修改到期合同
    public static final String URL_UPDATE_REMIND = URL_SERVER + "RemindItems/UpdateRemindItems";

    //删除到期合同
    public static final String URL_DELETE_REMIND = URL_SERVER + "RemindItems/DeleteRemindItems";


    //获取到期合同设置
    public static final String URL_GET_EXPIRE_SETTING = URL_SERVER + "RemindGroupSetting/Info";

    //修改到期合同设置
    public static final String URL_UPD_EXPIRE_SETTING = URL_SERVER + "RemindGroupSetting/Upd";

    //------------------------------合同到期模块--------------------------------

    //------------------------------业主模块--------------------------------
    //添加业主
    public static final String URL_ADD_OWNER = URL_SERVER + "Owner/AddOwner";

    //修改业主
    public static final String URL_UPDATE_OWNER = URL_SERVER + "Owner/UpdateOwner";

    //删除业主
    public static final String URL_DELETE_OWNER = URL_SERVER + "Owner/DeleteOwner";

    //编辑业主租金
    public static final String URL_RENEW_OWNER = URL_SERVER + "Owner/RenewOwner";

    //新增业主租金调整
    public static final String URL_RAISE_RENT_OWNER = URL_SERVER + "Owner/RaiseRent";

    //添加业主 账单
    public static final String URL_ADD_OWNER_BILL = URL_SERVER + "Owner/OwnerBill/AddBill";

    //修改业主 账单
    public static final String URL_UPDATE_OWNER_BILL = URL_SERVER + "Owner/OwnerBill/UpdateBill";


    //删除业主 账单
    public static final String URL_DELETE_OWNER_BILL = URL_SERVER + "Owner/OwnerBill/DeleteBill";


    //业主账单支付成功调用此方法
    public static final String URL_PAY_OWNER_BILL = URL_SERVER + "Owner/OwnerBill/PayOwnerBill";

    //业主排序
    public static final String URL_OWNER_SORT = URL_SERVER + "Owner/ResetSortNo";
    //------------------------------业主模块--------------------------------

    //------------------------------银行卡模块--------------------------------

    //添加银行卡
    public static final String URL_ADD_BANK_ACCOUNT = URL_SERVER + "BankAccount/AddBankAccount";


    //修改银行卡
    public static final String URL_UPDATE_BANK_ACCOUNT = URL_SERVER + "BankAccount/UpdateBankAccount";

    //删除银行卡
    public static final String URL_DELETE_BANK_ACCOUNT = URL_SERVER + "BankAccount/DeleteBankAccount";


    //添加自定义费用项
    public static final String URL_ADD_FEE_TEMPLATE = URL_SERVER + "Bill/BillTemplate/AddFeeTemplate";

    //修改自定义费用项
    public static final String URL_UPDATE_FEE_TEMPLATE = URL_SERVER + "Bill/BillTemplate/UpdFeeTemplate";


    //删除自定义费用项
    public static final String URL_DELETE_FEE_TEMPLATE = URL_SERVER + "Bill/BillTemplate/DelFeeTemplate";


    //隐藏/显示费用项
    public static final String URL_HIDE_FEE_TEMPLATE = URL_SERVER + "Bill/BillTemplate/HideFeeTemplate";


    //添加租客时获取费用项
    public static final String URL_GET_BY_ADD_TENANT = URL_SERVER + "FeeTemplate/getByAddTenant";


    //------------------------------银行卡模块--------------------------------

    //------------------------------日志模块--------------------------------
    //添加动作日志
    public static final String URL_ADD_LOG = URL_SERVER + "Log/AddLog";
    //添加日志
    public static final String URL_CRASH_LOG = URL_SERVER + "Log/AddClientErrorLog";
    //第一次登陆汇总所有重要的信息
    public static final String URL_ADD_FIRST_LOG = URL_SERVER + "Log/AddFirstLog";


    //------------------------------日志模块--------------------------------


    //------------------------------更换安全手机号模块--------------------------------
    //更换安全手机号
    public static final String URL_PAY_CHANGE_MOBILE = URL_SERVER + "Pay/App/ChangeSecureMobile";


    //效验手机号是否注册过
    public static final String URL_PAY_CHECK_MSM = URL_SERVER + "Pay/App/CheckMsm";


    //获取短信验证码
    public static final String URL_PAY_GET_MSM = URL_SERVER + "Pay/App/GetMsm";


    //开通在线支付
    public static final String URL_PAY_OPEN_ONLINE_PAY = URL_SERVER + "Pay/App/OpenOnlinePay";

    //微信发送支付链接
    public static final String URL_PAY_Bill_SEND = URL_SERVER + "Pay/App/Bill/SendOnlinePayBill";

    //获取在线支付状态
    public static final String URL_PAY_GET_ONLINE_PAY_STATUS = URL_SERVER + "Pay/App/GetOnlinePayStatus";


    //获取在线支付状态
    public static final String URL_ONLINE_PAY_STATUS = URL_SERVER + "Other/OnlinePayStatus";


    //获取在线支付的帮助文档
    public static final String URL_PAY_GET_ONLINE_HELP = URL_SERVER + "OnlinePayHelp/help.html";


    //wechat登录
    public static final String URL_WECHAT_LOGIN = URL_SERVER + "User/LoginByWeChat";


    //获取金币交易记录
    public static final String URL_GET_GOLD_LOGS = URL_SERVER + "Gold/GetGoldLogs";


    //获取金币信息
    public static final String URL_GET_GOLD_INFO = URL_SERVER + "Gold/GetGoldInfo";


    //获取金币交易记录
    public static final String URL_GET_TRADES = URL_SERVER + "Gold/GetTrades";


    //获取交易详情
    public static final String URL_GET_TRADE = URL_SERVER + "Gold/GetTrade";


    //申请免费试用
    public static final String URL_FREE_TRAIL = URL_SERVER + "Gold/FreeTrial";


    //获取购买信息
    public static final String URL_GET_PURCHASEINFO = URL_SERVER + "Gold/GetPurchaseInfo";

    //生成订单
    public static final String URL_NEW_ORDER = URL_SERVER + "Pay/NewOrder";

    //取消订单
    public static final String URL_CANCEL_ORDER = URL_SERVER + "Gold/CancelOrder";

    //获取续费提醒信息
    public static final String URL_GET_GOLD_ALERT = URL_SERVER + "Gold/GetGoldAlert";


    //------------------------------周边服务--------------------------------

    //获取可购买的商品列表
    public static final String URL_GET_PRODUCTS = URL_SERVER + "Product/GetProductList";


    //获取商品详情
    public static final String URL_GET_PRODUCT = URL_SERVER + "Product/GetProduct";

    //生成商品订单
    public static final String URL_NEW_PRODUCT_ORDER = URL_SERVER + "Product/NewProductOrder";


    //获取商品交易详情
    public static final String URL_GET_PRODUCT_TRADE = URL_SERVER + "Product/GetProductTrade";

    //取消商品订单
    public static final String URL_CANCEL_PRODUCT_ORDER = URL_SERVER + "Product/CancelProductOrder";


    //获取商品交易记录列表
    public static final String URL_GET_PRODUCT_TRADES = URL_SERVER + "Product/GetProductTrades";

    //------------------------------周边服务--------------------------------

    //------------------------------总表模块--------------------------------

    //获取总表名列表
    public static final String URL_GET_MAIN_METER_NAME_LIST = URL_SERVER + "MainMeter/MainMeterNameList";

    //获取总表列表
    public static final String URL_GET_MAIN_METER_LIST = URL_SERVER + "MainMeter/MainMeterList";

    //获取总表报表信息
    public static final String URL_GET_MAIN_METER_REPORT = URL_SERVER + "MainMeter/MeterReport";

    //关联房间获取房间列表
    public static final String URL_GET_METER_HOUSE_LIST = URL_SERVER + "MainMeter/MeterHouseList";

    //添加总表
    public static final String URL_ADD_MAIN_METER = URL_SERVER + "MainMeter/AddMainMeter";

    //修改总表
    public static final String URL_UPD_MAIN_METER = URL_SERVER + "MainMeter/UpdMainMeter";

    //删除总表
    public static final String URL_DEL_MAIN_METER = URL_SERVER + "MainMeter/DelMainMeter";

    //获取总表详情
    public static final String URL_GET_MAIN_METER_INFO = URL_SERVER + "MainMeter/GetInfo";

    //获取总表抄表日志列表
    public static final String URL_GET_MAIN_METER_LOGS = URL_SERVER + "MainMeter/MainMeterLogList";

    //总表抄表
    public static final String URL_MAIN_METER_READING = URL_SERVER + "MainMeter/ReadingMainMeter";

    //修改总表抄表记录
    public static final String URL_MAIN_METER_LOG_UPD = URL_SERVER + "MainMeter/UpdMainMeterLog";

    //删除总表抄表记录
    public static final String URL_MAIN_METER_LOG_DEL = URL_SERVER + "MainMeter/DelMainMeterLog";


    //------------------------------总表模块--------------------------------


    //------------------------------智能电表--------------------------------
    //智能电表添加
    public static final String URL_METER_SMART_ADD = URL_SERVER + "SmartMeter/Add";
    //智能电表修改
    public static final String URL_METER_SMART_UPD = URL_SERVER + "SmartMeter/Upd";
    //智能电表删除
    public static final String URL_METER_SMART_DEL = URL_SERVER + "SmartMeter/Del";
    //智能电表更换
    public static final String URL_METER_SMART_REPLACE = URL_SERVER + "SmartMeter/Replace";
    //批量抄表获取列表
    public static final String URL_METER_SMART_READING = URL_SERVER + "SmartMeter/GetList";
    //保存读数
    public static final String URL_METER_SMART_READING_SAVE = URL_SERVER + "SmartMeter/SaveList";
    //通过抄表记录ID获取历史读数
    public static final String URL_GET_BILL_READING = URL_SERVER + "SmartMeter/GetBillReading";
    //判断是否可以安装智能电表
    public static final String URL_CHECK_ROOM_SMART = URL_SERVER + "SmartMeter/GetRoomReading";


    //------------------------------智能电表--------------------------------

    //------------------------------电子合同模块开始---------------------------------
    //电子合同获取详情
    public static final String URL_GET_CONTRACT = URL_SERVER + "Contract/Info";

    //电子合同套餐价格获取
    public static final String URL_GET_CONTRACT_PRICE_LIST = URL_SERVER + "Contract/PriceList";

    //电子合同购买
    public static final String URL_CONTRACT_BUY = URL_SERVER + "Contract/Purchase";


    //获取电子合同订单详情
    public static final String URL_GET_CONTRACT_TRADE = URL_SERVER + "Contract/GetTrade";

    //取消电子合同订单
    public static final String URL_CANCEL_CONTRACT_ORDER = URL_SERVER + "Contract/CancelTrade";

    //获取电子合同订单列表
    public static final String URL_GET_CONTRACT_TRADES = URL_SERVER + "Contract/GetTrades";

    //------------------------------电子合同模块截止---------------------------------
    //------------------------------租赁合同开始---------------------------------

    //获取租赁合同列表
    public static final String URL_GET_LEASE_CONTRACTS = URL_SERVER + "Contract/GetLeaseContracts";

    //租赁合同实名认证
    public static final String URL_AUTHENTICATION = URL_SERVER + "Contract/Authentication";

    //获取电子合同列表
    public static final String URL_LEASE_CONTRACTS = URL_SERVER + "Contract/LeaseContractList";

    //修改租赁合同信息
    public static final String URL_MODIFY_LEASE_CONTRACT = URL_SERVER + "Contract/ModifyLeaseContract";

    //获取租赁合同草稿是否存在
    public static final String URL_GET_DRAFT = URL_SERVER + "Contract/GetDraft";

    //删除租赁合同草稿
    public static final String URL_DEL_DRAFT = URL_SERVER + "Contract/DelDraft";

    //获取租赁合同的新增项
    public static final String URL_GET_CONTRACT_ITEM = URL_SERVER + "Contract/GetContractItem";

    //保存租赁合同的新增项
    public static final String URL_SAVE_CONTRACT_ITEM = URL_SERVER + "Contract/SaveContractItem";

    //解约功能
    public static final String URL_CANCEL_CONTRACT = URL_SERVER + "Contract/CancelLeaseContract";

    //获取继续签署的url
    public static final String URL_GET_EXTSIGN = URL_SERVER + "Contract/Extsign";

    //发送获取个人认证code
    public static final String URL_GET_AUTH = URL_SERVER + "Contract/Authentication870";

    //发送签名消息
    public static final String URL_SEND_SIGN_MSG = URL_SERVER + "Contract/SendSignMessage";


    //申请撤销合同
    public static final String URL_SIGN_CLEAR = URL_SERVER + "Contract/Clear";


    //------------------------------租赁合同结束---------------------------------
    //------------------------------检查单开始-----------------------------------

    //获取检查单条目列表
    public static final String URL_GET_CONTRACT_ITEMS = URL_SERVER + "Contract/GetContractItemList";

    //新增检查项
    public static final String URL_ADD_CONTRACT_ITEM = URL_SERVER + "Contract/AddContractItem";


    //修改检查项
    public static final String URL_UPD_CONTRACT_ITEM = URL_SERVER + "Contract/UpdContractItem";


    //删除检查项
    public static final String URL_DEL_CONTRACT_ITEM = URL_SERVER + "Contract/DelContractItem";


    //根据id获取合同信息
    public static final String URL_GET_CONTRACT_BY_ID = URL_SERVER + "Contract/GetContractById";

    //获取跳转的地址
    public static final String URL_GET_SKIP_URL = URL_SERVER + "Contract/GetSkipUrl";


    //------------------------------检查单结束-----------------------------------

    //------------------------------电子凭证-----------------------------------

    //获取电子凭证模板
    public static final String URL_GET_INVOICE_INFO = URL_SERVER + "Contract/GetInvoiceInfo";

    // 新增常用凭证
    public static final String URL_ADD_RECEIPT_PATH = URL_SERVER + "ReceiptPath/Add";


    // 修改常用凭证
    public static final String URL_UPD_RECEIPT_PATH= URL_SERVER + "ReceiptPath/Update";


    // 删除常用凭证
    public static final String URL_DEL_RECEIPT_PATH = URL_SERVER + "ReceiptPath/Delete";

    //------------------------------电子凭证-----------------------------------

    public static String getMessageByResultCode(String resultCode) {

        // Branches are tried top to bottom and the first equal code wins. Each test calls equals
        // on the constant, so a null resultCode matches nothing and gets the final fallback text
        // instead of throwing. For example, "TIME_OUT" returns the expired-code text, and
        // "LOGIN_OVERDUE" falls to the last branch.
        if (SUCCESS_KEY.equals(resultCode)) {
            // Text success code; note this method does not recognise the numeric SUCCESS_CODE.
            return "成功";
        } else if (USERNOTFOUND_KEY.equals(resultCode)) {
            // The NOT_FOUND code is answered here with the verification-code-not-found text, ahead
            // of any later test of the same key.
            return "未找到验证码,请确认验证码是否正确!";
        } else if (TIME_OUT_KEY.equals(resultCode)) {
            // Expired verification code; the user is asked to request a new one.
            return "验证码过期,请重新获取!";
        } else if (EXISTS_KEY.equals(resultCode)) {
            // Registration refused because the account already exists.
            return "帐号已存在，无法重复注册.";
        } else if (PARAMETER_ERROR_KEY.equals(resultCode)) {
            return "参数错误";
        } else if (FAILURE_KEY.equals(resultCode)) {
            // Generic server failure text for the FAILURE code.
            return "访问服务器异常请稍后再试";
        } else if (HttpException_KEY.equals(resultCode)) {
            // The four exception-name codes map one-to-one to request, read, convert and
            // local-database failure texts.
            return "请求失败";
        } else if (IOException_KEY.equals(resultCode)) {
            return "读取请求结果失败";
        } else if (JSONException_KEY.equals(resultCode)) {
            return "转换返回结果失败";
        } else if (DbException_KEY.equals(resultCode)) {
            // Local database failures ask the user to log in again.
            return "本地操作失败,请重新登录";
        }else if (USERNOTFOUND_KEY.equals(resultCode)) {
            return "该用户未注册";
        }else if (HOUSEDELETE_OWNERHOUSEBIND.equals(resultCode)) {
            // The embedded "\n" splits the message over two lines wherever the text is displayed.
            return "该房产已与业主关联,\n请取消关联后进行删除";
        }else if(ROOMDELETE_OWNERROOMBIND.equals(resultCode)){
            // Same two-line layout as the house case, naming a room instead.
            return "该房间已与业主关联,\n请取消关联后进行删除";
        }else if (FEETEMPLATEUSED.equals(resultCode)) {
            // Fee item still used by unpaid bills.
            return "操作失败，未收账单中包含该费用项设置";
        }else if (FEETEMPLATEEXISTS.equals(resultCode)) {
            // Fee item already exists.
            return "操作失败，费用项已存在";
        }else if (NOTONLINEPAYINFO.equals(resultCode)) {
            // Online payment not opened.
            return "未开通在线支付";
        }else if(ONLINEPAY_OPENED.equals(resultCode)){
            // Account or phone already has online rent collection.
            return "该账号或者手机号已经开通过在线收租";
        }else if ("brivario.project.rentalhouse.app.common.Constants.NETERROR".equals(resultCode)) {
            // Compares against this exact literal text, so only a resultCode equal to the full
            // dotted string gets the network-problem message.
            return "网络不给力，请检查网络设置";
        } else {
            // Fallback for every unmatched code, including null and any sync-conflict key, which
            // needs getMessageByResultCode_SYN instead.
            return "无法连接到服务器，请稍后尝试";
        }
    }
    /**
     * Builds a sync-conflict message from one clause picked by code plus a fixed suffix. For
     * example, "HOUSEDELETED" gives "当前房产已被删除,将同步数据！". An unknown or null code still gets the
     * generic deleted clause, so the result is never empty. Each code listed in SYN_KEY has its
     * own branch here.
     */
    public static String getMessageByResultCode_SYN(String resultCode) {
        // Starts empty and receives exactly one clause from the chain below before the suffix is
        // added.
        String msg = "";
        if (HOUSEDELETED_KEY.equals(resultCode)) {
            msg += "当前房产已被删除";
        } else if (ROOMDELETED_KEY.equals(resultCode)) {
            msg += "当前房号已被删除";
        } else if (TENANTDELETED_KEY.equals(resultCode)) {
            msg += "当前租客已被删除";

        } else if (REPLACEMENTROOMDELETED_KEY.equals(resultCode)) {
            msg += "换房的房号已被删除";
        } else if (ACCOUNTBOOKDELETED_KEY.equals(resultCode)) {
            msg += "当前账本已被删除";

        } else if (ACCOUNTBOOKTOACCOUNT_KEY.equals(resultCode)) {
            msg += "当前账本已被到账";

        } else if (NOTICETEMPDELETED_KEY.equals(resultCode)) {
            msg += "当前模板已被删除";

        } else if (NOTICEGROUPDELETED_KEY.equals(resultCode)) {
            msg += "当前群组已被删除";

        } else if (REMINDITEMSDELETED_KEY.equals(resultCode)) {
            msg += "当前备忘录已被删除";

        } else if (OWNERDELETED_KEY.equals(resultCode)) {
            msg += "当前业主已被删除";

        } else if (OWNERBILLDELETED_KEY.equals(resultCode)) {
            msg += "当前业主账单已被删除";

        } else if (OWNERBILLTOACCOUNT_KEY.equals(resultCode)) {
            msg += "当前业主账单已到账";

        } else if (OWNERCHECKOUT_KEY.equals(resultCode)) {
            // Owner check-out is reported as such, not as a deletion.
            msg += "当前业主己退租";
        } else if (BILLDELETED_KEY.equals(resultCode)) {
            msg += "当前账单已被删除";
        } else if (BILLTOACCOUNT_KEY.equals(resultCode)) {
            msg += "当前账单已到账";
        } else if (OWNERROOMBIND_KEY.equals(resultCode)) {
            msg += "当前房间已被其他业主绑定";
        } else if (STATEMENTBILLALREADY_KEY.equals(resultCode)) {
            // Reports that a settlement bill has already been generated.
            msg += "已生成清算账单";
        } else if (BILLUPDATED_KEY.equals(resultCode)) {
            msg += "租客账单已被修改";
        } else if (OWNERBILLUPDATED_KEY.equals(resultCode)) {
            msg += "该业主账单已被修改";

        } else if (ACCOUNTBOOKUPDATED_KEY.equals(resultCode)) {
            msg += "该账本已被修改";

        } else if (BANKACCOUNTDELETED_KEY.equals(resultCode)) {
            msg += "收款账号已被删除";

        } else if (NKACCOUNTUPDATED_KEY.equals(resultCode)) {
            msg += "收款账号已被修改";

        } else if (FEETEMPLATEDELETED_KEY.equals(resultCode)) {
            msg += "费用项已被删除";
        }else if (BILL_FEETEMPUPDATED_KEY.equals(resultCode)) {
            // From here on the clauses cover update and out-of-date conflicts rather than
            // deletions.
            msg += "某个账单中的抄表费用被修改";
        }else if (BILL_TENANTNUMBERERROR_KEY.equals(resultCode)) {
            msg += "房号中的租客数量不是最新的";
        }else if (BILL_DELETEDORTOAACOUNT_KEY.equals(resultCode)) {
            // A single clause covers both deleted and already-settled bills.
            msg += "部分账单已被删除或已到账";
        }else if (BILL_FEETEMPNOTSYNC_KEY.equals(resultCode)) {
            msg += "数据不是最新的";
        }else if (OWNERHOUSEBIND_KEY.equals(resultCode)) {
            msg += "房产已被其他业主绑定";
        }else if (TENANTUPDATED_KEY.equals(resultCode)) {
            msg += "租客已被修改";
        }else if (RENTIPUPDATED_KEY.equals(resultCode)) {
            msg += "递增提醒设置已被修改";
        } else {
            // Generic "current data deleted" clause for any code not listed above, including null.
            msg += "当前数据已被删除";
        }
        // Appended after every branch, telling the user that data will be synced; callers expect
        // the sync to follow.
        msg += ",将同步数据！";

        // Always ends with the sync suffix.
        return msg;
    }

    /**
     * Parses a server reply and, when it reports success, adds each module's version increment to
     * the local T_Sync table. Worked example: {"Result":"SUCCESS","SyncVersion":{"3":"2"}} runs
     * "update T_Sync set SumVersion =SumVersion+2 where moduleId =3". Invalid JSON, or Result or
     * ReturnCode of the wrong type, throws JSONException to the caller before any update.
     */
    public static void CheckDbVersion(String content) throws JSONException {
        // Throws JSONException right away if content is not a JSON object.
        JSONObject jo = new JSONObject(content);
        // A missing Result becomes "", which never equals SUCCESS_KEY, leaving success to depend
        // on ReturnCode alone.
        String Result = jo.has("Result") ?
                jo.getString("Result") :
                "";
        // A missing ReturnCode becomes 0, which is never success; a present value that cannot be
        // read as an int throws JSONException.
        int ReturnCode =
                jo.has("ReturnCode") ?
                        jo.getInt("ReturnCode") : 0;

        // Either signal is enough: Result "SUCCESS" with no ReturnCode, or ReturnCode 200 with any
        // Result. A failed reply returns without touching the database.
        if (SUCCESS_KEY.equals(Result)
                || ReturnCode == AppApi.SUCCESS_CODE) {

            // SyncVersion: moduleId -> version increment
            JSONObject item;

            // A missing SyncVersion means nothing to apply. This read is outside the try below, so
            // a SyncVersion that is not an object throws JSONException to the caller.
            item = jo.has("SyncVersion") ?
                    jo.getJSONObject("SyncVersion") :
                    null;

            // A successful reply without SyncVersion ends the method quietly.
            if (item != null) {
                try {
                    // Re-serialises the object and flattens it into a string-keyed map of string
                    // values, so each version arrives as text and must be parsed.
                    Map av = AppApi.jsonToObject(item.toString());
                    // The map comes back raw and its entries are viewed as String pairs, which
                    // matches how jsonToObject fills it.
                    Set<Map.Entry<String, String>> entries = av
                            .entrySet();
                    if (entries != null) {
                        // HashMap iteration order is unspecified, so modules are updated in no
                        // fixed order; each update is independent of the others.
                        for (Map.Entry<String, String> entry : entries) {
                            // Keys must be numeric strings. A non-numeric key throws
                            // NumberFormatException, caught below, and that stops the loop, so
                            // entries already applied stay applied and later ones are skipped.
                            long moduleId = Long.parseLong(entry
                                    .getKey()
                                    .toString());
                            // The value is an increment added to the stored SumVersion, not a
                            // replacement; a value of "0" leaves the row unchanged and a negative
                            // value lowers it.
                            long sumVersion = Long.parseLong(entry
                                    .getValue()
                                    .toString());

                            // Both numbers passed parseLong, so only those two longs are inserted
                            // into the SQL text. A moduleId with no T_Sync row simply updates
                            // nothing.
                            String sql = "update T_Sync set SumVersion =SumVersion+"
                                    + sumVersion
                                    + " where moduleId ="
                                    + moduleId;
                            // Each entry runs its own statement on the shared helper's database;
                            // no transaction groups them, so a failure midway leaves a partial
                            // result.
                            DataBaseHelper
                                    .getDbUtils()
                                    .execNonQuery(sql);
                        }
                    }
                } catch (Exception e) {

                    // Any failure in parsing or in the database write is printed and swallowed;
                    // the caller returns normally with no sign that some increments were not
                    // applied.
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Flattens one level of a JSON object into a String-to-String map, reading every value with
     * getString. An empty object gives an empty map, and since JSONObject keys are unique no entry
     * is overwritten. Invalid JSON throws from the constructor, and the declared Exception makes
     * callers catch broadly.
     */
    public static Map jsonToObject(String jsonString) throws Exception {
        JSONObject jo = new JSONObject(jsonString);
        // The raw iterator yields keys, cast to String one by one below.
        Iterator it = jo.keys();
        Map<String, String> h = new HashMap<String, String>();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Values are stored as strings, so numeric fields must be parsed again by the caller,
            // as CheckDbVersion does.
            h.put(key, jo.getString(key));
        }
        return h;
    }

    //1---ios系统，2---安卓系统，3---web系统
    public static String getSystemNameByOs(int os) {
        // Stays empty for any os value other than 1, 2 or 3, so callers get "" rather than null.
        String osName = "";

        // Following the comment above the method: 1 gives the iOS label, 2 the other-Android
        // label, and 3 the web label; getSystemNameByOs(2) therefore returns "其它Android设备".
        switch (os) {
            case 1:
                osName = "IOS设备";
                break;
            case 2:
                osName = "其它Android设备";
                break;
            case 3:
                osName = "WEB系统";
                break;
            // Unknown values, including 0 and negatives, leave osName empty.
            default:
                break;
        }

        // Never null; an empty string means the os number was not recognised.
        return osName;
    }

    // * 检测访问凭据状态
    public static class CheckAccessToken {
        /**
         * Plain holder for the access-check reply. OS is the system number of the last login and
         * can be turned into a label with getSystemNameByOs; LoginTime is kept as text, exactly as
         * received.
         */
        public String Result;
        // * 上一次登录的系统
        public int OS;
        //上次登录的时间
        public String LoginTime;
    }
}
