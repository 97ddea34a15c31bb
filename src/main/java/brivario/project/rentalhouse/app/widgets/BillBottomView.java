/*
 * Bottom action bar for a bill screen with six text buttons; every tap is forwarded as the view id
 * to one registered listener. showOperation decides which buttons are shown from the user's Bill
 * authorities and the bill type. setBtnEnabled decides which are usable from the bill's to-account
 * state and the customer's status. Both should be called again when the bill or customer changes.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;

public class BillBottomView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private TextView tv_bill_more;
    private TextView tv_bill_calculate;
    private TextView tv_bill_print;
    private TextView tv_bill_send;
    private TextView tv_bill_clear;
    private TextView tv_bill_toaccount;
    /**
     * Replaced, not added to, by addBottomClickListener; while it is null, taps do nothing.
     */
    BottomClickListener bottomClickLisenter;

    public BillBottomView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BillBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_bill_bottom, this, true);
        tv_bill_more = findViewById(R.id.tv_bill_more);
        tv_bill_calculate = findViewById(R.id.tv_bill_calculate);
        tv_bill_print = findViewById(R.id.tv_bill_print);
        tv_bill_send = findViewById(R.id.tv_bill_send);
        tv_bill_clear = findViewById(R.id.tv_bill_clear);
        tv_bill_toaccount = findViewById(R.id.tv_bill_toaccount);
        tv_bill_more.setOnClickListener(this);
        tv_bill_calculate.setOnClickListener(this);
        tv_bill_print.setOnClickListener(this);
        tv_bill_send.setOnClickListener(this);
        tv_bill_clear.setOnClickListener(this);
        tv_bill_toaccount.setOnClickListener(this);
    }

    public void showOperation(Bill bill){
        // Clear and to-account need the same T authority and split on billType. Type 2 shows clear
        // and any other type shows to-account, so at most one of the two is visible.
        tv_bill_clear.setVisibility(AuthorityUtil.haveAuthority("Bill","T")&&bill.getBillType()==2?VISIBLE:GONE);
        tv_bill_toaccount.setVisibility(AuthorityUtil.haveAuthority("Bill","T")&&bill.getBillType()!=2?VISIBLE:GONE);
        // Calculate depends only on the E authority, whatever the bill type.
        tv_bill_calculate.setVisibility(AuthorityUtil.haveAuthority("Bill","E")?VISIBLE:GONE);
    }

    public void setBtnEnabled(Bill bill, Customer customer){
        // Once the bill is marked to-account, clear, to-account and calculate are all disabled.
        tv_bill_clear.setEnabled(!bill.getToAccount());
        tv_bill_toaccount.setEnabled(!bill.getToAccount());;
        if(!bill.getToAccount()){
            // For a bill not yet to-account, calculate is disabled only when the customer's
            // db_status is 1; a status of 0, for example, enables it.
            tv_bill_calculate.setEnabled(customer.getDb_status()!=1);
        }else{
            tv_bill_calculate.setEnabled(false);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (bottomClickLisenter != null) {
            // Hosts compare this id against the six button ids wired in initView.
            bottomClickLisenter.bottomClick(view.getId());
        }
    }

    /**
     * 获取更多按钮，以方便操作PopupMenu的anchor
     */
    public TextView getMoreView() {
        return tv_bill_more;
    }

    //添加点击事件
    public void addBottomClickListener(BottomClickListener bottomClickLisenter) {
        this.bottomClickLisenter = bottomClickLisenter;
    }

    //按钮点击事件监听
    public interface BottomClickListener {
        void bottomClick(int viewId);
    }
}
