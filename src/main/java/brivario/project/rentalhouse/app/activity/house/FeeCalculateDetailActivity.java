/*
 * Shows how one fee line of a bill is worked out from two meter readings. onCreate reads the
 * billFee and CustomerTotal extras and copies the share count out of billFee. initView then looks
 * up the text views, and initData computes the reading difference, divides it by the share count,
 * multiplies the result by the unit price and then by the customer count, and writes each step to
 * the views.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.BillFee;

public class FeeCalculateDetailActivity extends BaseActivity {
    /**
     * Divisor for the reading difference. A value of 0 is handled in initData by leaving the
     * per-share amount at 0.
     */
    int RoomCustomerShareequally = 0;
    /**
     * Number of customers the per-share amount is charged to. It falls back to 0 when the extra is
     * absent, which makes the bill total 0.
     */
    int CustomerTotal = 0;
    BillFee billFee = null;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_calculate_detail);
        CustomerTotal = getIntent().getIntExtra("CustomerTotal", 0);
        // The billFee extra must be present, because the next line reads a field from it.
        billFee = (BillFee)getIntent().getSerializableExtra("billFee");
        RoomCustomerShareequally = billFee.RoomCustomerShareequally;
        initHead();
        initView();
        // initData must run after initView, because it writes into the views that initView looks
        // up.
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_back);
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText(R.string.text_calculation_detail);
        ll_head_left.setOnClickListener(onClickListener);
    }
    TextView tv_this_value;
    TextView tv_last_value;
    TextView tv_readingDifferenceValue;
    TextView tv_readingDifferenceValue1;
    TextView tv_price;
    TextView tv_junValue;
    TextView tv_junValue1;
    TextView tv_RoomCustomer;
    TextView tv_oneValue;
    TextView tv_oneValue1;
    TextView tv_customer_people;
    TextView tv_billmoney;

    public void initView() {
        tv_this_value=findViewById(R.id.tv_this_value);
        tv_last_value=findViewById(R.id.tv_last_value);
        tv_readingDifferenceValue=findViewById(R.id.tv_readingDifferenceValue);
        tv_readingDifferenceValue1=findViewById(R.id.tv_readingDifferenceValue1);
        tv_price=findViewById(R.id.tv_price);
        tv_junValue=findViewById(R.id.tv_junValue);
        tv_junValue1=findViewById(R.id.tv_junValue1);
        tv_RoomCustomer=findViewById(R.id.tv_RoomCustomer);
        tv_oneValue=findViewById(R.id.tv_oneValue);
        tv_oneValue1=findViewById(R.id.tv_oneValue1);
        tv_customer_people=findViewById(R.id.tv_customer_people);
        tv_billmoney=findViewById(R.id.tv_billmoney);
    }

    public void initData() {
        // Example: readings of 120 and 100 give a difference of 20, and with 4 shares that is 5
        // per share. At a price of 1.5 that comes to 7.5 each, and 2 customers give a bill of 15.
        double sub=billFee.getFeeTempThisValue()-billFee.getFeeTempLastValue();
        tv_this_value.setText(AppUtils.float2Str2(billFee.getFeeTempThisValue()));
        tv_last_value.setText(AppUtils.float2Str2(billFee.getFeeTempLastValue()));
        tv_readingDifferenceValue.setText(AppUtils.float2Str2(sub));
        double jun=0;
        // Without this guard a share count of 0 would make the quotient infinite or NaN, so the
        // per-share amount, the per-customer value and the total all stay 0 instead.
        if(RoomCustomerShareequally>0){
            jun=sub/RoomCustomerShareequally;
        }
        // The difference and the per-share amount are each shown in two places in the layout, so
        // both views receive the same value.
        tv_readingDifferenceValue1.setText(AppUtils.float2Str2(sub));
        tv_RoomCustomer.setText(""+RoomCustomerShareequally);
        tv_junValue.setText(AppUtils.float2Str2(jun));
        double oneValue=billFee.getFeeTempPrice()*jun;
        tv_junValue1.setText(AppUtils.float2Str2(jun));
        tv_price.setText(AppUtils.float2Str2(billFee.getFeeTempPrice()));
        tv_oneValue.setText(AppUtils.float2Str2(oneValue));
        tv_oneValue1.setText(AppUtils.float2Str2(oneValue));
        tv_customer_people.setText(""+CustomerTotal);
        tv_billmoney.setText(AppUtils.float2Str2(oneValue*CustomerTotal));
    }
}
