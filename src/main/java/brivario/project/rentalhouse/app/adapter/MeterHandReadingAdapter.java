package brivario.project.rentalhouse.app.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Rooms of a hand meter reading: last and this reading; the row being typed into is marked.
 */
public class MeterHandReadingAdapter extends BaseQuickAdapter<BillFeeDao.MeterReadingRoomItem, BaseViewHolder> {

    private boolean isInteger;

    public MeterHandReadingAdapter(List<BillFeeDao.MeterReadingRoomItem> data) {
        super(R.layout.item_quick_meter_reading_room, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillFeeDao.MeterReadingRoomItem item) {
        helper.setText(R.id.tv_room_name, item.roomName);
        helper.setGone(R.id.tv_rent_day, false);
        helper.setText(R.id.tv_reading_last, AppUtils.doble2Str2(item.lastValue));
        // With isInteger set, this reading is rounded up, e.g. 12.3 shows as 13.
        helper.setText(R.id.tv_reading_this, AppUtils.doble2Str2(isInteger ? Math.ceil(item.thisValue) : item.thisValue));
        helper.setTextColor(R.id.tv_reading_this, CommonUtils.getColor(item.isChecked && !item.isChange ? R.color.GrayLight2 : R.color.main_color));
        helper.setVisible(R.id.right_line, item.isChecked);
        // The mark blinks on the row being typed.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        helper.getView(R.id.right_line).setAnimation(animation);
        if (item.isChecked) {
            animation.start();
        } else {
            animation.cancel();
        }
    }

    /**
     * Clears the marks of every row; the caller redraws.
     */
    public void checkAll() {
        for (BillFeeDao.MeterReadingRoomItem item : getData()) {
            item.isChecked = false;
            item.isChange = false;
        }
    }

    public void isInteger(boolean isInteger) {
        this.isInteger = isInteger;
        notifyDataSetChanged();
    }
}
