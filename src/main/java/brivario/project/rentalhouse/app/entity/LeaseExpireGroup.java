package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Group of the lease-expiry list: expired (groupMonth -1) or expiring within groupMonth months.
 */
public class LeaseExpireGroup extends AbstractExpandableItem<EntityBase> implements MultiItemEntity {

    public int groupId;

    private int groupMonth;
    private int colorRes;

    /**
     * @param colorRes background of the group's count badge
     */
    public LeaseExpireGroup(int groupId, int groupMonth, int colorRes) {
        this.groupId = groupId;
        this.groupMonth = groupMonth;
        this.colorRes = colorRes;
    }

    public int getGroupMonth() {
        return groupMonth;
    }

    public int getColorRes() {
        return colorRes;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
