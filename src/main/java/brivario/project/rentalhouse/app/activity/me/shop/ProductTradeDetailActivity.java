/*
 * Shows one product trade, fetched by the id passed in the launching intent, and lets the user
 * cancel it while it is still waiting for payment. onCreate binds the views, then loadData fetches
 * the trade on a worker thread and hands it to setData on the UI thread. setData fills the status,
 * product, address, cancel, track, pay and calc sections from the shared trade field. A confirmed
 * cancellation calls the cancel API, then reloads the trade so every section is rebuilt for the
 * new state.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.ProductTrade;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.ViewOrderCancel;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * Screen for a single trade; all rendering reads the trade field, which stays null until the first
 * successful load.
 */
public class ProductTradeDetailActivity extends BaseActivity {

    private Context context;

    private TextView tv_name, tv_phone, tv_pay_status,
            tv_line, tv_trans_reason_label,
            tv_trans_reason, tv_product_name,
            tv_product_price, tv_buy_count,
            tv_trans_time_label, tv_trans_time, tv_address;
    private LinearLayout ll_track, ll_pay, ll_calc, ll_address;
    private ImageView iv_product_img;
    private ShapeTextView tv_check_card;
    private ProductTrade trade;
    /**
     * Read from the "productTradeId" extra and defaults to 0 when the extra is absent; used for
     * both the fetch and the cancel request.
     */
    private int productTradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_trade_detail);
        context = this;
        // The order below matters: views must be bound by initView before loadData's callback runs
        // setData.
        productTradeId = getIntent().getIntExtra("productTradeId", 0);
        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        // The right header button starts hidden or shown only once setData knows the trade state;
        // only its label is set here.
        super.initHead();
        tv_head_middle.setText("交易详情");
        btn_head_right.setText("取消订单");
        ll_head_left.setOnClickListener(v -> {
            // Returning RESULT_OK on back lets the caller refresh its list even when nothing
            // changed here.
            setResult(RESULT_OK);
            finish();
        });
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_pay_status = (TextView) findViewById(R.id.tv_pay_status);
        tv_line = (TextView) findViewById(R.id.tv_line);
        tv_trans_reason_label = (TextView) findViewById(R.id.tv_trans_reason_label);
        tv_trans_reason = (TextView) findViewById(R.id.tv_trans_reason);
        iv_product_img = (ImageView) findViewById(R.id.iv_product_img);
        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_product_price = (TextView) findViewById(R.id.tv_product_price);
        tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
        tv_trans_time_label = (TextView) findViewById(R.id.tv_trans_time_label);
        tv_trans_time = (TextView) findViewById(R.id.tv_trans_time);

        ll_track = (LinearLayout) findViewById(R.id.ll_track);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_calc = (LinearLayout) findViewById(R.id.ll_calc);

        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_check_card = (ShapeTextView) findViewById(R.id.tv_check_card);

    }

    private void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            // The network call runs off the main thread; only the UI updates are posted back with
            // runOnUiThread.
            final AppApi.AppApiResponse response = ProductApi.getTrade(productTradeId);
            closeProcessDialog();
            if ("SUCCESS".equals(response.resultCode)) {
                trade = ProductTrade.objectFromData(AppUtils.getStrByJson(response.content, "ProductTrade"));
                runOnUiThread(() -> setData());
            } else {
                runOnUiThread(() -> {
                    handleError(response);
                    // A failed fetch leaves nothing to show, so the error is reported and the
                    // screen closes.
                    finish();
                });

            }
        }).start();

    }

    private void setData() {
        tv_pay_status.setText(trade.payStatusStr());
        // The default colour is applied first so a reload after cancelling does not keep the
        // waiting-state money colour.
        tv_pay_status.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        if (trade.isWating()) {
            // While waiting, the amount due is appended after two spaces and formatted by
            // AppUtils.doble2Str2, followed by the yuan suffix.
            tv_pay_status.setText(trade.payStatusStr() + "  " + AppUtils.doble2Str2(trade.getPayMoney()) + "元");
            tv_pay_status.setTextColor(CommonUtils.getColor(R.color.text_money_color));
            // The cancel listener is attached only in the waiting state; in other states the
            // button is hidden by the next statements anyway.
            btn_head_right.setOnClickListener(v -> showCancel());
        } else if (trade.isCancel()) {
            tv_pay_status.setTextColor(CommonUtils.getColor(R.color.GrayDark));
        }

        btn_head_right.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);
        tv_check_card.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);
        // The listener is always set, but the bank-card button is only visible, and so only
        // clickable, while the trade is waiting.
        tv_check_card.setOnClickListener(v -> showCard());

        setProduct();
        setAddress();
        createCancel();
        createTrack();
        createPay();
        createCalc();

    }

    private void setProduct() {
        //设置商品图片
        ImageUtils.display(iv_product_img, trade.getImgUrl(), null);
        tv_product_name.setText(trade.getProductName());
        tv_product_price.setText(AppUtils.doble2Str2(trade.getPrice()) + "元");
        tv_buy_count.setText("X " + trade.getBuyAmount());
    }

    private void setAddress() {
        tv_name.setText(trade.getProductRecipients());
        tv_phone.setText(trade.getProductContact());
        tv_address.setText(trade.getProductDeliveryAdd());
    }

    private void createCancel() {
        // Visibility follows the state: waiting shows the divider and the label, which is reused
        // as a processing notice; cancelled shows all five views with reason and time; any other
        // state hides them all.
        tv_line.setVisibility((trade.isWating() || trade.isCancel()) ? View.VISIBLE : View.GONE);
        tv_trans_reason_label.setVisibility((trade.isWating() || trade.isCancel()) ? View.VISIBLE : View.GONE);
        tv_trans_reason.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
        tv_trans_time_label.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
        tv_trans_time.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
        if (trade.isWating()) {
            tv_trans_reason_label.setText("收到转账款后，我们会在1个工作日内尽快处理。");
        } else if(trade.isCancel()){
            tv_trans_reason_label.setText("取消原因");
            tv_trans_reason.setText(trade.getCancelDesc());
            tv_trans_time.setText(trade.getCancelTime());
        }
    }

    private void createTrack() {
        // All three item sections use the same label colour and sizes; only the value colour
        // differs for the track list.
        createItems(ll_track, trade.getTrackItem(), R.color.text_state_color5, R.color.text_item_color, 12, 32);
    }

    private void createPay() {
        createItems(ll_pay, trade.getPayItems(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
    }

    private void createCalc() {
        createItems(ll_calc, trade.getCalcItems(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
        // The total row is labelled as actually paid when payStatus is 2 and as payable otherwise.
        ll_calc.addView(BillUtils.createSingleItem(context, trade.getPayStatus() == 2 ? "实际支付:" : "应支付:",
                AppUtils.doble2Str2(trade.getPayMoney()) + "元",
                R.color.text_state_color5, R.color.text_item_color, 12, 32));
        // Inserted at index 1, the gold row lands after the first calc item. With no calc items it
        // lands after the total row, and index 1 is still valid because the total row was just
        // added.
        ll_calc.addView(createGoldReturnItem(), 1);
    }

    private void createItems(LinearLayout ll, Map<String, String> items, int color1, int color2, int size1, int size2) {
        // Clearing first keeps rows from doubling when loadData runs again after a cancellation.
        ll.removeAllViews();
        // Rows appear in the map's iteration order, so their order on screen depends on the map
        // type the trade returns.
        for (Map.Entry<String, String> e : items.entrySet()) {
            ll.addView(BillUtils.createSingleItem(context, e.getKey(), e.getValue(), color1, color2, size1, size2));
        }
    }


    private View createGoldReturnItem() {
        // Inflated without a parent, so the caller decides where the row goes.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_gold_return, null);
        TextView tv_back = (TextView) itemView.findViewById(R.id.tv_back);
        TextView tv_gold_des = (TextView) itemView.findViewById(R.id.tv_gold_des);

        // The return marker shows only when the trade reports a gold return, but the deduction
        // amount is shown in every case, prefixed with a minus sign.
        tv_back.setVisibility(trade.isReturnGold() ? View.VISIBLE : View.GONE);
        tv_gold_des.setText("-" + AppUtils.doble2Str2(trade.getGoldDeduction()) + "元");

        return itemView;
    }

    private void showCard() {
        ViewFljBank viewFljBank = new ViewFljBank(context);
        viewFljBank.setPayMoney(trade.getPayMoney());
        // A full-screen popup with a 0.5 background dim, anchored below the bank-card button.
        final CommonPopupWindow popWnd = new CommonPopupWindow.Builder(context)
                .setView(viewFljBank)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackGroundLevel(0.5f)
                .create();
        popWnd.showAsDropDown(tv_check_card);
        // Any item click in the bank view closes the popup.
        viewFljBank.addItemClickListener(i1 -> {
            popWnd.dismiss();
        });
    }

    private void showCancel() {
        ViewOrderCancel viewOrderCancel = new ViewOrderCancel(context);
        new MaterialDialog.Builder(context)
                .title("取消原因")
                .customView(viewOrderCancel, false)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive((dialog, which) -> cancelApi(viewOrderCancel.getReason()))
                .show();
    }

    private void cancelApi(String reason) {
        showProcessDialog(null);
        new Thread(() -> {
            final AppApi.AppApiResponse response = ProductApi.cancelOrder(productTradeId, reason);
            // The progress dialog is closed before the result is handled on the UI thread.
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    // Reloading re-renders the whole screen; a trade that is no longer waiting
                    // then hides the cancel and bank-card buttons.
                    loadData();
                    // The broadcast uses this action string so listeners registered for it
                    // elsewhere can react to the cancellation.
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CancelOrder");
                } else {
                    // On failure the screen closes first and then the error from the response is
                    // reported.
                    finish();
                    handleError(response);
                }

            });
        }).start();
    }

    /**
     * 复制运单号到剪切板
     **/
    private void copyTrackingNo() {
        ClipboardManager clipboardManager = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE));
        ClipData clipData = ClipData.newPlainText("text", "123");
        clipboardManager.setPrimaryClip(clipData);
        Tools.Toast_S("单号已复制");
    }

}
