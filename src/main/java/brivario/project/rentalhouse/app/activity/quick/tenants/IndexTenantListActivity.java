/*
 * Shows the tenant list screen: two list fragments in a pager bound to a tab layout, plus header
 * and toolbar buttons that open search, batch rent change, tenant history or the add-tenant flow.
 * A background thread loads the house count and room count into fields, and the add button reads
 * those fields to decide between opening the house/room selection screen and showing an
 * empty-house dialog. A receiver registered for a set of data-change broadcasts reruns that count
 * query whenever one arrives, and it is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.quick.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.adapter.FragmentAdapter;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.fragment.index.IndexTenantsByDFragment;
import brivario.project.rentalhouse.app.fragment.index.IndexTenantsByHFragment;
import brivario.project.rentalhouse.app.widgets.CustomViewPager;

/**
 * 首页-租客
 */
public class IndexTenantListActivity extends BaseFragmentActivity {
    private Context context;
    /**
     * Tab labels are matched to pages by index, so their order must follow the order the fragments
     * are added to mFragments in initView.
     */
    private String[] titles = {"按房产", "按起租日"};
    private FragmentAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    private ImageButton iv_search, iv_rent_batch;
    private LinearLayout ll_tenant_add;
    private CustomViewPager vp_show;
    private IndexTenantsByHFragment tenantsFragmentByH;
    private IndexTenantsByDFragment tenantsFragmentByD;
    /**
     * Written by the background thread in loadList and read by the add-button click; both stay
     * zero until the first query finishes, so a tap before then shows the empty-house dialog.
     */
    private long houseCount, roomCount;

    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_tenants_list);
        // The context is stored before any listener runs, because the click handler builds its
        // intents from it.
        context = this;
        initHead();
        initView();
        // The counts load after the views are built and before the receiver is registered, so the
        // add button has data from the first query without waiting for a broadcast.
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_index_item_tenants);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setText("历史租客");
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        iv_search = findViewById(R.id.iv_search);
        iv_rent_batch = findViewById(R.id.iv_rent_batch);
        mTabLayout = findViewById(R.id.table_layout);
        ll_tenant_add = findViewById(R.id.ll_tenant_add);
        ll_tenant_add.setOnClickListener(onClickListener);

        tenantsFragmentByH = new IndexTenantsByHFragment();
        tenantsFragmentByD = new IndexTenantsByDFragment();

        mFragments.add(tenantsFragmentByH);
        mFragments.add(tenantsFragmentByD);
        vp_show = findViewById(R.id.vp_show);
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        vp_show.setAdapter(mAdapter);
        vp_show.setPagingEnabled(false);

        // Binding the tabs to the pager takes each tab label from the adapter, which was built
        // with the titles array.
        mTabLayout.setupWithViewPager(vp_show);

        iv_search.setOnClickListener(onClickListener);
        iv_rent_batch.setOnClickListener(onClickListener);
    }

    private void loadList() {
        new Thread(() -> {
            houseCount = HouseDao.getHouseCount();//查询有无房产记录
            // Rooms are counted only when houses exist; if the house count later drops to zero,
            // roomCount keeps its old value, but the add check still fails because it also tests
            // houseCount.
            if (houseCount != 0) {
                roomCount = RoomDao.getHoRoomNumberCount();//查询房间数量
            }
        }).start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.iv_search:
                    intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("searchType", 4);
                    startActivity(intent);
                    break;
                case R.id.iv_rent_batch:
                    startActivity(RentChangeSelectTenantsActivity.class);
                    break;
                case R.id.btn_head_right:
                    intent = new Intent(context, CustomerHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_tenant_add:
                    // Both counts must be nonzero: for example 2 houses with 0 rooms, or 0 houses,
                    // shows the dialog instead of opening the selection screen.
                    if (houseCount != 0 && roomCount != 0) {
                        intent = new Intent(context, IndexSelectHR.class);
                        startActivity(intent);
                        OperationLogApi.AddLog("首页-查看添加租客", null);
                    } else {
                        showMessgeDialog(R.string.text_empty_house_title2, R.string.text_empty_house_content2);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before registration ran in onCreate.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    ResetListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetListReceiver();
        // Any of the listed actions triggers the receiver, which reloads the counts.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange",
                "brivario.project.rentalhouse.app.common.Constants.RoomUpdate",
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd",
                "brivario.project.rentalhouse.app.common.Constants.CustomerDelete",
                "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.CustomerRelet",
                "brivario.project.rentalhouse.app.common.Constants.CustomerBind",
                "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse",
                "brivario.project.rentalhouse.app.common.Constants.BillToHold",
                "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign");
    }

    /**
     * 接收处理重新加载列表的广播消息
     */
    private class ResetListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the house and room counts are re-queried here; the fragments are not told to
            // refresh by this receiver.
            loadList();
        }
    }
}
