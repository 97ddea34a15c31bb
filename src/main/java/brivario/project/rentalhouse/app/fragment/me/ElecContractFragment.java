/*
 * Shows a paged list of lease contracts from ElecContractApi, with a grid of status filters above
 * it. Each load runs on a background thread and posts its response to handler. The handler parses
 * the "list" field and passes it to loadComplete, which either replaces the list or extends it.
 * Filter taps, the load-more listener and Receiver's broadcasts all go through loadData. They
 * share pageIndex, status and isLoadMore, which decide which page is requested and whether results
 * replace or append. Tapping a contract opens its preview screen.
 */
package brivario.project.rentalhouse.app.fragment.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.tenants.LeaseContractPreviewActivity;
import brivario.project.rentalhouse.app.adapter.ElecContractAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseCheckAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.entity.EntityBase;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 电子合同
 */
@ContentView(R.layout.fragment_elec_contract)
public class ElecContractFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onActivityCreated, so initView can use it to build the
     * layout managers and the empty view.
     */
    Context context;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;
    @ViewInject(R.id.rv_contracts)
    RecyclerView rv_contracts;
    @ViewInject(R.id.rv_filters)
    RecyclerView rv_filters;
    private LeaseContractItem elecContract;
    /**
     * Holds the same items in the same order as the adapter, so a position from the click listener
     * indexes the tapped contract; loadComplete keeps the two in step.
     */
    private List<LeaseContractItem> elecContracts;
    /**
     * False means the next response replaces the list, and true means it is appended; it is set
     * before each loadData call.
     */
    private boolean isLoadMore;
    private ElecContractAdapter mAdapter;
    /**
     * Taken from the fragment arguments and passed unchanged to every list request.
     */
    private int leaseEnd = 0;
    BaseCheckAdapter filterAdapter;
    List<KeyValueInfo> filters = new ArrayList<>();//筛选条件

    /**
     * The next page to request. It is reset to 1 for a fresh load and advanced only after a
     * successful response, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * -1 means no filter; otherwise it holds the key of the checked filter (1, 2, 3 or 0), which
     * is sent as the request's status.
     */
    private int status = -1;
    /**
     * Created without an explicit Looper, so it handles messages on the thread that built the
     * fragment, not on the worker thread that made the request.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog and the refresh spinner are cleared for every response, whether it
            // succeeded or failed.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4:
                        // Only the "list" field of the response content is read.
                        List<LeaseContractItem> contractItems = new Gson().fromJson(AppUtils.getStrByJson(response.content, "list"),
                                new TypeToken<List<LeaseContractItem>>() {
                                }.getType());
                        loadComplete(contractItems);
                        break;
                }
            } else {
                // pageIndex is not advanced here, so the next load-more retries the same page.
                mAdapter.loadMoreFail();
                handleError(response);
            }
            // Load-more is turned back on after every response, whatever its result.
            mAdapter.setEnableLoadMore(true);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing, so leaseEnd stays 0.
        if (getArguments() != null) leaseEnd = getArguments().getInt("leaseEnd");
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
        // Views and adapters must exist before loadData, whose response refills elecContracts and
        // shows results in mAdapter.
        initView();
        loadData();
        registerReceiver();
    }

    private void initView() {
        initFilter();
        initContract();

    }

    /**
     * 筛选
     */
    private void initFilter() {
        // The list must be filled before the adapter is built, because the adapter displays this
        // same list.
        getFilters();
        rv_filters.setLayoutManager(new GridLayoutManager(context, 4));
        filterAdapter = new BaseCheckAdapter(R.layout.item_single_text_check, filters) {
            @Override
            protected void convert(BaseViewHolder holder, EntityBase item) {
                KeyValueInfo tag = (KeyValueInfo) item;
                holder.setText(R.id.tv_name, tag.value.toString());
                holder.setSelected(R.id.tv_name, tag.isChecked());
            }
        };
        rv_filters.setAdapter(filterAdapter);
        filterAdapter.setOnItemClickListener((adapter, view, position) -> {
            KeyValueInfo filter = filters.get(position);
            // Tapping the checked filter clears it and shows all contracts. Tapping any other
            // filter checks only that one and uses its key. For example, tapping "签署中" sets status
            // 2, and tapping it again sets -1. Every tap reloads from page 1.
            if (filter.isChecked()) {
                filter.setChecked(false);
                status = -1;
                filterAdapter.notifyDataSetChanged();
            } else {
                filterAdapter.checkSingle(position);
                status = (Integer) filter.key;
            }
            isLoadMore = false;
            loadData();
        });
    }

    private void getFilters() {
        filters.add(new KeyValueInfo(Integer.valueOf(1), "草稿"));
        filters.add(new KeyValueInfo(Integer.valueOf(2), "签署中"));
        filters.add(new KeyValueInfo(Integer.valueOf(3), "签署完成"));
        filters.add(new KeyValueInfo(Integer.valueOf(0), "已作废"));
    }

    /**
     * 电子合同列表
     */
    private void initContract() {
        elecContracts = new ArrayList<>();
        rv_contracts.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        mAdapter = new ElecContractAdapter(elecContracts);
        rv_contracts.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Stored before actionMeterDetail runs, because that method reads this field.
            elecContract = elecContracts.get(position);
            switch (view.getId()) {
                case R.id.cl_content:
                    actionMeterDetail();
                    break;
            }
        });
        // The adapter calls this when the list is scrolled to its footer; loadData then requests
        // the current pageIndex.
        mAdapter.setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadData();
        });
        initEmpty();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // This listener does not call loadData itself. The list reloads when Receiver gets a
        // reload broadcast, and handler stops the spinner when a response arrives.
        swipe_refresh.setOnRefreshListener(() -> {
            SynchroDataUtil.SynchroData();
        });
    }

    private void initEmpty() {
        EmptyStatusView emptyView = new EmptyStatusView(context);
        emptyView.setTvEmptyBottom("暂无电子合同");
        emptyView.setIvEmpty(R.drawable.empty_orders);
        mAdapter.setEmptyView(emptyView);
    }

    /**
     * 获取数据
     */
    private void loadData() {
        // A fresh load restarts at page 1 (the local list is emptied once the response arrives); a
        // load-more requests the current pageIndex.
        if (!isLoadMore) {
            pageIndex = 1;
        }
        showProcessDialog(null);
        // The network call runs off the calling thread. Message code 4 matches the only case
        // handler parses.
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getLeaseContracts(pageIndex, status, leaseEnd);
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 数据加载完成
     */
    private void loadComplete(List<LeaseContractItem> elecContracts) {
        // Example: a fresh load requests page 1 and a success sets pageIndex to 2, so the next
        // load-more requests page 2.
        pageIndex++;
        // A null list counts as zero items.
        int size = elecContracts == null ? 0 : elecContracts.size();
        if (!isLoadMore) {
            // On a fresh load the local list is emptied and the adapter takes the response list.
            // The addAll below refills the local list, so both end up holding the same items.
            this.elecContracts.clear();
            mAdapter.setNewData(elecContracts);
        } else {
            if (size > 0) {
                mAdapter.addData(elecContracts);
            }
        }
        if (elecContracts != null) {
            this.elecContracts.addAll(elecContracts);
        }
        // page size is 20; fewer items means no further page
        if (size < 20) {
            // Fewer than 20 items ends paging. A fresh load passes true, which hides the load-more
            // footer; a load-more passes false, so the footer shows that the end was reached.
            mAdapter.loadMoreEnd(!isLoadMore);
        } else {
            mAdapter.loadMoreComplete();
        }
        // The filter bar is hidden only when no filter is active and there are no contracts. With
        // status 0 and an empty result it stays visible, so the filter can be cleared.
        rv_filters.setVisibility(status == -1 && this.elecContracts.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Event(value = {R.id.tv_delete})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                break;
        }
    }

    private void actionMeterDetail() {
        // Passes the contract chosen in the child click listener as the Serializable extra
        // "leaseContractItem".
        Intent contract = new Intent(context, LeaseContractPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaseContractItem", elecContract);
        contract.putExtras(bundle);
        startActivity(contract);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver stays null until onActivityCreated registers it, so the check skips
        // unregistering a receiver that was never registered.
        if (receiver != null) super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    /**
     * 动态注册广播接收者
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // Registers the eight action strings that Receiver switches on, using BaseFragment's
        // helper.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.ModifyLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.DelLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign",
                "brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn",
                "brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while the fragment is not marked user-visible, so a hidden
            // tab keeps its old list.
            if (getUserVisibleHint()) {
                switch (action) {
                    case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                        // Only shows the spinner; it does not load anything.
                        swipe_refresh.setRefreshing(true);
                        break;
                    case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    case "brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn":
                    case "brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain":
                        // Reloads from page 1 and keeps the current status filter.
                        isLoadMore = false;
                        loadData();
                        break;
                    case "brivario.project.rentalhouse.app.common.Constants.ModifyLeaseContract":
                    case "brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract":
                    case "brivario.project.rentalhouse.app.common.Constants.DelLeaseContract":
                    case "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign":
                    default:
                        // These actions also reload from page 1.
                        isLoadMore = false;
                        loadData();
                        break;

                }
            }
        }
    }
}
