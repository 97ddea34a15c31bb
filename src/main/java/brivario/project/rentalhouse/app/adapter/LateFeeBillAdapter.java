/*
 * Binds LateFeeBill items to a fixed row layout showing the bill's rent day, a category tag, a
 * house, room and tenant line, the days late and the late fee.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.LateFeeBill;

public class LateFeeBillAdapter extends BaseQuickAdapter<LateFeeBill, BaseViewHolder> {
    public LateFeeBillAdapter(@Nullable List data) {
        super(R.layout.item_late_fee_bill, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LateFeeBill item) {
        helper.setText(R.id.tv_bill_name,item.getRentDay() + " 账单");
        TextView tv = (TextView) helper.getView(R.id.tv_item_category);
        // Category 1 gets the 租金 tag on the rent background, 2 the 水电 tag on the hydropower
        // background.
        if (item.getBillCategory()==1) {
            tv.setText("租金");
            tv.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
        } else if (item.getBillCategory()==2) {
            tv.setText("水电");
            tv.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
        }
        helper.setText(R.id.tv_room_name,mContext.getString(R.string.text_contact_line,
                item.getHouseName(),item.getRoomName(),item.getTenantName()));
        // Appending an empty string turns the day count into text for setText.
        helper.setText(R.id.tv_late_days,item.getDays()+"");
        helper.setText(R.id.tv_item_money, AppUtils.doble2Str2(item.getLateFeeMoney()));
    }
}
