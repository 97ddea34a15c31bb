/*
 * Binds the rows of a batch "to account" result list, which mixes group headers and per-bill
 * result rows in one list. The constructor registers a layout for each view type and loads the
 * date-hint format strings once. For each row, convert() branches on the view type. Result rows
 * either show the rent day with an expiry or adjustment date, or show the amount, category, a
 * due-date hint from setBillDateHint and an error text from setBillError. The row's action buttons
 * report clicks back to the host through the library's child-click callbacks.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BatchBillResult;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillBatchToAccountResultAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private Context mContext;
    /**
     * Format strings read once in the constructor and used by setBillDateHint. The _hy variant is
     * used for category 2 bills and Format1 is used for overdue days.
     */
    String text_bill_date_Format = null;
    String text_bill_date_Format_hy = null;
    String text_bill_date_Format1 = null;
    String text_bill_select = null;

    public BillBatchToAccountResultAdapter(Context context, List data) {
        super(data);
        // View types 1 (group header) and 18 (batch result) must match the cases in convert(). A
        // row of any other type gets a layout only if one is registered, and convert() leaves it
        // unbound.
        addItemType(1, R.layout.item_search_group);
        addItemType(18, R.layout.item_bill_batch_toaccount);
        this.mContext = context;
        text_bill_date_Format = mContext.getResources().getString(R.string.text_bill_hint_before);
        text_bill_date_Format_hy = mContext.getResources().getString(R.string.text_bill_hint_before_hy);
        text_bill_date_Format1 = mContext.getResources().getString(R.string.text_bill_hint_after);
        text_bill_select = mContext.getResources().getString(R.string.text_bill_select);

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 1:
                GroupInfo groupInfo = (GroupInfo) item;
                // The sub-item count is appended with no separator, so a group named "A" with 3
                // sub-items shows "A3".
                helper.setText(R.id.tv_group_name, groupInfo.getGroupName() + groupInfo.getSubItems().size());
                break;
            case 18:
                BatchBillResult bill = ((BatchBillResult) item);

                // The title is built from the house name plus the room and customer names when
                // present. With house "H", an empty room and customer "C", it becomes "H - C".
                String itemTitle = bill.getHouseName();

                if (!TextUtils.isEmpty(bill.getRoomName()))
                    itemTitle += " - " + bill.getRoomName();
                if (!TextUtils.isEmpty(bill.getCustomerName()))
                    itemTitle += " - " + bill.getCustomerName();
                helper.setText(R.id.tv_item_name, itemTitle);
                // A result that is already to-account shows only its rent day and one date hint,
                // and the amount, category and error views are hidden further down.
                if (bill.isToAccount()) {

                    helper.setText(R.id.tv_item_time, bill.getRentDay());
                    if (bill.isExpire())
                        helper.setText(R.id.tv_item_hint, "到期日：" + bill.getLeaseTime());
                    else
                        helper.setText(R.id.tv_item_hint, "调整日：" + bill.getRentIP().getiPDate());
                } else {
                    // Account-book entries add an arrears or receivable suffix to the rent day.
                    // Ordinary bills show the clear-bill title when the type is 2, otherwise the
                    // rent day plus the bill heading.
                    if (bill.isAccountAbook())
                        helper.setText(R.id.tv_item_time, bill.getRentDay() + (bill.isArrearsBook() ? " 欠款" : " 应收"));
                    else
                        helper.setText(R.id.tv_item_time, bill.getBillType() == 2 ? mContext.getString(R.string.title_activity_clear_bill) : bill.getRentDay()
                                + " " + mContext.getString(R.string.head_title_bill));
                    TextView tv_item_category = helper.getView(R.id.tv_item_category);
                    // setVisible switches between VISIBLE and INVISIBLE, so a clear bill keeps the
                    // category slot's space. An unknown category below switches it to GONE
                    // instead. Rows are recycled, so visibility must be reset on every bind before
                    // that override.
                    helper.setVisible(R.id.tv_item_category, bill.getBillType() != 2);

                    if (bill.getBillCategory() == 1) {
                        tv_item_category.setText("租金");
                        tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
                    } else if (bill.getBillCategory() == 2) {
                        tv_item_category.setText("水电");
                        tv_item_category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
                    } else {
                        tv_item_category.setVisibility(View.GONE);
                    }
                    helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getTotalMoney()));
                    setBillDateHint(bill, helper.getView(R.id.tv_item_hint));
                    setBillError(bill.getErrCode(), helper.getView(R.id.tv_to_send_result));
                    helper.setText(R.id.tv_item_name, itemTitle);
                }
                // setGone shows the view when the flag is true and removes it otherwise. The check
                // button appears only for to-account results, while the divider, bottom bar and
                // error text appear only for the others.
                helper.setGone(R.id.tv_check, bill.isToAccount());
                helper.setGone(R.id.tv_refresh, bill.isRefresh());
                helper.setGone(R.id.tv_toaccount, bill.isShowToAccount());
                helper.setGone(R.id.tv_line, !bill.isToAccount());
                helper.setGone(R.id.ll_bottom, !bill.isToAccount());
                helper.setGone(R.id.tv_to_send_result, !bill.isToAccount());
                // Registering these ids routes their taps to the adapter's item-child click
                // listener, where the host tells them apart by view id.
                helper.addOnClickListener(R.id.tv_check);
                helper.addOnClickListener(R.id.tv_refresh);
                helper.addOnClickListener(R.id.tv_toaccount);
                break;
        }

    }

    /**
     * Scratch values that each setBillDateHint call overwrites before using, so they carry no
     * meaning between rows.
     */
    String hintStr = null;
    int hintColor = 0;

    void setBillDateHint(BatchBillResult bill, TextView tv_hint) {
        tv_hint.setVisibility(View.VISIBLE);
        long rentDay = CalendarUtils.formatDate(bill.getRentDay());//账单日期
        long today = CalendarUtils.formatDate(CalendarUtils.getCurrentDate()); //今天
        // Subtracts the two dates and divides by one day in milliseconds, truncating toward zero.
        // A rent day three days ahead gives 3, which takes the within-7-days branch. Two days back
        // gives -2, which is shown as 2 through the overdue format.
        long dayV = (rentDay - today) / (1000 * 60 * 60 * 24);
        if (dayV < 0) {
            hintStr = String.format(text_bill_date_Format1, 0 - dayV);//逾期..天
            hintColor = CommonUtils.getColor(R.color.text_state_color1);
        } else if (dayV == 0) {
            hintStr = CommonUtils.getString(R.string.text_bill_today);
            hintColor = CommonUtils.getColor(R.color.Orange);
        } else if (dayV <= 7) {
            // Category 2 bills use the alternative before-due format. The 1–7 branch and the
            // over-7 branch differ only in colour.
            hintStr = String.format((bill.getBillCategory() == 2 ? text_bill_date_Format_hy : text_bill_date_Format), dayV);
            hintColor = CommonUtils.getColor(R.color.bill_state_7);
        } else {
            hintStr = String.format((bill.getBillCategory() == 2 ? text_bill_date_Format_hy : text_bill_date_Format), dayV);
            hintColor = CommonUtils.getColor(R.color.bill_state_7_more);
        }
        tv_hint.setText(hintStr);
        tv_hint.setTextColor(hintColor);
    }


    void setBillError(String errCode, TextView view) {
        String msg = "";
        // Bill and account-book variants of the same condition share one message. Any code not
        // listed falls to the generic server-error text.
        switch (errCode) {
            case "BILLUPDATED":
            case "ACCOUNTBOOKUPDATED":
                msg = "账单已被修改";
                break;
            case "BILLDELETED":
            case "ACCOUNTBOOKDELETED":
                msg = "账单已被删除";
                break;
            case "BILLTOACCOUNT":
            case "ACCOUNTBOOKTOACCOUNT":
                msg = "账单已经到账";
                break;
            case "TENANTDELETED":
                msg = "租客已被删除";
                break;
            case "DBERROR":
                msg = "本地数据异常，请重新登录";
                break;
            default:
                msg = "服务器异常";
                break;
        }
        view.setText(msg);
    }
}
