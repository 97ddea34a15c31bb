/*
 * Loads owner bills awaiting payment on a worker thread, groups them by pay date into header rows
 * with child bills, and totals their amounts. The worker fills temps and totalMoney, then sends
 * message 4. The handler copies temps into bills, the adapter's list, toggles the empty view and
 * writes the total to the host activity. Clicking a child bill opens its owner bill detail.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.activity.quick.owner.OwnerBillDetailActivity;
import brivario.project.rentalhouse.app.adapter.BillToPayAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 待出账
 */
public class BillToPayFragment extends BaseBillToAccountFragment {

    /**
     * Created in initView around bills.
     */
    private BillToPayAdapter adapter;
    /**
     * Group rows built by the worker in loadList and copied into bills by the handler.
     */
    private List<OwnerBill> temps = new ArrayList<>();
    /**
     * Rows the adapter shows; only the handler clears and refills it.
     */
    private List<OwnerBill> bills = new ArrayList<>();
    /**
     * Sum of totalMeoney over every loaded bill, reset at the start of each load.
     */
    private double totalMoney;

    @Override
    public void initView() {
        super.initView();
        adapter = new BillToPayAdapter(getActivity(), bills);
        //准备要显示的数据
        rv_bills.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);
        view_empty.setTvEmptyTop(getString(R.string.text_empty_bill_topay_top));
        view_empty.setIvEmpty(R.drawable.empty_abook_expend);
        // Loads data and subscribes to change broadcasts as soon as the views exist.
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void loadList() {
        // The query, the reset of temps and totalMoney and the grouping all run on this worker
        // thread before message 4 is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<OwnerBill> list = OwnerDao.getToAccountList(dateInfo, path, houseName);
                totalMoney = 0;
                temps.clear();
                Map<String, OwnerBill> map = new HashMap<>();
                // Groups by pay date, in the order each date first appears. Example: two bills on
                // one date with totalMeoney 200 and 300 give a group with billType 2 and pledge
                // 500, and totalMoney 500.
                for (OwnerBill customer : list) {
                    String key = customer.getPayDate();
                    OwnerBill group = map.get(key);
                    if (group == null) {
                        group = new OwnerBill();
                        group.setKey(key);
                        map.put(key, group);
                        temps.add(group);
                    }
                    // In group rows, billType counts the bills and pledge sums their totalMeoney.
                    group.setBillType(group.getBillType() + 1);
                    group.setPledge(group.getPledge() + customer.totalMeoney);
                    totalMoney += customer.totalMeoney;
                    // nodeId 1 marks a child bill row.
                    customer.setNodeId(1);
                    group.getChildren().add(customer);
                }
                // The message is marked SUCCESS directly, so handleError is not reached from this
                // path.
                Message msg = handler.obtainMessage(4);
                AppApi.AppApiResponse response = new AppApi.AppApiResponse("SUCCESS", null);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 4://加载列表
                        closeProcessDialog();
                        bills.clear();
                        // The empty view is shown only when no groups were loaded, and the total
                        // is then forced to 0.
                        if (temps != null && temps.size() > 0) {
                            bills.addAll(temps);
                            view_empty.setVisibility(View.GONE);
                        } else {
                            view_empty.setVisibility(View.VISIBLE);
                            totalMoney = 0;
                        }
                        adapter.notifyDataSetChanged();
                        adapter.onExpandAll();
                        // The fragment may be detached by now. The cast requires the host to be
                        // BillToAccountActivity.
                        if (getActivity() != null) {
                            ((BillToAccountActivity) getActivity()).tv_total_owner.setText(AppUtils.doble2StrByFlot(totalMoney));
                        }
                        break;
                }
            } else {
                handleError(response);
            }
            // Stops the refresh spinner for message 4 whatever the result code was.
            if (msg.what == 4) {
                if (swipe_refresh != null && swipe_refresh.isRefreshing()) {
                    swipe_refresh.setRefreshing(false);
                }
            }
        }
    };

    @Override
    public void registeResetListReceiver() {
        super.registeResetListReceiver();
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH"
                , "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerAdd",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete"
                , "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerRelet",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillPay"
                , "brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete");
    }

    CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, BaseViewHolder holder, int position) {
            Intent intent = new Intent(getActivity(), OwnerBillDetailActivity.class);
            OwnerBill bill = bills.get(position);
            // Only a row with an empty key opens the detail. Group rows get the pay date as key in
            // loadList, so a group click opens nothing unless that date is empty.
            if (bill != null && StringUtils.isEmpty(bill.getKey())) {
                intent.putExtra("billId", bill.getOwnerBillId());
                startActivity(intent);
            }
        }
    };

}
