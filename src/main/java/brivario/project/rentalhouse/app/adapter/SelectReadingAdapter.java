/*
 * Lists reading names and marks each one equal to the name given at construction.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * Reading names with a mark on the one currently chosen.
 */
public class SelectReadingAdapter extends CommonAdapter<String> {

    private final String itemName;

    public SelectReadingAdapter(Context context, List<String> list, String itemName) {
        super(context, list, R.layout.item_select_type);
        this.itemName = itemName;
    }

    @Override
    public void conver(BaseViewHolder holder, String item, int position) {
        holder.setText(R.id.tv_name, item);
        // Matching is by text, so every entry equal to itemName is marked, and a null itemName
        // marks none.
        holder.getView(R.id.iv_selected).setVisibility(item.equals(itemName) ? View.VISIBLE : View.INVISIBLE);
    }
}
