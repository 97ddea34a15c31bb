/*
 * Renders an expandable list of GroupInfo headers (view type 1) with Room rows (view type 3)
 * beneath them. Tapping a header collapses or expands its children through the adapter, and the
 * arrow follows the expanded flag on each bind. Room rows show the room name and a state label
 * built from the room's customer count.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class IndexSelectHrAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public IndexSelectHrAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type numbers are matched against each entity's item type, so a GroupInfo must
        // report 1 and a Room 3 or the casts in convert fail.
        addItemType(1, R.layout.index_tenants_list_group);
        addItemType(3, R.layout.index_select_hr_content);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()){
            case 1:
                GroupInfo houseinfo = (GroupInfo)item;
                helper.setText(R.id.tv_group_name,houseinfo.getGroupName());
                helper.setGone(R.id.tv_group_num,false);
                helper.setBackgroundRes(R.id.iv_arrow,houseinfo.isExpanded()?R.drawable.up_arrow:R.drawable.down_arrow);
                helper.itemView.setOnClickListener(view -> {
                    // The position is read at tap time because expanding or collapsing earlier
                    // groups shifts rows after this bind.
                    int position = helper.getAdapterPosition();
                    if(houseinfo.isExpanded()){
                        collapse(position);
                    }else {
                        expand(position);
                    }
                });
                break;
            case 3:
                Room info = (Room)item;
                helper.setText(R.id.tv_room_name,info.getRoomName());
                int RoomStatus =info.CustomerCount;
                TextView textView = (TextView)helper.getView(R.id.tv_room_state);
                // A count of 2 gives 2租客 in the item date colour; 0 gives the 闲置 label in the
                // second state colour.
                if (RoomStatus == 0) {
                    textView.setText("闲置");
                    textView.setTextColor(CommonUtils.getColor(R.color.state_color2));
                } else {
                    textView.setText(RoomStatus+"租客");
                    textView.setTextColor(CommonUtils.getColor(R.color.text_item_date_color));
                }
                break;
        }

    }
}
