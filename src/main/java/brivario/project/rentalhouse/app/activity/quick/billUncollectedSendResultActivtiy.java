/*
 * Lists the bills from the shared static BillUnCollectActivity.sendErrorBills, grouped under one
 * header row per house. groupBills builds the two-level list in rows: header Bills at node 0 and
 * the real bills at node 1 as their children. The adapter, in send_result mode, draws the list
 * expanded. A tap on a bill that has a customer opens its detail.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.BillDetailActivity;
import brivario.project.rentalhouse.app.adapter.BillUnCollectAdapter;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * Result of a batch send of uncollected bills: the bills that could not be sent
 * (BillUnCollectActivity.sendErrorBills), grouped by house, each with the reason the server gave.
 * Tapping a bill opens it.
 */
public class billUncollectedSendResultActivtiy extends BaseActivity {

    /**
     * Holds only the header rows; each bill hangs under its header's children list.
     */
    private final List<Bill> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        initHead();
        // The list must be grouped before the adapter is made and expanded, because the adapter is
        // built from rows.
        groupBills(BillUnCollectActivity.sendErrorBills);
        RecyclerView rv_bills = new RecyclerView(this);
        rv_bills.setLayoutManager(new RecyclerViewLinearLayoutManager(this));
        BillUnCollectAdapter adapter = new BillUnCollectAdapter(this, rows);
        adapter.setEditType(BillUnCollectAdapter.send_result);
        rv_bills.setAdapter(adapter);
        adapter.setItemViewClick((view, position) -> {
            // Only taps on the item view with id main go on; a negative position from a stale
            // holder is ignored.
            if (position < 0 || view.getId() != R.id.main) return;
            Bill bill = rows.get(position);
            // Without a customer there is no room or house to pass on, so the bill is not opened.
            if (bill.customer == null) return;
            Intent intent = new Intent(this, BillDetailActivity.class);
            intent.putExtra("house", bill.customer.room.house);
            intent.putExtra("room", bill.customer.room);
            intent.putExtra("customer", bill.customer);
            intent.putExtra("billId", bill.getId());
            startActivity(intent);
        });
        ((FrameLayout) findViewById(R.id.fl_content)).addView(rv_bills);
        adapter.onExpandAll();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("发送结果");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    /**
     * Groups by house name, taken from the customer's room's house when that whole chain is set,
     * else from the bill. Headers go into rows in the order each house first appears. A null or
     * empty name falls into one shared "" group. Each header gets the red count background, and
     * each bill gets node 1 and a link back to its header.
     */
    private void groupBills(List<Bill> bills) {
        Map<String, Bill> groups = new HashMap<>();
        for (Bill bill : bills) {
            String houseName = bill.customer != null && bill.customer.room != null && bill.customer.room.house != null
                    ? bill.customer.room.house.getHouseName() : bill.getHouseName();
            if (TextUtils.isEmpty(houseName)) houseName = "";
            Bill group = groups.get(houseName);
            if (group == null) {
                group = new Bill();
                group.setNodeId(0);
                group.setKey(houseName);
                group.setHouseName(houseName);
                group.setStatus(R.drawable.wrap_round_bill_num_bg_red);
                groups.put(houseName, group);
                rows.add(group);
            }
            bill.setNodeId(1);
            bill.group = group;
            group.getChildren().add(bill);
        }
    }
}
