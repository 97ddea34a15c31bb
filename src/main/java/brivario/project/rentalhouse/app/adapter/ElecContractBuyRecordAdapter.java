/*
 * Lists purchase records for electronic contracts, using a row layout chosen by the caller. Each
 * row shows a name, the payment time and a signed amount. Positive amounts get a leading plus sign
 * and red text, while zero and negative amounts are shown as they are in green.
 */
package brivario.project.rentalhouse.app.adapter;

import android.text.TextUtils;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.ElecContractRecord;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class ElecContractBuyRecordAdapter extends BaseQuickAdapter<ElecContractRecord, BaseViewHolder> {
    public ElecContractBuyRecordAdapter(@LayoutRes int layoutResId, @Nullable List<ElecContractRecord> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ElecContractRecord item) {
        // The description wins when present; the name is used only when the description is null or
        // empty.
        helper.setText(R.id.tv_contract_name, TextUtils.isEmpty(item.getDescription())?item.getName():item.getDescription());
        helper.setText(R.id.tv_contract_time, item.getPayDateTime());
        // Only amounts above zero get the "+" prefix, so 0 is printed without a sign and, on the
        // next line, takes the green color like a negative amount.
        helper.setText(R.id.tv_contract_amount, item.getAmount() >0 ?("+"+item.getAmount()):(item.getAmount()+""));
        helper.setTextColor(R.id.tv_contract_amount, CommonUtils.getColor(item.getAmount()>0?R.color.Red_light:R.color.GreenDark));
    }
}
