/*
 * Binds public items to check boxes whose ticked state mirrors each item's checked flag.
 * getCheckedItems collects the items currently flagged.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;

/**
 * Public items with a check box each; the screen's row click ticks the box and the item.
 */
public class RoomPublicItemAdapter extends CommonAdapter<RoomPublicItem> {

    public RoomPublicItemAdapter(Context context, List<RoomPublicItem> list) {
        super(context, list, R.layout.item_room_public_item);
    }

    @Override
    public void conver(BaseViewHolder holder, RoomPublicItem item, int position) {
        CheckBox cb = holder.getView(R.id.ck_ck);
        cb.setText(item.getItemName());
        // The flag is applied on every bind, so a recycled check box takes the current item's
        // state rather than keeping an old one.
        cb.setChecked(item.isChecked());
    }

    /**
     * Returns a new list of flagged items in list order; it is empty when none are flagged.
     */
    public List<RoomPublicItem> getCheckedItems() {
        List<RoomPublicItem> checked = new ArrayList<>();
        for (RoomPublicItem item : mList) {
            if (item.isChecked()) {
                checked.add(item);
            }
        }
        return checked;
    }
}
