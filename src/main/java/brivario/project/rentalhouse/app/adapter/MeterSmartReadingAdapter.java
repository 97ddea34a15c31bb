/*
 * Binds one flat list that mixes group headers (type 1) and meter reading rows (type 17), and the
 * multi-item base adapter picks a layout for each type. Reading rows show the last and current
 * readings. The current reading is rounded up to a whole number when isInteger is switched on, and
 * checked rows get a blinking side line. checkAll clears flags on the same list the adapter
 * displays but does not refresh the view itself.
 */
package brivario.project.rentalhouse.app.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmartNew;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class MeterSmartReadingAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Holds the same list passed to the base adapter, so flag changes made by checkAll apply to
     * the items shown.
     */
    List<MultiItemEntity> readings;
    private boolean isInteger;

    public MeterSmartReadingAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.item_search_group);
        addItemType(17, R.layout.item_quick_meter_reading_room);
        readings = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                GroupInfo groupInfo = (GroupInfo) item;
                TextView group_name = helper.getView(R.id.tv_group_name);
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName());
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) group_name.getLayoutParams();
                // Headers after the first get a 10dp top gap, while the first sits flush at the
                // top; both branches set the margin because recycled views carry over old params.
                if (helper.getAdapterPosition() > 0) {
                    params.setMargins(0, Tools.dip2px(this.mContext, 10), 0, 1);
                } else {
                    params.topMargin = 0;
                }
                group_name.setLayoutParams(params);
                break;
            case 17:
                MeterSmartNew meterSmart = (MeterSmartNew) item;
                helper.setText(R.id.tv_room_name, meterSmart.getRoomName() + "-" +meterSmart.getTenantName());
                helper.setText(R.id.tv_rent_day, "收租日：" + meterSmart.getRentDay());
                helper.setText(R.id.tv_reading_last, AppUtils.doble2Str2(meterSmart.getFeeTempLastValue()));
                // With isInteger on, the value is rounded up before formatting, so 12.3 shows as
                // 13 and 12.0 stays 12.
                helper.setText(R.id.tv_reading_this, AppUtils.doble2Str2(isInteger ? Math.ceil(meterSmart.getFeeTempThisValue()) : meterSmart.getFeeTempThisValue()));
                // A reading that is checked but not changed is greyed out; every other case uses
                // the main colour.
                helper.setTextColor(R.id.tv_reading_this, CommonUtils.getColor(meterSmart.isChecked() && !meterSmart.isChange() ? R.color.GrayLight2 : R.color.main_color));
                helper.setVisible(R.id.right_line, meterSmart.isChecked());
                // A new alpha animation is built on each bind, fading from 0.1 to 1 over one
                // second and restarting forever, and it runs only while the row is checked.
                AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
                helper.getView(R.id.right_line).setAnimation(animation);
                if (meterSmart.isChecked()) {
                    animation.start();
                } else {
                    animation.cancel();
                }
                break;
        }

    }

    /**
     * 全部重置默认
     */
    public void checkAll() {
        // Only type 17 entries are meter readings, so headers are skipped before casting.
        for (MultiItemEntity entity : readings) {
            if (entity.getItemType() == 17) {
                ((MeterSmartNew) entity).setChecked(false);
                ((MeterSmartNew) entity).setChange(false);
            }
        }
    }

    public void isInteger(boolean isInteger) {
        this.isInteger = isInteger;
        // Full refresh so that every visible reading row binds again with the new rounding mode.
        notifyDataSetChanged();
    }
}
