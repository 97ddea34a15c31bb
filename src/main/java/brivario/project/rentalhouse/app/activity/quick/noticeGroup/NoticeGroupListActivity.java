/*
 * Lists notice groups read from the local DAO and splits them by type: system groups become fixed
 * rows in a LinearLayout, and custom groups fill a swipeable RecyclerView. loadData reads on a
 * worker thread and sends message 4 to the handler, which rebuilds both lists on the main thread.
 * delete calls the remote API, then the DAO, and sends message 3. A RESULT_OK from the edit
 * screens, or a sync broadcast, triggers a reload. groupCus is the list the adapter holds, so it
 * is changed only on the main thread and then followed by notifyDataSetChanged.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeGroupAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeGroupApi;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class NoticeGroupListActivity extends BaseActivity
{
    private Context context;

    private LinearLayoutCompat ll_group_sys;
    private TextView tv_add;
    private RecyclerView rv_groups;
    /**
     * tempList is written by the loader thread and read in the handler. groupSys and groupCus are
     * cleared and refilled, never reassigned, because the adapter and createGroupSys keep using
     * these same instances.
     */
    private List<NoticeGroup> tempList, groupSys, groupCus;
    private NoticeGroupAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_groupset_list);
        context = this;
        initHead();
        initView();
        loadData();
        registeResetListReceiver();
    }

    @Override
    public void initHead()
    {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_group_set);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView()
    {
        ll_group_sys = (LinearLayoutCompat) findViewById(R.id.ll_group_sys);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(onClickListener);
        groupSys = new ArrayList<>();
        groupCus = new ArrayList<>();
        rv_groups = (RecyclerView) findViewById(R.id.rv_groups);
        rv_groups.setLayoutManager(new LinearLayoutManager(context));
        rv_groups.addItemDecoration(new RecycleViewDivider(context));
        // The adapter receives groupCus by reference, so edits to that list show up after a
        // notifyDataSetChanged call.
        adapter = new NoticeGroupAdapter(this, groupCus);
        rv_groups.setAdapter(adapter);
        rv_groups.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        adapter.setItemViewClick(itemViewClick);
    }

    View.OnClickListener onClickListener = (View v) -> {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_add:
                // Request code 1 is not checked in onActivityResult, where any RESULT_OK reloads
                // the lists.
                startActivityForResult(new Intent(this, NoticeGroupUpdateCustomActivity.class), 1);
                break;
            // This case serves the system rows built in createGroupSys, whose name view carries
            // its NoticeGroup as the tag.
            case R.id.tv_group_name:
                NoticeGroup group = (NoticeGroup) v.getTag();
                actionDetail(group);
                break;
        }
    };

    NoticeGroupAdapter.ItemViewClick itemViewClick = (View v, NoticeGroup group) -> {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_group_name:
                actionDetail(group);
                break;
            case R.id.btn_del:
                // Only the positive button runs delete; the negative button has no listener and
                // just closes the dialog.
                new CustomDialog.Builder(this).setTitle(R.string.dlg_title_cancel)
                        .setMessage(String.format(getString(R.string.dlg_del_common_notice_group_hint), group.getGroupName()))
                        .setNegativeButton(R.string.dlg_delete_right, null)
                        .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> {
                            delete(group);
                        })
                        .create().show();
                break;
        }
    };

    private void actionDetail(NoticeGroup group)
    {
        Intent intent;
        // A type of exactly 4 opens the custom editor, and every other type opens the system
        // editor. The group travels as the "NoticeGroup" extra.
        if (group.getGroupType() == 4) {
            intent = new Intent(this, NoticeGroupUpdateCustomActivity.class);
        } else {
            intent = new Intent(this, NoticeGroupUpdateSysActivity.class);
        }
        intent.putExtra("NoticeGroup", group);
        startActivityForResult(intent, 1);
    }

    void loadData()
    {
        // The DAO read runs off the main thread. The response is built as "SUCCESS" here, so the
        // handler always takes the case 4 path for a load.
        new Thread(() -> {
            tempList = NoticeGroupDao.getList();
            Message msg = handler.obtainMessage(4);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createGroupSys()
    {
        // Old rows are removed first so that repeated reloads do not pile up duplicate system
        // rows.
        ll_group_sys.removeAllViews();
        // Every row shares one params object with a height of 45dp converted to pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 45.0F));
        for (NoticeGroup i : groupSys) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_quick_notice_groupset, null);
            v.setLayoutParams(params);
            TextView tv_group_name = (TextView) v.findViewById(R.id.tv_group_name);
            tv_group_name.setText(i.getGroupName());
            tv_group_name.setTag(i);
            tv_group_name.setOnClickListener(onClickListener);
            ll_group_sys.addView(v);
        }
    }

    void delete(NoticeGroup noticeGroup)
    {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // The server delete comes first, and the local row is removed only when it returns
                // "SUCCESS". If the DAO delete fails, the code is rewritten to "DbException", so
                // the handler routes it to handleError even though the server side succeeded.
                AppApi.AppApiResponse appApiResponse = NoticeGroupApi.noticeModify(noticeGroup, "NOTICE_GROUP_DEL");
                if ("SUCCESS".equals(appApiResponse.resultCode)) {
                    if (!NoticeGroupDao.delete(noticeGroup)) {
                        appApiResponse.resultCode = "DbException";
                    } else {
                        // The removal is posted to the main thread so the adapter's list is not
                        // changed from the worker. It is queued before message 3, so it runs
                        // before notifyDataSetChanged.
                        handler.post(() -> groupCus.remove(noticeGroup));
                    }
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = appApiResponse;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there. It
     * closes the progress dialog for every message, including loads that never opened one.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    case 3:
                        adapter.notifyDataSetChanged();
                        break;
                    case 4:
                        // Types below 4 go to the system list and all others go to the custom
                        // list. For example, types [1, 4, 5] give groupSys [1] and groupCus [4,
                        // 5]. A null tempList leaves both lists empty.
                        groupSys.clear();
                        groupCus.clear();
                        if (tempList != null) {
                            // group types below 4 are system groups, the rest are custom ones
                            for (NoticeGroup i : tempList) {
                                if (i.getGroupType() < 4) {
                                    groupSys.add(i);
                                } else {
                                    groupCus.add(i);
                                }
                            }
                        }
                        createGroupSys();
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(appApiResponse);
            }
        }
    };

    /**
     * This stays null until registeResetListReceiver runs, and onDestroy checks it before
     * unregistering.
     */
    ResetRoomListReceiver restListReceiver = null;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    private void registeResetListReceiver()
    {
        restListReceiver = new ResetRoomListReceiver();
        // This uses BaseActivity's overload that takes action strings. A broadcast of either
        // action reloads the lists.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
    }

    /**
     * The intent's contents are ignored, and every broadcast received simply reruns loadData.
     */
    private class ResetRoomListReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(android.content.Context context, Intent intent)
        {
            loadData();
        }

    }
}
