/*
 * Shows an owner list from OwnerDao.getHOwners, filtered by the search box. Tapping a row opens
 * that owner's bill list, and a delete, once confirmed in a dialog, goes through OwnerApi and then
 * OwnerDao. Every load and delete runs on a new thread and reports back to the handler as a
 * message: what 4 for a list load, what 3 for a delete, each carrying an AppApiResponse. Only the
 * handler changes owners and the adapter. A sequence number throws away results from searches that
 * a newer search has overtaken, and a broadcast receiver re-runs the current search. initView must
 * run before checkContent, because checkContent reads the search box and the adapter's empty view.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.SearchView;

/**
 * 描述：业主历史列表
 */
public class OwnerHListActivity extends BaseActivity implements View.OnClickListener {
    private SearchView sh_search;
    private RecyclerView rv_owner;
    private Context mContext = this;
    private OwnerAdapter adapter;
    /**
     * Backing list handed to the adapter in initAdapter; it is only changed in place (clear,
     * addAll, adapter.remove), so the adapter keeps seeing this same instance.
     */
    private List<Owner> owners;
    /**
     * Set by the last item click; position is read again by the handler when a delete result
     * arrives, to remove that row.
     */
    private Owner owner;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_history);
        initHead();
        initView();
        // First load, using the search text set in initView, by the same path as any later search.
        checkContent();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_onwer_hlist_activity_title);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        sh_search = (SearchView) findViewById(R.id.sh_search);
        rv_owner = (RecyclerView) findViewById(R.id.rv_owner);
        rv_owner.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_owner.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        initAdapter();
        initEmpty();
        // Every search change goes through checkContent, so the empty-view wording and the list
        // both follow the new text.
        sh_search.addSearchListener(s -> checkContent());
        sh_search.setText(null);
        sh_search.setHint("请输入房产/房号/业主/手机号/备注");
        // Registered here and unregistered in onDestroy only if this ran.
        registeResetListReceiver();
    }

    private void initAdapter() {
        owners = new ArrayList<>();
        adapter = new OwnerAdapter(this, owners, 1);
        adapter.setOnItemChildClickListener(itemViewClick);
        rv_owner.setAdapter(adapter);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_owners_his_top));
        emptyStatusView.setTvEmptyBottom(getString(R.string.text_empty_owners_his_bottom));
        emptyStatusView.setIvEmpty(R.drawable.empty_owner_history);
        adapter.setEmptyView(emptyStatusView);
    }

    private void checkContent() {
        String searchParam = sh_search.getText().toString();
        // The adapter wraps the view given in initEmpty inside a FrameLayout, so the
        // EmptyStatusView is its first child; this needs initEmpty to have run first.
        EmptyStatusView emptyView = (EmptyStatusView) ((FrameLayout) adapter.getEmptyView()).getChildAt(0);
        if (emptyView != null) {
            // Empty search text restores the default empty-history wording; any other text blanks
            // the top line and shows a not-found message.
            if (StringUtils.isEmpty(searchParam)) {
                emptyView.setTvEmptyTop(getString(R.string.text_empty_owners_his_top));
                emptyView.setTvEmptyBottom(getString(R.string.text_empty_owners_his_bottom));
            } else {
                emptyView.setTvEmptyTop("");
                emptyView.setTvEmptyBottom("未搜索到相关业主");
            }
        }
        loadList(searchParam);
    }

    /**
     * The lambda parameters shadow the adapter and position fields, hence this.position; the
     * clicked child view id chooses between opening bills and asking to delete.
     */
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        this.position = position;
        owner = this.owners.get(this.position);
        switch (view.getId()) {
            case R.id.ll_content:
                actionOwnerBills();
                break;
            case R.id.btn_del:
                // The dialog hands back a Boolean, which becomes isDelAbook, and the same flag
                // goes to both the server delete and the local delete.
                DialogUtils.showDelOwnerDialog(mContext, owner.getOwnerName(), (o) -> deleteOwner(owner, (Boolean) o));
                break;
        }
    };

    private void actionOwnerBills() {
        Intent intent = new Intent(mContext, OwnerBillListActivity.class);
        // from=1 goes to OwnerBillListActivity together with the owner id.
        intent.putExtra("ownerId", owner.getOwnerId());
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    /**
     * tempOwners holds the newest result between the worker thread and the handler; loadLock
     * guards it and loadSeq, which counts loads so that only the newest one is published.
     */
    private List<Owner> tempOwners = new ArrayList<>();
    private final Object loadLock = new Object();
    private int loadSeq;

    public void loadList(final String searchParam) {
        final int seq;
        synchronized (loadLock) {
            // Each call takes a new number. For example, typing "a" then "ab" gives seq 1 and 2;
            // if load 1 finishes after load 2 has started, it sees loadSeq 2 and returns without
            // touching tempOwners or posting.
            seq = ++loadSeq;
        }
        new Thread(() -> {
            List<Owner> result = OwnerDao.getHOwners(searchParam);
            synchronized (loadLock) {
                if (seq != loadSeq) return;
                tempOwners = result;
            }
            // A made-up SUCCESS response lets list loads share the handler's success path with
            // deletes.
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including list loads, which never opened a dialog.
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 3:// 删除业主.
                        // Removes the row at the position stored by the last item click.
                        adapter.remove(position);
                        break;
                    case 4:// 加载列表.
                        // Copies the staged result into the adapter's list instead of swapping the
                        // list reference.
                        owners.clear();
                        owners.addAll(tempOwners);
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                // Rejected server deletes and the "DbException" case both end here, and the row
                // stays in the list.
                handleError(new AppApi.AppApiResponse(response.resultCode, null));
            }
        }
    };

    void deleteOwner(final Owner owner, final boolean isDelAbook) {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = OwnerApi.deleteOwner(owner, isDelAbook);
                if ("SUCCESS".equals(response.resultCode)) {
                    // The local removal happens only after the server accepts. If the local
                    // removal fails, the response is relabelled so the handler reports an error
                    // instead of removing the row.
                    if (!OwnerDao.deleteOwner(owner, isDelAbook)) {
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();//返回事件
                break;
        }
    }

    ResetRoomListReceiver restListReceiver = null;

    /**
     * Any broadcast it receives re-runs checkContent with the current search text.
     */
    private class ResetRoomListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            checkContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (restListReceiver != null) super.unregisterReceiver(restListReceiver);
    }

    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        // Passes both action names to BaseActivity's registerReceiver overload.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.OwnerHDelete",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }
}
