/*
 * Draggable list of AbookReason rows showing only the reason name; drag-to-reorder comes from
 * BaseItemDraggableAdapter, which moves entries within the backing list.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AbookReason;

public class AbookReasonSortAdapter extends BaseItemDraggableAdapter<AbookReason, BaseViewHolder> {

    public AbookReasonSortAdapter(@Nullable List<AbookReason> data) {
        super(R.layout.item_abook_reason_sort, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbookReason item) {
        helper.setText(R.id.tv_reason, item.getReasonName());
    }
}
