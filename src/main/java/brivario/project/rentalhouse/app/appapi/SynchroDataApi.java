/*
 * Asks the server for every change since the versions stored on the device. SynchroDataFormServer
 * sends one version per data module in a single Versions string. parseSynchroData turns the
 * answer's List into SyncDataResult entries, each with a module id, the changed rows as JSON text
 * and a version.
 */
package brivario.project.rentalhouse.app.appapi;

import java.util.List;

import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;

/**
 * 数据同步：把本地各模块的版本号交给服务器，取回之后的变更
 */
public class SynchroDataApi extends BaseApi {

    /** One module's changes since the version the app sent. */
    public static class SyncDataResult {
        /**
         * This is the module id, one of the SynchroDataUtil constants sent in Versions.
         */
        public int MId;
        /** The module's changed rows, as JSON text. */
        public String Data;
        public long Version;
    }

    public static AppApiResponse SynchroDataFormServer() {
        StringBuilder versions = new StringBuilder();
        // Only the modules listed here are synchronised, so a new module needs its constant added
        // to this array.
        for (int mid : new int[]{SynchroDataUtil.ACCOUNTBOOK, SynchroDataUtil.HOUSE,
                SynchroDataUtil.HOUSE_SORT, SynchroDataUtil.HOUSE_FEETEMPLATE, SynchroDataUtil.ROOM,
                SynchroDataUtil.ROOMTABLENUMBER, SynchroDataUtil.ROOM_SORT, SynchroDataUtil.TENANTS,
                SynchroDataUtil.TENANTSHISTORY, SynchroDataUtil.BILL, SynchroDataUtil.BILL_SNAP,
                SynchroDataUtil.OWNER, SynchroDataUtil.OWNERHOUSE, SynchroDataUtil.OWNERBILL,
                SynchroDataUtil.OWNERBILLDETAIL, SynchroDataUtil.REMIND, SynchroDataUtil.BILLTEMPLET,
                SynchroDataUtil.BANKINFO, SynchroDataUtil.CALCULATECOSTS, SynchroDataUtil.NOTICEGROUP_SYS,
                SynchroDataUtil.NOTICEGROUP_CUS, SynchroDataUtil.NOTICETEMP, SynchroDataUtil.USERINFO,
                SynchroDataUtil.SUBUSERS, SynchroDataUtil.SUBUSERS_OPR, SynchroDataUtil.BANKACCOUT,
                SynchroDataUtil.ROOMPUBLICITEM, SynchroDataUtil.FEETEMPLATE, SynchroDataUtil.FEETEMPLATEHIDE,
                SynchroDataUtil.WECHATNOTICE, SynchroDataUtil.NOTICESEND, SynchroDataUtil.NOTICESENDTENANT,
                SynchroDataUtil.ONLINEINFO, SynchroDataUtil.METER_SMART, SynchroDataUtil.RECEIPT_PATH}) {
            // Each entry is id:version, comma-separated. For example, modules 1 and 2 at versions
            // 40 and 0 give "1:40,2:0".
            versions.append(versions.length() == 0 ? "" : ",").append(mid).append(':')
                    .append(SynchroDataDao.getVersionByModelId(mid));
        }
        return post(URL_USER_SYNC, "Versions", versions.toString());
    }

    public static List<SyncDataResult> parseSynchroData(String content) {
        return list(body(content), "List", SyncDataResult.class);
    }
}
