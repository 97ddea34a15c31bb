/*
 * Binds each Room of a list into a row with a slide-out action area, showing the room name,
 * description, a release-status color and a customer-count hint. The edit, delete and top buttons
 * of every row all report to one ItemViewClick callback with the row position, so the receiver
 * tells the actions apart by the clicked view. Delete is shown only when the current user holds
 * the Room "D" authority.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class RoomAdapter extends CommonAdapter<Room> {

    private Context mContext = null;
    private List<Room> list = null;
    String nameFormat = null;
    View view;

    public RoomAdapter(Context context, List<Room> data, View v) {
        // Two layouts are passed: the row content and the slide operation panel holding the edit,
        // delete and top buttons.
        super(context, data, R.layout.item_room, R.layout.slide_operation);
        this.mContext = context;
        this.list = data;
        // The customer-count format is read once here and reused for every row that conver binds.
        nameFormat = context.getResources().getString(R.string.text_room_havecustomer);
        view = v;
    }


    @Override
    public void conver(BaseViewHolder p, Room room, int position) {

        int rmcont = room.CustomerCount;

        ShapeTextView tv_release_status = (ShapeTextView) p.getView(R.id.tv_release_status);
        TextView room_depict = (TextView) p.getView(R.id.tv_room_depict);
        RoomUtils.setDepict(room, room_depict);
        tv_release_status.setSolidColor(room.isRelease() ? R.color.state_color2 : R.color.state_color9);
        p.setText(R.id.tv_item_name, room.getRoomName());
        TextView tv_hint = (TextView) p.getView(R.id.tv_item_hint);
        // Zero customers shows a fixed text in state_color2; otherwise a count of 3 becomes
        // String.format(nameFormat, 3) in the subtitle color.
        if (rmcont == 0) {
            tv_hint.setText(R.string.text_room_nocustomer);
            tv_hint.setTextColor(CommonUtils.getColor(R.color.state_color2));

        } else {
            tv_hint.setText(String.format(nameFormat, rmcont));
            tv_hint.setTextColor(CommonUtils.getColor(R.color.text_item_subtitle_color));
        }

        final TextView delBtn = (TextView) p.getView(R.id.btn_del);
        final TextView editBtn = (TextView) p.getView(R.id.btn_edit);
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setText(room.isRelease() ? "下架" : "招租");
        // The listener is checked for null at click time, so setItemViewClick may be called after
        // rows are bound; the position passed is the one captured when this row was bound.
        editBtn.setOnClickListener(view -> {
            if (itemViewClick != null) {
                itemViewClick.viweOnclick(view, position);
            }
        });
        delBtn.setOnClickListener(v -> {
            if (itemViewClick != null) {
                itemViewClick.viweOnclick(v, position);
            }
        });
        p.getView(R.id.btn_top).setOnClickListener(v -> {
            if (itemViewClick != null) {
                itemViewClick.viweOnclick(v, position);
            }
        });
        // Both branches set the visibility because rows are reused and must not keep the previous
        // row's state.
        if (!AuthorityUtil.haveAuthority("Room", "D")) {
            delBtn.setVisibility(View.GONE);
        } else {
            delBtn.setVisibility(View.VISIBLE);
        }

    }

    ItemViewClick itemViewClick;

    public interface ItemViewClick {
        void viweOnclick(View view, int positon);
    }

    public void setItemViewClick(ItemViewClick itemClick) {
        this.itemViewClick = itemClick;
    }
}
