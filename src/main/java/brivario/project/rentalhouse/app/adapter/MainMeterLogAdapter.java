/*
 * Binds one flat list of year headers and reading rows for a single main meter. Binding is chosen
 * by view type, and the two types registered in the constructor must match what GroupInfo and
 * MainMeterLog items report.
 */
package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MainMeterLog;

/**
 * Readings of one main meter under year headers: type 1 is the year, type 20 a reading with its
 * date, last and current value and the usage between them.
 */
public class MainMeterLogAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public MainMeterLogAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(1, R.layout.item_search_group);
        addItemType(20, R.layout.item_main_meter_log);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                // The group name holds only the year, so the year character is appended for
                // display, e.g. "2023" becomes "2023年".
                helper.setText(R.id.tv_group_name, ((GroupInfo) item).getGroupName() + "年");
                break;
            case 20:
                MainMeterLog log = (MainMeterLog) item;
                helper.setText(R.id.tv_reading_date, log.getReadingDate());
                helper.setText(R.id.tv_last_value, AppUtils.doble2Str2(log.getLastValue()));
                helper.setText(R.id.tv_this_value, AppUtils.doble2Str2(log.getCurValue()));
                // Usage is not stored but derived as current minus last, e.g. 1250.5 − 1200 shows
                // 50.5; a current value below the last one gives a negative figure.
                helper.setText(R.id.tv_used, AppUtils.doble2Str2(log.getCurValue() - log.getLastValue()));
                break;
        }
    }
}
