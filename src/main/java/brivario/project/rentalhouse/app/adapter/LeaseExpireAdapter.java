package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.LeaseExpireGroup;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Leases ending soon under three groups (expired, within the first and within the second month
 * bound): type 1 is a group, type 4 a tenant, type 6 an owner. The month bound of the two later
 * groups goes to the child-click listener so it can be changed.
 */
public class LeaseExpireAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public LeaseExpireAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.item_lease_expire_group);
        addItemType(4, R.layout.item_lease_expire);
        addItemType(6, R.layout.item_lease_expire);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                LeaseExpireGroup group = (LeaseExpireGroup) item;
                boolean expired = group.getGroupMonth() == -1;
                helper.setText(R.id.tv_title, expired ? "已到期" : group.getGroupMonth() + "个月内到期");
                helper.setText(R.id.tv_bill_count, String.valueOf(group.getSubItems().size()));
                helper.setBackgroundRes(R.id.tv_bill_count, group.getColorRes());
                helper.setGone(R.id.tv_set, !expired);
                helper.addOnClickListener(R.id.tv_set);
                break;
            case 4:
                Customer customer = (Customer) item;
                helper.setText(R.id.tv_item_name, customer.getName());
                helper.setText(R.id.tv_item_hint, customer.room.house.getHouseName() + "-" + customer.room.getRoomName());
                helper.setText(R.id.tv_item_date, "到期日：" + customer.getLeaseTime());
                setDays(helper, customer.getDayDiff(), customer.getTitleColor());
                break;
            case 6:
                Owner owner = (Owner) item;
                helper.setText(R.id.tv_item_name, owner.getOwnerName());
                helper.setText(R.id.tv_item_hint, owner.getHouseName());
                helper.setText(R.id.tv_item_date, "到期日：" + owner.getEndRental());
                setDays(helper, owner.getDayDiff(), owner.getTitleColor());
                break;
        }
    }

    /**
     * Days left, or days past for an ended lease, in the colour the list chose for the row.
     */
    private void setDays(BaseViewHolder helper, long dayDiff, int colorRes) {
        helper.setText(R.id.tv_days, dayDiff < 0 ? "已过期" + (0 - dayDiff) + "天" : "剩" + dayDiff + "天");
        helper.setTextColor(R.id.tv_days, CommonUtils.getColor(colorRes));
    }
}
