package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Room;

/**
 * Room names in the drag-to-sort list.
 */
public class RoomSortAdapter extends CommonAdapter<Room> {

    /**
     * The view argument is not used; RoomListActivity passes null.
     */
    public RoomSortAdapter(Context context, List<Room> list, View view) {
        super(context, list, R.layout.item_sort);
    }

    @Override
    public void conver(BaseViewHolder holder, Room item, int position) {
        holder.setText(R.id.tv_name, item.getRoomName());
    }
}
