/*
 * Renders an expandable list of GroupInfo headers (view type 1) with MeterSmart rows (view type
 * 0x11) under them. A header shows its name and a count line, and tapping it expands or collapses
 * its children. Meter rows show room name, meter code and a coloured type badge, and register
 * their content area and delete button with the adapter's child click listener.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class MeterSmartAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public MeterSmartAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.index_tenants_list_group);
        addItemType(0x11, R.layout.item_meter_smart);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()){
            case 1:
                GroupInfo houseinfo = (GroupInfo)item;
                helper.setText(R.id.tv_group_name,houseinfo.getGroupName());
                // The count line joins the number of sub items with the group description, e.g. 3
                // items and description " meters" give "3 meters".
                helper.setText(R.id.tv_group_num,houseinfo.getSubItems().size()+houseinfo.getGroupDescription());
                helper.itemView.setOnClickListener(view -> {
                    // Read at tap time, since earlier groups expanding or collapsing move this
                    // header.
                    int position = helper.getAdapterPosition();
                    if(houseinfo.isExpanded()){
                        collapse(position);
                    }else {
                        expand(position);
                    }
                });
                break;
            case 0x11:
                MeterSmart info = (MeterSmart)item;
                helper.setText(R.id.tv_room_name,info.getRoomName());
                // Appending an empty string makes the code text, whatever its type, before it
                // reaches setText.
                helper.setText(R.id.tv_meter_no,info.getCode()+"");
                ShapeTextView stv=(ShapeTextView)helper.getView(R.id.tv_type);
                // meter type 0 is water, anything else electricity
                if(info.getMeterType()==0){
                    stv.setText("水");
                    stv.setSolidColor(R.color.main_color);
                }else {
                    stv.setText("电");
                    stv.setSolidColor(R.color.state_color2);
                }
                helper.addOnClickListener(R.id.ll_content);
                helper.addOnClickListener(R.id.btn_del);
                break;
        }

    }
}
