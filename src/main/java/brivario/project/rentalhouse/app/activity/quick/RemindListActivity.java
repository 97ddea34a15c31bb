/*
 * Shows the shared reminders grouped into not-expired and expired sections, and lets the user add,
 * open or delete them. Loading reads RemindDao on a worker thread and refills the reminds list
 * that the adapter holds. Every result goes through the handler, which clears the dialogs and
 * spinner, then reloads after a delete (what 3) or expands the groups after a load (what 4).
 * Reloads also follow an OK result from RemindAddActivity and the sync broadcast, while
 * pull-to-refresh starts a data sync instead. initView must run before initData, because the
 * loader writes into the adapter's list.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.RemindAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RemindApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.RemindDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Remind;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 公共提醒事项显示Activity
 *
 */
public class RemindListActivity extends BaseActivity {

    private Context context = this;
    private RemindAdapter adapter = null;
    private RecyclerView rv_reminds;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place and never
     * reassigned after initAdapter, so the adapter always sees the same instance.
     */
    private List<MultiItemEntity> reminds;
    LinearLayout ll_add_new;

    /**
     * Position of the most recently clicked item row.
     */
    private int currPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_remind_list);
        initHead();
        initView();
        initData();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_index_item_remind);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_add_new =(LinearLayout) this.findViewById(R.id.ll_add_new);
        ll_add_new.setOnClickListener(onClickListener);

        rv_reminds = this.findViewById(R.id.rv_reminds);
        swipe_refresh = this.findViewById(R.id.swipe_refresh);

        rv_reminds.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_reminds.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        initAdapter();
        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh starts a data sync rather than reading the DAO; the spinner stays on
        // until the handler next handles a message.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initAdapter() {
        reminds = new ArrayList<>();
        adapter = new RemindAdapter(this, reminds);
        adapter.setOnItemChildClickListener(itemViewClick);
        rv_reminds.setAdapter(adapter);
    }

    //初始化空白view
    private void initEmpty(){
        EmptyStatusView emptyView = new EmptyStatusView(context);
        emptyView.setTvEmptyTop(getString(R.string.text_empty_remind_top));
        emptyView.setIvEmpty(R.drawable.empty_reminder);
        adapter.setEmptyView(emptyView);
    }

    /**
     * Reads the reminds on a worker thread, then clears and rebuilds the list on the main thread.
     * The adapter is told about the new contents only through message 4, which the handler turns
     * into expandAll on the main thread.
     */
    void initData() {
        new Thread(() -> {
            List<Remind> remindList = RemindDao.getReminds();
            // Posting back keeps every change to reminds on the main thread, where the adapter
            // reads the list.
            handler.post(() -> {
                reminds.clear();
                groupList(remindList);
                Message message = handler.obtainMessage(4);
                message.obj = new AppApi.AppApiResponse("SUCCESS", null);
                // dispatchMessage runs handleMessage at once inside this main-thread callback
                // instead of queueing it, so the groups are expanded in the same pass that
                // refilled the list.
                handler.dispatchMessage(message);
            });
        }).start();
    }

    /**
     * 将公共事项按已经过期和未过期分组
     * @param list
     */
    private void groupList(List<Remind> list){
        // An empty result leaves reminds empty, so the adapter shows the empty view set up in
        // initEmpty.
        if(list.size() == 0){
            return;
        }

        Map<Boolean, GroupInfo> groupMap = new HashMap<>();
        for(Remind r : list){
            // Runs before isOutTime is read below; its return value is discarded.
            r.getNextRemindTime();
            // The map holds at most two groups, keyed by the expired flag, so each header is
            // created once; for example reminds [future, past, future] give headers [not-expired,
            // expired] with two and one children.
            GroupInfo gInfo = groupMap.get(r.isOutTime);
            if(gInfo == null){
                gInfo = new GroupInfo(r.isOutTime ? "已过期提醒" : "", "");
                // The list holds only headers at this point, so index 0 puts the not-expired group
                // first whichever kind the DAO returns first.
                if(!r.isOutTime){
                    reminds.add(0, gInfo);
                }else{
                    reminds.add(gInfo);
                }
                groupMap.put(r.isOutTime, gInfo);
            }

            gInfo.addSubItem(r);
        }
    }

    //公共提醒页面监听
    View.OnClickListener onClickListener = (v)-> {
        switch (v.getId()){
            case R.id.ll_add_new:
                Intent intent = new Intent(RemindListActivity.this, RemindAddActivity.class);
                startActivityForResult(intent, 1); // 跳转到添加提醒事项页面
                break;
            case R.id.ll_head_left:
                finish();
                break;
        }
    };

    // 公共提醒itemView上的点击
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        // The cast relies on the clicked row holding a Remind rather than a GroupInfo header, with
        // position indexing the same list the adapter shows.
        final Remind remind = (Remind) reminds.get(position);
        currPos = position;
        switch (view.getId()) {
            case R.id.btn_del:
                CustomDialog.Builder builder = new CustomDialog.Builder(RemindListActivity.this);
                builder.setTitle(R.string.dlg_title_cancel)
                        .setMessage(String.format(getString(R.string.dlg_del_common_remind_hint),remind.getTitle()))
                        .setNegativeButton(R.string.dlg_delete_right, null)
                        .setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(remind);
                            }
                        })
                        .create().show();
                break;
            case R.id.ll_content:
                actionRemindDetail(remind);
                break;
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, success or failure, first clears the progress dialog and the refresh
            // spinner.
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if("SUCCESS".equals(response.resultCode)){
                switch (msg.what) {
                    case 3:
                        initData();// 数据库删除成功后重新加载列表数据
                        break;
                    case 4:
                        adapter.expandAll();
                        break;
                }
            }else{
                // Any non-SUCCESS code, including the DbException set by delete, goes to the base
                // class error handling and skips the reload.
                handleError(response);
            }
        }
    };

    /**
     * 跳转到公共事项详情页面
     * @param remind
     */
    private void actionRemindDetail(Remind remind){
        // Reminds whose isOpen is -1 cannot be opened, so the tap is ignored.
        if (remind.getIsOpen() == -1) {
            return;
        }
        Intent intent = new Intent(RemindListActivity.this, RemindAddActivity.class); // 跳转到添加提醒事项页面
        // The add screen is reused for editing and gets the remind under the key "Remind"; an OK
        // result reloads the list in onActivityResult.
        intent.putExtra("Remind", remind);
        startActivityForResult(intent, 1);
    }

    /**
     * 删除选定的提醒事项
     *
     * @param remind
     *            提醒事项实体类
     */
    void delete(final Remind remind) {
        showProcessDialog(null);
        new Thread(() -> {
            // The server delete runs first, and the local row is removed only after it reports
            // SUCCESS; a local failure turns the response into a DbException error.
            AppApi.AppApiResponse response = RemindApi.remindModify(remind, "REMIND_DEL");
            if("SUCCESS".equals(response.resultCode)){
                if (!RemindDao.delete(remind)) {
                    response.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * 接受返回时的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request code is not checked, so both add and edit returns reload on RESULT_OK.
        if (resultCode == RESULT_OK) {
           initData();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    ResetRoomListReceiver restListReceiver = null;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registeResetListReceiver has run during onCreate.
        if(restListReceiver != null){
            super.unregisterReceiver(restListReceiver);
        }
    }
    /**
     * 注册列表刷新广播
     */
    private void registeResetListReceiver() {
        restListReceiver = new ResetRoomListReceiver();
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
    }
    private class ResetRoomListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only turns the spinner on; the other registered action reloads the list
            // from the DAO.
            if("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            }else {
                initData();
            }
        }
    }
}
