/*
 * Reads sub-accounts from the local database: either all of them ordered by SubUserId, or one
 * account with its SubUsersOperation rows attached.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.SubUsers;
import brivario.project.rentalhouse.app.entity.SubUsersOperation;

/**
 * 子账户数据函数库（数据来自同步）
 */
public class SubUsersDao {

    public static List<SubUsers> getList() {
        List<SubUsers> subUsers = new ArrayList<>();
        try {
            List<SubUsers> list = DataBaseHelper.getDbUtils().selector(SubUsers.class)
                    .orderBy("SubUserId").findAll();
            // Returns an empty list, never null, when findAll gives null or throws.
            if (list != null) {
                subUsers = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return subUsers;
    }

    /**
     * 子账户及其权限
     */
    public static SubUsers getById(int subUserId) {
        SubUsers subUsers = null;
        DbManager db = DataBaseHelper.getDbUtils();
        try {
            // Returns null when no sub-account has this id or the lookup throws. When found,
            // subUsersOperationList is set to the matching operations or an empty list; if that
            // second query throws, the account is still returned without the list being set.
            subUsers = db.findById(SubUsers.class, subUserId);
            if (subUsers != null) {
                List<SubUsersOperation> operations = db.selector(SubUsersOperation.class)
                        .where("SubUserId", "=", subUserId).findAll();
                subUsers.subUsersOperationList = operations == null ? new ArrayList<SubUsersOperation>() : operations;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return subUsers;
    }
}
