/*
 * Shows the outcome of a purchase described by the PayInfo passed in the intent. After the views
 * are set up, it polls the server for the trade once a second through a Handler-posted runnable,
 * with each poll on a new thread. The first successful response stores the trade, stops the
 * polling and fills the screen on the UI thread. The intent's payPath picks the header title,
 * while the trade's own pay path later picks between the bank panel and the status panel.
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
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.entity.PayInfo;
import brivario.project.rentalhouse.app.entity.Trade;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.payStatus.ViewPayStatus;

public class AccountPaySuccessActivity extends BaseActivity {

    private LinearLayout ll_bank_top;
    private ViewFljBank view_bank;

    private LinearLayout ll_status;
    private ViewPayStatus view_pay_status;
    private TextView tv_status;
    private TextView tv_date;
    private TextView tv_count;

    private PayInfo payInfo;
    private Trade trade;
    /**
     * This is 0 when the intent has no "payPath" extra, and the value 3 selects a different header
     * title from every other value.
     */
    private int payPath;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // payInfo must be present, because initHead reads it when payPath is not 3 and every poll
        // uses its trade id.
        payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
        payPath = getIntent().getIntExtra("payPath", 0);

        setContentView(R.layout.activity_pay_success);
        // initHead runs after both extras are read, because the title depends on them.
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        if (payPath == 3) {
            tv_head_middle.setText("提交成功");
        } else {
            // With nothing left to pay, the title reads as a completed purchase; otherwise it
            // shows a neutral result title.
            if (payInfo.getNeedPay() == 0) {
                tv_head_middle.setText("购买成功");
            } else {
                tv_head_middle.setText("购买结果");
            }
        }
        btn_head_right.setText("完成");

        // Leaving is possible only through the header done button or the system back key, and both
        // send the pay-complete broadcast.
        ll_head_left.setVisibility(View.INVISIBLE);
        btn_head_right.setOnClickListener(view -> {
            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");
            finish();
        });
    }

    private void initView() {
        ll_bank_top = (LinearLayout) findViewById(R.id.ll_bank_top);
        view_bank = (ViewFljBank) findViewById(R.id.view_bank);

        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        view_pay_status = (ViewPayStatus) findViewById(R.id.view_pay_status);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_count = (TextView) findViewById(R.id.tv_count);

        // The loading state stays until setInfo switches it to success.
        view_bank.setCloseGone();
        view_pay_status.loadLoading();

        // The first check runs as soon as the main looper takes it, and the runnable then
        // reschedules itself.
        mHandler.post(runnable);
    }


    private Handler mHandler = new Handler();
    /**
     * Each tick starts one check and then reschedules itself 1000 ms later. Only a successful
     * response or onDestroy removes it.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            checkPayStatus();
            mHandler.postDelayed(this, 1000);
        }
    };

    private void checkPayStatus() {
        new Thread(() -> {
            // trade is assigned here on the worker thread and read in setInfo only after the UI
            // post.
            AppApi.AppApiResponse response = GoldApi.getTrade(payInfo.getTradeId());
            if ("SUCCESS".equals(response.resultCode)) {
                trade = GoldApi.parseTrade(response.content.toString());
                // Removing the callback ends the polling. A failed response leaves it running, so
                // handleError is called again on each failing tick.
                mHandler.removeCallbacks(runnable);
                runOnUiThread(() -> setInfo());
            } else {
                runOnUiThread(() -> handleError(response));
            }
        }).start();
    }

    private void setInfo() {
        // Pay path 3 shows the bank panel and hides the status panel, and any other value does the
        // reverse.
        ll_bank_top.setVisibility(trade.getPayPath() == 3 ? View.VISIBLE : View.GONE);
        view_bank.setVisibility(trade.getPayPath() == 3 ? View.VISIBLE : View.GONE);
        ll_status.setVisibility(trade.getPayPath() == 3 ? View.GONE : View.VISIBLE);

        view_bank.setPayMoney(trade.getPayMoney());

        view_pay_status.loadSuccess();
        tv_status.setText("购买成功，感谢支持！");
        tv_date.setText("购买时长   " + trade.getBeginDate() + "至" + trade.getEndDate());
        // An amount above 399, for example 400, shows the unlimited label, while 399 or less, for
        // example 20, shows "20间".
        tv_count.setText("购买容量   " + (trade.getBuyAmount() > 399 ? "不限" : trade.getBuyAmount() + "间"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops the self-rescheduling runnable from firing after the activity is destroyed.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        // This matches the header done button, so either way of leaving sends the same broadcast.
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");
        super.onBackPressed();
    }


}
