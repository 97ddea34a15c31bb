/*
 * Shows an expandable list of groups (type 1) with rooms (type 3) under them, so the user can pick
 * a room by how many smart meters it has bound. Tapping a group header collapses or expands it
 * through the base adapter, using the header's position at the time of the tap. smartType is fixed
 * at construction and only decides whether the room label counts water meters or electricity
 * meters.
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

public class MeterSmartSelSingleHrAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * smartType 智能表类型：0：水、1：电
     */
    private int smartType;

    public MeterSmartSelSingleHrAdapter(List<MultiItemEntity> data, int smartType) {
        super(data);
        addItemType(1, R.layout.index_tenants_list_group);
        addItemType(3, R.layout.index_select_hr_content);
        this.smartType = smartType;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            //户
            case 1:
                GroupInfo groupInfo = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName());
                // Group headers in this list never show a count.
                helper.setGone(R.id.tv_group_num, false);
                helper.setBackgroundRes(R.id.iv_arrow, groupInfo.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                // The position is read when the click happens, not at bind time, because expanding
                // or collapsing other groups shifts positions.
                helper.itemView.setOnClickListener(v -> {
                    int pos = helper.getAdapterPosition();
                    if (groupInfo.isExpanded()) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                });
                break;
            //房间
            case 3:
                Room room = (Room) item;
                helper.setText(R.id.tv_room_name, room.getRoomName());
                int smartCount = room.bindSmartMeterCount;
                TextView status = helper.getView(R.id.tv_room_state);
                // smartType 0 gives the water meter word, and any other value gives the
                // electricity meter word.
                String watermeter_name = smartType == 0 ? "水表" : "电表";
                // A zero count shows "none" in the warning colour; for example, a count of 2 with
                // smartType 1 shows "2电表" in the date colour.
                if (smartCount == 0) {
                    status.setText("无" + watermeter_name);
                    status.setTextColor(CommonUtils.getColor(R.color.state_color2));
                } else {
                    status.setText(smartCount + watermeter_name);
                    status.setTextColor(CommonUtils.getColor(R.color.text_item_date_color));
                }
                break;

        }
    }
}
