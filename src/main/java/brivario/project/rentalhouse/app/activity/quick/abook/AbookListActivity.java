/*
 * Shows receivables (type 0) or payables (any other type) from the local database, grouped under
 * one header per pay date. loadList reads the house count and entries on a worker thread and posts
 * message 4, and the main-thread handler rebuilds and expands the grouped list. Deleting runs
 * through AbookUtils with the same handler and message 3; the handler drops the row and broadcasts
 * a delete action, which the registered receiver hears and answers with a full reload.
 * Pull-to-refresh only starts a sync, and the sync broadcasts also drive reloads. The house count
 * decides whether a new entry may be recorded.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.annotation.SuppressLint;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.AbookListAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

/**
 * <p>
 * Description: 应收款，应付款列表页面
 */
public class AbookListActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Context context = this;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_credit;
    private AbookListAdapter adapter;
    /**
     * Adapter-owned display list mixing GroupInfo headers with the AccountBook entries that
     * expandAll inserts under them.
     */
    private List<MultiItemEntity> books;//需要显示的列表
    /**
     * Written by the loading thread and read on the main thread only after message 4 arrives.
     */
    private List<AccountBook> tempAbooks = new ArrayList<>();
    /**
     * Set by the item click just before a delete, and read back by the handler when message 3
     * arrives.
     */
    private int currPos; //在删除时需要的位置
    private LinearLayout ll_record;
    /**
     * Stays 0 until the first load finishes, so tapping record before then shows the no-house
     * dialog.
     */
    private long houseCount;
    private int type;//列表类型，分为应收款或者应付款列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 0);
        OperationLogApi.AddLog(type == 0 ? "查看应收帐" : "查看应付帐", null);
        setContentView(R.layout.activity_abook_credit);
        initHead();
        initView();
        loadList();
        registeResetListReceiver();
    }


    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(type == 0 ? "应收账" : "应付账");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_credit = (RecyclerView) findViewById(R.id.rv_credit);
        ll_record = (LinearLayout) findViewById(R.id.ll_record);
        rv_credit.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_credit.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        initAdapter();
        initEmpty();
        ll_record.setOnClickListener(this);

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Refresh does not reload directly; the list is reloaded when the sync broadcasts reach
        // the receiver.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());//下拉刷新实现同步
    }

    private void initAdapter() {
        books = new ArrayList<>();
        adapter = new AbookListAdapter(this, books);
        adapter.setOnItemChildClickListener(itemViewClick);
        rv_credit.setAdapter(adapter);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop(getString(type == 0 ? R.string.text_empty_abook_income_top : R.string.text_empty_abook_expend_top));
        emptyStatusView.setIvEmpty(type == 0 ? R.drawable.empty_abook_income : R.drawable.empty_abook_expend);
        adapter.setEmptyView(emptyStatusView);
    }

    /**
     * 查询本地数据，并显示
     */
    void loadList() {
        // The dialog opened here is closed by the handler; the posted response is always
        // "SUCCESS", so case 4 always runs after a load.
        showProcessDialog(null);
        new Thread(() -> {
            houseCount = HouseDao.getHouseCount();
            tempAbooks = AbookDao.getAbookByType(type);
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * 组装列表
     */
    private void groupList(List<AccountBook> tempAbooks) {
        // Headers are keyed by getPayDate(0) and added on first sight, so entries dated D1, D2, D1
        // give header D1 with two entries, then header D2 with one.
        Map<String, GroupInfo> groupInfoMap = new HashMap<>();
        for (AccountBook item : tempAbooks) {
            GroupInfo gi = groupInfoMap.get(item.getPayDate(0));
            if (gi == null) {
                gi = new GroupInfo(item.getPayDate(0), "");
                groupInfoMap.put(item.getPayDate(0), gi);
                books.add(gi);
            }
            gi.addSubItem(item);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its result, closes the dialog and stops the refresh spinner.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse returnResult = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(returnResult.resultCode)) {
                switch (msg.what) {
                    case 3:// 删除
                        // Only the row at currPos is removed here; the broadcast that follows
                        // makes the receiver reload and regroup the whole list.
                        books.remove(currPos);
                        adapter.notifyDataSetChanged();
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete");
                        break;
                    case 4:
                        books.clear();
                        groupList(tempAbooks);
                        // expandAll places each header's sub-items after it in books, which is why
                        // groupList adds only headers.
                        adapter.expandAll();
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(returnResult);
            }
        }

    };


    /**
     * 列表内部各个点击事件
     */
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        // position indexes books after expansion, which holds both headers and entries; the cast
        // expects the clicked child view to belong to an entry row.
        AccountBook book = (AccountBook) books.get(position);
        currPos = position;
        switch (view.getId()) {
            case R.id.rl_content:
                // 查看
                actionAbookDetail(book);
                break;
            case R.id.btn_del:// 删除
                AbookUtils.delABookDOp(this, context, book, handler, 3);
                break;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_record:
                if (houseCount == 0) {
                    showMessgeDialog(R.string.text_empty_house_title3,
                            R.string.text_empty_house_content3);
                } else {
                    Bundle bundle = new Bundle();
                    // Opens the record screen with a blank AccountBook of this list's type.
                    bundle.putSerializable("accountBook", new AccountBook().getNewAccountBook(type));
                    startActivity(AbookRecordActivity.class, bundle);
                }
                break;
        }
    }

    private void actionAbookDetail(AccountBook accountBook) {
        Intent intent = new Intent(AbookListActivity.this, AbookDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook", accountBook);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    ResetCustomerListReceiver restListReceiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before registration in onCreate.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    /**
     * <p>
     * 收到同步或账目变更的广播后，重新查询列表
     */
    private void registeResetListReceiver() {
        restListReceiver = new ResetCustomerListReceiver();
        // Listens for sync start, sync refresh and entry add, delete and update actions.
        super.registerReceiver(restListReceiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditAdd",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditDelete",
                "brivario.project.rentalhouse.app.common.Constants.AbookCreditUpdate");
    }

    private class ResetCustomerListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SYN_REFRESH only shows the spinner; every other registered action triggers a fresh
            // loadList.
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(action))
                swipe_refresh.setRefreshing(true);
            else
                loadList();
        }
    }
}
