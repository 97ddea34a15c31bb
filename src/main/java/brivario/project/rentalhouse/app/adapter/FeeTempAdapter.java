/*
 * Shows FeeTemplate rows wrapped with the slide_operation buttons and forwards delete taps to an
 * ItemViewClick set by the caller. The unit text joins the raw price with the label from
 * Config.getFeeTempUnit.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.FeeTemplate;

/**
 * Fee templates with price and unit; sliding a row reveals the delete button, reported through
 * ItemViewClick.
 */
public class FeeTempAdapter extends CommonAdapter<FeeTemplate> {

    private ItemViewClick itemViewClick;

    public FeeTempAdapter(Context context, List<FeeTemplate> list, int layoutId) {
        // The fourth argument passes slide_operation as the operation layout, so each row can
        // slide to reveal its buttons.
        super(context, list, layoutId, R.layout.slide_operation);
    }

    @Override
    public void conver(BaseViewHolder holder, FeeTemplate item, int position) {
        holder.setText(R.id.tv_feeTempName, item.getFeeTempName());
        // The price is concatenated as-is, directly followed by the unit label.
        holder.setText(R.id.tv_feeTempUnit, item.getFeeTempPrice() + Config.getFeeTempUnit(item.getFeeTempUnit()));
        // Only delete is offered in the slide-out menu.
        holder.getView(R.id.btn_top).setVisibility(View.GONE);
        holder.getView(R.id.btn_edit).setVisibility(View.GONE);
        // The listener is reset on each bind, so a reused row reports its current position. Taps
        // made before setItemViewClick is called do nothing.
        holder.getView(R.id.btn_del).setOnClickListener(v -> {
            if (itemViewClick != null) {
                itemViewClick.viweOnclick(v, position);
            }
        });
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
        void viweOnclick(View view, int position);
    }
}
