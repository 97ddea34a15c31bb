/*
 * Holds app-wide string keys and small integer codes as compile-time constants, with no state or
 * methods. Most string values are the qualified name of this class followed by the field name,
 * which keeps each key unique and tied to this app's package. A few use other prefixes instead:
 * fragment.me.common, landlord or utils. The integers form two groups: 10 to 13 for point states
 * and a connect code, and 1 to 7 for operation codes. Static final strings and ints are inlined
 * into callers at compile time, so every class that uses a changed value must be recompiled.
 */
package brivario.project.rentalhouse.app.common;

/**
 * Only static members are declared, so callers read the fields directly and never need an
 * instance.
 */
public final class Constants {

    /**
     * The value carries the fragment.me.common.Constants prefix, not this class's own package, so
     * code that matches on it must use this constant rather than a string rebuilt from the class
     * name.
     */
    public static final String CheckNewsMsg="brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckNewsMsg";
    public static final String CheckRomMsg="brivario.project.rentalhouse.app.fragment.me.common.Constants.CheckRomMsg";


    /**
     * Each string value here is unique in this class, and any code comparing values with equals
     * relies on that; two fields sharing a value could not be told apart.
     */
    public static final String GestureSet = "brivario.project.rentalhouse.app.common.Constants.GestureSet";
    /**
     * The value ends in GetWxCode, in different case from the field name, so only the constant
     * itself matches it.
     */
    public static final String GET_WX_CODE = "brivario.project.rentalhouse.app.common.Constants.GetWxCode";
    /**
     * This success key and the failure key below form a pair and share the fragment.me.common
     * prefix.
     */
    public final static String AMapSuccess="brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapSuccess";
    public final static String AMapFaile="brivario.project.rentalhouse.app.fragment.me.common.Constants.AMapFaile";
    /**
     * The value follows the usual pattern of this class's qualified name plus the field name.
     */
    public static final String AcceptBroadcast = "brivario.project.rentalhouse.app.common.Constants.AcceptBroadcast";
    /**
     * House keys cover add, update and delete. The update key's value ends in ".Update", not
     * ".HouseUpdate", so it has to be referenced through HouseUpdate.
     */
    public static final String HouseAdd = "brivario.project.rentalhouse.app.common.Constants.HouseAdd";
    public static final String HouseUpdate = "brivario.project.rentalhouse.app.common.Constants.Update";
    public static final String HouseDelete = "brivario.project.rentalhouse.app.common.Constants.HouseDelete";
    /**
     * Fee template keys cover update, add and delete.
     */
    public static final String FeeTempUpdate = "brivario.project.rentalhouse.app.common.Constants.FeeTempUpdate";
    public static final String FeeTempAdd = "brivario.project.rentalhouse.app.common.Constants.FeeTempAdd";
    public static final String FeeTempDelete = "brivario.project.rentalhouse.app.common.Constants.FeeTempDelete";
    /**
     * Customer keys cover add, delete, history delete, relet, update, bind and house change. They
     * are separate from the owner keys that follow.
     */
    public static final String CustomerAdd = "brivario.project.rentalhouse.app.common.Constants.CustomerAdd";
    public static final String CustomerDelete = "brivario.project.rentalhouse.app.common.Constants.CustomerDelete";
    public static final String CustomerHistoryDelete = "brivario.project.rentalhouse.app.common.Constants.CustomerHistoryDelete";
    public static final String CustomerRelet = "brivario.project.rentalhouse.app.common.Constants.CustomerRelet";
    public static final String CustomerUpdate = "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate";
    /**
     * This key is a distinct string from CustomerUpdate, so code comparing on one never matches
     * the other.
     */
    public static final String CustomerUpdate_showInfo = "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate_showInfo";
    /**
     * The three binding keys, bind, status change and send bind, each have their own value.
     */
    public static final String CustomerBind = "brivario.project.rentalhouse.app.common.Constants.CustomerBind";
    public static final String CustomerBindStatusChange = "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange";
    public static final String CustomerSendBind = "brivario.project.rentalhouse.app.common.Constants.CustomerSendBind";
    public static final String CustomerChangeHouse = "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse";
    /**
     * Owner keys mirror the customer set and add a sort key. OwnerHDelete and OwnerDelete are
     * separate values.
     */
    public static final String OwnerAdd = "brivario.project.rentalhouse.app.common.Constants.OwnerAdd";
    public static final String OwnerHDelete = "brivario.project.rentalhouse.app.common.Constants.OwnerHDelete";
    public static final String OwnerRelet = "brivario.project.rentalhouse.app.common.Constants.OwnerRelet";
    public static final String OwnerSort = "brivario.project.rentalhouse.app.common.Constants.OwnerSort";
    public static final String OwnerUpdate = "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate";
    public static final String OwnerDelete = "brivario.project.rentalhouse.app.common.Constants.OwnerDelete";
    /**
     * Owner bill keys are kept apart from the general bill keys that start at BillAdd.
     */
    public static final String OwnerBillAdd = "brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd";
    public static final String OwnerBillDelete = "brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete";
    public static final String OwnerBillPay = "brivario.project.rentalhouse.app.common.Constants.OwnerBillPay";
    public static final String OwnerBillUpdate = "brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate";
    /**
     * General bill keys cover add, delete, update and the late-fee setting.
     */
    public static final String BillAdd = "brivario.project.rentalhouse.app.common.Constants.BillAdd";
    public static final String BillDelete = "brivario.project.rentalhouse.app.common.Constants.BillDelete";
    public static final String BillUpdate = "brivario.project.rentalhouse.app.common.Constants.BillUpdate";
    public static final String BillLateFeeSet = "brivario.project.rentalhouse.app.common.Constants.BillLateFeeSet";
    public static final String RoomAdd = "brivario.project.rentalhouse.app.common.Constants.RoomAdd";
    public static final String RoomDelete = "brivario.project.rentalhouse.app.common.Constants.RoomDelete";
    public static final String RoomUpdate = "brivario.project.rentalhouse.app.common.Constants.RoomUpdate";
    /**
     * BillSend and BillSent differ by one letter but are separate values, so swapping them changes
     * which comparisons match.
     */
    public static final String BillSend = "brivario.project.rentalhouse.app.common.Constants.BillSend";
    public static final String BillToHold = "brivario.project.rentalhouse.app.common.Constants.BillToHold";
    /**
     * BillToAccount and BillToAccountOp are two distinct keys.
     */
    public static final String BillToAccount = "brivario.project.rentalhouse.app.common.Constants.BillToAccount";
    public static final String BillToAccountOp = "brivario.project.rentalhouse.app.common.Constants.BillToAccountOp";
    public static final String BillPrint = "brivario.project.rentalhouse.app.common.Constants.BillPrint";
    public static final String BillSent = "brivario.project.rentalhouse.app.common.Constants.BillSent";
    /**
     * The value follows the class-name-plus-field pattern like its neighbours.
     */
    public static final String OnLineRentsPhoneOp = "brivario.project.rentalhouse.app.common.Constants.OnLineRentsPhoneOp";
    /**
     * These four payment keys, complete, success, failure and error, each carry a separate value.
     */
    public static final String PayComplete = "brivario.project.rentalhouse.app.common.Constants.PayComplete";
    public static final String PaySuccess = "brivario.project.rentalhouse.app.common.Constants.PaySuccess";
    public static final String PayFailure = "brivario.project.rentalhouse.app.common.Constants.PayFailure";
    public static final String PayError = "brivario.project.rentalhouse.app.common.Constants.PayError";
    /**
     * The network-error key uses an upper-case name, and its value ends in the same upper-case
     * text.
     */
    public static final String NETERROR = "brivario.project.rentalhouse.app.common.Constants.NETERROR";
    /**
     * Main meter keys use the short forms Upd and Del in both their names and their values.
     */
    public static final String MainMeterAdd = "brivario.project.rentalhouse.app.common.Constants.MainMeterAdd";
    public static final String MainMeterUpd = "brivario.project.rentalhouse.app.common.Constants.MainMeterUpd";
    public static final String MainMeterDel = "brivario.project.rentalhouse.app.common.Constants.MainMeterDel";
    /**
     * The meter log keys and the reading key sit in the same main-meter group.
     */
    public static final String MainMeterLogUpd = "brivario.project.rentalhouse.app.common.Constants.MainMeterLogUpd";
    public static final String MainMeterLogDel = "brivario.project.rentalhouse.app.common.Constants.MainMeterLogDel";
    public static final String MainMeterReading = "brivario.project.rentalhouse.app.common.Constants.MainMeterReading";
    // 智能电表
    public static final String MeterSmartAdd = "brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd";
    /**
     * Smart meter keys follow the same Add, Upd and Del naming as the main meter keys.
     */
    public static final String MeterSmartUpd = "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd";
    public static final String MeterSmartDel = "brivario.project.rentalhouse.app.common.Constants.MeterSmartDel";

    /**
     * This meter price key stands on its own, outside both meter groups.
     */
    public static final String MeterPriceUpd = "brivario.project.rentalhouse.app.common.Constants.MeterPriceUpd";
    // 合同
    public static final String ModifyLeaseContract = "brivario.project.rentalhouse.app.common.Constants.ModifyLeaseContract";
    /**
     * The lease contract keys cover modify, cancel and delete.
     */
    public static final String CancelLeaseContract = "brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract";
    public static final String DelLeaseContract = "brivario.project.rentalhouse.app.common.Constants.DelLeaseContract";
    /**
     * The ID card keys come as a verify and success pair.
     */
    public static final String IDCardVerify = "brivario.project.rentalhouse.app.common.Constants.IDCardVerify";
    public static final String IDCardSuccess = "brivario.project.rentalhouse.app.common.Constants.IDCardSuccess";
    /**
     * The two payment-account keys differ in case: BindAlipay, then AliPayVerifyPhone.
     */
    public static final String BindAlipay = "brivario.project.rentalhouse.app.common.Constants.BindAlipay";
    public static final String AliPayVerifyPhone = "brivario.project.rentalhouse.app.common.Constants.AliPayVerifyPhone";
    /**
     * Bank account keys start with the lower-case "Bankaccount" spelling.
     */
    public static final String BankaccountAdd = "brivario.project.rentalhouse.app.common.Constants.BankaccountAdd";
    public static final String BankaccountDelete = "brivario.project.rentalhouse.app.common.Constants.BankaccountDelete";
    public static final String BankaccountNumCopy = "brivario.project.rentalhouse.app.common.Constants.BankaccountNumCopy";
    public static final String BankaccountNumUpdate = "brivario.project.rentalhouse.app.common.Constants.BankaccountNumUpdate";
    /**
     * BankAccountUpdate differs from BankaccountNumUpdate in case and wording, and each has its
     * own value.
     */
    public static final String BankAccountUpdate = "brivario.project.rentalhouse.app.common.Constants.BankAccountUpdate";
    public static final String UserInfoUpdate = "brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate";
    /**
     * The value ends in WXReturnApp, which is not the field name, so it must be used through the
     * constant.
     */
    public static final String WX_RETURN_APP="brivario.project.rentalhouse.app.common.Constants.WXReturnApp";
    /**
     * Account book credit keys cover delete, add and update.
     */
    public static final String AbookCreditDelete = "brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete";
    public static final String AbookCreditAdd = "brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd";
    public static final String AbookCreditUpdate = "brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate";
    public static final String FdhCount = "brivario.project.rentalhouse.app.common.Constants.FdhCount";
    public static final String ExpireGroupChange = "brivario.project.rentalhouse.app.common.Constants.ExpireGroupChange";
    public static final String NoticeSend = "brivario.project.rentalhouse.app.common.Constants.NoticeSend";
    public static final String ActivityImageLoadSuccess = "brivario.project.rentalhouse.app.common.Constants.ActivityImageLoadSuccess";//活动图片下载完
    /**
     * The six Mark keys below are separate values: account book in and out, lease expiry for owner
     * and tenant, unpaid bills and uncollected bills.
     */
    public final static String ABookInMark = "brivario.project.rentalhouse.app.common.Constants.ABookInMark";
    public final static String ABookOutMark = "brivario.project.rentalhouse.app.common.Constants.ABookOutMark";
    public final static String LeaseExpireOwnerMark = "brivario.project.rentalhouse.app.common.Constants.LeaseExpireOwnerMark";
    public final static String LeaseExpireTenantMark = "brivario.project.rentalhouse.app.common.Constants.LeaseExpireTenantMark";
    public final static String UnPayBillMark = "brivario.project.rentalhouse.app.common.Constants.UnPayBillMark";
    public final static String UnCollectBillMark = "brivario.project.rentalhouse.app.common.Constants.UnCollectBillMark";
    /**
     * Customer identity keys cover add, change, set and delete. CancelOrder sits among them with
     * its own value.
     */
    public static final String AddCustomerIdentity="brivario.project.rentalhouse.app.common.Constants.AddCustomerIdentity";
    public static final String ChangeCustomerIdentity="brivario.project.rentalhouse.app.common.Constants.ChangeCustomerIdentity";
    public static final String CancelOrder="brivario.project.rentalhouse.app.common.Constants.CancelOrder";
    public static final String SetCustomerIdentity="brivario.project.rentalhouse.app.common.Constants.SetCustomerIdentity";
    public static final String DelCustomerIdentity="brivario.project.rentalhouse.app.common.Constants.DelCustomerIdentity";
    /**
     * ContractPreNext and the contract keys after it all use this class's prefix.
     */
    public static final String ContractPreNext="brivario.project.rentalhouse.app.common.Constants.ContractPreNext";
    /*合同签名资料有变更同步签名信息*/
    public static final String ContractChangeSyn="brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn";
    /**
     * The contract keys from ContractChangeAgain through ContractSyncComplete are each distinct.
     */
    public static final String ContractChangeAgain="brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain";
    public static final String ContractTemplateDel="brivario.project.rentalhouse.app.common.Constants.ContractTemplateDel";
    public static final String ContractTemplateUpd="brivario.project.rentalhouse.app.common.Constants.ContractTemplateUpd";
    public static final String ContractLessorSign="brivario.project.rentalhouse.app.common.Constants.ContractLessorSign";
    public static final String ContractCustomerSign="brivario.project.rentalhouse.app.common.Constants.ContractCustomerSign";
    public static final String ContractSyncComplete="brivario.project.rentalhouse.app.common.Constants.ContractSyncComplete";
    /** 点的状态：普通 */
    public static final int POINT_STATE_NORMAL = 10;
    /** 点的状态：选中 */
    public static final int POINT_STATE_SELECTED = 11;
    /** 点的状态：错误 */
    public static final int POINT_STATE_WRONG = 12;

    /**
     * The value 13 comes right after the three point states (10, 11 and 12), so it never equals
     * one of them.
     */
    public static final int BLUE_TOOTH_CONNECT = 13;
    /**合同*/
    public static final String ElecContantAdd = "brivario.project.rentalhouse.app.common.Constants.ElecContantAdd";
    /**
     * The electronic contract keys cover add, modify and start.
     */
    public static final String ElecContantModify = "brivario.project.rentalhouse.app.common.Constants.ElecContantModify";
    public static final String ElecContantStart = "brivario.project.rentalhouse.app.common.Constants.ElecContantStart";
    /**
     * The operation codes run from 1 to 7 without gaps and in any order; UPDATE is declared before
     * ADD. None of them overlaps the 10 to 13 range above.
     */
    public static final int UPDATE = 2;
    public static final int ADD = 1;
    public static final int DELETE = 3;
    public static final int QUERY = 4;
    public static final int SETTOP = 5;
    public static final int SORT = 6;
    public static final int UNBIND = 7;
    /**
     * The upload keys follow. UploadProgress and UploadApkProgress are separate values.
     */
    public static final String UploadProgress="brivario.project.rentalhouse.app.common.Constants.UploadProgress";
    public static final String UploadApkProgress="brivario.project.rentalhouse.app.common.Constants.UploadApkProgress";
    /**
     * The value ends in "UploadProgess", one letter short of UploadProgress's value, so the two
     * stay distinct keys.
     */
    public static final String UploadOK="brivario.project.rentalhouse.app.common.Constants.UploadProgess";
    public static final String UploadSucceed="brivario.project.rentalhouse.app.common.Constants.UploadSucceed";
    public static final String UploadFailed="brivario.project.rentalhouse.app.common.Constants.UploadFailed";
    /**
     * The value follows the field name's spelling, so only the constant matches it.
     */
    public static final String UploadGetAuthFaulure="brivario.project.rentalhouse.app.common.Constants.UploadGetAuthFaulure";
    public static final String UploadAll="brivario.project.rentalhouse.app.common.Constants.UploadAll";
    public static final String SYNCHRODATA="brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA";//同步数据
    /**
     * The value uses the landlord package with no "Constants" segment, unlike the keys around it.
     */
    public static final String FDHLOADOK="brivario.project.rentalhouse.app.landlord.FDHLOADOK";
    /**
     * The value follows the class-name-plus-field pattern.
     */
    public static final String SYN_REFRESH="brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH";

    /**
     * The online rent keys use the fragment.me.common prefix.
     */
    public static final String OnlineRentsOpen="brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineRentsOpen";
    /*修改银行卡*/
    public static final String OnlineBankUpdate="brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineBankUpdate";
    /*打开引导页*/
    public static final String OnlineOpenGuideBind="brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineOpenGuideBind";
    /*关闭引导页*/
    public static final String OnlineOpenGuideClose="brivario.project.rentalhouse.app.fragment.me.common.Constants.OnlineOpenGuideClose";



    //permission相关
    public static final String MULTI_PERMISSION="brivario.project.rentalhouse.app.utils.MULTI_PERMISSION";
    /**
     * These values sit under the app's utils prefix, not the platform's android.permission names,
     * so they cannot be passed where a platform permission string is required.
     */
    public static final String CALL_PHONE="brivario.project.rentalhouse.app.utils.CALL_PHONE";
    public static final String ACCESS_COARSE_LOCATION="brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION";
    public static final String READ_CONTACTS="brivario.project.rentalhouse.app.utils.READ_CONTACTS";
    public static final String WRITE_EXTERNAL_STORAGE="brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE";
    public static final String WRITE_CONTACTS="brivario.project.rentalhouse.app.utils.WRITE_CONTACTS";
    public static final String READ_WRITE_CONTACTS="brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS";
    public static final String CAMERA="brivario.project.rentalhouse.app.utils.CAMERA";
    /**
     * ANIMATION_END shares the utils prefix with the permission keys.
     */
    public static final String ANIMATION_END="brivario.project.rentalhouse.app.utils.ANIMATION_END";
    public static final String CAMERA_WRITE_EXTERNAL_STORAGE="brivario.project.rentalhouse.app.utils.CAMERA_WRITE_EXTERNAL_STORAGE";
    /**
     * The failure keys for reading contacts and for reading and writing contacts have their own
     * values.
     */
    public static final String READ_CONTACTS_FAILED="brivario.project.rentalhouse.app.utils.READ_CONTACTS_FAILED";
    public static final String READ_WRITE_CONTACTS_FAILED="brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED";

}
