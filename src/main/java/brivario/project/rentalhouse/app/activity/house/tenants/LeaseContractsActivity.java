/*
 * Shows one tenant's electronic lease contracts in a paged list with pull-to-refresh and
 * load-more, and lets the user start a new contract draft. onCreate reads the tenant and owner
 * from the intent. loadContracts fetches a page on a background thread and posts the response to
 * the handler, which parses it and hands it to loadComplete on the main thread. The contracts
 * list, the selected item and the draft id come from the LeaseContractOpView parent and are shared
 * with its operations. Broadcasts from elsewhere in the app make the list restart at page 1 or
 * update the selected row.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.LeaseContractAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 租客电子合同列表
 */
@ContentView(R.layout.activity_lease_contracts)
public class LeaseContractsActivity extends LeaseContractOpView {

    @ViewInject(R.id.rv_contracts)
    RecyclerView rv_contracts;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.ll_send)
    LinearLayout ll_send;
    private LeaseContractAdapter mAdapter;
    /**
     * Page number of the next request: 1 after a refresh, and one higher after each successful
     * page.
     */
    private int pageIndex = 1;
    private boolean isLoadMore, isClean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // ownerId defaults to 0 when the extra is missing, and is sent to the server with
        // customerId on every page request.
        ownerId = getIntent().getIntExtra("ownerId", 0);
        customerId = getIntent().getStringExtra("customerId");
        // When isClean is true, initView hides the send button, so no new draft can be started
        // from this screen.
        isClean = getIntent().getBooleanExtra("isClean", false);
        initHead();
        initView();
        loadContracts();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("电子合同");
    }

    private void initView() {
        ll_content = findViewById(R.id.ll_content);
        rv_contracts.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        // The adapter starts on the inherited contracts list; loadComplete keeps that list in step
        // with the adapter's data.
        mAdapter = new LeaseContractAdapter(contracts);
        rv_contracts.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadContracts();
        });
        initEmpty();
        mAdapter.setOnItemChildClickListener(onItemChildClickListener);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The swipe gesture runs SynchroDataUtil.SynchroData instead of loadContracts, so this
        // screen reloads its list only when the receiver gets a matching broadcast.
        swipe_refresh.setOnRefreshListener(SynchroDataUtil::SynchroData);
        ll_send.setVisibility(isClean ? View.GONE : View.VISIBLE);
    }

    /**
     * A refresh resets to page 1 (contracts is emptied once its page arrives); a load-more keeps
     * both so the next page is appended.
     */
    private void loadContracts() {
        if (!isLoadMore) {
            pageIndex = 1;
        }
        showProcessDialog(null);
        new Thread(() -> {
            // The network call runs off the main thread; its result goes back as message 4 so the
            // view is updated on the handler's thread.
            AppApi.AppApiResponse response = ElecContractApi.getLeaseContracts(customerId, ownerId, pageIndex);
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    private void loadComplete(List<LeaseContractItem> list) {
        // For example, a refresh that returns 20 rows moves pageIndex from 1 to 2 and calls
        // loadMoreComplete. A following load-more that returns 7 rows appends them for 27 in total
        // and ends paging.
        pageIndex++;
        int size = list == null ? 0 : list.size();
        if (!isLoadMore) {
            // On a refresh the old rows are dropped before the new page is added, so contracts
            // never holds two copies of page 1.
            contracts.clear();
            mAdapter.setNewData(list);
        } else if (size > 0) mAdapter.addData(list);
        if (list != null) contracts.addAll(list);

        // 不足一页（20条）时表示已无更多数据
        if (size < 20) {
            if (isLoadMore) mAdapter.loadMoreEnd();
            else mAdapter.loadMoreEnd(true);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog and the refresh spinner are cleared on every response, whether it
            // succeeded or failed.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        // The rows are read from the "list" field of the response content.
                        List<LeaseContractItem> list = new Gson().fromJson(AppUtils.getStrByJson(response.content, "list"), new TypeToken<List<LeaseContractItem>>() {
                        }.getType());
                        loadComplete(list);
                        break;
                }
            } else {
                mAdapter.loadMoreFail();
                handleError(response);
            }
            // Load-more is switched back on after every response, including failed ones, so the
            // user can scroll to retry.
            mAdapter.setEnableLoadMore(true);
        }
    };

    private void initEmpty() {
        EmptyStatusView statusView = new EmptyStatusView(mContext);
        statusView.setTvEmptyTop("暂无合同");
        statusView.setIvEmpty(0);
        mAdapter.setEmptyView(statusView);
    }

    @Event(value = {R.id.ll_head_left,R.id.ll_send})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_send:
                // Resetting leaseContractId to 0 makes actionDraft start a new draft rather than
                // work on a contract picked earlier.
                leaseContractId = 0;
                actionDraft();
                break;
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();// 创建BroadcastReceiver
        // 注册需要接收的Action
        registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.ModifyLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.DelLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign",
                "brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain",
                "brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregistering here stops broadcasts from reaching the handler and adapter after the
            // activity is gone.
            super.unregisterReceiver(receiver);//不要忘了注销广播
        }
    }

    // 广播接收器（内部类）
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                case "brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain":
                case "brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn":
                    // isLoadMore must be cleared first so that loadContracts resets pageIndex to 1
                    // and loadComplete replaces the rows instead of appending them.
                    isLoadMore = false;
                    loadContracts();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                    // Only shows the spinner; the handler hides it when the next page response
                    // arrives.
                    swipe_refresh.setRefreshing(true);
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract":
                    // Marks the inherited selected item with status 0 and redraws it without
                    // asking the server again.
                    item.setStatus(0);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    // ModifyLeaseContract, DelLeaseContract and ContractLessorSign arrive here and
                    // reload from page 1.
                    isLoadMore = false;
                    loadContracts();
                    break;
            }
        }
    }
}
