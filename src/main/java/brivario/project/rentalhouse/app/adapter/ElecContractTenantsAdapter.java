/*
 * Displays an expandable list that mixes group headers (type 1), customer rows (type 4) and owner
 * rows (type 6). Customers and owners share one row layout, and each binding sets which of its two
 * room views is visible. Tapping a header expands or collapses that group's sub-items in place
 * through the adapter's expand and collapse calls. The header arrow follows the group's expanded
 * state.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.OmitTextView;

public class ElecContractTenantsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private List<AccountBook> datas;

    public ElecContractTenantsAdapter(List data) {
        super(data);
        datas = data;
        // These keys must match each item's getItemType value, and types 4 and 6 deliberately
        // reuse one layout.
        addItemType(1, R.layout.index_tenants_list_group);
        addItemType(4, R.layout.item_elec_contract_customer);
        addItemType(6, R.layout.item_elec_contract_customer);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {

        switch (helper.getItemViewType()) {
            case 1:
                GroupInfo tenantsGroup = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, tenantsGroup.getGroupName());
                // The count is the group's sub-item total, and groupType 0 labels it as tenants
                // while any other value labels it as owners, e.g. a group of 3 owners reads
                // "业主：3".
                helper.setText(R.id.tv_group_num, (tenantsGroup.groupType == 0 ? "租客：" : "业主：") + tenantsGroup.getSubItems().size());
                helper.setTextColor(R.id.tv_group_num, CommonUtils.getColor(R.color.main_color));
                helper.setBackgroundRes(R.id.iv_arrow, tenantsGroup.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                // toggle the group when its header is tapped
                helper.itemView.setOnClickListener(v -> {
                    // The position is read when the tap happens, not at bind time, because
                    // expanding or collapsing earlier groups shifts adapter positions after the
                    // listener was set.
                    int position = helper.getAdapterPosition();
                    if (tenantsGroup.isExpanded()) {
                        collapse(position);
                    } else {
                        expand(position);
                    }
                });

                break;
            case 4:
                Customer customer = (Customer) item;
                helper.setText(R.id.tv_tenants_name, customer.getName());
                // Joins the house and room names, e.g. "A-101", and dereferences room and
                // room.house, so both must be set on every customer.
                helper.setText(R.id.tv_tenants_room, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());

                // Both visibility flags are set in each branch because the shared layout is
                // recycled between customer and owner rows.
                helper.setVisible(R.id.tv_tenants_room, true);
                helper.setVisible(R.id.otv_house_hint, false);

                break;
            case 6:
                Owner owner = (Owner) item;
                helper.setText(R.id.tv_tenants_name, owner.getOwnerName());

                helper.setVisible(R.id.tv_tenants_room, false);
                helper.setVisible(R.id.otv_house_hint, true);

                OmitTextView otvHouseHint = helper.getView(R.id.otv_house_hint);
                // Room type 0 hands the whole owner to the omit view along with a width resource,
                // while any other type shows just the house name.
                if (owner.getRoomType() == 0) {
                    otvHouseHint.setData(owner, 0, R.dimen.edit_text_width_180);
                } else {
                    otvHouseHint.setData(owner.getHouseName());
                }

                break;
        }
    }

}
