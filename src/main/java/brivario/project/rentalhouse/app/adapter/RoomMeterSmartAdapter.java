/*
 * Shows a mixed list of group headers, smart meter rows and an empty-state row, picking the layout
 * and binding code from the item's view type. Type 1 items must be GroupInfo, type 17 MeterSmart
 * and type 99 EmptyInfo, since convert casts without checking. Clicks on group headers, meter rows
 * and their delete buttons are only registered as child clicks here, so the handling lives in the
 * adapter's child-click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.EmptyInfo;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 智能电表列表绑定适配器
 */
public class RoomMeterSmartAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public RoomMeterSmartAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type numbers must match the item types that the list entities report.
        addItemType(1, R.layout.index_tenants_list_group);
        addItemType(17, R.layout.item_meter_smart);
        addItemType(99, R.layout.item_empty);//带图片的空数据

    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {
        switch (baseViewHolder.getItemViewType()) {
            case 1:
                final GroupInfo room = (GroupInfo) multiItemEntity;
                baseViewHolder.setText(R.id.tv_group_name, room.getGroupName());
                // The group count view is hidden for every header in this list.
                baseViewHolder.setGone(R.id.tv_group_num, false);
                baseViewHolder.setImageBackground(R.id.iv_arrow, CommonUtils.getDrawable(R.drawable.add_house_icon));
                baseViewHolder.addOnClickListener(R.id.ll_group);
                LinearLayout group = baseViewHolder.getView(R.id.ll_group);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) group.getLayoutParams();
                // A position of NO_POSITION (-1) falls to the else branch, the same as the first
                // row.
                int adapterPosition = baseViewHolder.getAdapterPosition();
                // groups after the first get a top margin
                if (adapterPosition > 0) {
                    // 10 dp on top, converted to pixels by Tools.dip2px, and 1 px at the bottom.
                    // The first group has no top margin.
                    layoutParams.setMargins(0, Tools.dip2px(mContext, 10), 0, 1);
                } else {
                    // Holders are reused, so a header bound at row 0 must clear a top margin left
                    // over from a later row.
                    layoutParams.topMargin = 0;
                }
                // Setting the params back makes the changed margins take effect.
                group.setLayoutParams(layoutParams);
                break;
            case 17:
                MeterSmart info = (MeterSmart) multiItemEntity;
                // The concatenation passes the code as text, so setText never reads a numeric code
                // as a string resource id.
                baseViewHolder.setText(R.id.tv_room_name, info.getCode() + "");
                baseViewHolder.setText(R.id.tv_meter_no, info.getFeeName());//费用名称
                baseViewHolder.setGone(R.id.tv_type,false);
                baseViewHolder.addOnClickListener(R.id.ll_content);//查看详情加滑动删除
                baseViewHolder.addOnClickListener(R.id.btn_del);
                break;
            case 99:
                EmptyInfo empty = (EmptyInfo) multiItemEntity;
                baseViewHolder.setText(R.id.tv_title, empty.getGroupName());
                break;
        }
    }
}
