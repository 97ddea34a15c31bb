/*
 * Pulls sync records from the server on a background thread, writes them into the local database
 * record by record, and reports the outcome with an in-app broadcast. SynchroData calls
 * SynchroDataApi.SynchroDataFormServer and parses the content. It passes the resulting list to
 * SynchroDataToLocal and sends the possibly rewritten response to listeners. SynchroDataToLocal
 * dispatches each record on its MId to the matching SynchroDataDao method, using the module-id
 * constants declared here. WhatInfo is a small generic holder pairing an id with a list.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SynchroDataApi;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;

/**
 * 数据同步工具类
 */
public class SynchroDataUtil extends AppApi {

    // 账本
    public static final int ACCOUNTBOOK = 101;
    // 房源
    public static final int HOUSE = 201;
    // 房源排序
    public static final int HOUSE_SORT = 202;
    // 房源使用的费用模板
    public static final int HOUSE_FEETEMPLATE = 203;
    // 房间
    public static final int ROOM = 301;
    // 房间表号
    public static final int ROOMTABLENUMBER = 302;
    // 房间排序
    public static final int ROOM_SORT = 303;
    // 租客
    public static final int TENANTS = 401;
    // 租客历史
    public static final int TENANTSHISTORY = 402;
    // 租金账单
    public static final int BILL = 501;
    // 租金账单快照
    public static final int BILL_SNAP = 502;
    // 业主
    public static final int OWNER = 601;
    // 业主拥有的房源
    public static final int OWNERHOUSE = 602;
    // 业主账单
    public static final int OWNERBILL = 701;
    // 业主账单明细
    public static final int OWNERBILLDETAIL = 702;
    // 提醒
    public static final int REMIND = 801;
    // 账单模板
    public static final int BILLTEMPLET = 802;
    // 收款账户
    public static final int BANKINFO = 803;
    // 计算费用
    public static final int CALCULATECOSTS = 804;
    // 通知模板分组系统
    public static final int NOTICEGROUP_SYS = 805;
    // 通知模板分组自定义
    public static final int NOTICEGROUP_CUS = 806;
    // 通知模板
    public static final int NOTICETEMP = 807;
    // 用户信息
    public static final int USERINFO = 808;
    // 子账户
    public static final int SUBUSERS = 809;
    // 子账户子权限
    public static final int SUBUSERS_OPR = 810;
    // 收款账户
    public static final int BANKACCOUT = 811;
    // 房间默认公摊费项目
    public static final int ROOMPUBLICITEM = 812;
    // 费用模板
    public static final int FEETEMPLATE = 813;
    // 费用模板隐藏
    public static final int FEETEMPLATEHIDE = 814;
    // 微信通知
    public static final int WECHATNOTICE = 815;
    // 通知发送主信息
    public static final int NOTICESEND = 816;
    // 通知发送租客
    public static final int NOTICESENDTENANT = 817;
    // 智能表
    public static final int METER_SMART = 1003;
    // 收据存储路径
    public static final int RECEIPT_PATH = 1004;
    // 在线收款信息
    public static final int ONLINEINFO = 901;


    /**
     * 执行数据更新
     */
    public static void SynchroData() {

        // 创建线程执行更新
        new Thread(new Runnable() {

            // run() executes on the new thread, so SynchroData returns at once and callers learn
            // the result only by registering for the broadcast sent at the end.
            @Override
            public void run() {

                // 获取同步数据结果

                AppApi.AppApiResponse response = SynchroDataApi.SynchroDataFormServer();

                // result is assigned only on the SUCCESS branch; any other result code skips
                // parsing and local writes and goes into the broadcast unchanged.
                boolean result;

                // 处理结果
                if ("SUCCESS".equals(response.resultCode)) {

                    // 数据获取成功，更新本地数据库，
                    result = SynchroDataToLocal(SynchroDataApi.parseSynchroData(response.content.toString()));
                    // 更新失败，修改应答内容
                    if (!result) {
                        // Rewriting the code lets broadcast receivers tell a server success
                        // followed by a local database failure apart from a full success; content
                        // was already parsed, so it stays as the server sent it.
                        response.resultCode = "DbException";
                    }
                }

                // 应答数据存放到Intent中 ，发送 同步数据地广播
                Intent intent = new Intent("brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
                // The whole response travels as one extra, so AppApiResponse must be Serializable
                // or Parcelable for this putExtra call to compile.
                intent.putExtra("response", response);
                // LocalBroadcastManager delivers only to receivers inside this app, and they must
                // register for exactly the literal action string used above.
                LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance()).sendBroadcast(intent);

            }
        }).start();


    }

    /**
     * 将同步数据转换成实体数据，并插入或更新数据库，当数据库发生错误时，后续数据不再处理
     *
     * @param result 同步数据
     * @return true:处理成功
     */
    public static boolean SynchroDataToLocal(List<SynchroDataApi.SyncDataResult> result) {

        // A null or empty list counts as success, so SynchroData keeps resultCode "SUCCESS" when
        // the server had nothing to apply.
        if (result == null || result.size() == 0) {
            // 没有数据，直接返回
            return true;
        }

        // 处理成功Flag
        boolean successFlag = true;

        // Records are applied in the order the list holds them; the order of the cases in the
        // switch has no effect on write order.
        for (SynchroDataApi.SyncDataResult data : result) {

            // Every case uses the same pattern: call the DAO only while successFlag is still true,
            // break on a true return, otherwise clear the flag. Because && short-circuits, no DAO
            // method runs after the first failure. Example: [HOUSE ok, ROOM fails, TENANTS] writes
            // the house, clears the flag at ROOM, skips TENANTS entirely, and returns false.
            switch (data.MId) {
                case ACCOUNTBOOK:
                    // 账本
                    if (successFlag && SynchroDataDao.SynchroData_AccountBook(data)) {
                        break;
                    }
                    // Reached both when this write returned false and when an earlier record
                    // already failed; clearing the flag again is harmless.
                    successFlag = false;
                    break;
                case HOUSE:
                    // 房源
                    if (successFlag && SynchroDataDao.SynchroData_House(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case HOUSE_SORT:
                    // 房源排序
                    if (successFlag && SynchroDataDao.SynchroData_HouseSort(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case HOUSE_FEETEMPLATE:
                    // 房源费用模板
                    if (successFlag && SynchroDataDao.SynchroData_HouseFeeTemplate(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case ROOM:
                    // 房间
                    if (successFlag && SynchroDataDao.SynchroData_Room(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case ROOMTABLENUMBER:
                    // 房间表号
                    if (successFlag && SynchroDataDao.SynchroData_RoomTableNumber(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case ROOM_SORT:
                    // 房间排序
                    if (successFlag && SynchroDataDao.SynchroData_RoomSort(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case TENANTS:
                    // 租客
                    if (successFlag && SynchroDataDao.SynchroData_Tenants(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case TENANTSHISTORY:
                    // 租客历史
                    if (successFlag && SynchroDataDao.SynchroData_TenantsHistory(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case BILL:
                    // 账单
                    if (successFlag && SynchroDataDao.SynchroData_Bill(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                // BILL_SNAP (502) is handled separately from BILL (501), so a batch can write
                // bills and then fail on their snapshots, leaving the bills stored.
                case BILL_SNAP:
                    // 账单快照
                    if (successFlag && SynchroDataDao.SynchroData_Bill_Snap(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case OWNER:
                    // 业主
                    if (successFlag && SynchroDataDao.SynchroData_Owner(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case OWNERHOUSE:
                    // 业主拥有的房源
                    if (successFlag && SynchroDataDao.SynchroData_OwnerHouse(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case OWNERBILL:
                    // 业主账单
                    if (successFlag && SynchroDataDao.SynchroData_OwnerBill(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case OWNERBILLDETAIL:
                    // 业主账单明细
                    if (successFlag && SynchroDataDao.SynchroData_OwnerBillDetail(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case REMIND:
                    // 提醒
                    if (successFlag && SynchroDataDao.SynchroData_Remind(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case BILLTEMPLET:
                    // 账单模板
                    if (successFlag && SynchroDataDao.SynchroData_BillTemplet(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                // BANKINFO (803) and BANKACCOUT (811) are distinct ids routed to different DAO
                // methods, even though their constant comments read the same.
                case BANKINFO:
                    // 收款账户
                    if (successFlag && SynchroDataDao.SynchroData_BankInfo(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case CALCULATECOSTS:
                    // 计算费用
                    if (successFlag && SynchroDataDao.SynchroData_CalculateCosts(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case NOTICEGROUP_SYS:
                    // 通知模板分组系统
                    if (successFlag && SynchroDataDao.SynchroData_NoticeGroup_SYS(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case NOTICEGROUP_CUS:
                    // 通知模板分组自定义
                    if (successFlag && SynchroDataDao.SynchroData_NoticeGroup_CUS(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case NOTICETEMP:
                    // 通知模板
                    if (successFlag && SynchroDataDao.SynchroData_NoticeTemp(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case USERINFO:
                    // 用户信息
                    if (successFlag && SynchroDataDao.SynchroData_UserInfo(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case SUBUSERS:
                    // 子账户
                    if (successFlag && SynchroDataDao.SynchroData_SubUser(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case SUBUSERS_OPR:
                    // 子账户子权限
                    if (successFlag && SynchroDataDao.SynchroData_SubUserOpration(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case BANKACCOUT:
                    // 收款账户
                    if (successFlag && SynchroDataDao.SynchroData_BankAccount(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case ROOMPUBLICITEM:
                    // 房间默认公摊费项目
                    if (successFlag && SynchroDataDao.SynchroData_RoomPublicItem(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case FEETEMPLATE:
                    // 费用模板
                    if (successFlag && SynchroDataDao.SynchroData_FeeTemplate(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case FEETEMPLATEHIDE:
                    // 费用模板隐藏
                    if (successFlag && SynchroDataDao.SynchroData_FeeTemplateHide(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case WECHATNOTICE:
                    // 微信通知
                    if (successFlag && SynchroDataDao.SynchroData_WeChatNotice(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case NOTICESEND:
                    // 通知发送主信息
                    if (successFlag && SynchroDataDao.SynchroData_NoticeSend(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case NOTICESENDTENANT:
                    // 通知发送租客
                    if (successFlag && SynchroDataDao.SynchroData_NoticeSendTenant(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                // Cases match on value alone, so ONLINEINFO (901) and the 1003/1004 ids work here
                // whatever their position in the switch.
                case ONLINEINFO:
                    // 在线收款信息
                    if (successFlag && SynchroDataDao.SynchroData_OnlineInfo(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case METER_SMART:
                    // 智能表
                    if (successFlag && SynchroDataDao.SynchroData_MeterSmart(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                case RECEIPT_PATH:
                    // 收据存储路径
                    if (successFlag && SynchroDataDao.SynchroData_ReceiptPath(data)) {
                        break;
                    }
                    successFlag = false;
                    break;
                // An MId with no case is ignored and leaves successFlag as it was, so unknown
                // modules neither fail nor stop the sync.
                default:
                    break;
            }
        }

        // true only when every recognized record was written. Writes done before a failure are not
        // undone in this method.
        return successFlag;
    }

    /**
         * 辅助解析JSON对象
         * @param <T>
         */
        public static class WhatInfo<T> {

            /**
             * id is left null until a parser or caller assigns it.
             */
            public String id;
            /**
             * list starts as an empty ArrayList rather than null, so an instance that nobody
             * filled can still be iterated.
             */
            public List<T> list = new ArrayList<T>();

        }
    }
