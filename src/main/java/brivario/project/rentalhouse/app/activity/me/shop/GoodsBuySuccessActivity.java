/*
 * Extends the purchase result screen for product purchases by adding a goods detail block and a
 * link that opens the trade detail. checkPayStatus first runs the base class version, then fetches
 * the trade for payInfo's trade id on a worker thread. On success it removes runnable from
 * mHandler and calls setUiInfo on the UI thread. setUiInfo picks the bank views or the status view
 * by pay path, marks success or failure by pay status and fills the detail block once.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.ProductTrade;

/*
* 商品购买成功/待付款
* */
public class GoodsBuySuccessActivity extends BuySuccessActivity {

    private LinearLayout ll_goods_detail;
    private TextView tv_check;

    /**
     * Null until the first successful fetch. setUiInfo, and actionProductTrade through the
     * listener that setUiInfo installs, only run after it has been set.
     */
    private ProductTrade trade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_buy_success);
        initHead();
        // initView looks views up in the layout, so it must run after setContentView.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        ll_goods_detail = (LinearLayout) findViewById(R.id.ll_goods_detail);
        tv_check = (TextView) findViewById(R.id.tv_check);
    }

    @Override
    public void checkPayStatus() {
        super.checkPayStatus();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //向服务器请求最新交易数据
                AppApi.AppApiResponse response = ProductApi.getTrade(payInfo.getTradeId());
                if ("SUCCESS".equals(response.resultCode)) {
                    trade = ProductTrade.objectFromData(AppUtils.getStrByJson(response.content,
                            "ProductTrade"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once any trade has arrived, whatever its status, the pending post of
                            // runnable is dropped before the views are updated.
                            mHandler.removeCallbacks(runnable);
                            setUiInfo();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleError(response);
                        }
                    });
                }
            }
        }).start();
    }

    /*
   * 设置页面信息
   * */
    private void setUiInfo() {
        //支付方式为3时显示银行相关视图，否则显示状态
        ll_bank_top.setVisibility(trade.getPayPath() == 3 ? View.VISIBLE : View.GONE);
        view_bank.setVisibility(trade.getPayPath() == 3 ? View.VISIBLE : View.GONE);
        ll_status.setVisibility(trade.getPayPath() != 3 ? View.VISIBLE : View.GONE);
        //设置订单状态
        if (trade.getPayStatus() == 2) {//已支付
            super.setUISuccess(trade.getPayPath(), trade.getPayMoney());
            tv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionProductTrade();
                }
            });
        } else if (trade.getPayStatus() == 3) {//支付失败
            super.setUIFailure();
        }
        //设置商品信息详情
        if (ll_goods_detail.getChildCount() == 0) {
            ll_goods_detail.addView(BillUtils.createSingleItem(context, trade.getProductName(),
                    "", R.color.text_item_color, R.color.text_item_color,
                    18, 40));
            ll_goods_detail.addView(BillUtils.createSingleItem(context, "交易单号", trade.getTradeNo(),
                    R.color.text_item_color, R.color.text_state_color5,
                    13, 30));
            ll_goods_detail.addView(BillUtils.createSingleItem(context, "应付金额", AppUtils.doble2Str2(trade.getPayMoney()) + "元",
                    R.color.text_item_color, R.color.text_state_color5,
                    13, 30));
        }
    }

    private void actionProductTrade() {
        Intent intent = new Intent(context, ProductTradeDetailActivity.class);
        intent.putExtra("productTradeId", trade.getProductTradeId());
        startActivity(intent);
        // PayComplete is one of the actions GoodsBuyRecordsActivity listens for, so an open
        // records list reloads itself.
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.PayComplete");
        // Finishing here means pressing back from the detail screen skips this result screen.
        finish();
    }

}
