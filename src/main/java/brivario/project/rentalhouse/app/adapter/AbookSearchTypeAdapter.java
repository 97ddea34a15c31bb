/*
 * Shows a list of strings with a check mark on the row whose position equals check.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * Date-range choices with a check on the chosen one.
 */
public class AbookSearchTypeAdapter extends CommonAdapter<String> {

    /**
     * -1 means nothing is checked, since no row has that position.
     */
    private int check = -1;

    public AbookSearchTypeAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    /**
     * Redraws every row, so the old mark clears as the new one appears.
     */
    public void setCheck(int check) {
        this.check = check;
        notifyDataSetChanged();
    }

    @Override
    public void conver(BaseViewHolder holder, String item, int position) {
        holder.setText(R.id.tv_list_item, item);
        holder.getView(R.id.iv_check).setBackgroundResource(position == check ? R.drawable.pop_select : R.drawable.pop_un_select);
    }
}
