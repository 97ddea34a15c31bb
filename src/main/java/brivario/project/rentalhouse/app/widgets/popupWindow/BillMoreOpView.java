/*
 * A popup menu of bill actions that inflates its layout into itself and sends each option's click
 * to the click handler inherited from BillBasePopView. setData then shows or hides single options
 * from the given bill's type, late days, rounding remainder and fee list. setData uses the fields
 * assigned in initView, so it must be called only after initView has run.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.orhanobut.logger.Logger;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class BillMoreOpView extends BillBasePopView{

    TextView tv_bill_checkout, tv_calc_late_fee, tv_calc_rounded, tv_meter_change;

    public BillMoreOpView(Context context) {
        super(context);
    }

    public BillMoreOpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView(Context context) {
        super.initView(context);
        // The layout is attached to this view, so the findViewById calls below search its inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_bill_more_op, this, true);
        TextView tv_bill_look_customer = findViewById(R.id.tv_bill_look_customer);
        tv_calc_late_fee = findViewById(R.id.tv_calc_late_fee);
        tv_calc_rounded = findViewById(R.id.tv_calc_rounded);
        tv_meter_change = findViewById(R.id.tv_meter_change);
        TextView tv_bill_delete = findViewById(R.id.tv_bill_delete);
        tv_bill_checkout = findViewById(R.id.tv_bill_checkout);

        tv_bill_look_customer.setOnClickListener(this);
        tv_meter_change.setOnClickListener(this);
        tv_bill_delete.setOnClickListener(this);
        tv_bill_checkout.setOnClickListener(this);
        tv_calc_late_fee.setOnClickListener(this);
        tv_calc_rounded.setOnClickListener(this);
    }

    public void setData(Bill bill){
        // A bill of type 2 hides both checkout and late-fee calculation; otherwise late fee
        // appears only when lateDays is above zero.
        tv_bill_checkout.setVisibility(bill.getBillType() == 2 ? GONE : VISIBLE);
        tv_calc_late_fee.setVisibility((bill.getBillType() != 2 && bill.getLateDays() > 0) ? VISIBLE : GONE);
        // The remainder of total minus rounded money, by divisor "1" at scale 2, decides whether
        // the rounding option shows; any result that parses to a nonzero value shows it.
        double residueM = bill.getTotalMeoney() - bill.getRoundMoney();
        String str = residueM + "";
        String money = AccountUtils.strRemainder2Str(str ,"1", 2);
        double money1 = StringUtils.toDouble(money);
        Logger.e(money1 + "");
        tv_calc_rounded.setVisibility(money1 != 0 ? VISIBLE : GONE);
        boolean isShowMeterChange = false;
        // The first fee of temp type 1 on a bill not yet to account enables meter change and stops
        // the loop; an empty fee list leaves the option hidden.
        for (BillFee fee : bill.billFeeList) {
            if(fee.getFeeTempType() == 1 && !bill.getToAccount()){
                isShowMeterChange = true;
                break;
            }
        }
        tv_meter_change.setVisibility(isShowMeterChange ? VISIBLE : GONE);
    }
}
