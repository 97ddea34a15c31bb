/*
 * Binds a flat list of GroupInfo house headers and HouseIdleDetail.Room rows. The constructor ties
 * view types 1 and 21 to their layouts. convert casts each item by the holder's view type, so each
 * item's getItemType must match its class or the cast fails.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.HouseIdleDetail;

/**
 * Idle rate per room under its house: type 1 is the house header, type 21 a room with its idle
 * days and rate.
 */
public class HouseIdleRateAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public HouseIdleRateAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.item_search_group);
        addItemType(21, R.layout.item_house_idle_rate);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_group_name, ((GroupInfo) item).getGroupName());
                break;
            case 21:
                HouseIdleDetail.Room room = (HouseIdleDetail.Room) item;
                helper.setText(R.id.tv_room_name, room.getRoom_name());
                // Idle days get a day suffix, while the rate is shown exactly as the string it
                // arrives in.
                helper.setText(R.id.tv_idle_day, room.getIdle_days() + "天");
                helper.setText(R.id.tv_idle_rate, room.getIdle_rt());
                break;
        }
    }
}
