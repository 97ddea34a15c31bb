/*
 * Lets the user create a customer notice group, or edit or delete an existing one. An optional
 * NoticeGroup passed in the intent picks the mode: null means create, non-null means edit. All
 * customers are loaded on a worker thread and shown as a two-level tree, with one header row per
 * house, in the adapter's shared list. Saving checks the name and the selection, then calls the
 * server API and then the local DAO on a worker thread. A message with what set to 1, 2 or 3 goes
 * to the handler, which closes the progress dialog and either finishes with RESULT_OK or passes
 * the response to handleError.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeGroupUpdCustomerAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeGroupApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class NoticeGroupUpdateCustomActivity extends BaseActivity {
    private Context context;
    private RecyclerView rv_groups;
    private EditText et_group_name;
    private TextView tv_delete;
    private NoticeGroupUpdCustomerAdapter adapter = null;
    private List<Customer> customers;
    /**
     * Null in create mode; in edit mode update() overwrites its name, type and value before the
     * request is sent, so the object keeps the edited values even if the save fails.
     */
    NoticeGroup noticeGroup;
    /**
     * Filled from the adapter by getSelectCustomer() right before validation; an empty result
     * blocks the save.
     */
    private String selectIds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_groupset_custom);
        context = this;
        // If the extra is missing this is null and the screen works in create mode, which decides
        // the head title, whether delete is shown, and whether add() or update() runs.
        noticeGroup = (NoticeGroup) getIntent().getSerializableExtra("NoticeGroup");
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }
    @Override
    public void initHead() {
        super.initHead();
        if (noticeGroup == null)
            tv_head_middle.setText(R.string.text_notice_group_new);
        else
            tv_head_middle.setText(R.string.text_notice_group_update);
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }
    void initView(){
        et_group_name = findViewById(R.id.et_group_name);
        // tv_delete is only looked up and wired in edit mode, so the field stays null for a new
        // group.
        if (noticeGroup != null) {
            et_group_name.setText(noticeGroup.getGroupName());
            et_group_name.setSelection(et_group_name.getText().length());
            tv_delete = findViewById(R.id.tv_delete);
            tv_delete.setOnClickListener(onClickListener);
            tv_delete.setVisibility(View.VISIBLE);
        }
        rv_groups = findViewById(R.id.rv_groups);
        rv_groups.setLayoutManager(new LinearLayoutManager(context));
        customers = new ArrayList<>();
        adapter = new NoticeGroupUpdCustomerAdapter(context,customers);
        rv_groups.setAdapter(adapter);
        adapter.setOnItemClickListener((v, viewHolder, position) -> {
            // Ignores -1 and any index beyond the list. Header rows are made with new Customer()
            // in groupList and never get nodeId 1, while every real customer does, so nodeId 0
            // marks a header: a header toggles its whole group and other rows toggle themselves.
            if (position != -1 && position < customers.size()) {
                Customer customer = customers.get(position);
                if (customer.getNodeId() == 0)
                    adapter.checkGroup(customer);
                else
                    adapter.checkContent(position);
            }
        });

    }
    /**
     * Loads on a worker thread, then fills the list the adapter already holds in place and
     * expands it on the UI thread.
     */
    void initData(){
        new Thread(()->{
            List<Customer> customerList = CustomerDao.findAll(null, null, false, false);
            runOnUiThread(()->{
                groupList(customerList);
                // groupList must run first so the children are already checked when the header
                // states are derived from them.
                setGroupChecked();
                adapter.onExpandAll();
            });
        }).start();
    }
    // Groups customers under one parent node per house
    private void groupList(List<Customer> customerList) {
        // Clears the list in place instead of replacing it, because the adapter holds this same
        // instance.
        customers.clear();
        Map<String, Customer> houseMaps = new HashMap<>();
        Customer groupInfo;
        for (Customer customer : customerList) {
            customer.setNodeId(1);
            // Grouping is keyed by house id, and headers keep the order in which houses are first
            // seen. For example, customers in houses A, B, A give headers A then B, with two
            // children under A. Each customer must have a room and a house.
            groupInfo = houseMaps.get(customer.room.house.getId());
            if (groupInfo == null) {
                groupInfo = new Customer();
                groupInfo.setName(customer.room.house.getHouseName());
                houseMaps.put(customer.room.house.getId(), groupInfo);
                customers.add(groupInfo);
            }
            groupInfo.getChildren().add(customer);
            // contains is a substring test on the stored group value string.
            if (noticeGroup != null && noticeGroup.getGroupValue().contains(customer.getId()))
                customer.setChecked(true);
        }
    }
    private void setGroupChecked(){
        // A new group has nothing pre-checked, so there are no header states to derive.
        if (noticeGroup == null)
            return;
        for (Customer customer : customers){
            // A header's checked state comes from the adapter's check of its children.
            customer.setChecked(adapter.isCheckGroup(customer));
        }
    }
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    NoticeGroupUpdateCustomActivity.this.finish();
                    break;
                case R.id.btn_head_right:
                    saveOrUpdate();
                    break;
                case R.id.tv_delete:
                    // The positive button runs delete(); the negative button has no listener and
                    // only closes the dialog.
                    new CustomDialog.Builder(NoticeGroupUpdateCustomActivity.this)
                            .setTitle(R.string.dlg_title_cancel)
                            .setMessage(String.format(NoticeGroupUpdateCustomActivity.this.getString(R.string.dlg_del_common_notice_group_hint),noticeGroup.getGroupName()))
                            .setNegativeButton(R.string.dlg_delete_right,null)
                            .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> delete())
                            .create().show();
                    break;
            }
        }
    };
    void saveOrUpdate(){
        // The name is checked before the selection; each failure shows a message and returns
        // before any network work.
        if (TextUtils.isEmpty(et_group_name.getText().toString())){
            showMessgeDialog(0,R.string.not_notice_group_name);
            return;
        }
        getSelectCustomer();
        if (TextUtils.isEmpty(selectIds)){
            showMessgeDialog(0,R.string.not_notice_group_customer_select);
            return;
        }
        if (noticeGroup == null)
            add();
        else
            update();
    }
    void add(){
        showProcessDialog(null);
        NoticeGroup group = new NoticeGroup();
        // This client UUID is replaced by the server's GroupId once the add succeeds.
        group.setId(UUID.randomUUID().toString());
        group.setGroupName(et_group_name.getText().toString());
        group.setGroupType(4);
        group.setGroupValue(selectIds);
        group.setOrderNum(System.currentTimeMillis());
        new Thread(()->{
            AppApi.AppApiResponse apiResponse = NoticeGroupApi.noticeModify(group, "NOTICE_GROUP_ADD");
            // The local save happens only after the server reports success; if the save fails,
            // resultCode is rewritten to DbException so the handler treats it as an error.
            if ("SUCCESS".equals(apiResponse.resultCode)){
                group.setId(AppUtils.getStrByJson(apiResponse.content,"GroupId"));
                if (!NoticeGroupDao.save(group))
                    apiResponse.resultCode = "DbException";
            }
            // what is 1 for add, 2 for update and 3 for delete.
            Message message = handler.obtainMessage(1);
            message.obj = apiResponse;
            handler.sendMessage(message);
        }).start();
    }

    void update(){
        showProcessDialog(null);
        noticeGroup.setGroupName(et_group_name.getText().toString());
        noticeGroup.setGroupType(4);
        noticeGroup.setGroupValue(selectIds);
        new Thread(()->{
            AppApi.AppApiResponse apiResponse = NoticeGroupApi.noticeModify(noticeGroup, "NOTICE_GROUP_UPD");
            // && short-circuits, so the local update is skipped unless the server call succeeded.
            if ("SUCCESS".equals(apiResponse.resultCode) && !NoticeGroupDao.update(noticeGroup))
                apiResponse.resultCode = "DbException";
            Message message = handler.obtainMessage(2);
            message.obj = apiResponse;
            handler.sendMessage(message);
        }).start();
    }
    void delete(){
        showProcessDialog(null);
        new Thread(()->{
            AppApi.AppApiResponse apiResponse = NoticeGroupApi.noticeModify(noticeGroup, "NOTICE_GROUP_DEL");
            // Same order as update: the server delete first, then the local delete only on
            // success.
            if ("SUCCESS".equals(apiResponse.resultCode) && !NoticeGroupDao.delete(noticeGroup))
                apiResponse.resultCode = "DbException";
            Message message = handler.obtainMessage(3);
            message.obj = apiResponse;
            handler.sendMessage(message);
        }).start();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the
     * activity's UI thread, so handleMessage can touch views and finish the activity.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse obj = (AppApi.AppApiResponse) msg.obj;
            // Every what value is handled the same way on success; any other result code goes to
            // handleError.
            if ("SUCCESS".equals(obj.resultCode)) {
                switch (msg.what){
                    case 1:
                    case 2:
                    case 3:
                    default:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            } else
                handleError(obj);
        }
    };
    private void getSelectCustomer(){
        // The adapter turns the checked rows into a single string; an empty string means nothing
        // is selected.
        selectIds = adapter.getSelectsIds();
    }
}
