/*
 * Builds an expandable cash-flow list from AccountBook entries at three levels: month summaries
 * with income and expense bars, day headers, and individual bill rows. Month bars are scaled
 * against maxMoney, which the caller supplies through setMaxMoney before binding. Bill rows report
 * taps on the row body and on its delete button through ItemViewClick, passing the entry and its
 * position at the moment of the click.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.ExpendAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class AbookWaterAdapter extends ExpendAdapter {

    private List<AccountBook> datas;

    //最大金额
    private double maxMoney;

    public AbookWaterAdapter(Context context, List datas) {
        super(context, datas);
        this.datas = datas;
        // Types 0, 1 and 2 are the month, day and bill layouts; convert switches on the same
        // numbers.
        addItemType(0, R.layout.item_abook_water_month);
        addItemType(1, R.layout.item_abook_water_day);
        addItemType(2, R.layout.item_abook_water);
    }

    @Override
    public void convert(BaseViewHolder helper, Object o) {
        super.convert(helper, o);
        AccountBook accountBook = (AccountBook) o;
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_month, accountBook.getMonth()+"月");
                helper.setText(R.id.tv_income, "收 " + AppUtils.doble2StrByFlot(accountBook.getIncome()));
                // The absolute value follows a literal minus, so a stored expense of -300 or 300
                // is shown the same way.
                helper.setText(R.id.tv_expend, "支 -" + AppUtils.doble2StrByFlot(Math.abs(accountBook.getExpend())));
                helper.setText(R.id.tv_total, AppUtils.doble2StrByFlot(accountBook.getTotal()));

                TextView line_income = helper.getView(R.id.line_income);
                TextView line_expend = helper.getView(R.id.line_expend);
                ViewGroup.LayoutParams incomeParams = line_income.getLayoutParams();
                ViewGroup.LayoutParams expendParams = line_expend.getLayoutParams();
                //得到view的宽
                double width = Tools.dip2px(mContext,270);
                // Example: width 810px, income 500 and maxMoney 1000 give (int)(810 * 500 / 1000)
                // = 405px.
                incomeParams.width = (int)(width*accountBook.getIncome()/maxMoney);
                // Bars shorter than 20px are raised to 20, so a month with a tiny or zero amount
                // still shows a visible stub.
                incomeParams.width = incomeParams.width < 20? 20 : incomeParams.width;

                expendParams.width = (int)(width*Math.abs(accountBook.getExpend())/maxMoney);
                expendParams.width = expendParams.width < 20? 20 : expendParams.width;
                line_income.setLayoutParams(incomeParams);
                line_expend.setLayoutParams(expendParams);
                // A month with neither income nor expense is disabled and cannot be tapped.
                helper.setEnable(R.id.rl_month, accountBook.getIncome()!=0||accountBook.getExpend()!=0);
                // Shows the drop-up icon while isExpend is true and the drop-down icon otherwise.
                helper.setBackgroundRes(R.id.iv_group, accountBook.isExpend()? R.drawable.ic_item_drop_up_white:R.drawable.ic_item_drop_down_white);
                break;
            case 1:
                String time = accountBook.getToAccountDate(0);
                // The time string needs at least ten characters in yyyy-MM-dd form:
                // substring(8,10) takes the two day digits, and the same string is parsed to get
                // the weekday on the second line.
                helper.setText(R.id.tv_day, time.substring(8,10) + "日\n" + CalendarUtils.getWeekOfDate(CalendarUtils.parseToDate(time, "yyyy-MM-dd")));
                break;
            case 2:
                // The label joins house, room and tenant with '-', leaving out empty parts; for
                // example house "A", no room and tenant "B" give "A-B".
                String houseName = accountBook.getHouseName();
                if(!TextUtils.isEmpty(accountBook.getRoomName())){
                    houseName +=("-" + accountBook.getRoomName());
                }
                if(!TextUtils.isEmpty(accountBook.getTenantName())){
                    houseName +=("-" + accountBook.getTenantName());
                }
                helper.setText(R.id.tv_house_name, houseName);
                String date = accountBook.getPayDate(0)+" ";
                // Fee type 0 replaces the date with the reason alone, and types 1 and 2 append a
                // tenant-bill or owner-bill label after the pay date; any other type leaves the
                // pay date plus a trailing space.
                switch (accountBook.getFeeType()){
                    case 0:
                        date = accountBook.getReason();
                        break;
                    case 1:
                        date+="租客账单";
                        break;
                    case 2:
                        date+="业主账单";
                        break;
                }
                helper.setText(R.id.tv_date_des, date);
                // Zero and positive amounts get '+' and the red colour; negative amounts keep
                // their own minus and use dark green.
                if (Double.parseDouble(accountBook.getMoney()) >= 0) {
                    helper.setTextColor(R.id.tv_account, R.color.Red_light);
                    helper.setText(R.id.tv_account, "+" + AppUtils.doble2StrByFlot(Double.parseDouble(accountBook.getMoney())));
                } else {
                    helper.setTextColor(R.id.tv_account, R.color.GreenDark);
                    helper.setText(R.id.tv_account, AppUtils.doble2StrByFlot(Double.parseDouble(accountBook.getMoney())));
                }
                helper.setVisible(R.id.iv_online_pay, accountBook.isOnlinePay());

                ViewGroup rl_main = (ViewGroup) helper.getView(R.id.view_content);
                // Params are rebuilt on every bind, so a recycled row never keeps the last-child
                // bottom margin; every row is 60dp high with a 35dp left margin.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Tools.dip2px(mContext, 60));
                // The last child of a group hides its connector line and gets a 5dp bottom margin.
                if(accountBook.isLastChild()){
                    helper.setVisible(R.id.tv_line, false);
                    param.setMargins(Tools.dip2px(mContext, 35), 0, 0, Tools.dip2px(mContext, 5));
                    rl_main.setLayoutParams(param);
                }else {
                    helper.setVisible(R.id.tv_line, true);
                    param.setMargins(Tools.dip2px(mContext, 35), 0, 0, 0);
                    rl_main.setLayoutParams(param);
                }

                //在onclick中通过getAdapterPosition获得当前位置
                helper.setOnClickListener(R.id.main, v -> {
                    if(itemViewClick!=null){
                        // The position is read when the click happens rather than when the row
                        // binds, so it stays correct after items above it are inserted or removed.
                        itemViewClick.viweOnclick(v, accountBook, helper.getAdapterPosition());
                    }
                });
                // The delete button fires the same callback; the listener tells the two apart by
                // the clicked view.
                helper.setOnClickListener(R.id.btn_del, v -> {
                    if(itemViewClick!=null){
                        itemViewClick.viweOnclick(v, accountBook, helper.getAdapterPosition());
                    }
                });


                break;
        }
    }

    /**
     * Must be set before month rows bind, because both bar widths divide by it.
     */
    public void setMaxMoney(double maxMoney) {
        this.maxMoney = maxMoney;
    }

    ItemViewClick itemViewClick;
    /**
     * Receives the clicked view, its AccountBook entry and its current adapter position.
     */
    public interface ItemViewClick{
        void viweOnclick(View v, AccountBook accountBook, int position);
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }
}
