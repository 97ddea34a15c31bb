/*
 * Lists houses for choosing, with a tick on the house whose id equals the one passed in.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.OwnerHouse;

/**
 * Houses an owner's lease can cover; the owner's current house is marked.
 */
public class OwnerHouseAdapter extends CommonAdapter<OwnerHouse> {

    private final String houseId;

    public OwnerHouseAdapter(Context context, List<OwnerHouse> list, String houseId) {
        super(context, list, R.layout.item_select_type);
        this.houseId = houseId;
    }

    @Override
    public void conver(BaseViewHolder holder, OwnerHouse item, int position) {
        holder.setText(R.id.tv_name, item.getHouseName());
        // TextUtils.equals treats two nulls as equal, so when no house id is given, an item
        // without an id is marked. INVISIBLE keeps the tick's space so the rows stay aligned.
        holder.getView(R.id.iv_selected).setVisibility(TextUtils.equals(item.getHouseId(), houseId) ? View.VISIBLE : View.INVISIBLE);
    }
}
