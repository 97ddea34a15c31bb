/*
 * Lists owner payment bills grouped under date headers, using the same header layout as the
 * to-account list. After the base ExpendAdapter binding, header rows show the date, count and
 * pledge-plus-rent total. Payment rows show the pay date, a bill label, a signed amount and the
 * owner's name.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillToPayAdapter extends ExpendAdapter {
    private Context mContext = null;
    private List<OwnerBill> list = null;
    public BillToPayAdapter(Context context, List data) {
        super(context, data);
        addItemType(0, R.layout.item_bill_to_account_title);
        addItemType(1, R.layout.item_bill_to_pay);
    }

    @Override
    public void convert(BaseViewHolder helper, Object object) {
        super.convert(helper, object);
        OwnerBill bill = (OwnerBill) object;
        switch (helper.getItemViewType()) {
            case 0:
                // A null header object leaves the header as the base binding left it. The bill-row
                // case has no such check.
                if (bill == null) {
                    return;
                }
                TextView tv = (TextView) helper.getView(R.id.tv_bill_count);
                // Here the bill-type field holds the header's bill count. Counts of 10 or more get
                // horizontal padding and smaller counts get none.
                if (bill.getBillType() >= 10) {
                    int left_right_padding=CommonUtils.getResoure().getDimensionPixelOffset(R.dimen.spacing_size_8);
                    tv.setPadding(left_right_padding,0,left_right_padding,0);
                } else
                    tv.setPadding(0,0,0,0);

                helper.setText(R.id.tv_title, CalendarUtils.format(bill.getKey(), "yyyy-MM-dd", "MM-dd"));
                helper.setText(R.id.tv_bill_count, String.valueOf(bill.getBillType()));
                helper.setText(R.id.tv_total, "总金额:" + AppUtils.doble2StrByFlot(bill.getPledge() + bill.getRent()));

                break;
            case 1: {
                helper.setText(R.id.tv_item_hint, "交租日期:" + bill.getPayDate());
                String bill_name = bill.getBillType() == 2 ? CommonUtils.getString(R.string.title_activity_clear_bill) : bill.getBillDate()
                        + "  " + CommonUtils.getString(R.string.head_title_bill);
                  // Positive amounts get a leading plus sign. Zero and negative amounts are shown
                  // as formatted, so a negative value keeps its own minus sign.
                  helper.setText(R.id.tv_item_money, bill.totalMeoney>0?("+" + AppUtils.doble2StrByFlot(bill.totalMeoney)):AppUtils.doble2StrByFlot(bill.totalMeoney));
                helper.setText(R.id.tv_item_name, bill_name);
                helper.setText(R.id.tv_owner_name,bill.owner.getOwnerName());
                break;
            }
            default:
                break;
        }
    }
}
