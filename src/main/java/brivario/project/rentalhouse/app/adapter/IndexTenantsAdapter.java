/*
 * Displays expandable GroupInfo headers with their Customer children. Type 1 headers show a name,
 * a count taken from getSubItems, and an arrow chosen by isExpanded. Type 4 rows show a
 * one-character avatar, the name, an icon when geteCAmount is positive, the lease span and the
 * house-room label. Expanding and collapsing happen outside this class; the arrow changes only
 * when the header is bound again.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;

/**
 * Tenants of the home page under collapsible groups: type 1 is a group with its tenant count,
 * type 4 a tenant with room, lease period and bind state.
 */
public class IndexTenantsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public IndexTenantsAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.index_tenants_list_group);
        addItemType(4, R.layout.item_search_customer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                GroupInfo group = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, group.getGroupName());
                // Counts every sub-item of the group, expanded or not; for example, three tenants
                // show 3 followed by the person suffix.
                helper.setText(R.id.tv_group_num, group.getSubItems().size() + "人");
                helper.setBackgroundRes(R.id.iv_arrow, group.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                break;
            case 4:
                Customer customer = (Customer) item;
                // Needs a non-empty name and a non-null room and house, or these lines throw.
                helper.setText(R.id.tv_tenants_icon, customer.getName().substring(0, 1));
                helper.setText(R.id.tv_tenants_name, customer.getName());
                helper.setVisible(R.id.iv_ec, customer.geteCAmount() > 0);
                helper.setText(R.id.tv_tenants_date, customer.getRentalStartDate() + "至" + customer.getLeaseTime());
                helper.setText(R.id.tv_tenants_room, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
                break;
        }
    }
}
