/*
 * Shows the user's paged electronic-contract purchase records in a RecyclerView with load-more and
 * an empty view. loadData fetches one page on a worker thread and posts the response to handler,
 * which parses the "list" array and passes it to loadComplete to sort, merge and update the paging
 * state. isLoadMore decides whether a page replaces the list or is appended. Pull-to-refresh only
 * calls SynchroDataUtil.SynchroData; the list is reloaded from page 1 when one of the registered
 * sync or pay-complete broadcasts reaches Receiver while the fragment is visible.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.shop.ContractTradeDetailActivity;
import brivario.project.rentalhouse.app.activity.me.shop.ElecContract.EcRecordDetailActivity;
import brivario.project.rentalhouse.app.adapter.ElecContractBuyRecordAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.ElecContractRecord;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * ElecContractBuyRecord
 */
@ContentView(R.layout.fragment_elec_contract_buy_record)
public class ElecContractBuyRecordFragment extends BaseFragment {
    @ViewInject(R.id.rv_records)
    RecyclerView rv_records;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    Context context;

    /**
     * Set true by the load-more listener and set false only in Receiver's default branch; it
     * decides both the requested page and whether results replace or extend the list.
     */
    private boolean isLoadMore;
    /**
     * Next page to request; reset to 1 on a fresh load and raised after every response parsed by
     * loadComplete.
     */
    private int pageIndex = 1;
    private List<ElecContractRecord> records;
    private ElecContractBuyRecordAdapter mAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first: handler and loadComplete use mAdapter and records, which it
        // creates.
        initView();
        loadData();
        registerReceiver();
    }

    private void initView() {
        records = new ArrayList<>();
        rv_records.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        mAdapter = new ElecContractBuyRecordAdapter(R.layout.item_elec_contract_record, records);
        rv_records.addItemDecoration(new RecycleViewDivider(context, false));
        rv_records.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadData();
        });
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // position indexes records, which loadComplete keeps in the same order as the
            // adapter's data.
            ElecContractRecord record = records.get(position);
            Intent intent;
            // Type 0 opens the trade detail by its id; any other type passes the whole record as a
            // Serializable extra.
            if (record.getType() == 0) {
                intent = new Intent(context, ContractTradeDetailActivity.class);
                intent.putExtra("contractTradeId", record.getContractTradeId());
            } else {
                intent = new Intent(getActivity(), EcRecordDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("elecContractRecord", record);
                intent.putExtras(bundle);
            }
            startActivity(intent);
        });

        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The refresh spinner is turned off only in handler, after a later load finishes.
        swipe_refresh.setOnRefreshListener(SynchroDataUtil::SynchroData);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyBottom("暂无购买记录");
        emptyStatusView.setIvEmpty(R.drawable.empty_orders);
        mAdapter.setEmptyView(emptyStatusView);
    }

    private void loadData() {
        // A fresh load restarts at page 1. records is emptied when the new page arrives.
        if(!isLoadMore){
            pageIndex = 1;
        }
        showProcessDialog(null);
        // The network call runs off the main thread; its result is posted as message 4 to handler,
        // which runs on the thread that created the fragment.
        new Thread(() -> {
            AppApi.AppApiResponse apiResponse = ElecContractApi
                    .getElecContractTrades(pageIndex);
            Message message = handler.obtainMessage(4);
            message.obj = apiResponse;
            handler.sendMessage(message);
        }).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog and the refresh spinner are cleared for both success and failure.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Only a "SUCCESS" result code is parsed; any other code marks load-more as failed and
            // passes the response to handleError.
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        String jsonStr = AppUtils.getStrByJson(response.content, "list");
                        Gson gson = new Gson();
                        List<ElecContractRecord> iList = gson.fromJson(jsonStr, new TypeToken<List<ElecContractRecord>>() {
                        }.getType());
                        loadComplete(iList);
                        break;
                }
            } else {
                mAdapter.loadMoreFail();
                handleError(response);
            }
            // Load-more is re-enabled after every response, including failures, so the user can
            // retry.
            mAdapter.setEnableLoadMore(true);
        }
    };

    private void loadComplete(List<ElecContractRecord> iList) {
        // Raised even for an empty page; for example, a first load sets pageIndex to 2, so the
        // next load-more asks for page 2.
        pageIndex++;
        int size = iList == null ? 0 : iList.size();
        // On API 24 and above, records are sorted newest first by payDateTime in "yyyy-MM-dd
        // HH:mm" form; below that the server order is kept.
        if (iList != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            iList.sort((o1, o2) -> CalendarUtils.compare(o2.getPayDateTime(), o1.getPayDateTime(),
                    "yyyy-MM-dd HH:mm"));
        }
        // A fresh load replaces the adapter data and clears records; a load-more appends only when
        // the page has at least one item.
        if (!isLoadMore) {
            records.clear();
            mAdapter.setNewData(iList);
        } else {
            if (size > 0) {
                mAdapter.addData(iList);
            }
        }
        if (iList != null) {
            // records mirrors what was added to the adapter, so item clicks can look up a record
            // by position.
            records.addAll(iList);
        }
        // A page of fewer than 20 items is taken as the last: 13 items end paging, while exactly
        // 20 allow another request. loadMoreEnd gets true after a fresh load and false after a
        // load-more.
        if (size < 20) {
            mAdapter.loadMoreEnd(!isLoadMore);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;
    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.PayComplete");
    }
    private class Receiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the fragment is not visible to the user.
            if (getUserVisibleHint()) {
                switch (action) {
                    // SYN_REFRESH only shows the spinner; SYNCHRODATA and PayComplete reset to
                    // page 1 and reload.
                    case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                        swipe_refresh.setRefreshing(true);
                        break;
                    default:
                        isLoadMore = false;
                        loadData();
                        break;
                }
            }
        }
    }
}
