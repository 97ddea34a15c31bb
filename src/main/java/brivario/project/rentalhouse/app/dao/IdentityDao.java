/*
 * Reads the identity records of one customer by matching the customerId argument against the
 * TenantId column.
 */
package brivario.project.rentalhouse.app.dao;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.entity.Identity;

/**
 * 租客证件（同住人）数据函数库
 */
public class IdentityDao {

    /**
     * 租客的证件信息
     */
    public static List<Identity> getList(String customerId) {
        // An empty list comes back when the customer has no records or the query fails.
        List<Identity> identities = new ArrayList<>();
        try {
            List<Identity> list = DataBaseHelper.getDbUtils().selector(Identity.class)
                    .where("TenantId", "=", customerId).findAll();
            if (list != null) {
                identities = list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return identities;
    }
}
