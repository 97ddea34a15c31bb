package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Owner;

/**
 * Owners with their house and lease period (status 0) or check-out date (history, status 1); a
 * row slides to show delete. Taps on the row and on delete go to the child-click listener.
 */
public class OwnerAdapter extends BaseQuickAdapter<Owner, BaseViewHolder> {

    private final int status;

    public OwnerAdapter(Context context, List<Owner> data, int status) {
        super(R.layout.item_owner, data);
        mContext = context;
        this.status = status;
    }

    @Override
    protected void convert(BaseViewHolder helper, Owner owner) {
        helper.setText(R.id.iv_left_icon, owner.getOwnerName().substring(0, 1));
        helper.setText(R.id.tv_item_name, owner.getOwnerName());
        // Room type 0 leases single rooms, so the room names follow the house name.
        String house = owner.getHouseName();
        if (owner.getRoomType() == 0 && !TextUtils.isEmpty(owner.getRoomNames())) {
            house += "-" + owner.getRoomNames();
        }
        helper.setText(R.id.tv_item_hint, house);
        helper.setVisible(R.id.iv_ec, owner.getECAmount() > 0);
        helper.setText(R.id.tv_item_date, status == 0 ? mContext.getString(R.string.text_onwer_list_item_date, owner.getBeginRental(), owner.getEndRental())
                : mContext.getString(R.string.text_onwer_checkout_date, owner.getCheckOutTime()));
        helper.addOnClickListener(R.id.ll_content, R.id.btn_del);
    }
}
