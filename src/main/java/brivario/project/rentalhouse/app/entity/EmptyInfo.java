/*
 * Wraps a group's name as a list row; getItemType returns 99 so the multi-type adapter picks its
 * own layout for it.
 */
package brivario.project.rentalhouse.app.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Placeholder row of an empty group.
 */
public class EmptyInfo extends EntityBase implements MultiItemEntity {

    private String groupName;

    public EmptyInfo(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public int getItemType() {
        return 99;
    }
}
