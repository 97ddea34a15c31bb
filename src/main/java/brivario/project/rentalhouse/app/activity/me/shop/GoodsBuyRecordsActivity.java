/*
 * Shows the product purchase records in a pull-to-refresh list, and opens a trade's detail screen
 * when a row is tapped. onCreate sets up the header and the list, then loadList fetches the trades
 * on a worker thread, parses the "ProductTrades" JSON array with Gson and refills the shared
 * productTrades list on the UI thread. Pulling to refresh only calls SynchroDataUtil.SynchroData.
 * The list is reloaded when the receiver registered in onCreate gets one of three broadcast
 * actions, and onDestroy unregisters that receiver.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ProductApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.ProductTrade;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;

public class GoodsBuyRecordsActivity extends BaseActivity {

    private Context context;

    private SwipeRefreshLayout swipe_refresh;
    private EmptyRecyclerView rv_records;
    private EmptyStatusView view_empty;

    /**
     * The single list instance behind the adapter: initView creates it and loadList changes it in
     * place, so it is never reassigned.
     */
    private List<ProductTrade> productTrades;
    private CommonAdapter adapter;
    /**
     * Stays null until registeReceiver runs, which is why onDestroy checks it before
     * unregistering.
     */
    Receiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_buy_records);
        context = this;
        initHead();
        initView();
        // Must come after initView, because loadList writes to productTrades, swipe_refresh and
        // adapter, which initView creates.
        loadList();
        //注册广播接收器
        registeReceiver();
    }

    private void initView() {
        productTrades = new ArrayList<>();
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_records = (EmptyRecyclerView) findViewById(R.id.rv_records);
        view_empty = (EmptyStatusView) findViewById(R.id.view_empty);

        rv_records.setEmptyView(view_empty);
        rv_records.setLayoutManager(new LinearLayoutManager(context));
        // Each row shows the product name, with "(已取消)" appended for a cancelled trade, plus the
        // creation time and the quantity. A buy amount of 2, for example, is shown as "X 2". The
        // pending amount line is only visible when isWating is true.
        adapter = new CommonAdapter(context, productTrades, R.layout.item_gold_log) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                ProductTrade log = (ProductTrade) item;
                String goodsName = log.getProductName();
                holder.setText(R.id.tv_description, log.isCancel() ? (goodsName + "(已取消)") : goodsName);
                holder.setText(R.id.tv_create_time, log.getCreateTime());
                holder.setText(R.id.tv_amount, "X " + log.getBuyAmount());
                holder.setText(R.id.tv_pay_money, "待转金额" + AppUtils.doble2Str2(log.getPayMoney()) + "元");
                holder.setVisible(R.id.tv_pay_money, log.isWating());
                RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.rl_content);
                // Alpha is set in both branches because a recycled row view keeps the alpha of the
                // trade it showed before, so a cancelled row's 0.5 would otherwise carry over.
                if (log.isCancel()) {
                    relativeLayout.setAlpha(0.5f);
                } else {
                    relativeLayout.setAlpha(1f);
                }
            }
        };
        rv_records.setAdapter(adapter);
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseViewHolder holder, int position) {
                Intent intent = new Intent(context, ProductTradeDetailActivity.class);
                // position indexes productTrades, the list the adapter draws from, so it matches
                // the tapped row as long as that list is changed only on the UI thread in
                // loadList.
                intent.putExtra("productTradeId", productTrades.get(position).getProductTradeId());
                startActivity(intent);
            }
        });
        //下拉纵向刷新
        swipe_refresh.setColorSchemeColors(context.getResources().getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched off only inside loadList, so it keeps running until one
                // of the Receiver's broadcasts triggers a reload.
                SynchroDataUtil.SynchroData();
            }
        });
    }

    private void loadList() {
        // Both branches below close this dialog, so it does not stay open whether the request
        // succeeds or fails.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on this worker thread rather than the main thread. Only the
                // view updates are posted back with runOnUiThread.
                AppApi.AppApiResponse response = ProductApi.getProductTrades();
                // On any result code other than SUCCESS the process dialog and refresh spinner are
                // closed, the error is shown and the old records stay.
                if ("SUCCESS".equals(response.resultCode)) {
                    // The JSON is parsed here on the worker thread, and the list is only swapped
                    // on the UI thread, where the adapter reads it.
                    List<ProductTrade> trades = new Gson().fromJson(AppUtils.getStrByJson(response.content, "ProductTrades"),
                            new TypeToken<List<ProductTrade>>() {}.getType());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clears and refills, on the UI thread, the same list instance that was
                            // handed to the adapter in initView, rather than assigning a new list,
                            // so notifyDataSetChanged works on the data the adapter was built with.
                            productTrades.clear();
                            productTrades.addAll(trades);
                            closeProcessDialog();
                            swipe_refresh.setRefreshing(false);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        closeProcessDialog();
                        swipe_refresh.setRefreshing(false);
                        handleError(response);
                    });
                }
            }
        }).start();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("购买记录");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
    * 注册广播接收器
    * */
    private void registeReceiver() {
        receiver = new Receiver();
        // The three actions listed here are the same ones Receiver.onReceive handles, so any
        // action added here also needs a case there to have an effect.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete",
                "brivario.project.rentalhouse.app.common.Constants.CancelOrder");
    }

    /*
     * 销毁广播接收器
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
            case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
            case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
            case "brivario.project.rentalhouse.app.common.Constants.CancelOrder":
                // Each of the three actions reloads the whole list from the server, which shows
                // the process dialog again. Any other action falls through the switch and is
                // ignored.
                loadList();
                break;
            }
        }
    }

}
