/*
 * A tenant group for notices, stored in T_NOTICEGROUP with a name, type code, rule string and
 * order number, all readable and writable. customerList has no @Column, so it carries the group's
 * tenants in memory only.
 */
package brivario.project.rentalhouse.app.entity;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Tenant group a notice can be sent to; groupValue holds its rule (days, ids ...).
 */
@Table(name = "T_NOTICEGROUP")
public class NoticeGroup extends EntityStrBase {

    public List<Customer> customerList;

    @Column(name = "groupName")
    private String groupName;
    @Column(name = "groupType")
    private int groupType;
    /**
     * A single string whatever the type. How it is read depends on groupType, and nothing here
     * checks that the two agree.
     */
    @Column(name = "groupValue")
    private String groupValue;
    /**
     * A long stored as given, with no sorting or uniqueness applied here.
     */
    @Column(name = "orderNum")
    private long orderNum;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }
}
