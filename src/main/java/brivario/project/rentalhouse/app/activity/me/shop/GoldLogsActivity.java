/*
 * Shows the user's gold balance and a paged list of gold transaction logs. From this screen the
 * user can open a detail page for one entry, the agreement web page, or a rule dialog. onCreate
 * builds the views, loads page 1 on a background thread, and registers a broadcast receiver.
 * loadList posts each result back to the UI thread, where loadComplete either replaces or appends
 * the adapter rows and copies them into goldLogs. Pull-to-refresh only starts a sync, and the sync
 * broadcast reloads from page 1. The load-more listener, the receiver and loadComplete all share
 * pageIndex and isLoadMore.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.GoldApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.GetGoldLogs;
import brivario.project.rentalhouse.app.entity.GoldLog;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class GoldLogsActivity extends BaseActivity {
    private Context context;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_gold_logs;
    private ImageView iv_gold_rule;
    private TextView tv_gold_num;
    /**
     * Next page to request: loadList resets it to 1 for a refresh, and loadComplete increments it
     * after each successful page.
     */
    private int pageIndex = 1;

    /**
     * Chooses between appending and replacing rows. Only the load-more listener sets it true, and
     * only the sync receiver sets it back to false.
     */
    private boolean isLoadMore;
    /**
     * Balance taken from the "goldNum" double extra and truncated to int, so 12.7 shows as 12 and
     * a missing extra shows as 0.
     */
    private int goldNum;

    private BaseQuickAdapter adapter;
    /**
     * Copy of the adapter's rows, kept so the click listener can look up the clicked entry by its
     * position.
     */
    List<GoldLog> goldLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_accounts);
        goldNum = (int) getIntent().getDoubleExtra("goldNum", 0);
        context = this;
        initHead();
        initView();
        loadList();
        // Registered after the first load starts; onDestroy unregisters it if it was set.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("金币");
        btn_head_right.setText("金币协议");
        ll_head_left.setOnClickListener(v -> {
            finish();
        });
        btn_head_right.setOnClickListener(v -> {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", "金币协议");
            intent.putExtra("webUrl", AppApi.URL_GOLD_AGREEMENT);
            startActivity(intent);
        });
    }

    private void initView() {
        iv_gold_rule = findViewById(R.id.iv_gold_rule);
        tv_gold_num = findViewById(R.id.tv_gold_num);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_gold_logs = findViewById(R.id.rv_gold_logs);
        tv_gold_num.setText(goldNum +"个");
        iv_gold_rule.setOnClickListener(v -> {
            new CustomDialog.Builder(context)
                    .setTitle("金币说明")
                    .setMessage(R.string.text_gold_rule)
                    .setMessageGravity(Gravity.LEFT)
                    .setPositiveButton(R.string.dlg_custom_btn, null)
                    .setCanceledOnTouchOutside(true)
                    .create()
                    .show();
        });

        rv_gold_logs.setLayoutManager(new LinearLayoutManager(context));
        initAdapter();
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh starts a sync; the list reloads when the sync broadcast arrives
        swipe_refresh.setOnRefreshListener(() -> {
            SynchroDataUtil.SynchroData();
        });
    }

    private void initAdapter() {
        goldLogs = new ArrayList<>();
        adapter = new BaseQuickAdapter(R.layout.item_gold_log, null) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                GoldLog goldLog = (GoldLog) item;
                helper.setText(R.id.tv_description, goldLog.getDescription());
                helper.setText(R.id.tv_create_time, goldLog.getCreateTime());
                // Non-negative amounts get an explicit plus sign and red text, and negative ones
                // keep their minus sign and show green: 5.0 shows "+5", -3.0 shows "-3", 0 shows
                // "+0".
                helper.setText(R.id.tv_amount, goldLog.getAmount() >= 0 ? "+"+ (int) goldLog.getAmount() : ""+ (int) goldLog.getAmount());
                helper.setTextColor(R.id.tv_amount,
                        CommonUtils.getColor(goldLog.getAmount()>=0?R.color.Red_light:R.color.GreenDark));
            }
        };
        rv_gold_logs.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Position indexes goldLogs directly, so this list must stay in step with the adapter
            // rows; an empty copy means there is nothing to open.
            if(goldLogs.size() == 0) {
                return;
            }
            Intent intent = new Intent(context, GoldLogDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("goldLog", goldLogs.get(position));
            intent.putExtras(bundle);
            startActivity(intent);
        });
        // Switches to append mode and asks for pageIndex, which loadComplete has already advanced
        // past the last page loaded.
        adapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadList();
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyView = new EmptyStatusView(context);
        emptyView.setTvEmptyTop("暂无数据");
        emptyView.setIvEmpty(R.drawable.empty_abook_water);
        adapter.setEmptyView(emptyView);
    }

    private void loadList() {
        // A refresh restarts at page 1, and its answer replaces the mirror list. A load-more keeps
        // both, so the next page is appended.
        if(!isLoadMore) {
            pageIndex = 1;
        }
        // The network call runs off the UI thread; every view and adapter change is posted back
        // with runOnUiThread.
        new Thread(() -> {
            AppApi.AppApiResponse response = GoldApi.getGoldLogs(pageIndex);
            if("SUCCESS".equals(response.resultCode)) {
                GetGoldLogs getGoldLogs = GetGoldLogs.objectFromData(response.content.toString());
                runOnUiThread(() -> {
                    loadComplete(getGoldLogs.getGoldLogs());
                    adapter.setEnableLoadMore(true);
                    swipe_refresh.setRefreshing(false);
                });
            } else {
                runOnUiThread(() -> {
                    adapter.loadMoreFail();
                    swipe_refresh.setRefreshing(false);
                    adapter.setEnableLoadMore(true);
                    handleError(response);
                });
            }
        }).start();
    }
    private void loadComplete(List<GoldLog> data) {
        // Advanced on every successful answer, even an empty one: a refresh loads page 1 and
        // leaves 2 for the next load-more.
        pageIndex++;
        int size = data == null ? 0 : data.size();
        if(!isLoadMore) {
            // On a refresh the adapter takes the new page as its whole data set, and the copy is
            // cleared here and refilled just below.
            adapter.setNewData(data);
            goldLogs.clear();
        } else {
            if(size > 0) {
                adapter.addData(data);
            }
        }
        if(data != null) {
            goldLogs.addAll(data);
        }
        // A page shorter than 20 items means there is nothing more to load
        if(size < 20) {
            // A refresh passes true and a load-more passes false. For example, a refresh returning
            // 7 items ends paging with true, while a page of exactly 20 calls loadMoreComplete so
            // another load-more can follow.
            adapter.loadMoreEnd(isLoadMore == false);
        } else {
            adapter.loadMoreComplete();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    //<editor-fold desc="注册广播">
    Receiver receiver = null;
    private void registeReceiver() {
        receiver = new Receiver();
        // This action string must match the case in Receiver.onReceive, or sync broadcasts will
        // not reload the list.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA": {
                    // Shows the spinner and forces replace mode, so the reload restarts at page 1
                    // whatever paging had reached.
                    swipe_refresh.setRefreshing(true);
                    isLoadMore = false;
                    loadList();
                    break;
                }
                default:
                    break;
            }
        }
    }
    //</editor-fold>
}
