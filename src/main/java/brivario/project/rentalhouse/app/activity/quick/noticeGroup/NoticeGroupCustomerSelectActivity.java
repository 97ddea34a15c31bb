/*
 * Lets the user pick tenants out of notice groups and then sends them a notice, either through the
 * WeChat notice API or through the device's SMS composer. The mode comes from the two serializable
 * extras read in onCreate: a non-null weChatNotice selects the API path, and otherwise
 * noticeTemplet supplies the SMS text. Groups are loaded on a worker thread into one list that the
 * adapter shares, and a group's members are fetched only when it is first expanded. Sending
 * collects the checked member rows. On the API path the server result passes from a worker thread
 * to the handler, which broadcasts the outcome and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeGroupCustomerAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.NoticeGroupDao;
import brivario.project.rentalhouse.app.dao.NoticeSendDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.utils.Tools;

public class NoticeGroupCustomerSelectActivity extends BaseActivity {
    private Context context;
    private RecyclerView rv_customers;
    private NoticeGroupCustomerAdapter adapter = null;
    /**
     * The same list object is handed to the adapter, and click positions index into it. Child rows
     * that were clicked are therefore also read from here, so it must only be changed on the UI
     * thread.
     */
    private List<Customer> customers;
    /**
     * Refilled on each send by getSelectCustomers and then read by the worker thread, by getGroup
     * and by sendSms.
     */
    private List<Customer> selectCustomer;
    /**
     * Created on the worker thread after a successful API send, and read later by showSuccess on
     * the UI thread through the handler.
     */
    private NoticeSend noticeSend;
    private NoticeTemplet noticeTemplet;
    private WeChatNotice weChatNotice;

    /**
     * Number of tenants the server reported as failed; it is broadcast with the success result.
     */
    private int failureCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_group_customer_select);
        context = this;
        // Only one of these two extras is expected to drive the send: sendNotice checks
        // weChatNotice first and otherwise falls back to the SMS path, which reads noticeTemplet.
        weChatNotice = (WeChatNotice) this.getIntent().getSerializableExtra("weChatNotice");
        noticeTemplet = (NoticeTemplet) this.getIntent().getSerializableExtra("noticeTemplet");
        initHead();
        initView();
        loadGroupData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("发送给");
        btn_head_right.setText(R.string.text_send);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    sendNotice();
                    break;
                default:
                    break;
            }
        }
    };

    void initView() {
        customers = new ArrayList<>();
        rv_customers = (RecyclerView) this.findViewById(R.id.rv_customers);
        rv_customers.setLayoutManager(new LinearLayoutManager(context));
        // The two booleans tell the adapter whether this is WeChat mode and whether it is template
        // mode, the same flags passed to every DAO query below.
        adapter = new NoticeGroupCustomerAdapter(context, customers, weChatNotice != null, noticeTemplet != null);
        rv_customers.setAdapter(adapter);

        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseViewHolder holder, int position) {
                Customer item = customers.get(position);
                // A node id of 0 marks a group row, so clicking it expands or collapses the group;
                // any other id is a member row.
                if (item.getNodeId() == 0) {
                    loadChildren(item, position);
                } else {
                    // Disabled member rows ignore clicks. For enabled ones, the rule for other
                    // selections comes from the row's parent group, and then the adapter re-checks
                    // that group's enabled state.
                    if (!item.isEnable()) return;
                    Customer parent = (Customer) adapter.findParentItem(item);
                    changeCheckedByHouse(parent, position);
                    adapter.checkContentOutEnable(position);
                }
            }
        });

        adapter.setItemViewClick(new NoticeGroupCustomerAdapter.ItemViewClick() {
            @Override
            public void viewOnclick(View v, int position) {
                Customer item = customers.get(position);
                changeCheckedByHouse(item, position);
                adapter.checkGroupOutEnable(item);
            }
        });


    }

    /**
     * The group's isNoticeSelSys flag picks which adapter call runs: setOthersUnchecked for the
     * clicked position, or setNotHouseGroupChecked.
     */
    private void changeCheckedByHouse(Customer parent, int position) {
        if (parent.isNoticeSelSys) {
            adapter.setOthersUnchecked(position);
        } else {
            adapter.setNotHouseGroupChecked();
        }
    }

    /**
     * 加载分组
     */
    void loadGroupData() {
        showProcessDialog(null);

        // The adapter was given this same list, so the groups are loaded on a worker thread and
        // the list is only refilled and redrawn after the switch back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copies the DAO result into a new list so the worker thread never touches the
                // list the adapter is drawing from.
                final List<Customer> groups = new ArrayList<>(NoticeGroupDao.getSelectList(noticeTemplet != null));
                findCustomerByGroup(groups);
                NoticeGroupCustomerSelectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        customers.clear();
                        customers.addAll(groups);
                        closeProcessDialog();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    /**
     * 查找群组下面的客户
     */
    private void findCustomerByGroup(List<Customer> groups) {
        // Called once per group with the mode flags; its return value is not used, so any effect
        // lands on the passed group object.
        for (Customer customer : groups) {
            NoticeGroupDao.findAllCustomerCount(customer, weChatNotice != null,
                    noticeTemplet != null);
        }
    }

    /**
     * 点击查看详细客户列表
     *
     * @param customer
     * @param position
     */
    private void loadChildren(final Customer customer, final int position) {
        // An expanded group is unchecked and collapsed without querying again. A collapsed one
        // loads its members on a worker thread, and the children are attached to the group object
        // before the switch back to the UI thread.
        if (customer.isExpend()) {
            customer.setChecked(false);
            adapter.onExpandOrHide(customer, position);
        } else {
            showProcessDialog(null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Customer> groupList = groupList(customer);
                    customer.setChildren(groupList);

                    NoticeGroupCustomerSelectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProcessDialog();
                            // An empty result leaves the group collapsed and unchecked and shows a
                            // toast. Otherwise the group expands, and its check state is
                            // recomputed from its enabled children.
                            if (groupList.size() == 0) {
                                customer.setChecked(false);
                                Tools.Toast_S("未找到相关租客");

                                adapter.notifyDataSetChanged();
                                return;
                            }
                            adapter.onExpandOrHide(customer, position);
                            customer.setChecked(adapter.isCheckGroupWithEnable(customer));
                        }
                    });


                }
            }).start();

        }

    }

    private List<Customer> groupList(Customer customer) {
        List<Customer> list = new ArrayList<>();
        // The group's orderNum picks the query. 11 queries with a null id and 12 with the group
        // id, 1 to 4 pass the group key to one of four CustomerDao methods, and 99 lists owners.
        // Any other value returns the empty list, which loadChildren reports as no tenants found.
        if (customer.getOrderNum() == 11) {
            list = CustomerDao.findAll(null, customer, weChatNotice != null,
                    noticeTemplet != null);
        } else if (customer.getOrderNum() == 12) {
            list = CustomerDao.findAll(customer.getId(), customer, weChatNotice != null,
                    noticeTemplet != null);
        } else if (customer.getOrderNum() == 1) {
            list = CustomerDao.getListByRentDay(customer.getKey(), customer, weChatNotice != null,
                    noticeTemplet != null);
        } else if (customer.getOrderNum() == 2) {
            list = CustomerDao.getListByRentDayOut(customer.getKey(), customer, weChatNotice != null,
                    noticeTemplet != null);
        } else if (customer.getOrderNum() == 3) {
            list = CustomerDao.getListByleaseTime(customer.getKey(), customer, weChatNotice != null,
                    noticeTemplet != null);
        } else if (customer.getOrderNum() == 4) {
            list = CustomerDao.getListByids(customer.getKey(), customer, weChatNotice != null,
                    noticeTemplet != null);
        } else if (customer.getOrderNum() == 99) {
            List<Owner> owners = OwnerDao.getOwners("", 0);
            list = ownerTransformCustomers(owners);
        }
        return list;
    }

    /**
     * Wraps each owner as a node-1 Customer with an empty id and a new Room and House holding the
     * owner's house and room names, so owners show and get selected like tenant rows.
     */
    private List<Customer> ownerTransformCustomers(List<Owner> owners) {
        List<Customer> customers = new ArrayList<>();
        for (Owner owner : owners) {
            Customer customer = new Customer();
            customer.setNodeId(1);
            customer.setId("");
            customer.room = new Room();
            customer.room.house = new House();
            customer.room.house.setHouseName(owner.getHouseName());
            customer.room.setRoomName(owner.getRoomNames());
            customer.setName(owner.getOwnerName());
            customer.setPhone(owner.getMobleNumber());
            customer.setOrderNum(99L);
            customers.add(customer);
        }
        return customers;
    }

    /***
     * 发送通知
     */
    private void sendNotice() {
        getSelectCustomers();
        // Nothing is sent when no member row is checked.
        if (selectCustomer.size() == 0) {
            Tools.Toast_S("请选择租客");
            return;
        }
        final String group = getGroup();

        // A present weChatNotice selects the network path; otherwise the SMS composer path runs.
        if (weChatNotice != null) {
            showProcessDialog(null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppApi.AppApiResponse returnJson =
                            NoticeTempletApi.sendWcNotice(weChatNotice, selectCustomer, group);
                    // The notice record is built and saved only when the server reports SUCCESS;
                    // any other result code goes straight to the handler.
                    if ("SUCCESS".equals(returnJson.resultCode)) {
                        noticeSend = new NoticeSend();
                        NoticeTempletApi.parseNoticeSend(returnJson.content.toString(), noticeSend, weChatNotice, selectCustomer, group);

                        // FailureTenant is counted by splitting on commas unless it is exactly
                        // "[]". For example, "[a,b,c]" splits into 3 pieces, giving failureCount
                        // 3.
                        if (!AppUtils.getStrByJson(returnJson.content, "FailureTenant").equals("[]")) {
                            failureCount = AppUtils.getStrByJson(returnJson.content, "FailureTenant").split(",").length;
                        }

                        // 保存群发通知
                        if (!NoticeSendDao.saveNoticeSend(noticeSend)) {
                            // A failed local save changes the result code, so the handler takes
                            // the error branch even though the server accepted the send.
                            returnJson.resultCode = "DbException";
                        }
                    }

                    // What code 4 routes this result to showSuccess in the handler.
                    Message msg = handler.obtainMessage(4);
                    msg.obj = returnJson;
                    handler.sendMessage(msg);
                }
            }).start();
        } else {
            sendSms();
        }
    }

    private void getSelectCustomers() {
        // Only checked rows with node id 1 are taken, the level that member rows and converted
        // owners use, so group rows are never sent to.
        selectCustomer = adapter.getSelectsByNode(1);
    }

    /**
     * Builds a space-separated list of the distinct remarks of the selected customers, in
     * first-seen order. For example, remarks A, B and A give "A B " with a trailing space.
     */
    private String getGroup() {
        String group = "";
        Map<String, String> hashMap = new HashMap<>();
        for (Customer customer : selectCustomer) {
            String name = hashMap.get(customer.getRemark());
            if (name == null) {
                name = customer.getRemark();
                hashMap.put(name, name);
                group += name + " ";
            }
        }
        return group;
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before branching, so it closes on both success and error.
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // On a non-SUCCESS result, including the local DbException, control goes to
            // handleError and the screen stays open.
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 4:
                        showSuccess();
                        break;
                    default:
                        break;
                }
            } else
                handleError(result);
        }
    };

    private void showSuccess() {
        Intent intent = new Intent();
        // Listeners on this action get the saved notice id and the failure count; the screen then
        // closes.
        intent.setAction("brivario.project.rentalhouse.app.common.Constants.NoticeSend");
        intent.putExtra("noticeSendId", noticeSend.getNoticeSendId());
        intent.putExtra("failureCount", failureCount);
        sendBroadcast(intent);
        finish();
    }

    boolean isSuccess = false;

    /***
     * 执行发送短信
     */
    private void sendSms() {
        isSuccess = false;
        String number = "";
        StringBuffer smsBuffer = new StringBuffer("");
        smsBuffer.append(noticeTemplet.getTitle()).append("\n").append(noticeTemplet.getContent());
        // Phones are joined with semicolons and empty ones are skipped. For example, phones "a",
        // "" and "b" give "a;b"; if every phone is empty, the URI is just "smsto:".
        for (int i = 0; i < selectCustomer.size(); i++) {
            if (TextUtils.isEmpty(selectCustomer.get(i).getPhone())) {
                continue;
            }
            if (!number.isEmpty()) {
                number += ";";
            }
            number += selectCustomer.get(i).getPhone();
        }

        // The message is only handed to the SMS app with the title and content as its body.
        // Nothing waits for it to be sent, so the broadcast and finish run right away.
        Intent intentSms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intentSms.putExtra("sms_body", smsBuffer.toString());
        startActivity(intentSms);

        // Broadcasts the same action as showSuccess, with no notice id or failure count.
        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.NoticeSend");
        finish();
    }
}
