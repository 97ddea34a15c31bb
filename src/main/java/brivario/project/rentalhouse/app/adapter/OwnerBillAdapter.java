/*
 * Binds an owner's bills in a swipe-to-delete list. Paid bills show their pay date, while unpaid
 * ones show how many days remain before, or have passed since, the bill date, coloured by urgency.
 * Both the row content and the delete button report to the child-click listener, and the from
 * value decides whether delete is shown.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Bills of one owner: name, amount and either the pay date or the days to the bill date. A row
 * slides to show delete, which is left out when the list is opened from the owner history
 * (from 1). Taps on the row and on delete go to the child-click listener.
 */
public class OwnerBillAdapter extends BaseQuickAdapter<OwnerBill, BaseViewHolder> {

    /**
     * Decides delete visibility: 0 shows the delete button, and any other value hides it.
     */
    private final int from;

    public OwnerBillAdapter(Context context, List<OwnerBill> data, int from) {
        super(R.layout.item_owner_bill, data);
        mContext = context;
        this.from = from;
    }

    @Override
    protected void convert(BaseViewHolder helper, OwnerBill bill) {
        // Bill type 2 gets the fixed clear-bill title; every other type shows its bill date
        // followed by the bill title.
        helper.setText(R.id.tv_item_name, bill.getBillType() == 2 ? CommonUtils.getString(R.string.title_activity_clear_bill)
                : bill.getBillDate() + "  " + CommonUtils.getString(R.string.head_title_bill));
        // Positive amounts get a leading plus sign; zero and negative amounts are printed with no
        // sign added here.
        helper.setText(R.id.tv_item_money, bill.totalMeoney > 0 ? ("+" + AppUtils.doble2StrByFlot(bill.totalMeoney)) : AppUtils.doble2StrByFlot(bill.totalMeoney));
        // The paid stamp is visible only for pay status 1; other statuses remove it from the
        // layout.
        helper.setGone(R.id.iv_toAccount_big, bill.getPayStatus() == 1);
        TextView tv_hint = helper.getView(R.id.tv_item_hint);
        if (bill.getPayStatus() == 1) {
            tv_hint.setText("交租日期:" + bill.getPayDate());
            tv_hint.setTextColor(CommonUtils.getColor(R.color.text_item_subtitle_color));
        } else {
            // Both dates are turned into numbers by CalendarUtils.formatDate, and their gap is
            // divided by one day in milliseconds, so a bill date three days after today gives 3.
            long days = (CalendarUtils.formatDate(bill.getBillDate()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (1000 * 60 * 60 * 24);
            if (days > 0) {
                // A positive gap means the bill is not yet due; 7 or more days gets one colour and
                // 1 to 6 days another.
                tv_hint.setText(String.format(CommonUtils.getString(R.string.text_owner_bill_pay_before), days));
                tv_hint.setTextColor(CommonUtils.getColor(days >= 7 ? R.color.bill_state_7_more : R.color.bill_state_7));
            } else if (days == 0) {
                tv_hint.setText(R.string.text_owner_bill_pay_today);
                tv_hint.setTextColor(CommonUtils.getColor(R.color.Orange));
            } else {
                // A negative gap means overdue, and it is negated for display, so −4 shows as 4
                // days late.
                tv_hint.setText(String.format(CommonUtils.getString(R.string.text_bill_hint_after), 0 - days));
                tv_hint.setTextColor(CommonUtils.getColor(R.color.Red_light));
            }
        }
        // setGone shows the view when the flag is true, so delete appears only when from is 0.
        helper.setGone(R.id.btn_del, from == 0);
        helper.addOnClickListener(R.id.cv_content, R.id.btn_del);
    }
}
