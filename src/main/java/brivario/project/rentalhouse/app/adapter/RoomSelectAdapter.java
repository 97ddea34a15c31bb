/*
 * Binds a two-level room selection list where every item, group or child, is a Room: type 0 rows
 * are group headers with a checkbox-style icon and type 1 rows are selectable room names. The base
 * ExpendAdapter's convert runs first, then the row is styled from the room's enabled and checked
 * flags.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.entity.Room;

public class RoomSelectAdapter<T> extends ExpendAdapter {

    public RoomSelectAdapter(Context context, List data) {
        super(context, data);
        this.mContext = context;
        addItemType(0, R.layout.index_tenants_list_group);
        addItemType(1, R.layout.item_house_floor);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        super.convert(helper, item);
        Room room = (Room) item;
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_group_name, room.getRoomName());//名称
                helper.setVisible(R.id.tv_group_num, false);
                helper.setEnable(R.id.ll_group, room.isEnable());//是已出租,还是空置
                // A room shows as selected only when it is both checked and enabled, so a checked
                // but disabled room shows the unselected icon.
                helper.setBackgroundRes(R.id.iv_arrow, (room.isChecked() && room.isEnable()) ? R.drawable.item_select_icon : R.drawable.item_unselect_icon);
                break;
            case 1:
                helper.setText(R.id.tv_name, room.getRoomName());
                helper.setEnable(R.id.tv_name, room.isEnable());
                boolean checked = (room.isChecked() && room.isEnable());
                helper.setSelect(R.id.tv_name, checked);
                break;
        }
    }

    private void setEnabled(TextView roomView, LinearLayout ll_room, int position) {


        ll_room.setOnClickListener(null);//注销点击

    }

}
