/*
 * Lets the user pick who signs an electronic contract and hands the choice back to the calling
 * screen. onCreate binds views, builds the adapter and its empty view, then loadData reads tenants
 * and owners off the main thread. Back on the UI thread, the shared contractItems list is rebuilt:
 * first one owner group, then one group per house of the tenants. A tap puts the picked id into
 * the result intent and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.ElecContractTenantsAdapter;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;

/*
 * 电子合同选择签约对象
 * */
@ContentView(R.layout.activity_elec_contract_customer_add)
public class ElecContractCustomerAddActivity extends BaseFragmentActivity {
    @ViewInject(R.id.rv_customers)
    private RecyclerView rv_tenants;


    /**
     * The same list instance is handed to the adapter, so clearing or adding here and calling
     * notifyDataSetChanged changes what is shown.
     */
    private List<MultiItemEntity> contractItems;
    private ElecContractTenantsAdapter adapter;

    private Context mContext = this;

    /**
     * Start as empty lists, so grouping before the load has finished just produces empty groups.
     * loadData replaces them from its worker thread.
     */
    public List<Customer> oldCustomers=new ArrayList<>();
    public List<Owner> oldOwners=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields; it must run before initView, which uses rv_tenants.
        x.view().inject(this);
        initHead();
        initView();

        loadData();
    }
    @Override
    public void initHead()
    {
        super.initHead();
        tv_head_middle.setText("选择签约对象");
    }
    private void initView() {
        // initAdapter must come first, because initEmpty attaches the empty view to the adapter it
        // creates.
        initAdapter();
        initEmpty();
    }

    private void initAdapter() {
        contractItems = new ArrayList<>();
        adapter = new ElecContractTenantsAdapter(contractItems);
        rv_tenants.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_tenants.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            MultiItemEntity customers = contractItems.get(position);
            Intent intent = new Intent();
            // Owners return only ownerId. Tenants return customerId and also put ownerId 0, so the
            // caller always finds an ownerId extra.
            if(customers instanceof Owner)
            {
                intent.putExtra("ownerId", ((Owner)customers).getOwnerId());
            }
            else {
                intent.putExtra("customerId", ((Customer) customers).getId());
                intent.putExtra("ownerId", 0);
            }
            setResult(RESULT_OK, intent);
            ElecContractCustomerAddActivity.this.finish();
        });
    }

    private void initEmpty() {
        EmptyStatusView  emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop(CommonUtils.getString(R.string.text_empty_tenant_top));
        emptyStatusView.setIvEmpty(R.drawable.empty_tenant);
        adapter.setEmptyView(emptyStatusView);
    }


    public void loadData() {
        showProcessDialog(null);
        new Thread(() -> {
            oldCustomers=CustomerDao.getIndexTenantsByType(0);
            oldOwners=OwnerDao.getOwners("",0);

            // The process dialog is closed and the list is built on the UI thread, because the
            // adapter may only be touched there.
            runOnUiThread(() -> {
                closeProcessDialog();
                setOwnerGroup();
                groupList();
            });
        }).start();

    }
    /**
     * Clearing first means the owner group added just before in loadData is dropped, leaving a
     * single owner group at the top.
     */
    public void groupList() {
        contractItems.clear();
        //增加业主
        setOwnerGroup();
        // The LinkedHashMap keys groups by house id in first-seen order. For example, tenants in
        // houses A, B, A give groups A with 2 tenants and B with 1.
        LinkedHashMap<String, GroupInfo> hashMap = new LinkedHashMap<>();
        GroupInfo groupItem;
        for (Customer customers : oldCustomers) {
            String header = customers.room.house.getId();
            if (hashMap.containsKey(header)) {
                groupItem = hashMap.get(header);
            } else {
                groupItem = new GroupInfo(customers.room.house.getHouseName(),"");
                hashMap.put(header, groupItem);
                // A group enters contractItems only the first time its house appears. Later
                // tenants are added to the same object, which is already in the list.
                contractItems.add(groupItem);
            }
            groupItem.addSubItem(customers);
        }
        adapter.notifyDataSetChanged();
    }
    private void setOwnerGroup() {
        GroupInfo groupItem = new GroupInfo("业主","");
        // groupType 1 marks the owner group. House groups keep the default value.
        groupItem.groupType=1;
        for (Owner owner : oldOwners) {
            groupItem.addSubItem(owner);
        }
        contractItems.add(groupItem);
    }

    @Event({R.id.ll_head_left})
    private void onClick(View view) {
            this.finish();
    }
}
