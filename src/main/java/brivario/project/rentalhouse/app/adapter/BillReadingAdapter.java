package brivario.project.rentalhouse.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Meter fees of one bill: last and this reading and the usage; the row being typed into is
 * marked. The detail link goes to the child-click listener.
 */
public class BillReadingAdapter extends BaseQuickAdapter<BillFee, BaseViewHolder> {

    private final Customer customer;
    private boolean isInteger;

    public BillReadingAdapter(List<BillFee> data, Customer customer) {
        super(R.layout.item_bill_reading, data);
        this.customer = customer;
    }

    @Override
    protected void convert(BaseViewHolder helper, BillFee fee) {
        // With isInteger set, this reading is rounded up, e.g. 12.3 shows as 13.
        double thisValue = isInteger ? Math.ceil(fee.getFeeTempThisValue()) : fee.getFeeTempThisValue();
        helper.setText(R.id.tv_name, fee.getFeeTempName());
        helper.setText(R.id.tv_reading_last, AppUtils.doble2Str2(fee.getFeeTempLastValue()));
        helper.setText(R.id.tv_reading_this, AppUtils.doble2Str2(thisValue));
        helper.setTextColor(R.id.tv_reading_this, CommonUtils.getColor(fee.isChecked() && !fee.isChange ? R.color.GrayLight2 : R.color.main_color));
        String used = "用量：" + AppUtils.doble2Str2(thisValue - fee.getFeeTempLastValue());
        // A room shared by several tenants shows how many share the usage.
        if (customer.getTotalCustomer() > 1) {
            used += "（" + customer.getTotalCustomer() + "人）";
        }
        helper.setText(R.id.tv_item_used, used);
        helper.setVisible(R.id.right_line, fee.isChecked());
        helper.addOnClickListener(R.id.tv_detail);
    }

    /**
     * Redraws every row because the rounding applies to all readings.
     */
    public void isInteger(boolean isInteger) {
        this.isInteger = isInteger;
        notifyDataSetChanged();
    }
}
