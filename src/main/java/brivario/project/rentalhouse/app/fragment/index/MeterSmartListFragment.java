/*
 * Lists the smart meters of one type, grouped under their houses in an expandable RecyclerView,
 * and supports adding, deleting and refreshing them. loadData reads the meters from
 * MeterReadingDao on a worker thread into temps and posts GROUP_LIST with a locally built SUCCESS
 * response. The handler then rebuilds meterSmarts by house and expands all groups. Deleting goes
 * through a confirmation dialog, then the remote API, then the local database, and reports back
 * with DEL_METERSMART; a success reloads the list. Pull-to-refresh starts a data sync, and sync or
 * meter broadcasts either show the spinner or reload.
 */
package brivario.project.rentalhouse.app.fragment.index;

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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartDetailActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartSelectSingleHR;
import brivario.project.rentalhouse.app.adapter.MeterSmartAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.MeterReadingDao;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.MeterSmart;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

@ContentView(R.layout.fragment_meter_smart_list)
public class MeterSmartListFragment extends BaseFragment {

    @ViewInject(R.id.rv_smarts)
    RecyclerView rv_smarts;
    @ViewInject(R.id.tv_smart_add)
    TextView tv_smart_add;
    @ViewInject(R.id.swipe_refresh)
    SwipeRefreshLayout swipe_refresh;

    Context context;

    private MeterSmartAdapter mAdapter;

    /**
     * The meter row last tapped. The detail screen and the delete confirmation both read it after
     * the tap.
     */
    private MeterSmart meterSmart;
    /**
     * Replaced wholesale by the worker thread in loadData, and read by the handler after
     * GROUP_LIST arrives.
     */
    private List<MeterSmart> temps = new ArrayList<>();
    /**
     * The adapter is built on this instance, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private List<MultiItemEntity> meterSmarts;
    /**
     * Read from the fragment arguments, defaulting to 0. The value 0 selects the water-meter add
     * label, and any other value selects the electricity label.
     */
    private int smartType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // bundle.
        smartType = getArguments().getInt("smartType", 0);
        View view = x.view().inject(this, inflater, container);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadData();
        registerReceiver();
    }

    private void initView() {
        tv_smart_add.setText(smartType == 0 ? "添加智能水表" : "添加智能电表");
        meterSmarts = new ArrayList<>();
        RecyclerViewLinearLayoutManager linearLayoutManager = new RecyclerViewLinearLayoutManager(context);
        rv_smarts.setLayoutManager(linearLayoutManager);
        mAdapter = new MeterSmartAdapter(meterSmarts);
        rv_smarts.setAdapter(mAdapter);
        rv_smarts.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The tapped position is cast to MeterSmart and stored before either action runs, so
            // both the detail screen and the delete dialog act on that row.
            meterSmart = (MeterSmart) meterSmarts.get(position);
            switch (view.getId()) {
                case R.id.ll_content:
                    actionMeterDetail();
                    break;
                case R.id.btn_del:
                    showDelDialog();
                    break;
                default:
                    break;
            }
        });

        // Runs after mAdapter is created, because the empty view is attached to the adapter.
        initEmpty();

        //下拉刷新
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The spinner started by the pull is stopped when GROUP_LIST is handled, after a
        // SYNCHRODATA broadcast triggers loadData.
        swipe_refresh.setOnRefreshListener(() -> SynchroDataUtil.SynchroData());
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_meter_smart));
        emptyStatusView.setIvEmpty(R.drawable.empty_meter_reading);
        mAdapter.setEmptyView(emptyStatusView);
    }

    private void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            // No remote call is made here, so a SUCCESS response is built locally and the handler
            // always takes the grouping branch for this message.
            temps = MeterReadingDao.getListByType(smartType);
            Message msg = handler.obtainMessage(GROUP_LIST);
            msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            // Both message kinds carry an AppApiResponse. Any result code other than SUCCESS goes
            // to handleError, whatever the message code.
            AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;

            if ("SUCCESS".equals(apiResponse.resultCode)) {
                switch (msg.what) {
                    case DEL_METERSMART:
                        Tools.Toast_S("删除成功");
                        // After a delete the whole list is reread from the database instead of
                        // removing the row from the adapter.
                        loadData();
                        break;
                    case GROUP_LIST:
                        swipe_refresh.setRefreshing(false);
                        // The list is cleared before regrouping so repeated loads do not duplicate
                        // groups.
                        meterSmarts.clear();
                        groupList(temps);
                        //展开
                        mAdapter.expandAll();
                        break;
                    default:
                        break;
                }

            } else {
                handleError(apiResponse);
            }
        }
    };

    private void showDelDialog() {

        // The prompt includes the meter's fee name, and confirming calls delMeterSmart.
        DialogUtils.showDelDialog(context, "删除提醒", "确定删除" + meterSmart.getFeeName() + "?", o -> delMeterSmart());
    }

    private void delMeterSmart() {
        // The target is captured before the thread starts, so a later tap that reassigns
        // meterSmart cannot change which meter is deleted.
        final MeterSmart target = meterSmart;
        new Thread(() -> {
            AppApi.AppApiResponse apiResponse = MeterReadingApi.meterSmartDel(target);
            // The local row is deleted only after the server reports SUCCESS. If the local delete
            // fails, the result code becomes DbException, so the handler shows an error instead of
            // the success toast.
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                boolean delFlag = MeterReadingDao.meterSmartDel(target);
                if (!delFlag) {
                    apiResponse.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(DEL_METERSMART);
            msg.obj = apiResponse;
            handler.sendMessage(msg);
        }).start();
    }

    @Event({R.id.ll_smart_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_smart_add:
                actionAdd();
                break;
            default:
                break;
        }
    }

    private void actionAdd() {
        Intent intent = new Intent(context, MeterSmartSelectSingleHR.class);
        // smartType is forwarded so the add screen works on the same meter type as this list.
        intent.putExtra("smartType", smartType);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds one GroupInfo per house id, in first-seen order, and appends each meter to its
     * house's group. For example, meters A in h1, B in h2 and C in h1 give the groups h1 [A, C]
     * and h2 [B]. Each group's label comes from its first meter's meterType: 0 gives the water
     * label and any other value the electricity label.
     */
    private void groupList(List<MeterSmart> meterSmartList) {

        HashMap housePos = new HashMap<>();

        for (MeterSmart meterSmart1 : meterSmartList) {

            GroupInfo groupInfo = (GroupInfo) housePos.get(meterSmart1.getHouseId());

            if (groupInfo == null) {
                groupInfo = new GroupInfo(meterSmart1.getHouseName(), meterSmart1.getMeterType() == 0 ? "水表" : "电表");
                housePos.put(meterSmart1.getHouseId(), groupInfo);
                meterSmarts.add(groupInfo);
            }
            groupInfo.addSubItem(meterSmart1);
        }
    }

    private void actionMeterDetail() {
        Intent intent = new Intent(context, MeterSmartDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole tapped MeterSmart is passed to the detail screen as a Serializable extra.
        bundle.putSerializable("meterSmart", meterSmart);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when registerReceiver never ran.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd",
                "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd",
                "brivario.project.rentalhouse.app.common.Constants.MeterSmartDel",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Add, update, delete and SYNCHRODATA reread the list. SYN_REFRESH only shows the
            // refresh spinner, which GROUP_LIST later clears.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd":
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd":
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartDel":
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    loadData();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                    swipe_refresh.setRefreshing(true);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * These message codes tell the handler which request a message answers.
     */
    private static final int DEL_METERSMART = 3;
    private static final int GROUP_LIST = 4;
}
