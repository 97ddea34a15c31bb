/*
 * Shows the list of sent notice records stored locally and lets the user open or delete them.
 * Records are read from NoticeSendDao on a worker thread and copied into the list the adapter
 * shares, then the view is refreshed on the UI thread. Tapping a row opens its detail screen, and
 * a RESULT_OK reply reloads the list. Deleting asks for confirmation, calls the remote API and
 * then the local DAO. Pull-to-refresh starts a data sync, and the broadcast receiver reloads the
 * list when a sync broadcast arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeSendAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.NoticeSendDao;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyRecyclerView;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 通知发送记录
 */
public class NoticeSendsActivity extends BaseActivity {
    private Context context;
    private List<NoticeSend> sends;
    private NoticeSendAdapter adapter = null;
    private EmptyRecyclerView rv_sends;
    private SwipeRefreshLayout swipe_refresh;
    private EmptyStatusView view_empty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any view setup, because the adapter, layout manager and dialogs built later
        // all take this context.
        context = this;
        setContentView(R.layout.activity_quick_notice_sends);
        initHead();
        initView();
        initData();
        // Registered last because onReceive uses swipe_refresh and initData uses the adapter, and
        // both exist only after initView.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_history);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    /**
     * 事件监听器
     */
    View.OnClickListener onClickListener = view -> {
        // Only the back area is handled; the right header button is hidden in initHead.
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    };

    void initView() {
        // The adapter is given this same list object, so later loads must change its contents in
        // place rather than assign a new list.
        sends = new ArrayList<>();
        swipe_refresh = findViewById(R.id.swipe_refresh);
        rv_sends = findViewById(R.id.rv_sends);
        view_empty = findViewById(R.id.view_empty);
        adapter = new NoticeSendAdapter(context, sends);
        rv_sends.setLayoutManager(new LinearLayoutManager(context));
        rv_sends.addItemDecoration(new RecycleViewDivider(context));
        rv_sends.setEmptyView(view_empty);
        rv_sends.setAdapter(adapter);
        RvSwipeItemLayout.OnSwipeItemTouchListener mOnSwipeItemTouchListener = new RvSwipeItemLayout.OnSwipeItemTouchListener(context);
        rv_sends.addOnItemTouchListener(mOnSwipeItemTouchListener);
        adapter.setItemViewClick(itemViewClick);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Refreshing only starts the sync here. The list is reloaded when the receiver gets the
        // sync broadcast, and initData then closes the dialog and stops the spinner.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            SynchroDataUtil.SynchroData();
        });
    }


    /**
     * 获取通知发送记录
     */
    void initData() {
        // This avoids opening a second dialog when one is already showing, for example one opened
        // by a pull-to-refresh.
        if (!isShowProcess())
            showProcessDialog(null);
        new Thread(() -> {
            // The list is cleared and refilled in place on the UI thread because the adapter
            // holds this same object.
            List<NoticeSend> loaded = NoticeSendDao.getNoticeSends();
            runOnUiThread(() -> {
                sends.clear();
                sends.addAll(loaded);
                closeProcessDialog();// 关闭加载
                swipe_refresh.setRefreshing(false);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * adapter点击监听
     */
    NoticeSendAdapter.ItemViewClick itemViewClick = ((view, data) -> {
        switch (view.getId()) {
            case R.id.main:
                actionDetail(data);
                break;
            case R.id.btn_del:
                // Only the positive button runs delete; the negative button is given a null
                // listener.
                new CustomDialog.Builder(context)
                        .setTitle(R.string.dlg_title_cancel)
                        .setMessage(String.format(getString(R.string.dlg_del_common_notice_hint), data.getTitle()))
                        .setNegativeButton(R.string.dlg_delete_right, null)
                        .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> delete(data))
                        .create().show();
                break;
        }
    });


    /**
     * 进入详情
     */
    public void actionDetail(NoticeSend data) {
        Intent intent = new Intent(this, NoticeSendDetailActivity.class);
        intent.putExtra("noticeSendId", data.getNoticeSendId());
        // The request code is not checked on return, so any RESULT_OK from this or another request
        // reloads the list.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK)
            initData();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 删除通知
     */
    private void delete(NoticeSend data) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse appResult = NoticeTempletApi.delNoticeSend(data);
            // The local record is deleted only after the server returns "SUCCESS". The item leaves
            // the list only if the DAO also reports success, so on any failure the row stays
            // visible.
            if ("SUCCESS".equals(appResult.resultCode)) {
                if (!NoticeSendDao.deleteSend(data.getNoticeSendId())) {
                    appResult.resultCode = "DbException";
                } else {
                    // data is the item object the adapter passed to the click callback, so this
                    // removes that exact entry from the shared list.
                    sends.remove(data);
                }
            }

            runOnUiThread(() -> {
                closeProcessDialog();// 关闭加载
                // This runs whether or not the delete succeeded, so the dialog is always closed.
                adapter.notifyDataSetChanged();
            });
        }).start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is null if registeReceiver never ran, and then there is nothing to
        // unregister.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }


    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
    }

    Receiver receiver = null;

    /**
     * 接收更新信息
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A SYN_REFRESH broadcast only shows the refresh spinner. Any other registered action,
            // which here is the SYNCHRODATA broadcast, reloads the list.
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction()))
                swipe_refresh.setRefreshing(true);
            else
                initData();
        }

    }
}
