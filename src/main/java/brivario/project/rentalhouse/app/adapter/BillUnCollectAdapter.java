/*
 * Binds an expandable list of unpaid bills, where group header rows (view type normal) show a
 * house title, bill count and total, and child rows (view type print) show one bill with its
 * tenant, due-date hint, category and status icons. The current editType, set through setEditType,
 * decides on every bind which checkboxes, arrows, send results and to-account buttons are visible.
 * Clicks on a child row or its button go to the single ItemViewClick callback with the row's
 * current adapter position. Text for the due-date hint is loaded from resources once, in the
 * constructor.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillUnCollectAdapter extends ExpendAdapter {

    /**
     * Only normal and print are registered as item types; editType is compared against the literal
     * values 1, 2, 3 and 4, which equal print, send, send_result and batch_toaccount.
     */
    public static final int normal = 0;
    public static final int print = 1;
    public static final int send = 2;
    public static final int send_result = 3;
    public static final int batch_toaccount = 4;
    private  int editType ;
    ItemViewClick itemViewClick;

    /**
     * Format strings read once in the constructor and reused by setBillDateHint for every row.
     */
    String text_bill_date_Format = null;
    String text_bill_date_Format_hy = null;
    String text_bill_date_Format1 = null;
    String text_bill_select = null;
    /**
     * Scratch state written by setBillDateHint on each call; it only holds the values of the most
     * recently bound row.
     */
    String hintStr = null;
    int hintColor = 0;

    public BillUnCollectAdapter(Context context, List datas) {
        super(context, datas);
        addItemType(normal, R.layout.item_bill_uncollect_title);
        addItemType(print, R.layout.item_bill_uncollected);

        text_bill_date_Format =
                mContext.getResources().getString(R.string.text_bill_hint_before);
        text_bill_date_Format_hy =
                context.getResources().getString(R.string.text_bill_hint_before_hy);
        text_bill_date_Format1 =
                mContext.getResources().getString(R.string.text_bill_hint_after);
        text_bill_select =
                mContext.getResources().getString(R.string.text_bill_select);
    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {
        // The superclass bind runs first, so the settings below are applied after it.
        super.convert(holder, item);
        Bill billInfo = (Bill) item;

        switch (holder.getItemViewType()) {

            case normal:// 组

                // A group falls back to its key when it has no house name.
                holder.setText(R.id.tv_title, TextUtils.isEmpty(billInfo.getHouseName()) ? billInfo.getKey() : billInfo.getHouseName());
                holder.setText(R.id.tv_bill_count, billInfo.getChildren().size() + "");
                holder.setBackgroundRes(R.id.tv_bill_count, billInfo.getStatus());
                holder.setText(R.id.tv_title_total, "总金额：" + AppUtils.doble2StrByFlot(billInfo.getTotalMeoney()));

                TextView tv = holder.getView(R.id.tv_bill_count);
                // Counts of two or more digits get horizontal padding on the badge; smaller counts
                // reset it to zero, since a recycled view may keep padding from an earlier row.
                if (billInfo.getChildren().size() >= 10) {
                    int padding = CommonUtils.getResoure().getDimensionPixelOffset(R.dimen.spacing_size_8);
                    tv.setPadding(padding, 0, padding, 0);
                } else {
                    tv.setPadding(0, 0, 0, 0);
                }

                // Group checkboxes appear only for edit types 1, 2 and 4; in type 3 the total and
                // the expand arrow are hidden.
                holder.setVisible(R.id.cb_group, editType == 1 || editType == 2 || editType == 4);
                holder.setChecked(R.id.cb_group, billInfo.isChecked());
                holder.setVisible(R.id.tv_title_total, editType != 3);
                holder.setBackgroundRes(R.id.iv_arrow, billInfo.isExpend() ? R.drawable.up_arrow : R.drawable.down_arrow);
                holder.setVisible(R.id.iv_arrow, editType != 3);

                break;
            case print:// 子账单

                holder.setVisible(R.id.cb_ck, editType == 1 || editType == 2|| editType == 4);
                holder.setChecked(R.id.cb_ck, billInfo.isChecked());

                TextView textView = holder.getView(R.id.tv_item_hint);
                setBillDateHint(billInfo, textView);


                // Each child bill must carry a customer with a room with a house; a null anywhere
                // in this chain throws a NullPointerException.
                Customer customerInfo = billInfo.customer;
                Room roomInfo = customerInfo.room;
                House houseInfo = roomInfo.house;
                holder.setImageDrawable(R.id.iv_bind, CommonUtils.getDrawable((customerInfo.getTenantBindStatus() == 1 ? R.drawable.customer_bind_icon : R.drawable.customer_unbind_icon)));
                String houseRoom = houseInfo.getHouseName();
                // Builds "House - Room - Name", dropping the room or name part when it is empty.
                houseRoom += TextUtils.isEmpty(roomInfo.getRoomName()) ? "" : " - " + roomInfo.getRoomName();
                holder.setText(R.id.tv_item_name, TextUtils.isEmpty(customerInfo.getName()) ? houseRoom : houseRoom + " - " + customerInfo.getName());

                // Account-book bills show the rent day with a receivable or arrears label, chosen
                // by whether an arrears book is set; other bills show a clear-bill title when
                // billType is 2, otherwise the rent day plus the bill title.
                if (billInfo.isAccountAbook) {
                    holder.setText(R.id.tv_item_time, billInfo.getRentDay() + (billInfo.getArrearsBook() == null ? " 应收" : " 欠款"));
                } else {
                    holder.setText(R.id.tv_item_time, (billInfo.getBillType() == 2 ? mContext.getString(R.string.title_activity_clear_bill) : (billInfo.getRentDay() + " " + mContext.getString(R.string.head_title_bill))) );
                }


                TextView category = holder.getView(R.id.tv_item_category);
                // Visibility is first set by billType; a category other than 1 or 2 then hides the
                // label regardless.
                holder.setVisible(R.id.tv_item_category, billInfo.getBillType() != 2);
                if (billInfo.getBillCategory() == 1) {
                    category.setText("租金");
                    category.setBackgroundResource(R.drawable.wrap_round_bill_category_rent);
                } else if (billInfo.getBillCategory() == 2) {
                    category.setText("水电");
                    category.setBackgroundResource(R.drawable.wrap_round_bill_category_hydropower);
                } else {
                    category.setVisibility(View.GONE);

                }

                holder.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(billInfo.getTotalMeoney()));

                // The status icon starts from the sent flag, a nonzero sendStatus then overrides
                // both its visibility and its image, and a tenant pay mark replaces the image last
                // without changing visibility.
                holder.setVisible(R.id.iv_status, billInfo.getBillSent());
                holder.setVisible(R.id.iv_remark, !TextUtils.isEmpty(billInfo.getRemark()));

                holder.setVisible(R.id.iv_reading, billInfo.getReadingStatus() == 1);
                holder.setVisible(R.id.iv_print, billInfo.getPrintStatus() == 1);

                if (billInfo.sendStatus != 0) {
                    int drawableId = 0;
                    switch (billInfo.sendStatus) {
                        case 1:
                            drawableId = R.drawable.ic_bill_status_send;
                            break;
                        case 2:
                            drawableId = R.drawable.ic_bill_status_read;
                            break;
                        case 3:
                            drawableId = R.drawable.ic_bill_status_pay;
                            break;
                        default:
                            break;
                    }
                    // An unknown sendStatus such as 4 leaves drawableId at 0 and hides the icon.
                    holder.setVisible(R.id.iv_status, drawableId != 0);
                    if(drawableId != 0 )
                        holder.setBackgroundRes(R.id.iv_status, drawableId);
                }

                if (billInfo.getTenantMarkPay() == 1) {
                    holder.setBackgroundRes(R.id.iv_status, R.drawable.ic_bill_status_account);
                }


                TextView sendResult = holder.getView(R.id.tv_to_send_result);

                // The send result is only shown in the send-result view; a SUCCESS result hides
                // the message.
                if (editType == 3) {
                    if ("SUCCESS".equals(billInfo.sendResult)) {
                        sendResult.setVisibility(View.GONE);
                    } else {
                        sendResult.setVisibility(View.VISIBLE);
                        sendResult.setText(billInfo.sendResultMsg);
                    }
                } else {
                    sendResult.setVisibility(View.GONE);
                }

                LinearLayout ln = holder.getView(R.id.ll_content);
                // Disabled bills are dimmed to 40% opacity and show the bind tip.
                float alpha = billInfo.isEnable() ? 1f : 0.4f;
                ln.setAlpha(alpha);
                holder.setVisible(R.id.tv_bind_tip,!billInfo.isEnable());
                // The to-account button exists only in edit type 0, labelled as a clearing action
                // for billType 2 and as to-account otherwise.
                holder.setVisible(R.id.btn_to_account,editType == 0);

                if(billInfo.getBillType() == 2) {
                    holder.setText(R.id.btn_to_account, "清算");
                    holder.setBackgroundColor(R.id.btn_to_account, CommonUtils.getColor(R.color.main_color));
                }else {
                    holder.setText(R.id.btn_to_account, "到账");
                    holder.setBackgroundColor(R.id.btn_to_account, CommonUtils.getColor(R.color.text_state_color2));
                }
                // getAdapterPosition is read when the click happens, not at bind time, so the
                // callback gets the row's position even after items above it have moved.
                holder.setOnClickListener(R.id.main, v -> itemViewClickOp(v, holder.getAdapterPosition()));
                //到账
                holder.setOnClickListener(R.id.btn_to_account, v -> itemViewClickOp(v, holder.getAdapterPosition()));

                break;
            default:
                break;
        }

    }


    /**
     * Computes whole days from today to the bill's rent day and picks text and colour. For
     * example, a rent day three days ahead gives days = 3, so the before-format is used with 3 and
     * the within-a-week colour; two days past gives days = -2, so the after-format is used with 2.
     * Water and power bills (category 2) use their own before-format.
     */
    void setBillDateHint(Bill billInfo, TextView hintView) {
        hintView.setVisibility(View.VISIBLE);
        // The millisecond difference is divided by 86,400,000; Java long division truncates toward
        // zero, so any gap under one full day, in either direction, counts as 0 and shows the
        // today text.
        long days = (CalendarUtils.formatDate(billInfo.getRentDay()) - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / (1000 * 60 * 60 * 24);
        // Every branch below overwrites this colour, so the status value is never what gets shown.
        hintColor = billInfo.getStatus();

        if (days < 0) {
            hintStr = String.format(text_bill_date_Format1, 0 - days);
            hintColor = CommonUtils.getColor(R.color.text_state_color1);
        } else if (days == 0) {
            hintStr = CommonUtils.getString(R.string.text_bill_today);
            hintColor = CommonUtils.getColor(R.color.Orange);
        } else if (days <= 7) {
            hintStr = String.format(billInfo.getBillCategory() == 2 ? text_bill_date_Format_hy : text_bill_date_Format, days);
            hintColor = CommonUtils.getColor(R.color.bill_state_7);
        } else {
            hintStr = String.format(billInfo.getBillCategory() == 2 ? text_bill_date_Format_hy : text_bill_date_Format, days);
            hintColor = CommonUtils.getColor(R.color.bill_state_7_more);
        }
        hintView.setText(hintStr);
        hintView.setTextColor(hintColor);


    }


    /**
     * Visibility in every row depends on editType, so all rows are rebound after it changes.
     */
    public void setEditType (int editType) {
        this.editType = editType;
        notifyDataSetChanged();
    }


    /**
     * With no callback registered, clicks are ignored.
     */
    private  void  itemViewClickOp (View v ,int position) {
        if (itemViewClick != null) {
            itemViewClick.viewOnclick(v,position);
        }
    }

    public void setItemViewClick (ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    public interface ItemViewClick {
         void viewOnclick(View v ,int position);
    }
}
