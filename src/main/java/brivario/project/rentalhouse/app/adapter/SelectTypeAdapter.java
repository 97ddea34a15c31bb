/*
 * Lists type names and marks the row at the selected position.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * Type names with a mark on the selected one.
 */
public class SelectTypeAdapter extends CommonAdapter<String> {

    /**
     * −1 matches no position, so nothing is marked until setSelectIdx is called.
     */
    private int selectIdx = -1;

    public SelectTypeAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    public void setSelectIdx(int selectIdx) {
        this.selectIdx = selectIdx;
        notifyDataSetChanged();
    }

    @Override
    public void conver(BaseViewHolder holder, String item, int position) {
        holder.setText(R.id.tv_name, item);
        // Matching is by position, not text, so of two identical names only the chosen index is
        // marked.
        holder.getView(R.id.iv_selected).setVisibility(position == selectIdx ? View.VISIBLE : View.INVISIBLE);
    }
}
