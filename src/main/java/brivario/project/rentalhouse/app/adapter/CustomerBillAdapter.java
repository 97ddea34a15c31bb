/*
 * Renders each row of a bill list into the item_bill layout, where a row is either a Bill or an
 * AccountBook, both carried as BillAndAbook. The constructor loads the hint format strings once;
 * convert then picks the title, category tag, big settled stamp, coloured due-date hint and action
 * button from the row's own flags. The isHis flag changes two things: it hides the action button
 * and replaces any unsettled hint with fixed text. Clicks on the row, the action button and the
 * delete button all go to one optional ItemViewClick listener, which must be set through
 * setItemViewClick before clicks are delivered.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillAndAbook;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class CustomerBillAdapter extends BaseQuickAdapter<BillAndAbook, BaseViewHolder> {

    private Context mContext = null;
    private List<BillAndAbook> list = null;

    /**
     * Format patterns read once in the constructor: due-ahead, due-ahead for category 2, overdue,
     * settled date and cleared date.
     */
    String depictFormat = null;
    String depictFormat_hy = null;
    String depictFormat1 = null;
    String depictFormat2 = null;
    String depictFormat3 = null;
    /**
     * History mode, fixed at construction; it hides the action button and overrides unsettled
     * hints.
     */
    private boolean isHis;

    /**
     * Needs a non-null context, because the five format strings are resolved here from its
     * resources and reused for every row.
     */
    public CustomerBillAdapter(Context context, List<BillAndAbook> list, boolean isHis) {
        super(R.layout.item_bill, list);
        this.mContext = context;
        this.list = list;
        this.isHis = isHis;
        this.depictFormat = mContext.getResources().getString(R.string.text_bill_hint_before);
        this.depictFormat_hy = mContext.getResources().getString(R.string.text_bill_hint_before_hy);
        this.depictFormat1 = mContext.getResources().getString(R.string.text_bill_hint_after);
        this.depictFormat2 = mContext.getResources().getString(R.string.text_bill_hint_toAccount_date);
        this.depictFormat3 = mContext.getResources().getString(R.string.text_bill_hint_clean_date);
    }

    @Override
    protected void convert(BaseViewHolder helper, BillAndAbook item) {

        // Any row that is not a Bill goes to the else branch and is cast to AccountBook, so a
        // third subtype would throw ClassCastException there.
        if(item instanceof Bill) {
            Bill bill = (Bill) item;
            TextView tv_item_name = helper.getView(R.id.tv_item_name);
            TextView tv_item_hint = helper.getView(R.id.tv_item_hint);
            TextView tv_category = helper.getView(R.id.tv_item_category);
            ImageView iv_toAccount_big = helper.getView(R.id.iv_toAccount_big);
            // Views are recycled, so the stamp is reset to invisible first and shown again only
            // when this row is settled.
            iv_toAccount_big.setVisibility(View.INVISIBLE);

            helper.setVisible(R.id.iv_online_pay,bill.isPay==1);
            helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(bill.getTotalMeoney()));
            // Bill type 2 is a clearing bill: it has a fixed title and no category tag, and its
            // hint is either the cleared date or red unsettled text.
            if (bill.getBillType() == 2) {
                tv_item_name.setText(mContext.getResources().getString(R.string.title_activity_clear_bill));
                tv_category.setVisibility(View.GONE);
                if (bill.getToAccount()) {
                    iv_toAccount_big.setVisibility(View.VISIBLE);
                    iv_toAccount_big.setImageResource(R.drawable.bill_toclean1);
                    String dateStr = String.format(depictFormat3, bill.getToAccountDate());
                    tv_item_hint.setText(dateStr);
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                } else {
                    tv_item_hint.setText("未清算");
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.Red_light));
                }
            } else {
                // Other bills are titled with the rent day followed by the bill heading, and get a
                // category tag.
                tv_item_name.setText(bill.getRentDay() + "  " + mContext.getResources().getString(R.string.head_title_bill));
                tv_category.setVisibility(View.VISIBLE);
                // Only categories 1 and 2 have a label, and each uses a different background once
                // settled; any other category hides the tag.
                if (bill.getBillCategory() == 1) {
                    tv_category.setText("租金");
                    tv_category.setBackgroundResource(bill.getToAccount()?R.drawable.wrap_round_bill_category_rent_toaccount:R.drawable.wrap_round_bill_category_rent);
                }else if (bill.getBillCategory() == 2) {
                    tv_category.setText("水电");
                    tv_category.setBackgroundResource(bill.getToAccount()?R.drawable.wrap_round_bill_category_hydropower_toaccount:R.drawable.wrap_round_bill_category_hydropower);
                }else {
                    tv_category.setVisibility(View.GONE);
                }
                if (bill.getToAccount()) {
                    iv_toAccount_big.setVisibility(View.VISIBLE);
                    iv_toAccount_big.setImageResource(R.drawable.bill_toaccount1);
                    String dateStr = String.format(depictFormat2, bill.getToAccountDate());
                    tv_item_hint.setText(dateStr);
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                } else {
                    // days between the rent day and today
                    long time = (CalendarUtils.formatDate(bill.getRentDay())
                            - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / 86400000L;
                    // The day difference is divided by 86,400,000, the milliseconds in a day, and
                    // integer division truncates toward zero. Over 7 days ahead shows a grey hint,
                    // 1 to 7 uses the bill_state_7 colour, 0 shows the today text in orange, and
                    // negative values are overdue in red. For example, a rent day 10 days away
                    // gives time 10 and a grey hint, while one 3 days past gives -3.
                    if (time > 7) {
                        // Category 2 bills use their own due-ahead wording; all others use the
                        // default pattern.
                        String fmt = bill.getBillCategory() == 2 ? depictFormat_hy : depictFormat;
                        String dateStr = String.format(fmt, time);
                        tv_item_hint.setText(dateStr);
                        tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                    } else if (time > 0) {
                        tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.bill_state_7));
                        String fmt = bill.getBillCategory() == 2 ? depictFormat_hy : depictFormat;
                        String dateStr = String.format(fmt, time);
                        tv_item_hint.setText(dateStr);
                    } else if (time == 0) {
                        tv_item_hint.setText(R.string.text_bill_hint_today);
                        tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.Orange));
                    } else {
                        // Negating the value turns the overdue count positive, so -3 is formatted
                        // as 3.
                        String dateStr = String.format(depictFormat1, 0 - time);
                        tv_item_hint.setText(dateStr);
                        tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.Red_light));
                    }
                    // In history mode this runs after the day-count branch, so its fixed grey text
                    // replaces whatever hint was just set.
                    if(isHis){
                        tv_item_hint.setText(R.string.text_bill_money_no_get);
                        tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                    }
                }
            }

            // setGone shows the view when the flag is true and removes it from layout when false.
            // Here the status icon follows billSent, and the remark, reading and print icons
            // follow their own fields.
            helper.setGone(R.id.iv_status, bill.getBillSent());
            // 显示备注状态
            helper.setGone(R.id.iv_remark, !TextUtils.isEmpty(bill.getRemark()));
            // 显示抄表
            helper.setGone(R.id.iv_reading, 1 == bill.getReadingStatus());
            // 显示打印
            helper.setGone(R.id.iv_print, 1 == bill.getPrintStatus());
            // Send status 1, 2 and 3 pick an icon. Any other non-zero value makes the status view
            // invisible. Status 0 leaves the visibility set from billSent above.
            if (0 != bill.sendStatus) {
                int resId = 0;
                switch (bill.sendStatus) {
                    case 1:
                        resId = R.drawable.ic_bill_status_send;
                        break;
                    case 2:
                        resId = R.drawable.ic_bill_status_read;
                        break;
                    case 3:
                        resId = R.drawable.ic_bill_status_pay;
                        break;
                }
                helper.setVisible(R.id.iv_status, 0 != resId);
                if (0 != resId) {
                    helper.setBackgroundRes(R.id.iv_status, resId);
                }
            }
            // Runs after the send-status choice, so a tenant-marked payment replaces the icon's
            // background without changing whether it is visible.
            if (bill.getTenantMarkPay() == 1) {
                helper.setBackgroundRes(R.id.iv_status, R.drawable.ic_bill_status_account);
            }

            // The action button appears only outside history mode and while the bill is unsettled.
            // Its label and colour depend on bill type: type 2 gets the clearing label and main
            // colour, all others the arrival label.
            helper.setGone(R.id.btn_to_account, !isHis && !bill.getToAccount());
            if (bill.getBillType() == 2) {
                helper.setText(R.id.btn_to_account, "清算");
                helper.setBackgroundColor(R.id.btn_to_account, CommonUtils.getColor(R.color.main_color));
            } else {
                helper.setText(R.id.btn_to_account, "到账");
                helper.setBackgroundColor(R.id.btn_to_account, CommonUtils.getColor(R.color.text_state_color2));
            }
        }else{
            // Account-book rows use the same layout with fewer indicators; their settled flag is
            // an int, where 1 means arrived.
            AccountBook ab = (AccountBook) item;
            TextView tv_item_name = helper.getView(R.id.tv_item_name);
            TextView tv_item_hint = helper.getView(R.id.tv_item_hint);
            TextView tv_category = helper.getView(R.id.tv_item_category);
            ImageView iv_toAccount_big = helper.getView(R.id.iv_toAccount_big);
            iv_toAccount_big.setVisibility(View.INVISIBLE);

            helper.setVisible(R.id.iv_online_pay,false);
            // The amount is stored as a string; a null value throws NullPointerException and
            // non-numeric text throws NumberFormatException during binding.
            helper.setText(R.id.tv_item_money, AppUtils.doble2StrByFlot(Double.parseDouble(ab.getMoney())));
            tv_item_name.setText(ab.getAdapterTitle());
            // The later GONE wins, so account-book rows never show a category tag.
            tv_category.setVisibility( View.VISIBLE);
            tv_category.setVisibility(View.GONE);
            if (ab.getToAccount()==1) {
                iv_toAccount_big.setVisibility(View.VISIBLE);
                iv_toAccount_big.setImageResource(R.drawable.bill_toaccount1);
                String dateStr = String.format(depictFormat2, ab.getToAccountDate(0));
                tv_item_hint.setText(dateStr);
                tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
            } else {
                // days between the pay date and today
                long time = (CalendarUtils.formatDate(ab.getPayDate(0))
                        - CalendarUtils.formatDate(CalendarUtils.getCurrentDate())) / 86400000L;
                // Uses the same day thresholds and colours as bills, but the default due-ahead
                // pattern is always used because there is no category here.
                if (time > 7) {
                    String fmt = depictFormat;
                    String dateStr = String.format(fmt, time);
                    tv_item_hint.setText(dateStr);
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                } else if (time > 0) {
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.bill_state_7));
                    String fmt = depictFormat;
                    String dateStr = String.format(fmt, time);
                    tv_item_hint.setText(dateStr);
                } else if (time == 0) {
                    tv_item_hint.setText(R.string.text_bill_hint_today);
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.Orange));
                } else {
                    String dateStr = String.format(depictFormat1, 0 - time);
                    tv_item_hint.setText(dateStr);
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.Red_light));
                }

                if(isHis){
                    tv_item_hint.setText(R.string.text_bill_money_no_get);
                    tv_item_hint.setTextColor(mContext.getResources().getColor(R.color.GrayLight2));
                }
            }

            // Status, reading and print icons are always removed for account books; only the
            // remark icon depends on the data.
            helper.setGone(R.id.iv_status, false);
            helper.setGone(R.id.iv_remark, !TextUtils.isEmpty(ab.getRemark()));
            helper.setGone(R.id.iv_reading, false);
            helper.setGone(R.id.iv_print, false);
            helper.setGone(R.id.iv_status, false);

            // Same rule as for bills: the button shows only outside history mode and while the
            // toAccount value is not 1.
            helper.setGone(R.id.btn_to_account, !isHis && ab.getToAccount()!=1);
        }

        //事件响应
        helper.setOnClickListener(R.id.main, view -> itemViewClickOp(view, item));
        // All three targets pass the bound item, so the listener tells the clicks apart by the
        // view's id.
        helper.setOnClickListener(R.id.btn_to_account, view -> itemViewClickOp(view, item));
        helper.setOnClickListener(R.id.btn_del, view -> itemViewClickOp(view, item));

    }

    /**
     * Clicks are dropped silently while no listener has been set.
     */
    private void itemViewClickOp(View view, BillAndAbook item) {
        if (null != itemViewClick) {
            itemViewClick.viewOnclick(view, item);
        }
    }


    /**
     * Single listener shared by every row; setting it again replaces the previous one.
     */
    ItemViewClick itemViewClick;

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    //绑定函数
    public interface ItemViewClick {

        /**
         * Receives the clicked view and the row's item, which may be a Bill or an AccountBook.
         */
        void viewOnclick(View view, BillAndAbook bill);
    }
}
