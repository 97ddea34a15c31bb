/*
 * Loads the bills due to go to account on a worker thread and groups them by to-account date into
 * header rows with child bills. It keeps separate sums for bills paid online (isPay 1) and for the
 * rest, and shows the overall total on the host activity. The worker passes its results to the
 * main thread through the handler: it stages groups in temps, then message 4 copies them into
 * bills, the adapter's list. Item clicks either toggle selections in print mode or open a detail
 * screen chosen from the bill's fields.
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

import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailHistoryActivity;
import brivario.project.rentalhouse.app.activity.me.OlRentsDetialActivity;
import brivario.project.rentalhouse.app.activity.quick.BillToAccountActivity;
import brivario.project.rentalhouse.app.adapter.BillToAccountAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class BillToAccountFragment extends BaseBillToAccountFragment {

    /**
     * Created in initView, so setPrint and getCheckItems need initView to have run first.
     */
    private BillToAccountAdapter adapter;
    /**
     * Staging list of group rows, refilled by the posted runnable in loadList and copied into
     * bills by the handler.
     */
    private List<Bill> temps = new ArrayList<>();
    /**
     * Rows the adapter shows; only the handler clears and refills it.
     */
    private List<Bill> bills = new ArrayList<>();
    /**
     * totalMoney_online sums bills with isPay 1, totalMoney_online_not sums the rest, and
     * totalMoney is their sum as shown on the host activity.
     */
    private double totalMoney, totalMoney_online, totalMoney_online_not;
    /**
     * True in print selection mode, where clicks toggle checks instead of opening details.
     */
    private boolean isPrint;

    @Override
    public void initView() {
        super.initView();
        adapter = new BillToAccountAdapter(getActivity(), bills);
        //准备要显示的数据
        rv_bills.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void loadList() {
        super.loadList();
        // Resets the totals until the worker's sums arrive, so a reload does not pile onto the
        // previous sums.
        totalMoney = 0;
        totalMoney_online = 0;
        totalMoney_online_not = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the main thread, so it does not block the UI.
                List<Bill> list = BillDao.getToAccountList(dateInfo, path, houseName);
                // The groups and sums are built locally and staged into temps on the main thread.
                // The handler copies temps into bills, the adapter's list, so the displayed list
                // changes only on the main thread.
                final List<Bill> staged = new ArrayList<>();
                double online = 0, onlineNot = 0;
                Map<String, Bill> map = new HashMap<>();
                // Groups bills by to-account date, in the order each date first appears. Example:
                // bills of 100 (isPay 1) and 50 (isPay 0) on the same date give one group with
                // pledge 100, rent 50 and status 2, and totals of 100, 50 and 150.
                for (Bill customer : list) {
                    String key = customer.getToAccountDate();
                    Bill group = map.get(key);
                    if (group == null) {
                        group = new Bill();
                        group.setKey(key);
                        map.put(key, group);
                        staged.add(group);
                    }
                    // In group rows the pledge field holds the amount paid online and the rent
                    // field holds the other amounts.
                    if (customer.isPay == 1) {
                        group.setPledge(group.getPledge() + customer.getPayAmount());
                        online += customer.getPayAmount();
                    } else {
                        group.setRent(group.getRent() + customer.getPayAmount());
                        onlineNot += customer.getPayAmount();
                    }
                    // In group rows, status counts the bills added to the group.
                    group.setStatus(group.getStatus() + 1);
                    // nodeId 1 marks a child bill; the click listener treats nodeId 0 as a group
                    // header, and getCheckItems selects by nodeId 1.
                    customer.setNodeId(1);
                    group.getChildren().add(customer);
                }
                // Final copies are needed because the anonymous Runnable can only capture
                // effectively final locals.
                final double sumOnline = online, sumOnlineNot = onlineNot;
                // The handler has no Looper argument, so it runs on the looper of the thread that
                // built the fragment. temps and the totals are set there first, and then message 4
                // is queued, so handleMessage sees them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        temps.clear();
                        temps.addAll(staged);
                        totalMoney_online = sumOnline;
                        totalMoney_online_not = sumOnlineNot;
                        totalMoney = totalMoney_online + totalMoney_online_not;
                        Message msg = handler.obtainMessage(4);
                        AppApi.AppApiResponse response = new AppApi.AppApiResponse("SUCCESS", null);
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Turns print selection mode on or off. Pull-to-refresh is disabled while selecting, and
     * turning the mode off clears every check.
     */
    public void setPrint(boolean print) {
        adapter.setPrint(print);
        this.isPrint = print;
        swipe_refresh.setEnabled(!print);
        if (!print) {
            adapter.checkAll(false);
        }

    }

    /**
     * Returns only checked bill rows (nodeId 1), not group headers.
     */
    public List<Bill> getCheckItems() {
        return adapter.getSelectsByNode(1);
    }

    /**
     * Message 4 is the only case handled. Any result code other than SUCCESS goes to handleError.
     */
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
                        // With no groups, the total is forced to 0 before it is shown.
                        if (temps != null && temps.size() > 0) {
                            bills.addAll(temps);
                        } else {
                            totalMoney = 0;
                        }
                        adapter.notifyDataSetChanged();
                        adapter.onExpandAll();
                        // The fragment may already be detached when the message arrives. The cast
                        // requires the host to be BillToAccountActivity.
                        if (getActivity() != null) {
                            ((BillToAccountActivity) getActivity()).tv_total_customer.setText(AppUtils.doble2StrByFlot(totalMoney));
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
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.RoomUpdate",
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete"
                , "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.common.Constants.BillToAccount",
                "brivario.project.rentalhouse.app.common.Constants.BillDelete",
                "brivario.project.rentalhouse.app.common.Constants.BillAdd",
                "brivario.project.rentalhouse.app.common.Constants.BillUpdate");
    }

    CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, BaseViewHolder holder, int position) {
            Intent intent = new Intent(getActivity(), BillDetailActivity.class);
            Bill bill = bills.get(position);
            if (bill == null) {
                return;
            }
            if (isPrint) {
                // A group click checks its whole group, and a bill click toggles only that
                // position.
                if (bill.getNodeId() == 0) //组，则选中全部
                {
                    adapter.checkGroup(bill);
                } else {
                    adapter.checkContent(position);
                }
                activity.setSelectBillCount(adapter.getSelectsByNode(1).size());
                return;
            } else if (bill.getNodeId() == 0) {//组，不做处理
                return;
            } else if (bill.billSnapId != 0 && bill.isPay == 1) {//线上账单
                intent = new Intent(getActivity(), OlRentsDetialActivity.class);
                intent.putExtra("billSnapId", bill.billSnapId);
            } else {//普通账单
                Customer customer = bill.customer;
                // A customer with an empty id gets the history detail, built from the bill's
                // customer, room and house. Otherwise the BillDetailActivity intent from the start
                // of the method is sent with house, room, customer and billId.
                if (StringUtils.isEmpty(customer.getId())) {
                    CustomerHistory customerHistory = new CustomerHistory();
                    customerHistory.setHouseName(bill.customer.room.house.getHouseName());
                    customerHistory.setRoomName(bill.customer.room.getRoomName());
                    customerHistory.setCustomerName(customer.getName());
                    customerHistory.setPhone(customer.getPhone());
                    customerHistory.setLeaseTime(customer.getLeaseTime());

                    intent = new Intent(getActivity(), BillDetailHistoryActivity.class);
                    intent.putExtra("customerHistory", customerHistory);
                    intent.putExtra("billId", bill.getId());
                } else {
                    intent.putExtra("house", bill.customer.room.house);
                    intent.putExtra("room", bill.customer.room);
                    intent.putExtra("customer", bill.customer);
                    intent.putExtra("billId", bill.getId());
                }
            }
            startActivity(intent);
        }
    };

}
