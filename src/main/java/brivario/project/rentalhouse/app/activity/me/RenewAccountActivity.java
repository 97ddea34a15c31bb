/*
 * Shows the account's remaining days and room capacity, and lists its purchase trades page by page
 * in a RecyclerView. onCreate builds the views, then starts background fetches for the purchase
 * durations and the first trade page. Each trade-page fetch is followed by a gold-info fetch,
 * whose result setInfo draws on the UI thread. Background threads post results back with
 * runOnUiThread. Broadcasts for sync, payment and cancellation trigger a fresh reload, and a
 * generation counter drops pages from loads that were already replaced.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.shop.AccountBuyActivity;
import brivario.project.rentalhouse.app.activity.me.shop.TradeDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.GetGoldInfo;
import brivario.project.rentalhouse.app.entity.GetTrades;
import brivario.project.rentalhouse.app.entity.GoldInfo;
import brivario.project.rentalhouse.app.entity.PurchaseInfo;
import brivario.project.rentalhouse.app.entity.Trade;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class RenewAccountActivity extends BaseActivity {

    /**
     * Rooms above this value count as unlimited capacity, both in setInfo and in each trade row.
     */
    public static final int maxCount = 399;
    private TextView tv_days, tv_expire_date, tv_renew,
            tv_room_label, tv_room, tv_total_room, tv_add_room;
    /**
     * Capacity passed to FeeRuleActivity: the real room count, or 400 when capacity is unlimited.
     */
    private int roomCount;
    /**
     * Next trade page to request; reset to 1 on a fresh load and advanced only after a successful
     * page.
     */
    private int pageIndex = 1;
    /**
     * Incremented by each fresh load; a response is applied only if this has not changed since its
     * request began.
     */
    private int loadGeneration;
    private BaseQuickAdapter adapter;
    private SwipeRefreshLayout swipe_refresh;
    private GoldInfo goldInfo;
    private Context context;
    private RecyclerView rv_trades;
    /**
     * True while paging forward; the receiver sets it back to false before a fresh reload.
     */
    private boolean isLoadMore;
    private ProgressBar bar_progress_normal;
    /**
     * Mirrors the adapter's rows so a clicked position can be mapped to its trade id.
     */
    private List<Trade> trades;
    private List<PurchaseInfo.Duration> durations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_account);
        goldInfo = (GoldInfo) getIntent().getSerializableExtra("goldInfo");
        context = this;
        initHead();
        initView();
        loadDuration();
        loadList();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("续费&增容");
        btn_head_right.setText("收费标准");
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> {
            // durations starts empty and is filled in the background, so the button does nothing
            // until the fetch has added items.
            if (durations.size() == 0) {
                return;
            }
            Intent intent = new Intent(context, FeeRuleActivity.class);
            intent.putExtra("durations", (Serializable) durations);
            intent.putExtra("roomCount", roomCount);
            startActivity(intent);
        });
    }

    private void initView() {
        tv_days = (TextView) findViewById(R.id.tv_days);
        tv_expire_date = (TextView) findViewById(R.id.tv_expire_date);
        tv_renew = (TextView) findViewById(R.id.tv_renew);
        tv_room_label = (TextView) findViewById(R.id.tv_room_label);
        tv_room = (TextView) findViewById(R.id.tv_room);
        tv_total_room = (TextView) findViewById(R.id.tv_total_room);
        tv_add_room = (TextView) findViewById(R.id.tv_add_room);
        bar_progress_normal = (ProgressBar) findViewById(R.id.bar_progress_normal);
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_trades = (RecyclerView) findViewById(R.id.rv_trades);
        trades = new ArrayList<>();
        rv_trades.setLayoutManager(new LinearLayoutManager(context));
        // Rows show the purchase path, marked cancelled and faded to half opacity when cancelled;
        // the amount reads "unlimited" unless the trade has rooms and at most maxCount of them.
        adapter = new BaseQuickAdapter<Trade, BaseViewHolder>(R.layout.item_gold_log, null) {
            @Override
            protected void convert(BaseViewHolder helper, Trade item) {
                String path = item.getPathName();
                helper.setText(R.id.tv_description, item.isCancel() ? path + "(已取消)" : path);
                helper.setText(R.id.tv_create_time, item.getBuyTimeDesc());
                helper.setText(R.id.tv_amount, item.getRoomAmount() > 0 && item.getBuyAmount() <= RenewAccountActivity.maxCount ? item.getBuyAmount() + "间" : "容量不限");
                helper.setText(R.id.tv_pay_money, "待转金额" + AppUtils.doble2Str2(item.getPayMoney()) + "元");
                helper.setVisible(R.id.tv_pay_money, item.isWating());
                RelativeLayout rl_content = helper.getView(R.id.rl_content);
                if (item.isCancel()) {
                    rl_content.setAlpha((float) 0.5);
                } else {
                    rl_content.setAlpha(1);
                }
            }
        };
        rv_trades.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Guards clicks while a fresh load has cleared the list but the adapter still shows
            // old rows.
            if (trades.size() == 0) {
                return;
            }
            Intent intent = new Intent(context, TradeDetailActivity.class);
            intent.putExtra("tradeId", trades.get(position).getTradeId());
            startActivity(intent);
        });
        adapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadList();
        });
        setInfo();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Refreshing only calls SynchroDataUtil.SynchroData(); this screen reloads its own data in
        // Receiver when one of the registered broadcasts arrives.
        swipe_refresh.setOnRefreshListener(() -> {
            SynchroDataUtil.SynchroData();
        });
        tv_renew.setOnClickListener(v -> {
            if (goldInfo == null) {
                return;
            }
            // Zero rooms means nothing has been bought yet, so path 1 (new purchase) is used;
            // otherwise path 2 (renewal). This matches the button label set in setInfo.
            actionBuy(goldInfo.getRoomCount() == 0 ? 1 : 2);
        });
        tv_add_room.setOnClickListener(v -> actionBuy(3));
    }

    private void setInfo() {
        if (goldInfo == null) {
            return;
        }
        tv_renew.setText(goldInfo.getRoomCount() == 0 ? "购买" : "续费");
        tv_days.setText(goldInfo.getDaysRemaining() + "");
        tv_expire_date.setText("天  " + goldInfo.getOverdueDate() + "到期");
        tv_room.setText(goldInfo.getResidualCount() + "");
        tv_total_room.setText("间  共" + goldInfo.getRoomCount() + "间");
        // Fewer than 10 days left switches both the day count and the expiry text to the warning
        // colour.
        tv_days.setTextColor(CommonUtils.getColor(goldInfo.getDaysRemaining() < 10 ? R.color.text_state_color1 : R.color.text_item_color));
        tv_expire_date.setTextColor(CommonUtils.getColor(goldInfo.getDaysRemaining() < 10 ? R.color.text_state_color1 : R.color.text_item_color));
        // Zero, negative or over-maxCount capacity is treated as unlimited: the remaining count,
        // the add-room button and the progress bar are hidden, and only the used count is shown.
        if (goldInfo.getRoomCount() <= 0 || goldInfo.getRoomCount() > maxCount) {//容量不限
            roomCount = 400;
            tv_room.setText("容量不限");
            tv_total_room.setText("  已用" + goldInfo.getUseRoomCount() + "间");
            tv_add_room.setVisibility(View.GONE);
            tv_room_label.setVisibility(View.INVISIBLE);
            bar_progress_normal.setVisibility(View.GONE);
        } else {
            roomCount = goldInfo.getRoomCount();
            tv_room.setTextColor(CommonUtils.getColor(isWarn() ? R.color.text_state_color1 : R.color.text_item_color));
            tv_total_room.setTextColor(CommonUtils.getColor(isWarn() ? R.color.text_state_color1 : R.color.text_state_color5));
            tv_add_room.setVisibility(View.VISIBLE);
            tv_room_label.setVisibility(View.VISIBLE);
            bar_progress_normal.setVisibility(View.VISIBLE);
            // For example, if AccountUtils.div gives 0.25 for 30 used of 120 rooms, the bar is set
            // to 25.
            int percent = (int) (AccountUtils.div(goldInfo.getUseRoomCount(), goldInfo.getRoomCount()) * 100);
            // In warning state the fill goes into the secondary progress layer and the primary
            // layer is zeroed, so the bar is drawn with its other layer.
            if (isWarn()) {
                bar_progress_normal.setSecondaryProgress(percent);
                bar_progress_normal.setProgress(0);
            } else {
                bar_progress_normal.setProgress(percent);
                bar_progress_normal.setSecondaryProgress(0);
            }
        }
    }

    // Warn when the remaining rooms drop to 10% of the capacity, at most 10 rooms
    private boolean isWarn() {
        // For example, 25 rooms gives ceil(2.5) = 3, so the warning starts at 3 remaining; 200
        // rooms gives 20, capped to 10.
        int count = (int) Math.ceil(goldInfo.getRoomCount() * 0.1);
        count = count >= 10 ? 10 : count;
        return goldInfo.getResidualCount() <= count;
    }

    private void actionBuy(int path) {//path为1新购，2为续费，3为加租间
        Intent intent = new Intent(context, AccountBuyActivity.class);
        intent.putExtra("path", path);
        Bundle extras = new Bundle();
        extras.putSerializable("goldInfo", goldInfo);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void loadDuration() {
        // Assigned before the thread starts, so the fee-rule button never sees null, only an empty
        // list until the fetch adds items.
        durations = new ArrayList<>();
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = GoldApi.getPurchaseInfo(1);
            closeProcessDialog();
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                PurchaseInfo purchaseInfo = PurchaseInfo.objectFromData(appApiResponse.content.toString());
                durations.addAll(purchaseInfo.getDurations());
            }
        }).start();
    }

    private void loadList() {
        // A fresh load restarts at page 1, clears the mirrored list and bumps the generation. A
        // load-more keeps all three and asks for the current pageIndex.
        if (!isLoadMore) {//是否为加载更多
            pageIndex = 1;
            trades.clear();
            loadGeneration++;
        }
        // Captured now so each posted callback can compare it with the value at delivery time. For
        // example, if page 3 is in flight when a broadcast starts a fresh load, page 3 arrives
        // with the old generation and is ignored.
        final int generation = loadGeneration;
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = GoldApi.getTrades(pageIndex);
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                GetTrades getTrades = GetTrades.objectFromData(appApiResponse.content.toString());
                runOnUiThread(() -> {
                    // A page requested before the latest fresh load is dropped.
                    if (generation != loadGeneration) {
                        return;
                    }
                    loadComplete(getTrades.getTrades());
                    adapter.setEnableLoadMore(true);
                    swipe_refresh.setRefreshing(false);
                });
            } else {
                runOnUiThread(() -> {
                    if (generation != loadGeneration) {
                        return;
                    }
                    swipe_refresh.setRefreshing(false);
                    if (isLoadMore) {
                        adapter.loadMoreFail();
                    }
                });
            }
            // Runs after each trade request, whether it succeeded or not, so the summary header is
            // refreshed too.
            loadGoldInfo();
        }).start();
    }

    /**
     * The parameter shadows the field; this.trades is the mirrored list.
     */
    private void loadComplete(List<Trade> trades) {
        pageIndex++;
        int size = trades == null ? 0 : trades.size();
        // A fresh load replaces the adapter's rows; a load-more appends, and skips an empty page.
        if (!isLoadMore) {
            adapter.setNewData(trades);
        } else {
            if (size > 0) {
                adapter.addData(trades);
            }
        }
        if (trades != null) {
            this.trades.addAll(trades);
        }
        // Pages are treated as 20 items, so a shorter page ends paging. loadMoreEnd hides the end
        // footer after a fresh load and shows it after a load-more.
        if (size < 20) {
            adapter.loadMoreEnd(!isLoadMore);
        } else {
            adapter.loadMoreComplete();
        }
    }

    private void loadGoldInfo() {
        new Thread(() -> {
            AppApi.AppApiResponse appApiResponse = GoldApi.getGoldInfo();
            if (appApiResponse.resultCode.equals("SUCCESS")) {
                // goldInfo is replaced on the background thread; setInfo then reads it on the UI
                // thread.
                goldInfo = GetGoldInfo.objectFromData(appApiResponse.content.toString()).getGoldInfo();
                runOnUiThread(() -> {
                    if (goldInfo != null) {
                        setInfo();
                    }
                });
            } else {
                runOnUiThread(() -> {
                    handleError(appApiResponse);
                });
            }
        }).start();
    }

    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is only set by registeReceiver, which onCreate always calls.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registeReceiver() {
        receiver = new Receiver();
        // Uses the BaseActivity overload that takes the action strings the receiver listens for.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete",
                "brivario.project.rentalhouse.app.common.Constants.CancelOrder");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // SYNCHRODATA shows the refresh spinner and then falls through to the same reload
                // as the other two actions.
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    swipe_refresh.setRefreshing(true);
                case "brivario.project.rentalhouse.app.common.Constants.PayComplete":
                case "brivario.project.rentalhouse.app.common.Constants.CancelOrder":
                    loadGoldInfo();
                    // Cleared before loadList so the reload starts again from page 1 with a new
                    // generation.
                    isLoadMore = false;
                    loadList();
                    break;
            }
        }
    }
}
