/*
 * Shows the current owners in a swipeable list, lets the user delete an owner or open that owner's
 * bills, and reloads the list when owner, bill, sort or sync broadcasts arrive. Database reads and
 * delete requests run on plain background threads and report back through the handler, which
 * updates the adapter according to the message code. loadList captures the chosen sort order and
 * tags each load with a generation number, so only the newest result reaches the list. Item clicks
 * store the tapped owner and position in fields, and the delete and bills actions read those
 * fields afterwards, so the click must come first.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.SearchActivity;
import brivario.project.rentalhouse.app.adapter.OwnerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OwnerApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

public class    OwnerListActivity extends BaseActivity {
    /**
     * 正常状态的“业主列表”页面
     */
    private static final int NOMAL_STATUS = 0;
    /**
     * 历史业主 将状态设置为1
     */
    public static final int HISTORY_STATUS = 1;

    private Context context;

    private TabLayout mTabLayout;
    private LinearLayout llOwnerAdd;
    private ImageButton iv_search;
    private ImageButton iv_sort;

    private RecyclerView rv_owners;
    private OwnerAdapter ownerAdapter;
    private SwipeRefreshLayout swipe_refresh;

    private List<Owner> owners;

    /**
     * Owner and adapter position saved by itemViewClick; when the delete result arrives as message
     * 3, the row at this saved position is removed.
     */
    private Owner owner;// 选中
    private int position;// 选中点在集合的位置
    /**
     * House count from the last finished load; it stays 0 until the first load completes, so until
     * then the add button shows the no-house dialog.
     */
    private long houseCount;
    /**
     * Incremented by each loadList call, and a result whose captured generation no longer matches
     * is dropped; after two quick tab switches, only the second load's list is shown.
     */
    private int loadGeneration;// 最近一次加载的序号

    /**
     * Created with the activity on the UI thread, so every adapter change goes through here. Every
     * message, success or not, first closes the progress dialog and stops the refresh spinner. A
     * non-SUCCESS resultCode, including the DbException set by deleteOwner, goes to handleError
     * instead of the switch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    // Code 1 needs nothing beyond the dialog and spinner cleanup above.
                    case 1:
                        break;
                    case 3:
                        // Both the server delete and the database delete succeeded. OwnerDelete is
                        // also one of the actions this activity registers for, so it leads to a
                        // reload here as well.
                        ownerAdapter.remove(position);
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.OwnerDelete");
                        break;
                    case 4:
                        // The adapter was built with this same list instance, so the list is
                        // refilled in place rather than replaced.
                        owners.clear();
                        owners.addAll(tempOwners);
                        ownerAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };
    /**
     * Result of the newest load, set on the UI thread just before message 4 is sent.
     */
    private List<Owner> tempOwners = new ArrayList<>();
    /**
     * Tab position used as the DAO sort key: 0 for 默认, 1 for 按到租日.
     */
    private int sortType;//排序方式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_list);
        context = this;
        initHead();
        initView();
        loadList();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_onwer_list_activity_title);
        btn_head_right.setText("历史业主");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        iv_search = (ImageButton) findViewById(R.id.iv_search);
        iv_sort = (ImageButton) findViewById(R.id.iv_sort);

        mTabLayout = (TabLayout) findViewById(R.id.table_layout);
        mTabLayout.addTab(mTabLayout.newTab().setText("默认"));
        mTabLayout.addTab(mTabLayout.newTab().setText("按到租日"));

        llOwnerAdd = (LinearLayout) findViewById(R.id.ll_owner_add);

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_owners = (RecyclerView) findViewById(R.id.rv_owners);
        rv_owners.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_owners.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        // The listener is attached after both tabs are added, so creating the tabs starts no load;
        // onCreate's loadList does the first one.
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);

        llOwnerAdd.setOnClickListener(onClickListener);
        iv_sort.setOnClickListener(onClickListener);
        iv_search.setOnClickListener(onClickListener);

        initAdapter();
        initEmpty();

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // The spinner stays on until the handler processes a message, which comes from the next
        // loadList or delete result, for example one triggered by a sync broadcast.
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //同步数据
                SynchroDataUtil.SynchroData();
            }
        });
    }

    private void initAdapter() {
        owners = new ArrayList<Owner>();
        // The adapter keeps this list reference, which is why the handler only clears and refills
        // owners.
        ownerAdapter = new OwnerAdapter(this, owners, NOMAL_STATUS);
        // 删除
        ownerAdapter.setOnItemChildClickListener(itemViewClick);
        rv_owners.setAdapter(ownerAdapter);
    }

    private void initEmpty() {
        EmptyStatusView empty_owners_view = new EmptyStatusView(context);
        empty_owners_view.setTvEmptyTop(getString(R.string.text_empty_owners_top));
        empty_owners_view.setTvEmptyBottom(getString(R.string.text_empty_owners_bottom));
        empty_owners_view.setIvEmpty(R.drawable.empty_owner);

        ownerAdapter.setEmptyView(empty_owners_view);
    }

    private void loadList() {
        // The generation and sort order are captured on the UI thread before the worker starts, so
        // a tab change during the read affects only the next load.
        final int generation = ++loadGeneration;
        final int sort = sortType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both DAO reads run off the UI thread.
                final long count = HouseDao.getHouseCount();
                final List<Owner> list = OwnerDao.getOwners(null, sort);
                // Posted back to the handler's thread, so the generation check and the field
                // writes happen on the same thread that increments loadGeneration.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        houseCount = count;
                        tempOwners = list;
                        // The list update is routed through message 4, so it shares the handler's
                        // dialog and spinner cleanup.
                        Message msg = handler.obtainMessage(4);
                        msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                        handler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }


    /**
     * 查看业主账单
     */
    private void actionOwnerBills() {
        // Uses the owner stored by the last item click.
        Intent intent = new Intent(context, OwnerBillListActivity.class);
        intent.putExtra("ownerId", owner.getOwnerId());
        startActivity(intent);
    }

    /**
     * 删除业主
     */
    private void deleteOwner(final Owner owner, final boolean hard) {
        // The handler closes this dialog when message 3 arrives, on success or failure.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // hard is the choice made in the delete dialog, and it is passed to both the
                // server call and the local delete.
                AppApi.AppApiResponse response = OwnerApi.deleteOwner(owner, hard);

                if ("SUCCESS".equals(response.resultCode)) {
                    // The local row is deleted only after the server confirms. A local failure is
                    // reported as DbException, so the handler shows an error and the row stays in
                    // the list.
                    if (!OwnerDao.deleteOwner(owner, hard)) {
                        response.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            sortType = tab.getPosition();
            loadList();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.iv_search:

                    intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("searchType", 6);
                    startActivity(intent);
                    break;
                case R.id.iv_sort:
                    startActivity(OwnerListSortActivity.class);
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:// 历史业主

                    intent = new Intent(context, OwnerHListActivity.class);
                    startActivity(intent);

                    break;
                case R.id.ll_owner_add:
                    // Adding an owner requires at least one house, and houseCount comes from the
                    // last finished load.
                    if (houseCount == 0) {
                        showMessgeDialog(R.string.text_empty_house_title3, R.string.text_empty_house_content3);
                        return;
                    }

                    intent = new Intent(context, OwnerAddActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    BaseQuickAdapter.OnItemChildClickListener itemViewClick = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The tapped position and owner are stored in fields before any dialog opens, because
            // the delete result and actionOwnerBills read them later.
            OwnerListActivity.this.position = position;
            owner = owners.get(OwnerListActivity.this.position);
            switch (view.getId()) {
                case R.id.btn_del:
                    DialogUtils.showDelOwnerDialog(context, owner.getOwnerName(), new DialogUtils.CallBack() {
                        @Override
                        public void callBack(Object entity) {
                            // The dialog returns a Boolean, which becomes the hard-delete flag.
                            deleteOwner(owner, (Boolean) entity);
                        }
                    });
                    break;

                case R.id.ll_content:
                    actionOwnerBills();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is assigned in onCreate, so it is null here only if onCreate never reached
        // registration.
        if (null != receiver)
            super.unregisterReceiver(receiver);
    }

    private ResetOwnerListReceiver receiver = null;

    /**
     * 监听信息修改 页面跳转使用
     */
    private void registeResetListReceiver() {
        receiver = new ResetOwnerListReceiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.OwnerAdd",
                "brivario.project.rentalhouse.app.common.Constants.OwnerDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerRelet",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillAdd",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillPay",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillUpdate",
                "brivario.project.rentalhouse.app.common.Constants.OwnerBillDelete",
                "brivario.project.rentalhouse.app.common.Constants.OwnerSort"
        );
    }

    private class ResetOwnerListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only shows the spinner. Every other registered action, including
            // SYNCHRODATA and OwnerSort, reloads the list from the database.
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                loadList();
            }
        }
    }
}
