/*
 * Loads the overdue bills for the LateFee passed in the intent and shows them through
 * LateFeeBillAdapter, then on request computes late fees for them and stores the result locally.
 * Both server calls run on a new thread and switch back with runOnUiThread before touching views
 * or the adapter. A successful fill is written through BillDao, announced with the BillLateFeeSet
 * broadcast and closes the screen. A sync refresh or network-error broadcast also closes it.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.LateFeeBillAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.LateFee;
import brivario.project.rentalhouse.app.entity.LateFeeBill;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * 逾期滞纳金列表界面
 */
@ContentView(R.layout.activity_late_fee_list)
public class LateFeeListActivity extends BaseFragmentActivity {

    @ViewInject(R.id.rv_bills)
    RecyclerView rv_bills;

    private LateFee lateFee;
    private Context mContext;
    private LateFeeBillAdapter mAdapter;
    /**
     * Shared with the adapter as its backing list, so it is changed in place and the adapter
     * notified rather than the list being replaced.
     */
    List<LateFeeBill> bills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        x.view().inject(this);
        lateFee = (LateFee) getIntent().getSerializableExtra("lateFee");
        // Registered before the first load, so a sync or network-error broadcast that arrives
        // during loading still closes the screen.
        registerReceiver();
        initHead();
        initView();
        getLateFeeBills();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("违约金明细");
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        mAdapter = new LateFeeBillAdapter(bills);
        rv_bills.setAdapter(mAdapter);
        initEmpty();
    }

    private void initEmpty() {
        EmptyStatusView emptyView = new EmptyStatusView(mContext);
        emptyView.setTvEmptyTop("暂无逾期账单");
        emptyView.setIvEmpty(0);
        mAdapter.setEmptyView(emptyView);
    }

    private void getLateFeeBills() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = BillApi.getLateFeeBills(lateFee);
            // Old rows are dropped whatever the outcome; on failure nothing is added back.
            bills.clear();
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    // The bills sit under the "Bills" key of the response content, and Gson with a
                    // TypeToken turns that JSON array into LateFeeBill objects.
                    String billJson = AppUtils.getStrByJson(response.content,"Bills");
                    bills.addAll((Collection<LateFeeBill>) new Gson().fromJson(billJson,new TypeToken<List<LateFeeBill>>(){}.getType()));
                    mAdapter.notifyDataSetChanged();
                }else {
                    handleError(response);
                }
            });
        }).start();
    }

    @Event(R.id.tv_fill_bill)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fill_bill:
                fillAllLateBill();
                break;
        }
    }

    private void fillAllLateBill() {
        showProcessDialog(null);
        new Thread(() -> {
            // The server computes the fees here; the "Bills" it returns are saved locally without
            // further change.
            AppApi.AppApiResponse response = BillApi.calcLateFee(lateFee, null);
            runOnUiThread(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    // If the local write fails, the server's success is rewritten as a
                    // "DbException" result so handleError reports it, and the early return keeps
                    // the screen open without sending the broadcast.
                    if (!BillDao.fillAllBillAndLateFee((List) new Gson().fromJson(AppUtils.getStrByJson(response.content, "Bills"), new TypeToken<List<LateFeeBill>>() {
                    }.getType()))){
                        response.resultCode = "DbException";
                        handleError(response);
                        return;
                    }
                    // Sent only after the local write has succeeded.
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillLateFeeSet");
                    Tools.Toast_S("填充成功");
                    finish();
                }else {
                    handleError(response);
                }
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver!=null){
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;
    private void registerReceiver(){
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.NETERROR");
    }
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions end the screen with no other handling.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH":
                case "brivario.project.rentalhouse.app.common.Constants.NETERROR":
                    finish();
                    break;
            }
        }
    }
}
