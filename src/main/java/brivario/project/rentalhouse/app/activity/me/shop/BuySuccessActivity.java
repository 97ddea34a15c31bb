/*
 * Shows the outcome of a purchase. It reads payInfo and payPath from the launching intent and
 * picks the header title from them. initView starts a once-a-second poll through checkPayStatus,
 * which runs until onDestroy removes it. setUISuccess and setUIFailure replace the loading
 * indicator with the result. Leaving by the done button or by back broadcasts PayComplete, so
 * AppBuyActivity finishes as well.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.payStatus.ViewPayStatus;

public class BuySuccessActivity extends BaseActivity {

    public Context context;
    public LinearLayout ll_bank_top;
    public ViewFljBank view_bank;
    public LinearLayout ll_status;
    public ViewPayStatus view_pay_status;
    public TextView tv_status;
    public PayInfo payInfo;
    public int payPath;
    /**
     * Created with the activity on the main thread, so the polling runnable can touch views.
     */
    public Handler mHandler = new Handler();
    // polls the payment status once a second until the activity is destroyed
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkPayStatus();
            // Reposts itself each run; only removeCallbacks in onDestroy stops the loop.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Needed unless payPath is 3, because initHead then reads getNeedPay without a null check.
        payInfo = (PayInfo)getIntent().getSerializableExtra("payInfo");
        // Falls back to 0 when the extra is missing, which initHead treats like a provider path.
        payPath = getIntent().getIntExtra("payPath", 0);
    }

    @Override
    public void initHead() {
        super.initHead();
        // Title choice: path 3 gets the submission title; otherwise needPay 0 gets the success
        // title, and any other value gets the neutral result title.
        if (payPath == 3) {
            tv_head_middle.setText("提交成功");
        } else {
            if (payInfo.getNeedPay() == 0)
                tv_head_middle.setText("购买成功");
            else
                tv_head_middle.setText("购买结果");
        }
        btn_head_right.setText("完成");
        // Hides the header's left control so the done button is the visible way out.
        ll_head_left.setVisibility(View.INVISIBLE);
        btn_head_right.setOnClickListener((view)-> {
            // Broadcast before finishing so AppBuyActivity's receiver closes that screen too.
            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");
            finish();
        });
    }

    public void initView() {
        ll_bank_top = (LinearLayout)findViewById(R.id.ll_bank_top);
        view_bank = (ViewFljBank)findViewById(R.id.view_bank);
        ll_status = (LinearLayout)findViewById(R.id.ll_status);
        view_pay_status = (ViewPayStatus)findViewById(R.id.view_pay_status);
        tv_status = (TextView)findViewById(R.id.tv_status);
        view_bank.setCloseGone();
        // The loading state stays until setUISuccess or setUIFailure replaces it.
        view_pay_status.loadLoading();
        mHandler.post(runnable);
    }

    public void setUISuccess(int needPay, double amount) {
        // needPay 3 shows the bank panels and hides the status row; for example, needPay 1 hides
        // the bank panels and shows the status. The amount is set on view_bank in every case.
        ll_bank_top.setVisibility(needPay == 3 ? View.VISIBLE : View.GONE);
        view_bank.setVisibility(needPay == 3 ? View.VISIBLE : View.GONE);
        ll_status.setVisibility(needPay == 3 ? View.GONE : View.VISIBLE);
        view_bank.setPayMoney(amount);
        view_pay_status.loadSuccess();
        tv_status.setText("购买成功，感谢支持！");
    }

    public void setUIFailure() {
        view_pay_status.loadFailure();
        tv_status.setText("交易关闭，请联系客服！");
    }

    public void checkPayStatus() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so it does not keep posting after the activity is gone.
        mHandler.removeCallbacks(runnable);;
    }

    @Override
    public void onBackPressed() {
        // Sends the same broadcast as the done button, so back also closes AppBuyActivity.
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");
        super.onBackPressed();
    }
}
