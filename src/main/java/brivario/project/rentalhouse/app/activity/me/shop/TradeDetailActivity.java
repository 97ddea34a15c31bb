/*
 * Shows one trade, looked up by the id passed in the intent, and lets the user cancel it only
 * while isWating is true. onCreate sets up the header and views, then loadData fetches the trade
 * on a background thread and passes the parsed Trade to setData on the UI thread. setData fills
 * the status, cancel, item, invoice and address sections. The trade and color fields are shared
 * state: loadData and setData set them, and the section builders and popups read them, so those
 * run only after a successful load. A successful cancel reloads the trade and sends a broadcast,
 * while a failed load or cancel shows the error and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.Trade;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.ViewOrderCancel;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * 功能描述：交易详情
 */
public class TradeDetailActivity extends BaseActivity {
    /**
     * Defaults to 0 when the extra is missing, and that 0 is still sent to the API.
     */
    private int tradeId;
    private Context context;
    /**
     * Null until the first successful load; setData and every click handler dereference it.
     */
    private Trade trade;
    /**
     * Status color resource id chosen in setData and reused for the payable-amount row in
     * createCalc, so setData must assign it first.
     */
    private int color;
    private ConstraintLayout cl_content;
    private TextView tv_pay_status;
    private TextView tv_trans_reason_label, tv_trans_reason, tv_trans_time;
    private LinearLayout ll_detail, ll_pay, ll_calc, ll_invoice, ll_address;
    private TextView tv_invoice_title;
    private ImageView iv_invoice;
    private TextView tv_address;
    private ShapeTextView tv_check_card;
    private LinearLayout ll_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);

        context = this;
        tradeId = getIntent().getIntExtra("tradeId", 0);
        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();

        tv_head_middle.setText("交易详情");
        btn_head_right.setText("取消订单");

        // The back arrow always returns RESULT_OK, whether or not the trade was cancelled.
        ll_head_left.setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    private void initView() {
        cl_content = findViewById(R.id.cl_content);
        tv_pay_status = findViewById(R.id.tv_pay_status);

        tv_trans_reason_label = findViewById(R.id.tv_trans_reason_label);
        tv_trans_reason = findViewById(R.id.tv_trans_reason);
        tv_trans_time = findViewById(R.id.tv_trans_time);

        ll_detail = findViewById(R.id.ll_detail);
        ll_pay = findViewById(R.id.ll_pay);
        ll_calc = findViewById(R.id.ll_calc);
        ll_invoice = findViewById(R.id.ll_invoice);
        ll_address = findViewById(R.id.ll_address);
        tv_invoice_title = findViewById(R.id.tv_invoice_title);
        iv_invoice = findViewById(R.id.iv_invoice);
        tv_address = findViewById(R.id.tv_address);
        tv_check_card = findViewById(R.id.tv_check_card);
        ll_bottom = findViewById(R.id.ll_bottom);

        iv_invoice.setOnClickListener(view -> {
            showInvoiceRule();
        });
    }

    private void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getTrade(tradeId);
            closeProcessDialog();

            // Only the exact string "SUCCESS" counts as success; any other resultCode, including
            // null, takes the error branch.
            if ("SUCCESS".equals(response.resultCode)) {
                trade = GoldApi.parseTrade(response.content.toString());

                // View updates must run on the UI thread, because this code runs on the worker
                // thread.
                runOnUiThread(() -> setData());
            } else {
                runOnUiThread(() -> {
                    handleError(response);
                    // A failed load reports the error and closes the screen, so no half-filled
                    // detail view is left.
                    finish();
                });
            }
        }).start();
    }

    private void setData() {
        tv_pay_status.setText(trade.payStatusStr());
        // Default for trades that are neither waiting nor cancelled.
        color = R.color.color_complete;
        if (trade.isWating()) {
            // Waiting trades append the amount due: the status text, two spaces, payMoney
            // formatted by doble2Str2, then "元".
            tv_pay_status.setText(trade.payStatusStr() + "  " + AppUtils.doble2Str2(trade.getPayMoney()) + "元");
            color = R.color.text_money_color;
            // The cancel listener is attached only for waiting trades; for other trades the button
            // is hidden below.
            btn_head_right.setOnClickListener(view -> showCancel());
        } else if (trade.isCancel()) {
            color = R.color.GrayDark;
        }
        tv_pay_status.setTextColor(CommonUtils.getColor(color));

        btn_head_right.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);

        tv_check_card.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);

        // Content and bottom bar are made visible only here, after a trade has loaded.
        cl_content.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
        tv_check_card.setOnClickListener(view -> {
            showCard();
        });

        // Order matters, because createCalc reads the color chosen above.
        createCancel();
        createDetail();
        createPay();
        createCalc();
        // An invoice value of 0 means no invoice and any other value shows the paper label.
        // createInvoice shows the address only when the value is exactly 1.
        tv_invoice_title.setText(trade.getInvoice() == 0 ? "不开发票" : "纸质发票");
        createInvoice();
    }

    private void createCancel() {
        // Reason and time show only for cancelled trades. The label shows for waiting trades, is
        // hidden for cancelled ones and is left unchanged otherwise.
        tv_trans_reason.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);
        tv_trans_time.setVisibility(trade.isCancel() ? View.VISIBLE : View.GONE);

        if (trade.isWating()) {
            tv_trans_reason_label.setVisibility(View.VISIBLE);
        } else if (trade.isCancel()) {
            tv_trans_reason.setText(trade.getCancelDesc());
            tv_trans_time.setText(trade.getCancelTime());
            tv_trans_reason_label.setVisibility(View.GONE);
        }
    }

    private void createDetail() {
        createItems(ll_detail, trade.getDetail(), R.color.text_item_color, R.color.text_item_color, 12, 32);
    }

    private void createPay() {
        createItems(ll_pay, trade.getPayItems(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
    }

    private void createCalc() {
        createItems(ll_calc, trade.getCalcItems(), R.color.text_item_color, R.color.text_item_color, 12, 32);
        // The gold deduction row sits between the calc items and the final total row.
        ll_calc.addView(createGoldReturnItem());
        // A payStatus of 2 labels the total as actually paid, and every other status as amount
        // due; the value takes the status color.
        ll_calc.addView(BillUtils.createSingleItem(context, trade.getPayStatus() == 2 ? "实际支付:" : "应支付:", AppUtils.doble2Str2(trade.getPayMoney()) + "元", R.color.text_item_color,
                color, 12, 32));
    }

    private void createInvoice() {
        createItems(ll_invoice, trade.getInvoiceInfo(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
        ll_address.setVisibility(trade.getInvoice() == 1 ? View.VISIBLE : View.GONE);
        tv_address.setText(trade.getAddress());
    }

    private void createItems(LinearLayout linearLayout, Map<String, String> items, int leftColor, int rightColor, int leftSize, int rightSize) {
        // Clearing first stops a reload after a cancel from duplicating rows. Rows follow the
        // map's iteration order.
        linearLayout.removeAllViews();
        for (Map.Entry<String, String> entry : items.entrySet()) {
            linearLayout.addView(BillUtils.createSingleItem(context, entry.getKey(), entry.getValue(), leftColor, rightColor, leftSize, rightSize));
        }
    }

    private View createGoldReturnItem() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_gold_return, null);
        TextView tv_back = view.findViewById(R.id.tv_back);
        TextView tv_gold_des = view.findViewById(R.id.tv_gold_des);

        tv_back.setVisibility(trade.isReturnGold() ? View.VISIBLE : View.GONE);
        // The deduction always carries a leading minus, while the returned-gold marker shows only
        // when isReturnGold is true.
        tv_gold_des.setText("-" + AppUtils.doble2Str2(trade.getGoldDeduction()) + "元");
        return view;
    }

    private void showCard() {
        ViewFljBank view = new ViewFljBank(context);
        view.setPayMoney(trade.getPayMoney());

        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(context).
                setView(view).
                setWidthAndHeight(-1, -1).
                setBackGroundLevel(0.5f).
                create();
        popupWindow.showAsDropDown(tv_check_card);
        // Any item click only dismisses the popup; the position is ignored.
        view.addItemClickListener(position -> {
            popupWindow.dismiss();
        });
    }

    private void showCancel() {
        ViewOrderCancel view = new ViewOrderCancel(context);
        new MaterialDialog.Builder(context)
                .title("取消原因")
                .customView(view, false)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive((dialog, which) -> {
                    // The cancel request is sent only on the positive button, using the reason
                    // read from the custom view at that moment.
                    cancelApi(view.getReason());
                })
                .show();
    }

    private void cancelApi(String orderCancelReason) {
        showProcessDialog(null);
        new Thread(() -> {
            // Runs on the worker thread; the result is handled on the UI thread below.
            AppApi.AppApiResponse response = GoldApi.cancelOrder(tradeId, orderCancelReason);
            closeProcessDialog();
            runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    // On success the screen stays open and reloads, so it shows the cancelled
                    // state; the broadcast action string is sent for other listeners.
                    loadData();
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CancelOrder");
                } else {
                    // On failure the screen closes and the error is reported.
                    finish();
                    handleError(response);
                }
            });
        }).start();
    }

    /**
     * Shows the static invoice rules text, left-aligned; tapping outside the dialog dismisses it.
     */
    private void showInvoiceRule() {
        new CustomDialog.Builder(context)
                .setTitle("发票说明")
                .setMessage(R.string.text_invoice_rule2)
                .setMessageGravity(Gravity.LEFT)
                .setNegativeButton(R.string.dlg_custom_btn, null)
                .setCanceledOnTouchOutside(true)
                .create()
                .show();
    }
}
