/*
 * Binds PurchaseInfo.Duration items into selectable price cards. Each card's price comes from
 * getPayMoney with the room count last given to setRoomCount, so that count has to be set before
 * the list draws. Selection is stored on the items themselves: setCheckAll sets or clears every
 * flag, checkSingle sets one and redraws, and getSelect reads the flags back.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.PurchaseInfo;

/**
 * Purchasable durations: months, the price for the current room count and the discount label;
 * the checked one is drawn selected.
 */
public class BuyTimeAdapter extends BaseQuickAdapter<PurchaseInfo.Duration, BaseViewHolder> {

    /**
     * Stays 0 until setRoomCount is called.
     */
    private int roomCount;

    public BuyTimeAdapter(List<PurchaseInfo.Duration> data) {
        super(R.layout.item_sale_price, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseInfo.Duration item) {
        helper.setSelected(R.id.rl_item, item.isChecked());
        helper.setSelected(R.id.tv_title, item.isChecked());
        helper.setText(R.id.tv_title, item.getTotalMonth() + "个月");
        helper.setText(R.id.tv_discount, AppUtils.doble2Str2(item.getPayMoney(roomCount)) + "元");
        String discount = item.getDiscountName();
        // The discount label is shown only when a discount name exists.
        helper.setGone(R.id.tv_save_more, !TextUtils.isEmpty(discount));
        helper.setText(R.id.tv_save_more, discount);
    }

    /**
     * Does not redraw, so rows already on screen keep the old price until the adapter is notified.
     */
    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    /**
     * Does not redraw. checkSingle only sets its own item, so for a single choice clear the others
     * first with setCheckAll(false).
     */
    public void setCheckAll(boolean checked) {
        for (PurchaseInfo.Duration duration : getData()) {
            duration.setChecked(checked);
        }
    }

    public void checkSingle(int position) {
        getData().get(position).setChecked(true);
        notifyDataSetChanged();
    }

    /**
     * The checked duration, or null.
     */
    public PurchaseInfo.Duration getSelect() {
        // If several items are checked, the first one in list order wins.
        for (PurchaseInfo.Duration duration : getData()) {
            if (duration.isChecked()) {
                return duration;
            }
        }
        return null;
    }
}
