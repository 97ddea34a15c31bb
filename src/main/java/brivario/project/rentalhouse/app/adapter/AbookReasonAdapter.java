/*
 * Shows each AbookReason's name in a row and registers two clickable children, the row body and
 * its delete view, so BaseQuickAdapter's child-click listener receives whichever view was tapped
 * and can branch on its id.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AbookReason;

public class AbookReasonAdapter extends BaseQuickAdapter<AbookReason, BaseViewHolder> {

    public AbookReasonAdapter(@Nullable List<AbookReason> data) {
        super(R.layout.item_abook_reason, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbookReason item) {
        helper.setText(R.id.tv_reason, item.getReasonName());
        // Both ids go to the same child-click listener; the caller tells a select from a delete by
        // the clicked view's id.
        helper.addOnClickListener(R.id.cl_content);
        helper.addOnClickListener(R.id.tv_del);
    }

    ItemViewClick itemViewClick;
    public interface ItemViewClick{
        void viewOnclick(View v,int position);
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }
}
