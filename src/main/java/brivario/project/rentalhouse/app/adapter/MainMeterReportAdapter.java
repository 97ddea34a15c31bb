/*
 * Binds each MainMeterReport to a row comparing one main meter with its branch meters: the meter
 * name, then usage and money for the branch meters, the main meter and their difference.
 */
package brivario.project.rentalhouse.app.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.MainMeterReport;

public class MainMeterReportAdapter extends BaseQuickAdapter<MainMeterReport, BaseViewHolder> {
    public MainMeterReportAdapter(@LayoutRes int layoutResId, @Nullable List<MainMeterReport> data) {
        // The layout is chosen by the caller and must contain all seven text view ids set in
        // convert.
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MainMeterReport item) {
        helper.setText(R.id.tv_meter_name,item.getMainMeterName());
        helper.setText(R.id.tv_branch_used,item.getAmount_BranchMeter());
        helper.setText(R.id.tv_main_used,item.getAmount_MainMeter());
        helper.setText(R.id.tv_diff_used,item.getAmount_Diff());
        helper.setText(R.id.tv_branch_money,item.getMoney_BranchMeter());
        helper.setText(R.id.tv_main_money, item.getMoney_MainMeter());
        helper.setText(R.id.tv_diff_money,item.getMoney_Diff());
    }
}
