/*
 * Binds a two-level expandable list for picking a room to move a tenant to, where type 1 rows are
 * house groups and type 3 rows are rooms. Tapping a group row toggles it through the library's
 * expand and collapse, which add or remove its room rows. Each room row shows whether the room is
 * empty, is the tenant's current room (given as roomId in the constructor), or holds some number
 * of customers.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class ChangeHouseAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private String roomId;

    public ChangeHouseAdapter(Context context, List data, String roomId) {
        super(data);
        this.roomId = roomId;
        addItemType(1, R.layout.item_changehouse_house);
        addItemType(3, R.layout.item_changehouse_room);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:

                GroupInfo groupinfo = (GroupInfo) item;
                helper.setText(R.id.tv_group_name, groupinfo.getGroupName());
                helper.setVisible(R.id.tv_group_num, false);
                // The position is read at tap time, since expanding groups above shifts later
                // rows.
                helper.itemView.setOnClickListener(v -> {

                                                       if (groupinfo.isExpanded()) {
                                                           collapse(helper.getAdapterPosition());
                                                       } else {
                                                           expand(helper.getAdapterPosition());
                                                       }
                                                   }
                                                  );

                break;
            case 3:

                Room roomInfo = (Room) item;
                TextView roomName = helper.getView(R.id.tv_room);

                TextView hint = helper.getView(R.id.tv_hint);
                ImageView arrow = helper.getView(R.id.iv_arrow);
                // The arrow and hint colour are reset on every bind because recycled views may
                // keep changes made by an earlier room.
                arrow.setVisibility(View.VISIBLE);
                helper.setTextColor(R.id.tv_hint, CommonUtils.getColor(R.color.text_input_hint_color));
                // An empty room is labelled unused before the current-room check, so a current
                // room with zero customers shows as unused. The check needs a non-null roomId, or
                // equals throws a NullPointerException.
                if (roomInfo.CustomerCount == 0) {
                    roomName.setText(roomInfo.getRoomName());
                    hint.setText(mContext.getResources().getString(R.string.text_customer_changehouse_unused));
                    hint.setTextColor(mContext.getResources().getColor(R.color.state_color11));
                } else if (roomId.equals(roomInfo.getId())) {
                    roomName.setText(roomInfo.getRoomName());
                    hint.setText(R.string.text_customer_changehouse_current);
                    arrow.setVisibility(View.GONE);
                } else {
                    roomName.setText(roomInfo.getRoomName());
                    // The customer count fills the format string, e.g. a count of 3 gives the
                    // have-customer text with 3.
                    hint.setText(String.format(mContext.getResources().getString(R.string.text_room_havecustomer), roomInfo.CustomerCount));
                }



                break;

        }
    }
}
