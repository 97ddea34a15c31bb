/*
 * Binds each House's name into tv_name of item_sort through CommonAdapter. The adapter holds no
 * ordering logic itself; it shows the list in its current order.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.House;

/**
 * House names in the drag-to-sort list.
 */
public class HouseSortAdapter extends CommonAdapter<House> {

    public HouseSortAdapter(Context context, List<House> list) {
        super(context, list, R.layout.item_sort);
    }

    @Override
    public void conver(BaseViewHolder holder, House item, int position) {
        holder.setText(R.id.tv_name, item.getHouseName());
    }
}
