package brivario.project.rentalhouse.app.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.MeterPrice;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Rooms with their old and new unit price. In per-row mode (setCanEdit(true)) the new price is
 * drawn as editable and the row being typed into is marked.
 */
public class MeterPriceChangeAdapter extends BaseQuickAdapter<MeterPrice, BaseViewHolder> {

    private boolean canEdit;

    public MeterPriceChangeAdapter(List<MeterPrice> data) {
        super(R.layout.item_meter_price, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeterPrice item) {
        helper.setText(R.id.tv_room_name, item.roomName);
        helper.setText(R.id.tv_item_price, AppUtils.doble2Str2(item.oldPrice));
        helper.setText(R.id.tv_price, AppUtils.doble2Str2(item.newPrice));
        helper.setTextColor(R.id.tv_price, CommonUtils.getColor(canEdit && !(item.isChecked && !item.isChange) ? R.color.main_color : R.color.text_item_subtitle_color));
        helper.setVisible(R.id.right_line, canEdit && item.isChecked);
        // The mark blinks on the row being typed.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        helper.getView(R.id.right_line).setAnimation(animation);
        if (canEdit && item.isChecked) {
            animation.start();
        } else {
            animation.cancel();
        }
    }

    /**
     * Clears the marks of every row; the caller redraws.
     */
    public void checkAll() {
        for (MeterPrice item : getData()) {
            item.isChecked = false;
            item.isChange = false;
        }
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
        notifyDataSetChanged();
    }
}
