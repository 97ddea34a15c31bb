/*
 * Binds unpaid owner bills grouped by due date into one expandable list. Type 1 rows are BillGroup
 * headers and type 9 rows are OwnerBill items, and each cast depends on the item's own view type.
 * A bill's urgency uses the same thresholds and colours as the owner bill list.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BillGroup;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * Unpaid owner bills under due-date groups: type 1 is a group with its count badge and total,
 * type 9 a bill with its owner, amount and days to the bill date.
 */
public class UncollectedOwnerBillAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public UncollectedOwnerBillAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        mContext = context;
        // These type numbers must match what BillGroup and OwnerBill report, or the casts in
        // convert fail.
        addItemType(1, R.layout.item_bill_uncollect_title);
        addItemType(9, R.layout.item_bill_to_pay);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                BillGroup group = (BillGroup) item;
                helper.setText(R.id.tv_title, group.getGroupName());
                // The badge counts the group's sub items, so a group holding three bills shows
                // "3".
                helper.setText(R.id.tv_bill_count, String.valueOf(group.getSubItems().size()));
                helper.setBackgroundRes(R.id.tv_bill_count, group.getColorRes());
                helper.setText(R.id.tv_title_total, "总金额：" + AppUtils.doble2StrByFlot(group.getTotalMoney()));
                // The group check box is removed from this list's header.
                helper.setGone(R.id.cb_group, false);
                // The arrow follows the expanded state at bind time, so it changes only when the
                // header is rebound after expanding or collapsing.
                helper.setBackgroundRes(R.id.iv_arrow, group.isExpanded() ? R.drawable.up_arrow : R.drawable.down_arrow);
                break;
            case 9:
                OwnerBill bill = (OwnerBill) item;
                helper.setText(R.id.tv_item_name, bill.getBillType() == 2 ? CommonUtils.getString(R.string.title_activity_clear_bill)
                        : bill.getBillDate() + "  " + CommonUtils.getString(R.string.head_title_bill));
                // Each bill's owner must be set before binding, because the owner name is read
                // directly.
                helper.setText(R.id.tv_owner_name, bill.owner.getOwnerName());
                helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.totalMeoney));
                TextView tv_hint = helper.getView(R.id.tv_item_hint);
                // The day gap comes precomputed from the bill rather than being worked out here
                // from dates.
                long days = bill.getDiffDay();
                // A positive gap is before the due date: 7 or more days gets one colour and 1 to 6
                // another, so 3 shows in the nearer colour.
                if (days > 0) {
                    tv_hint.setText(String.format(CommonUtils.getString(R.string.text_owner_bill_pay_before), days));
                    tv_hint.setTextColor(CommonUtils.getColor(days >= 7 ? R.color.bill_state_7_more : R.color.bill_state_7));
                } else if (days == 0) {
                    tv_hint.setText(R.string.text_owner_bill_pay_today);
                    tv_hint.setTextColor(CommonUtils.getColor(R.color.Orange));
                } else {
                    // An overdue gap is negated for display, so −2 shows as 2 days late.
                    tv_hint.setText(String.format(CommonUtils.getString(R.string.text_bill_hint_after), 0 - days));
                    tv_hint.setTextColor(CommonUtils.getColor(R.color.Red_light));
                }
                break;
        }
    }
}
