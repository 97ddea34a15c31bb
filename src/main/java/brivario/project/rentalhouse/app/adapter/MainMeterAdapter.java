/*
 * Binds one flat list that mixes house headers and main meter rows. The constructor registers a
 * layout for each view type, and convert picks the binding by the row's view type. Each item's own
 * type must match the class it is cast to, so the data builder and this adapter have to agree on
 * the two numbers.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MainMeter;

/**
 * Main meters under their house: type 1 is the house header, type 19 a meter with what it covers
 * and its unit price.
 */
public class MainMeterAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public MainMeterAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.item_search_group);
        addItemType(19, R.layout.item_main_meter);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Each cast follows the view type, so a GroupInfo must report type 1 and a MainMeter type
        // 19, or the cast fails at bind time.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_group_name, ((GroupInfo) item).getGroupName());
                break;
            case 19:
                MainMeter meter = (MainMeter) item;
                helper.setText(R.id.tv_meter_name, meter.getMainMeterName());
                String covers = meter.getHouseName();
                // A meter tied to a room shows as house-room, so house A with room 101 gives
                // "A-101"; with no room name only the house name shows.
                if (!TextUtils.isEmpty(meter.getRoomName())) {
                    covers += "-" + meter.getRoomName();
                }
                helper.setText(R.id.tv_meter_house, covers);
                // The price text is the two-decimal price followed by the unit label that Config
                // builds from the meter's unit code.
                helper.setText(R.id.tv_price, AppUtils.doble2Str2(meter.getPrice()) + Config.getFeeTempUnit(meter.getUnit()));
                break;
        }
    }
}
