/*
 * Displays bills that have reached the account, grouped under date headers, in an expandable list.
 * Header rows (type 0) and bill rows (type 1) both arrive as Bill objects, and convert() first
 * lets ExpendAdapter do its own binding. Headers reuse the bill's status as the bill count and its
 * pledge and rent as the group total. Bill rows show the tenant binding icon, category tag, status
 * and marker icons, and a large image for the bill kind. setPrint turns the selection checkboxes
 * on every row on or off.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillToAccountAdapter extends ExpendAdapter {
    public BillToAccountAdapter(Context context, List data) {
        super(context, data);
        addItemType(0, R.layout.item_bill_to_account_title);
        addItemType(1, R.layout.item_bill_to_account);

    }

    @Override
    public void convert(BaseViewHolder helper, Object object) {
        // Runs the base binding before this adapter overwrites the row's own views.
        super.convert(helper, object);
        Bill bill = (Bill) object;
        switch (helper.getItemViewType()) {
            case 0:
                TextView tv = (TextView) helper.getView(R.id.tv_bill_count);
                // For header rows the status field holds the number of bills in the group. Counts
                // of 10 or more get horizontal padding on both sides, and smaller counts get none.
                if (bill.getStatus() >= 10) {
                    int left_right_padding=CommonUtils.getResoure().getDimensionPixelOffset(R.dimen.spacing_size_8);
                    tv.setPadding(left_right_padding,0,left_right_padding,0);
                } else
                    tv.setPadding(0,0,0,0);
                // The header key is reformatted from yyyy-MM-dd to MM-dd.
                helper.setText(R.id.tv_title, CalendarUtils.format(bill.getKey(), "yyyy-MM-dd", "MM-dd"));
                helper.setText(R.id.tv_bill_count, String.valueOf(bill.getStatus()));
                // The header total is pledge plus rent from the header object.
                helper.setText(R.id.tv_total, "总金额:" + AppUtils.doble2StrByFlot(bill.getPledge() + bill.getRent()));
                // The checkboxes are visible only in print mode, and their checked state comes
                // from the bill, so selection survives rebinding.
                helper.setVisible(R.id.cb_group, isPrint);
                helper.setChecked(R.id.cb_group, bill.isChecked());
                break;
            case 1: {
                helper.setText(R.id.tv_item_hint, "到账日期:" + bill.getToAccountDate());
                int resId = 0;
                Customer customer = bill.customer;
                // A status of 1 shows the bound icon and any other value shows the unbound one.
                int bindStatus = customer.getTenantBindStatus();
                if (bindStatus == 1)
                    resId = R.drawable.customer_bind_icon;
                else
                    resId = R.drawable.customer_unbind_icon;
                String bill_house = bill.getHouseName() + " - " + bill.getRoomName() + " - " + customer.getName();
                String bill_name = bill.getBillType() == 2 ? mContext.getString(R.string.title_activity_clear_bill) : bill.getRentDay()
                        + " " + mContext.getString(R.string.head_title_bill);
                helper.setImageDrawable(R.id.iv_customer_bind, CommonUtils.getDrawable(resId));
                helper.setText(R.id.tv_item_name, bill_house);
                helper.setText(R.id.tv_item_time, bill_name);
                helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getPayAmount()));
                helper.setVisible(R.id.iv_online_pay, bill.isPay == 1);
                helper.setVisible(R.id.cb_content, isPrint);
                helper.setChecked(R.id.cb_content, bill.isChecked());
                TextView tv_item_category = (TextView) helper.getView(R.id.tv_item_category);
                // Clear bills (type 2) hide the tag. Otherwise category 1 or 2 picks the tag's
                // text and background, and any other category hides it.
                tv_item_category.setVisibility(bill.getBillType() == 2 ? View.GONE : View.VISIBLE);

                if (bill.getBillCategory() == 1) {
                    tv_item_category.setText("租金");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
                } else if (bill.getBillCategory() == 2) {
                    tv_item_category.setText("水电");
                    tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
                } else {
                    tv_item_category.setVisibility(View.GONE);
                }
                // Shows the status icon when the bill was sent. A non-zero sendStatus below then
                // decides visibility and the icon itself.
                helper.setVisible(R.id.iv_status, bill.getBillSent());
                helper.setVisible(R.id.iv_remark, !TextUtils.isEmpty(bill.getRemark()));
                helper.setVisible(R.id.iv_reading, bill.getReadingStatus() == 1);
                helper.setVisible(R.id.iv_print, bill.getPrintStatus() == 1);
                // sendStatus 1, 2 and 3 select the sent, read and paid icons. Any other non-zero
                // value hides the status icon.
                if (bill.sendStatus != 0) {
                    int status = 0;
                    switch (bill.sendStatus) {
                        case 1:
                            status = R.drawable.ic_bill_status_send;
                            break;
                        case 2:
                            status = R.drawable.ic_bill_status_read;
                            break;
                        case 3:
                            status = R.drawable.ic_bill_status_pay;
                            break;
                        default:
                            break;
                    }
                    helper.setVisible(R.id.iv_status, status != 0);
                    if (status != 0) {
                        helper.setBackgroundRes(R.id.iv_status, status);
                    }
                }
                // A tenant-marked payment replaces the status background after the sendStatus
                // step. This does not change whether the icon is visible.
                if (bill.getTenantMarkPay() == 1)
                    helper.setBackgroundRes(R.id.iv_status, R.drawable.ic_bill_status_account);
                // Clear bills and ordinary bills each get their own large image.
                helper.setImageResource(R.id.iv_toAccount_big, bill.getBillType() == 2 ? R.drawable.bill_toclean1 : R.drawable.bill_toaccount1);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebinds the whole list so every header and bill row shows or hides its checkbox.
     */
    public void setPrint(boolean print) {
        isPrint = print;
        notifyDataSetChanged();
    }

    private boolean isPrint;
}
