/*
 * Binds only the owner name into each row of a draggable list; the drag handling comes from the
 * library base class.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Owner;

/**
 * Owner names in the drag-to-sort list.
 */
public class OwnerSortAdapter extends BaseItemDraggableAdapter<Owner, BaseViewHolder> {

    public OwnerSortAdapter(Context context, List<Owner> data) {
        super(R.layout.item_sort, data);
        // The context is stored in the base adapter's mContext field, since super takes only the
        // layout and the data.
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Owner item) {
        helper.setText(R.id.tv_name, item.getOwnerName());
    }
}
