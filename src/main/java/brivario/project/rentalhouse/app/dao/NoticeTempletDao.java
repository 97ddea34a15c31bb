/*
 * Stores notice templates and reads WeChat notices with their detail rows through the shared
 * xUtils DbManager. Each method catches DbException itself and reports it as null, an empty list
 * or false. getList can append a placeholder template so that a picker can offer the choice of
 * using none.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;

public class NoticeTempletDao {

    /**
     * Returns templates by orderNum descending. When bHasSetNotuse is true, a placeholder with
     * only a title is appended last; a null result from a failed query is first replaced by an
     * empty list, so the placeholder is still returned.
     */
    public static List<NoticeTemplet> getList(boolean bHasSetNotuse) {
        List<NoticeTemplet> list = new ArrayList<NoticeTemplet>();
        try {
            list = DataBaseHelper.getDbUtils()
                    .selector(NoticeTemplet.class)
                    .orderBy("orderNum", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }

        if (bHasSetNotuse) {
            if (list == null)
                list = new ArrayList<NoticeTemplet>();
            NoticeTemplet inDefault = new NoticeTemplet();
            inDefault.setTitle("不使用模板");
            list.add(inDefault);
        }

        return list;
    }

    /**
     * Returns the first template whose title equals the argument; null when none matches or the
     * query throws.
     */
    public static NoticeTemplet getByTitle(String title) {
        NoticeTemplet infoMessageSend = null;
        try {
            infoMessageSend = DataBaseHelper.getDbUtils()
                    .selector(NoticeTemplet.class).where("title", "=", title)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return infoMessageSend;
    }

    /**
     * Looks up a template by primary key; returns null when it is absent or the lookup throws.
     */
    public static NoticeTemplet getById(String id) {
        NoticeTemplet infoMessageSend = null;

        try {
            infoMessageSend = DataBaseHelper.getDbUtils()
                    .findById(NoticeTemplet.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return infoMessageSend;
    }

    /**
     * Inserts one template; returns false if the insert throws.
     */
    public static boolean save(NoticeTemplet infoMessageSend) {
        try {
            DataBaseHelper.getDbUtils().save(infoMessageSend);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null or empty input counts as success with no database access; otherwise each template is
     * inserted or updated.
     */
    public static boolean save(List<NoticeTemplet> infoMessageSends) {
        if (infoMessageSends == null || infoMessageSends.size() == 0)
            return true;
        try {
            DataBaseHelper.getDbUtils().saveOrUpdate(infoMessageSends);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes an edited template back; returns false on failure.
     */
    public static boolean update(NoticeTemplet infoMessageSend) {
        try {
            DataBaseHelper.getDbUtils().update(infoMessageSend);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes one template; returns false on failure.
     */
    public static boolean delete(NoticeTemplet infoMessageSend) {
        try {
            DataBaseHelper.getDbUtils().delete(infoMessageSend);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes all the given templates; returns false if the delete throws.
     */
    public static boolean delete(List<NoticeTemplet> infoMessageSends) {
        try {
            DataBaseHelper.getDbUtils().delete(infoMessageSends);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns every WeChat notice in no set order; null when the query throws.
     */
    public static List<WeChatNotice> getWcList() {
        List<WeChatNotice> weChatNotices = null;
        try {
            weChatNotices = DataBaseHelper.getDbUtils().selector(WeChatNotice.class)
                    .findAll();

        } catch (DbException e) {
            e.printStackTrace();
        }
        return weChatNotices;
    }

    /**
     * Returns the detail rows whose WeChatNoticeId equals the argument; the empty list is kept on
     * failure.
     */
    public static List<WeChatNoticeDetail> getWcDetailsById(int weChartNoticeId) {
        List<WeChatNoticeDetail> weChatNoticeDetails = new ArrayList<>();
        try {
            weChatNoticeDetails = DataBaseHelper.getDbUtils()
                    .selector(WeChatNoticeDetail.class)
                    .where("WeChatNoticeId", "=", weChartNoticeId).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return weChatNoticeDetails;
    }

    /**
     * Writes an edited WeChat notice back; returns false on failure.
     */
    public static boolean updateWcNotice(WeChatNotice weChartNotice) {
        try {
            DataBaseHelper.getDbUtils().update(weChartNotice);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }
}
