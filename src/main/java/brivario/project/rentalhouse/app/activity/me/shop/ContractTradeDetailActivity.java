/*
 * Shows one electronic-contract trade. onCreate reads the trade id from the intent, loadData
 * fetches the trade on a worker thread, and setData then runs on the UI thread to fill the status
 * header and the detail, payment, calculation and invoice sections. Each section is a LinearLayout
 * rebuilt from a key/value map through createItems and BillUtils rows. The shared trade and color
 * fields are set only after a successful load, so every create method must run from setData, and
 * createCalc needs color to be chosen first. A failed load reports the error and closes the
 * screen.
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

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.ContractTrade;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.ViewFljBank;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class ContractTradeDetailActivity extends BaseActivity {

    private Context context;
    private ContractTrade trade;
    private ShapeTextView tv_check_card;
    private int contractTradeId;
    private LinearLayout ll_address, ll_bottom, ll_detail, ll_pay, ll_calc, ll_invoice;
    private ConstraintLayout cl_content;
    private TextView tv_invoice_title, tv_address;
    private ImageView iv_invoice;
    private TextView tv_pay_status, tv_trans_reason, tv_trans_reason_label, tv_trans_time;
    /**
     * Colour resource picked in setData from the trade state; createCalc reuses it for the final
     * amount row, so it matches the status header.
     */
    private int color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        this.context = this;
        // A missing extra gives 0, which is passed to the API unchanged.
        this.contractTradeId = getIntent().getIntExtra("contractTradeId", 0);
        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("交易详情");
        ll_head_left.setOnClickListener(v -> finish());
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
        iv_invoice.setOnClickListener(v -> showInvoiceRule());
    }

    private void loadData() {
        showProcessDialog(null);
        // The request runs off the main thread; anything that touches views is posted back with
        // runOnUiThread.
        new Thread(() -> {
            AppApi.AppApiResponse apiResponse = ElecContractApi.getElecContractTrade(contractTradeId);
            closeProcessDialog();
            // Only a "SUCCESS" result is parsed, from the "ContractTrade" member of the content
            // JSON. Any other result shows the error and finishes, so setData never runs with a
            // null trade.
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                String temp = AppUtils.getStrByJson(apiResponse.content.toString(), "ContractTrade");
                trade = ContractTrade.objectFromData(temp);
                runOnUiThread(()->setData());
            } else {
                runOnUiThread(() -> {
                    handleError(apiResponse);
                    finish();
                });
            }
        }).start();
    }

    private void setData() {
        tv_pay_status.setText(trade.payStatusStr());
        // Default is the completed colour. A waiting trade switches to the money colour and adds
        // the amount due to the status text, a cancelled one turns gray, and any other state keeps
        // the default.
        color = R.color.color_complete;
        if (trade.isWating()) {
            tv_pay_status.setText(trade.payStatusStr() + "  " + AppUtils.doble2Str2(trade.getPayMoney()) + "元");
            color = R.color.text_money_color;
        } else if (trade.isCancel()) {
            color = R.color.GrayDark;
        }
        tv_pay_status.setTextColor(CommonUtils.getColor(color));
        // The card button is shown only while payment is still pending; the listener below is
        // attached either way.
        tv_check_card.setVisibility(trade.isWating() ? View.VISIBLE : View.GONE);
        cl_content.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
        tv_check_card.setOnClickListener(v -> showCard());
        createCancel();
        createDetail();
        createPay();
        createCalc();
        tv_invoice_title.setText(trade.getInvoice() == 0 ? "不开发票" : "纸质发票");
        createInvoice();
    }

    /**
     * Cancel reason and time appear only for a cancelled trade. A waiting trade shows the reason
     * label. Other states leave the label's visibility as the layout sets it.
     */
    private void createCancel() {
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
        ll_calc.addView(createGoldReturnItem());
        // Pay status 2 labels the last row as the amount actually paid. Every other status labels
        // it as the amount due. Both show the same getPayMoney value in the state colour.
        ll_calc.addView(BillUtils.createSingleItem(context, trade.getPayStatus() == 2 ? "实际支付:" : "应支付:",
                AppUtils.doble2Str2(trade.getPayMoney()) + "元", R.color.text_item_color, color, 12, 32));
    }

    private void createInvoice() {
        createItems(ll_invoice, trade.getInvoiceInfo(), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
        // The address row is shown only when invoice is exactly 1, while the title above treats
        // any non-zero value as a paper invoice.
        ll_address.setVisibility(trade.getInvoice() == 1 ? View.VISIBLE : View.GONE);
        tv_address.setText(trade.getAddress());
    }

    private void createItems(LinearLayout parent, Map<String, String> items,
                             int keyColor, int valColor, int leftMargin, int topMargin) {
        // Clearing first keeps rows from piling up if a section is built again. Rows follow the
        // map's keySet iteration order.
        parent.removeAllViews();
        for (String key : items.keySet()) {
            parent.addView(BillUtils.createSingleItem(context, key, items.get(key), keyColor, valColor, leftMargin, topMargin));
        }
    }

    private View createGoldReturnItem() {
        // Inflated with no parent, so the layout root's own layout params are not applied when
        // ll_calc adds it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_gold_return, null);
        TextView tv_back = view.findViewById(R.id.tv_back);
        TextView tv_gold_des = view.findViewById(R.id.tv_gold_des);
        tv_back.setVisibility(trade.isReturnGold() ? View.VISIBLE : View.GONE);
        tv_gold_des.setText("-" + AppUtils.doble2Str2(trade.getGoldDeduction()) + "元");
        return view;
    }

    private void showCard() {
        // Opens a popup sized -1 by -1 (the MATCH_PARENT value) at background level 0.5, showing
        // the amount due. Clicking any item in it dismisses the popup.
        final ViewFljBank viewFljBank = new ViewFljBank(context);
        viewFljBank.setPayMoney(trade.getPayMoney());
        final CommonPopupWindow pop = new CommonPopupWindow.Builder(context)
                .setView(viewFljBank)
                .setWidthAndHeight(-1, -1)
                .setBackGroundLevel(0.5f)
                .create();
        pop.showAsDropDown(tv_check_card);
        viewFljBank.addItemClickListener(position -> pop.dismiss());
    }

    /**
     * Static invoice-rule dialog with left-aligned text. It closes on its single button or on a
     * touch outside.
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
