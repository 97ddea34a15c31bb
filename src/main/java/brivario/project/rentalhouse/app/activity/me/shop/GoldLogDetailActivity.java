/*
 * Shows one gold log entry that arrives as a serialized GoldLog intent extra: the signed amount,
 * its description and key/value detail rows. For two source paths it also offers a link to the
 * originating trade. The log is read once in onCreate and must be present, because initView
 * dereferences it right away.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.entity.GoldLog;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class GoldLogDetailActivity extends BaseActivity {

    private GoldLog goldLog;
    private Context context;
    private TextView tv_amount, tv_reason, tv_detail;
    private LinearLayout ll_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_log_detail);
        this.context = this;
        this.goldLog = (GoldLog) getIntent().getSerializableExtra("goldLog");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("交易详情");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        tv_amount = findViewById(R.id.tv_amount);
        tv_reason = findViewById(R.id.tv_reason);
        ll_detail = findViewById(R.id.ll_detail);
        tv_detail = findViewById(R.id.tv_detail);
        setAmount();
        tv_reason.setText(goldLog.getDescription());
        createDetail();
        tv_detail.setOnClickListener(v -> {
            //需要跳转的情况,path==2或者path==4
            if (goldLog.getPath() == 4){
                actionProductTrade();
            } else{
                actionAccountTrade();
            }
        });
        // The link is visible only for paths 2 and 4. The click handler sends 4 to the product
        // trade screen and anything else to the account trade screen, so in practice path 2 opens
        // the account trade.
        tv_detail.setVisibility(goldLog.getPath() == 2 || goldLog.getPath() == 4 ? View.VISIBLE : View.GONE);
    }

    private void actionAccountTrade() {
        Intent intent = new Intent(context, TradeDetailActivity.class);
        // Both targets receive the same sourceId, but each reads it under its own extra key.
        intent.putExtra("tradeId", goldLog.getSourceId());
        startActivity(intent);
    }

    private void actionProductTrade() {
        Intent intent = new Intent(context, ProductTradeDetailActivity.class);
        intent.putExtra("productTradeId", goldLog.getSourceId());
        startActivity(intent);
    }

    private void setAmount() {
        // The cast truncates toward zero. For example, 12.7 shows "+12", -3.9 shows "-3", and 0
        // counts as non-negative and shows "+0" in red.
        String amount = goldLog.getAmount() >= 0 ? "+" + (int) goldLog.getAmount() : (int) goldLog.getAmount() + "";
        tv_amount.setText(amount);
        int color = goldLog.getAmount() >= 0 ? R.color.Red_light : R.color.GreenDark;
        tv_amount.setTextColor(CommonUtils.getColor(color));
    }

    private void createDetail() {
        Map<String, String> detail = goldLog.getDetail();
        ll_detail.removeAllViews();
        // Rows are rebuilt from scratch in the map's keySet iteration order, using the same
        // margins as the contract trade screen.
        for (String key : detail.keySet()) {
            View singleItem = BillUtils.createSingleItem(context, key, detail.get(key), R.color.text_state_color5, R.color.text_state_color5, 12, 32);
            ll_detail.addView(singleItem);
        }
    }

}
