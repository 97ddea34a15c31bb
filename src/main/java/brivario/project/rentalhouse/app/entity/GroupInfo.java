package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Group header row of the expandable lists; its rows are the sub items.
 */
public class GroupInfo extends AbstractExpandableItem<EntityBase> implements MultiItemEntity {

    /**
     * Kind of rows in the group, where one list mixes kinds (0 tenants, 1 owners).
     */
    public int groupType;

    private String groupName;
    private String groupDescription;

    public GroupInfo(String groupName) {
        this(groupName, "");
    }

    public GroupInfo(String groupName, String groupDescription) {
        this.groupName = groupName;
        this.groupDescription = groupDescription;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
