/*
 * Lists bills with a rounding adjustment applied to each total. The adjustment is chosen by the
 * rounding mode set through setRoundedIndex. convert() builds the house/room/customer title, the
 * bill label and category tag, and a due-date hint. It then computes the rounding difference,
 * shows it signed and coloured, and shows the adjusted amount. The computed difference is also
 * stored back into the bound bill, so bills carry the adjustment after they are displayed.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class BillRoundedAdapter extends BaseQuickAdapter<Bill, BaseViewHolder> {
    private Context mContext;
    String text_bill_date_Format = null;
    String text_bill_date_Format_hy = null;
    String text_bill_date_Format1 = null;
    String text_bill_select = null;

    public BillRoundedAdapter(Context context, List data) {
        super(R.layout.item_bill_rounded, data);
        this.mContext = context;
        text_bill_date_Format = mContext.getResources().getString(R.string.text_bill_hint_before);
        text_bill_date_Format_hy = mContext.getResources().getString(R.string.text_bill_hint_before_hy);
        text_bill_date_Format1 = mContext.getResources().getString(R.string.text_bill_hint_after);
        text_bill_select = mContext.getResources().getString(R.string.text_bill_select);
    }

    @Override
    protected void convert(BaseViewHolder helper, Bill bill) {
        // Walks bill → customer → room → house, so every bound bill needs all three links set.
        Customer customer = bill.customer;
        Room room = customer.room;
        String houseName = room.house.getHouseName();
        if (!TextUtils.isEmpty(room.getRoomName()))
            houseName += " - " + room.getRoomName();
        if (!TextUtils.isEmpty(customer.getName()))
            houseName += " - " + customer.getName();
        helper.setText(R.id.tv_item_name, houseName);
        helper.setText(R.id.tv_item_name, houseName);


        // Type 2 bills show the clear-bill title and other bills show their rent day followed by
        // the bill heading.
        helper.setText(R.id.tv_item_time, bill.getBillType() == 2 ? mContext.getString(R.string.title_activity_clear_bill) : bill.getRentDay()
                + " " + mContext.getString(R.string.head_title_bill));
        TextView tv_item_category = helper.getView(R.id.tv_item_category);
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
        helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getTotalMeoney()));
        setBillDateHint(bill, helper.getView(R.id.tv_item_hint));
        helper.setText(R.id.tv_item_name, houseName);
        // The difference is added to the total for display. For example, 10.30 rounded up gives
        // +0.70 in red and an amount of 11. A zero or negative difference gets no plus sign and
        // the green colour.
        double calcRounded=calcRounded(bill.getTotalMeoney());
        helper.setText(R.id.tv_item_rounded,(calcRounded>0?"+":"")+AppUtils.doble2Str2(calcRounded));
        helper.setTextColor(R.id.tv_item_rounded,CommonUtils.getColor(calcRounded>0?R.color.Red_light:R.color.GreenDark));
        helper.setText(R.id.tv_item_money,AppUtils.doble2Str2(bill.getTotalMeoney()+calcRounded));
        // Stores the adjustment in the bill itself, so only bills that have been bound since the
        // last mode change hold the current value.
        bill.setRoundMoney(calcRounded);
    }


    String hintStr = null;
    int hintColor = 0;

    void setBillDateHint(Bill bill, TextView tv_hint) {
        tv_hint.setVisibility(View.VISIBLE);
        long rentDay = CalendarUtils.formatDate(bill.getRentDay());//账单日期
        long today = CalendarUtils.formatDate(CalendarUtils.getCurrentDate()); //今天
        // Whole days from today to the rent day, truncated toward zero. Negative values mean
        // overdue, zero means today, and 1–7 and larger values differ only in colour.
        long dayV = (rentDay - today) / (1000 * 60 * 60 * 24);
        if (dayV < 0) {
            hintStr = String.format(text_bill_date_Format1, 0 - dayV);//逾期..天
            hintColor = CommonUtils.getColor(R.color.text_state_color1);
        } else if (dayV == 0) {
            hintStr = CommonUtils.getString(R.string.text_bill_today);
            hintColor = CommonUtils.getColor(R.color.Orange);
        } else if (dayV <= 7) {
            hintStr = String.format((bill.getBillCategory() == 2 ? text_bill_date_Format_hy : text_bill_date_Format), dayV);
            hintColor = CommonUtils.getColor(R.color.bill_state_7);
        } else {
            hintStr = String.format((bill.getBillCategory() == 2 ? text_bill_date_Format_hy : text_bill_date_Format), dayV);
            hintColor = CommonUtils.getColor(R.color.bill_state_7_more);
        }
        tv_hint.setText(hintStr);
        tv_hint.setTextColor(hintColor);
    }
    /**
     * Returns the rounded total minus the total via AccountUtils.sub with scale 2. Mode 0 uses
     * ceil, 1 round and 2 floor. For 123.45 this gives 0.55, -0.45 and -0.45 respectively. Any
     * other mode returns 0.
     */
    private double  calcRounded(double total){
        switch (roundedIndex){
            case 0:
                return AccountUtils.sub(Math.ceil(total),total,2);
            case 1:
                return AccountUtils.sub(Math.round(total),total,2);
            case 2:
                return AccountUtils.sub(Math.floor(total),total,2);
        }
        return 0;
    }
    /**
     * Starts at 0, so bills are rounded up until another mode is set.
     */
    private int roundedIndex;

    /**
     * Rebinds every row so the displayed adjustments and the values stored in the bills follow the
     * new mode.
     */
    public void setRoundedIndex(int roundedIndex) {
        this.roundedIndex = roundedIndex;
        notifyDataSetChanged();
    }
}
