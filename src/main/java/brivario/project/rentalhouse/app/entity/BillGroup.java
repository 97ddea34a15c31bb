package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Group row of the uncollected owner bills: a title, the colour of its count badge and
 * the total of its bills.
 */
public class BillGroup extends AbstractExpandableItem<EntityBase> implements MultiItemEntity {

    private String groupName;
    private int colorRes;
    private double totalMoney;

    public BillGroup(String groupName, int colorRes) {
        this.groupName = groupName;
        this.colorRes = colorRes;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getColorRes() {
        return colorRes;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
