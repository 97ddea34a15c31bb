/*
 * Lists unused rooms grouped under expandable headers: type 1 items are GroupInfo headers and type
 * 3 items are Room rows. Each header shows its name, the number of its sub-items through a format
 * string read once in the constructor, and an arrow that reflects its expanded state; tapping it
 * toggles expand or collapse. Room rows show the name, description and release color, with the
 * hint hidden.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class RoomUnusedAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    String format = null;

    public RoomUnusedAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.index_tenants_list_group);
        addItemType(3, R.layout.item_quick_room_unused);
        format = context.getResources().getString(R.string.text_unusedroom_num);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                final GroupInfo info = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, info.getGroupName());
                // A group with 4 sub-items shows String.format(format, 4); the count comes from
                // the sub-item list whether the group is expanded or not.
                helper.setText(R.id.tv_group_num, String.format(format, info.getSubItems().size()));
                helper.setBackgroundRes(R.id.iv_arrow, info.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                helper.itemView.setOnClickListener(view -> {
                    // The position is read at click time rather than bind time, because expanding
                    // or collapsing other groups shifts header positions.
                    int pos = helper.getAdapterPosition();
                    if (info.isExpanded()) {
                        collapse(pos);
                    } else {
                        expand(pos);
                    }
                });
                break;
            case 3:
                Room item2 = (Room) item;
                ShapeTextView tv_release_status = (ShapeTextView) helper.getView(R.id.tv_release_status);
                tv_release_status.setSolidColor(item2.isRelease() ? R.color.state_color2 : R.color.state_color9);
                helper.setText(R.id.tv_item_name, item2.getRoomName());
                TextView room_depict = (TextView) helper.getView(R.id.tv_room_depict);
                RoomUtils.setDepict(item2, room_depict);
                // setVisible with false hides the hint but keeps its space in the row.
                helper.setVisible(R.id.tv_item_hint, false);
                break;
        }
    }
}
