/*
 * First step of a batch rent change: lists all tenants grouped under one header per house, where
 * ticking a header ticks its tenants. loadData reads the tenants and their rents on a background
 * thread and builds the two-level list on the UI thread. actionNext sends the ticked tenants to
 * RentBatchChangeActivity. A CustomerUpdate broadcast, caught by the inner Receiver, closes this
 * screen.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeGroupUpdCustomerAdapter;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/**
 * First step of a batch rent change: all tenants, grouped by house, to tick (a house row ticks
 * its tenants). "Next" opens RentBatchChangeActivity with the ticked tenants as "customers"; this
 * screen closes once the new rents are saved (CustomerUpdate).
 */
public class RentChangeSelectTenantsActivity extends BaseActivity {

    /**
     * Holds only the house headers; tenants are their children, and the adapter expands them into
     * rows.
     */
    private final List<Customer> customers = new ArrayList<>();
    private NoticeGroupUpdCustomerAdapter adapter;
    private Receiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        initHead();
        RecyclerView rv_customers = new RecyclerView(this);
        rv_customers.setLayoutManager(new RecyclerViewLinearLayoutManager(this));
        adapter = new NoticeGroupUpdCustomerAdapter(this, customers);
        rv_customers.setAdapter(adapter);
        // The position is checked against customers because it can fall outside the list; house
        // rows (node 0) tick all their tenants, and a tenant row toggles on its own.
        adapter.setOnItemClickListener((v, viewHolder, position) -> {
            if (position != -1 && position < customers.size()) {
                Customer customer = customers.get(position);
                if (customer.getNodeId() == 0)
                    adapter.checkGroup(customer);
                else
                    adapter.checkContent(position);
            }
        });
        ((FrameLayout) findViewById(R.id.fl_content)).addView(rv_customers);
        receiver = new Receiver();
        // Registered before loading so a save made on the next screen always closes this one; it
        // is unregistered in onDestroy.
        registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate");
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择租客");
        btn_head_right.setText("下一步");
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setOnClickListener(v -> actionNext());
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void loadData() {
        new Thread(() -> {
            List<Customer> list = CustomerDao.findAll(null, null, false, false);
            // findAll leaves the rent out; the next screen changes rents from it.
            for (Customer customer : list) {
                // Costs one extra lookup per tenant.
                customer.setRent(CustomerDao.getById(customer.getId()).getRent());
            }
            runOnUiThread(() -> {
                customers.clear();
                Map<String, Customer> houseMaps = new HashMap<>();
                for (Customer customer : list) {
                    // Tenants are node 1 so getSelectsByNode(1) returns them and leaves out the
                    // house headers.
                    customer.setNodeId(1);
                    // Groups by house id rather than name, so two houses with the same name stay
                    // apart; each tenant needs room.house set.
                    Customer group = houseMaps.get(customer.room.house.getId());
                    if (group == null) {
                        group = new Customer();
                        group.setName(customer.room.house.getHouseName());
                        houseMaps.put(customer.room.house.getId(), group);
                        customers.add(group);
                    }
                    group.getChildren().add(customer);
                }
                adapter.onExpandAll();
            });
        }).start();
    }

    private void actionNext() {
        // Only tenants are taken, so a ticked house header alone adds no entry of its own.
        List<Customer> selects = adapter.getSelectsByNode(1);
        if (selects.isEmpty()) {
            Tools.Toast_S(this, "请选择租客");
            return;
        }
        Intent intent = new Intent(this, RentBatchChangeActivity.class);
        // The selection is copied into an ArrayList, which the intent can carry as a Serializable
        // extra.
        intent.putExtra("customers", new ArrayList<>(selects));
        // This screen stays open under the next one and closes when the CustomerUpdate broadcast
        // comes.
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
