/*
 * Binds each Area's name into tv_location of the layout the caller passes in, with no state or
 * click handling of its own.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Area;

/**
 * Province, city or district names, one per row.
 */
public class AreaAdapter extends CommonAdapter<Area> {

    /**
     * The caller's layout must contain tv_location.
     */
    public AreaAdapter(Context context, List<Area> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void conver(BaseViewHolder holder, Area item, int position) {
        holder.setText(R.id.tv_location, item.getAreaName());
    }
}
