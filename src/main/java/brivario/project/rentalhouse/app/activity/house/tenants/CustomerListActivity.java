/*
 * Shows the tenants of one room along with the room's details, its configuration items and a share
 * popup. onCreate reads the room id from the intent and builds the views. loadList then reads the
 * room, its rental record, house, tenants, pictures and items on a worker thread and posts message
 * 4 to the handler. The handler fills the list and redraws the header, bottom bar and
 * permission-gated buttons on the main thread. A row tap opens the tenant's bills or starts a
 * deletion, whose result returns to the same handler as message 3, and a broadcast receiver
 * reloads or closes the screen when rooms, tenants or bills change.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.BillListActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomDetailActivity;
import brivario.project.rentalhouse.app.activity.house.room.RoomOpBaseActivity;
import brivario.project.rentalhouse.app.activity.quick.tenants.CustomerHistoryActivity;
import brivario.project.rentalhouse.app.adapter.CustomerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.CustomerUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RoomBottomView;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

/**
 * 租客列表
 */
public class CustomerListActivity extends RoomOpBaseActivity {
    private Context mContext;
    SwipeRefreshLayout swipe_refresh;
    LinearLayout ll_add, ll_parent;
    RecyclerView rv_customers;
    private CustomerAdapter adapter = null;

    TextView tv_house_name, tv_room_name, tv_room_depict;
    ShapeTextView tv_release_status;
    ImageButton iv_check;
    ImageView iv_send;
    //房间配置
    LinearLayout ll_equipment_head;
    FlexboxLayout flb_items;
    ImageButton ib_item_more;
    /**
     * True while the configuration box shows its full measured height; initRoomView resets it to
     * false on every redraw.
     */
    private boolean isExtend;
    /**
     * Collapsed height of the configuration box in pixels; showItemsLayout overwrites this start
     * value with 60dp converted to pixels before the toggle can use it.
     */
    int fixHeight = 180;
    /**
     * Full height of the configuration box, measured once after layout by showItemsLayout and
     * applied when the user expands the box.
     */
    int fblHeight = 0;
    /**
     * tempCustomers is filled on the worker thread and copied into customers, the adapter's own
     * list, on the main thread, so the adapter's data only changes on the UI thread.
     */
    private List<Customer> customers, tempCustomers = new ArrayList<>();
    private List<RoomItem> roomItemList;
    private ShareFunctionPopView sharePopView;

    private String wxTitle, wxDescription;

    /**
     * Created during construction on the main thread, so messages from the loader thread and from
     * CustomerUtils are handled there; it ends the progress dialog and the refresh spinner for
     * every message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            swipe_refresh.setRefreshing(false);
            // The log entry reads house and room, so it relies on loadList having set both, and it
            // is written before the result is checked.
            OperationLogApi.AddLog("查看租客", house.getHouseName()
                    + "房产" + room.getRoomName() + "房号");
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // The response counts as an error only when both markers fail: a resultCode of
            // "SUCCESS" or a returnCode of 200 is each enough to take the success branch.
            if (!"SUCCESS".equals(result.resultCode) && 200 != result.returnCode) {
                handleError(result);
            } else {
                switch (msg.what) {
                    case 3:
                        // currPos was saved by the row click that started the deletion, so the
                        // removed row is the one the user tapped.
                        adapter.remove(currPos);
                        // This screen's own receiver also listens for this action and falls into
                        // its reload branch, so the list is read again from the database after the
                        // local removal.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CustomerDelete");
                        break;
                    case 4:
                        // The list is cleared and refilled rather than replaced because the
                        // adapter holds this exact instance.
                        customers.clear();
                        customers.addAll(tempCustomers);
                        AppUtils.checkCustomerBindStatus(customers, CustomerListActivity.this);
                        adapter.notifyDataSetChanged();
                        initRoomView();
                        initBottomView();
                        ViewAuthority();
                        break;
                }
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left://返回
                    finish();
                    break;
                case R.id.btn_head_right://历史租客
                    actionHis();
                    break;
                case R.id.ib_item_more://更多
                    // Expanding uses the measured full height; collapsing returns to fixHeight,
                    // and the arrow icon flips to match.
                    if (!isExtend) {
                        ib_item_more.setImageResource(R.drawable.item_up_arrow);
                        setFlbLayoutParams(fblHeight);
                    } else {
                        ib_item_more.setImageResource(R.drawable.item_down_arrow);
                        setFlbLayoutParams(fixHeight);
                    }
                    isExtend = !isExtend;
                    break;
                case R.id.ll_add://新增租客
                    Intent intent = new Intent(CustomerListActivity.this, CustomerAddActivity.class);
                    intent.putExtra("roomId", room.getId());
                    startActivity(intent);
                    break;
                case R.id.iv_check://查看
                    Intent intent2 = new Intent(CustomerListActivity.this, RoomDetailActivity.class);
                    intent2.putExtra("roomId", room.getId());
                    intent2.putExtra("houseId", house.getId());
                    startActivity(intent2);
                    break;
                case R.id.iv_send://分享
                    closePopView();
                    createPopView(v);
                    break;
            }
        }
    };


    /**
     * item点击事件处理
     * 租客详情、租客删除
     */
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        // Guards against a negative adapter position, which can be reported for a row that is no
        // longer bound.
        if (position < 0) {
            return;
        }
        // The position and tenant are kept in fields because the delete result arrives later in
        // the handler and needs them.
        currPos = position;
        customer = customers.get(position);
        switch (view.getId()) {
            case R.id.ll_content://操作详情
                actionCustomer();
                break;
            case R.id.btn_del://删除租客
                // Message code 3 tells the handler to remove the row at currPos once the deletion
                // reports success.
                CustomerUtils.delTenantOp(this, mContext, this.customer.getId(), false, handler, 3);
                break;
        }
    };
    /**
     * Tenant of the last tapped row, read by actionCustomer and by the delete call.
     */
    Customer customer;
    int currPos;


    ResetRoomListReceiver restListReceiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_house_customer_list);
        // Every later lookup depends on this id; loadList finishes the activity when no room
        // matches it.
        roomId = getIntent().getStringExtra("roomId");
        initHead();
        initView();
        // The views must exist before loading, because the handler writes into them when the load
        // completes.
        loadList(true);
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_customer);
        btn_head_right.setText("历史租客");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * 初始化界面
     */
    void initView() {
        ll_parent = findViewById(R.id.ll_parent);
        ll_add = findViewById(R.id.ll_add);
        tv_house_name = findViewById(R.id.tv_house_name);
        tv_release_status = findViewById(R.id.tv_release_status);
        tv_room_name = findViewById(R.id.tv_room_name);
        tv_room_depict = findViewById(R.id.tv_room_depict);
        iv_check = findViewById(R.id.iv_check);
        iv_send = findViewById(R.id.iv_send);
        //房间配置信息
        ib_item_more = findViewById(R.id.ib_item_more);
        ll_equipment_head = findViewById(R.id.ll_equipment_head);
        view_bottom = findViewById(R.id.view_bottom);
        flb_items = findViewById(R.id.flb_items);

        rv_customers = findViewById(R.id.rv_customers);
        rv_customers.addItemDecoration(new RecycleViewDivider(mContext, false));
        rv_customers.setLayoutManager(new RecyclerViewLinearLayoutManager(mContext));
        rv_customers.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(mContext));
        initAdapter();
        initEmpty();

        ll_add.setOnClickListener(onClickListener);
        iv_check.setOnClickListener(onClickListener);
        iv_send.setOnClickListener(onClickListener);
        ib_item_more.setOnClickListener(onClickListener);

        swipe_refresh = findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // A pull only starts a data sync; the spinner is stopped later in the handler when a
        // reload finishes.
        swipe_refresh.setOnRefreshListener(() -> {
            SynchroDataUtil.SynchroData();
        });
        // Hidden until ViewAuthority runs after the first load and checks the tenant add
        // permission.
        ll_add.setVisibility(View.GONE);

        isExtend = false;
    }

    private void initAdapter() {
        // This list instance is shared with the adapter, which is why later updates mutate it in
        // place.
        customers = new ArrayList<>();
        adapter = new CustomerAdapter(this, customers);
        rv_customers.setAdapter(adapter);
        adapter.setOnItemChildClickListener(itemViewClick);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        emptyStatusView.setTvEmptyTop(getString(R.string.text_empty_tenant_top));
        emptyStatusView.setTvEmptyBottom(getString(R.string.text_empty_tenant_bottom));
        emptyStatusView.setIvEmpty(R.drawable.empty_tenant);
        // The adapter shows this view whenever the tenant list is empty.
        adapter.setEmptyView(emptyStatusView);
    }

    /**
     * 初始化配置信息
     */
    void initRoomView() {
        tv_house_name.setText(house.getHouseName());
        tv_room_name.setText(room.getRoomName());
        // The size and rent line appears only when the room has a nonzero bedroom count.
        if (room.getBedroom() != 0) {
            tv_room_depict.setVisibility(View.VISIBLE);
            tv_room_depict.setText(RoomUtils.getRoomType(room.getBedroom(), room.getLivingroom(), room.getToilets()) + "  " + AppUtils.doble2Str2(room.getRent()) + "元/月");
        } else {
            tv_room_depict.setVisibility(View.GONE);
        }
        //显示房间配置
        ll_equipment_head.setVisibility(View.GONE);
        // The header starts hidden and collapsed; it becomes visible only if at least one item is
        // added below.
        ib_item_more.setImageResource(R.drawable.item_down_arrow);
        // Items are rebuilt from scratch each time, so repeated reloads do not duplicate chips.
        if (roomItemList != null && roomItemList.size() > 0) {
            flb_items.setVisibility(View.VISIBLE);
            ib_item_more.setVisibility(View.GONE);
            flb_items.removeAllViews();
            for (RoomItem roomItem : roomItemList) {
                flb_items.addView(getRoomItem(roomItem));
                ll_equipment_head.setVisibility(View.VISIBLE);
            }
        } else {
            flb_items.setVisibility(View.GONE);
        }
        isExtend = false;
        // Zero means WRAP_CONTENT, letting the box take its natural height so showItemsLayout can
        // measure it.
        setFlbLayoutParams(0);
        showItemsLayout();

        updateRelease();
    }


    /**
     * 动态添加view
     */
    private View getRoomItem(RoomItem roomItem) {
        View view = getLayoutInflater().inflate(R.layout.item_text, null);
        TextView tv_item = view.findViewById(R.id.tv_item_text);
        // The separator appears only when the value is not empty, giving for example "Bed | 2" or
        // just the name.
        tv_item.setText(roomItem.getItemName() + (StringUtils.isEmpty(roomItem.getItemValue()) ? "" : " | ") + roomItem.getItemValue());
        return view;
    }

    /**
     * 显示配置信息
     */
    private void showItemsLayout() {
        // Converts the collapsed limit of 60dp to pixels for the current screen.
        fixHeight = Tools.dip2px(mContext, 60);
        ViewTreeObserver observer = flb_items.getViewTreeObserver();
        // The height is only known after the next layout pass. If the items measure 300 px and
        // fixHeight is 180 px, the box is clamped to 180 and the more button shown; a shorter box
        // keeps its height and the button stays hidden.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fblHeight = flb_items.getHeight();
                if (fblHeight > fixHeight) {
                    setFlbLayoutParams(fixHeight);
                }
                ib_item_more.setVisibility(fblHeight > fixHeight ? View.VISIBLE : View.GONE);
                // Removing the listener keeps later layout passes, including those caused by the
                // toggle, from re-clamping the box.
                observer.removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * 重新设置布局高度
     */
    private void setFlbLayoutParams(int height) {
        // A height of 0 is treated as WRAP_CONTENT; any other value is an exact pixel height.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        flb_items.setLayoutParams(params);
    }

    /**
     * 出租状态
     */
    private void updateRelease() {
        // The room counts as released only when a rental record exists with status 1; a missing
        // record means not released.
        isRelease = forRent != null && forRent.getStatus() == 1;
        tv_release_status.setSolidColor(isRelease ? R.color.state_color2 : R.color.state_color9);
        // The bottom view may not be set yet, so its buttons are updated only when it exists.
        if (view_bottom != null) {
            view_bottom.setBtnStatus(isRelease);
        }
    }

    /**
     * 列表
     *
     * @param isRefresh 是否刷新
     */
    void loadList(boolean isRefresh) {
        showProcessDialog(null);
        // Database reads run off the main thread; the results are only handed to the UI through
        // the handler message.
        new Thread(() -> {
            room = RoomDao.getById(roomId);
            forRent = ForRentDao.getById(roomId);
            // A missing room or house closes the screen and skips posting the message.
            if (room == null) {
                finish();
                return;
            }
            house = HouseDao.getById(room.getHouseId());
            if (house == null) {
                finish();
                return;
            }
            // Written to tempCustomers, not to customers, so the adapter's list is untouched until
            // the handler copies it.
            tempCustomers = CustomerDao.getCustomerList(room);
            pictureList = PictureDao.getListById(roomId);//房间图片
            roomItemList = RoomItemDao.getListById(room.getId());//房间配置

            // Carries a locally built SUCCESS response so the handler's success check passes and
            // case 4 redraws the screen.
            Message message = handler.obtainMessage(4);
            message.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(message);
        }).start();
    }

    //历史租客
    private void actionHis() {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", roomId);
        bundle.putString("roomName", room.getRoomName());
        startActivity(CustomerHistoryActivity.class, bundle);
    }

    /**
     * 关闭分享弹框
     */
    private void closePopView() {
        // The reference is cleared only when the popup was showing; createPopView also dismisses
        // any leftover instance.
        if (sharePopView != null && sharePopView.isShowing()) {
            sharePopView.dismiss();
            sharePopView = null;
        }
    }

    private String getMessage() {
        StringBuffer msg = new StringBuffer();
        msg.append(house.getHouseName());
        msg.append("  ");
        msg.append(room.getRoomName());
        msg.append("的房间信息 \n");
        msg.append("----------------------");
        msg.append("\n");

        // Iterates roomItemList, so it relies on a completed load. Each item adds a "name  :
        // value" line followed by a dashed separator.
        for (RoomItem roomItem : roomItemList) {
            // Items whose name and value are both empty are left out of the shared text.
            if (roomItem.getItemName().equals("") && roomItem.getItemValue().equals("")) {
                continue;
            }
            msg.append(roomItem.getItemName());
            msg.append("  :  ");
            msg.append(roomItem.getItemValue());
            msg.append("\n");
            msg.append("----------------------");
            msg.append("\n");
        }
        return msg.toString();
    }

    private void actionCustomer() {
        // Tenants with a database status of 10 or 20 do not open the bill list.
        if (customer.getDb_status() == 10 || customer.getDb_status() == 20) {
            return;
        }
        Intent intent = new Intent(mContext, BillListActivity.class);
        intent.putExtra("customerId", customer.getId());
        startActivity(intent);
    }

    /**
     * 创建分享窗口
     */
    private void createPopView(View parent) {
        // Any earlier popup is dismissed before a new one replaces the reference.
        if (sharePopView != null) {
            sharePopView.popDismiss();
        }
        sharePopView = new ShareFunctionPopView(this, "发送房间配置", "房东利器");

        wxTitle = house.getHouseName() + " " + room.getRoomName() + "房间信息";

        wxDescription = getMessage();
        //分享到微信
        sharePopView.setWXContent(wxTitle, wxDescription, "", null, "");

        // The current tenant list is passed along with the same room text used for the WeChat
        // description.
        sharePopView.setSmsContent(customers, getMessage(), "");

        sharePopView.showItem(false, true, true, false, false);
        sharePopView.showPopupWindow(parent, 0, 10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registration ran, matching registeResetListReceiver called in
        // onCreate.
        if (restListReceiver != null) {
            super.unregisterReceiver(restListReceiver);
        }
    }

    /**
     * 注册广播
     */
    private void registeResetListReceiver() {
        restListReceiver = new CustomerListActivity.ResetRoomListReceiver();
        // The receiver listens for room, tenant, bill, sync and contract events; any action
        // without its own branch in onReceive triggers a full reload.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA"
                , "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH"
                , "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange"
                , "brivario.project.rentalhouse.app.common.Constants.RoomUpdate", //房间变化都更新
                "brivario.project.rentalhouse.app.common.Constants.RoomDelete", //房间删除
                "brivario.project.rentalhouse.app.common.Constants.CustomerAdd"
                , "brivario.project.rentalhouse.app.common.Constants.CustomerDelete"
                , "brivario.project.rentalhouse.app.common.Constants.CustomerUpdate"
                , "brivario.project.rentalhouse.app.common.Constants.CustomerRelet"
                , "brivario.project.rentalhouse.app.common.Constants.CustomerBind"
                , "brivario.project.rentalhouse.app.common.Constants.CustomerBindStatusChange"
                , "brivario.project.rentalhouse.app.common.Constants.CustomerChangeHouse" //租客变化更新
                , "brivario.project.rentalhouse.app.common.Constants.BillToHold"
                , "brivario.project.rentalhouse.app.common.Constants.BillAdd"
                , "brivario.project.rentalhouse.app.common.Constants.BillUpdate"
                , "brivario.project.rentalhouse.app.common.Constants.BillToAccount"
                , "brivario.project.rentalhouse.app.common.Constants.BillDelete" //账单变化更新
                , "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign"
        );
    }

    /**
     * 广播接受
     */
    class ResetRoomListReceiver extends BroadcastReceiver {

        private ResetRoomListReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // RoomDelete closes the screen, SYN_REFRESH only shows the spinner, SYNCHRODATA and
            // the remaining actions reload everything, and RoomUpdate refreshes only the room
            // section.
            if ("brivario.project.rentalhouse.app.common.Constants.RoomDelete".equals(action)) {
                //房间被删除
                finish();
            } else if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(action)) {
                // Shows that a sync is under way; the spinner is cleared when the handler
                // processes the next reload.
                swipe_refresh.setRefreshing(true);
            } else if ("brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA".equals(action)) {
                loadList(false);
            } else if ("brivario.project.rentalhouse.app.common.Constants.RoomUpdate".equals(action)) {
                // Only the room, its rental record and its items are re-read; the tenant list and
                // house stay as loaded.
                new Thread(() -> {
                    room = RoomDao.getById(room.getId());
                    if (room == null) {
                        finish();
                        return;
                    }
                    forRent = ForRentDao.getById(room.getId());
                    roomItemList = RoomItemDao.getListById(room.getId());
                    // initRoomView touches views, so it is posted back to the main thread after
                    // the reads finish.
                    runOnUiThread(() -> {
                        initRoomView();
                    });
                }).start();
            } else {
                // Covers tenant, bill, bind, change-house and contract events, reloading the whole
                // screen with the progress dialog.
                loadList(true);
            }
        }
    }

    /**
     * 租客操作权限控制
     */
    void ViewAuthority() {
        //查看
        if (AuthorityUtil.haveAuthority("Room", "V")) {
            // Hides the room detail button for users without the Room view permission; the add
            // button below follows the Tenant add permission.
            iv_check.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.GONE);
        }
        //新增租客
        if (AuthorityUtil.haveAuthority("Tenant", "A")) {
            ll_add.setVisibility(View.VISIBLE);
        } else {
            ll_add.setVisibility(View.GONE);
        }
    }
}
