/*
 * Composes a text notice for a group of customers, hands it to the system SMS app and then stores
 * it as a Notice record. The send button runs saveOrUpdate, which validates the form and calls
 * sendSms; when the SMS screen returns, onActivityResult calls add, which saves on a background
 * thread and reports through handler, which closes the screen with RESULT_OK. Recipients and
 * templates come back from two picker activities through onActivityResult and are kept in the
 * group field and the text boxes. A broadcast receiver registered between onResume and onPause can
 * also trigger add, guarded by isSucess so one send stores one notice.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.dao.NoticeDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.Notice;
import brivario.project.rentalhouse.app.entity.NoticeCustomer;
import brivario.project.rentalhouse.app.entity.NoticeGroup;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class NoticeAddActivity extends BaseActivity {

    /**
     * Read once in onCreate: 0 means a new notice with a title field; any other value means a bind
     * notice with the title hidden and the content prefilled.
     */
    private int noticeType;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the group
     * picker, the template picker and the SMS screen apart.
     */
    public static final int selectGroup = 1, selectTemplet = 2, sendSMS = 3;
    LinearLayout ll_sendto, ll_select_templet, ll_title;

    /**
     * Format string resource used by creatCustomer to label type-3 groups with their group value.
     */
    String fomart = null;

    TextView tv_names;
    EditText et_title, et_content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_add);
        // A missing extra falls back to 0, so callers that pass nothing get the new-notice layout.
        noticeType = getIntent().getIntExtra("noticeType", 0);

        // Loaded before initHead and initView so it is ready by the time a group is picked.
        fomart = getResources().getString(R.string.fomart_leaseTime_customer);

        initHead();
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        if (noticeType == 0)
            tv_head_middle.setText(R.string.text_notice_new);
        else
            tv_head_middle.setText(R.string.text_notice_bind);
        btn_head_right.setText(R.string.send);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_sendto = (LinearLayout) findViewById(R.id.ll_sendto);
        ll_select_templet = (LinearLayout) findViewById(R.id.ll_select_templet);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_names = (TextView) findViewById(R.id.tv_names);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);

        ll_sendto.setOnClickListener(onClickListener);
        ll_select_templet.setOnClickListener(onClickListener);
        // The title row is shown only for type 0; saveOrUpdate matches this by requiring a title
        // only when noticeType is 0.
        if (noticeType == 0)
            ll_title.setVisibility(View.VISIBLE);
        else {
            ll_title.setVisibility(View.GONE);
            et_content.setText(R.string.text_rents_online_bind);
        }
    }


    void initData() {

    }

    /**
     * 提交数据
     */
    void saveOrUpdate() {

        // Checks run in order and stop at the first failure, so the user sees one message at a
        // time: recipients, then title (type 0 only), then content.
        if (group == null) {
            showMessgeDialog(0, R.string.text_select_notice_customer);
            return;
        } else if (noticeType == 0 && StringUtils.isEmpty(et_title.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_title);
            return;
        } else if (StringUtils.isEmpty(et_content.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_content);
            return;
        } else {
            // Nothing is saved here. Saving happens in add(), which runs once the user comes
            // back from the SMS app.
            sendSms();
        }


    }

    /**
     * 添加到数据库
     */
    void add() {
        // The notice and its customer links are built on the UI thread from the current form and
        // group, before the worker thread starts.
        final Notice notice = new Notice();
        notice.setId(UUID.randomUUID().toString());
        notice.setTitle(et_title.getText().toString());
        notice.setContent(et_content.getText().toString());
        notice.setSendTime(CalendarUtils.getCurrentDate());
        // The current time in milliseconds is used as the sort key, so later notices get larger
        // values.
        notice.setOrderNum(System.currentTimeMillis());
        // 保存发送短信的客户
        notice.noticeCustomerList = new ArrayList<>();
        // One NoticeCustomer row per group member, each with its own UUID, pointing at the notice
        // id set just above.
        for (Customer c : group.customerList) {
            NoticeCustomer nc = new NoticeCustomer();
            nc.setId(UUID.randomUUID().toString());
            nc.setNoticeId(notice.getId());
            nc.setCustomerId(c.getId());
            notice.noticeCustomerList.add(nc);
        }

        // Saving runs off the UI thread; its result reaches the UI only through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The response is built locally with a SUCCESS code and a fresh UUID as content,
                // so the save branch below always runs.
                AppApi.AppApiResponse response = new AppApi.AppApiResponse("SUCCESS", UUID.randomUUID().toString());

                if ("SUCCESS".equals(response.resultCode)) {
                    // The notice id is replaced with the UUID from the response before saving.
                    notice.setId(response.content.toString());
                    boolean isSuccess = NoticeDao.save(notice);
                    // A failed save turns the response into an error so the handler routes it to
                    // handleError rather than closing the screen.
                    if (!isSuccess) {
                        response.resultCode = "DbException";
                    }
                }
                // Message code 1; the handler reads it but does not branch on it.
                Message message = handler.obtainMessage(1);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage can touch views and finish the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On success the caller receives RESULT_OK and this screen closes; any other code goes
            // to handleError and the screen stays open.
            if ("SUCCESS".equals(response.resultCode)) {
                int type = msg.what;
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(response);
            }
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right: //保存
                    saveOrUpdate();
                    break;
                case R.id.ll_select_templet:
                    intent = new Intent(NoticeAddActivity.this, NoticeTempletListActivity.class);
                    NoticeAddActivity.this.startActivityForResult(intent, selectTemplet);
                    break;
                case R.id.ll_sendto: //选择客户
                    intent = new Intent(NoticeAddActivity.this, NoticeGroupCustomerSelectActivity.class);
                    NoticeAddActivity.this.startActivityForResult(intent, selectGroup);
                    break;
            }
        }
    };

    /**
     * 选择所属的客户
     */
    NoticeGroup group = null;

    /**
     * 将客户的名字显示到页面上
     *
     * @param group
     */
    private void creatCustomer(NoticeGroup group) {
        // When the group's order number differs from its member count, the members are listed by
        // name; when they match, the group's own label is shown instead.
        if (group.getOrderNum() != group.customerList.size()) {
            List<Customer> cs = group.customerList;
            if (cs == null || cs.size() == 0)
                return;
            // Each entry reads house-room-customer followed by a semicolon. The break comes after
            // the append, so at most four entries are shown: for six customers, indices 0 to 3 are
            // listed.
            String names = "";
            for (int i = 0; i < cs.size(); i++) {
                Customer c = cs.get(i);
                names += c.room.house.getHouseName() + "-" + c.room.getRoomName() + "-" + c.getName() + ";";
                if (i >= 3)
                    break;
            }
            tv_names.setText(names);
        } else {//客户组,显示比较方便区分的客户组名字
            // Group type 3 is labelled through the format string with its group value; all other
            // types use their stored name.
            if (group.getGroupType() == 3)
                tv_names.setText(String.format(fomart, group.getGroupValue()));
            else
                tv_names.setText(group.getGroupName());
        }
    }

    /**
     * Overwrites both text boxes with the template, then moves focus to the title with the cursor
     * after its last character.
     */
    void setTemplet(NoticeTemplet templet) {
        et_title.setText(templet.getTitle());
        et_content.setText(templet.getContent());
        et_title.requestFocus();
        et_title.setSelection(et_title.getText().length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SMS app sends no result back, so returning from it stores the notice.
        if (requestCode == sendSMS) {
            add();
        }
        // Picker results are applied only on RESULT_OK, so cancelling a picker keeps the previous
        // group or text.
        if (resultCode == RESULT_OK) {
            if (selectGroup == requestCode) {
                // The picked group replaces any earlier one and is what saveOrUpdate, sendSms and
                // add read later.
                group = (NoticeGroup) data.getSerializableExtra("NoticeGroup");
                creatCustomer(group);
            } else if (selectTemplet == requestCode) {
                NoticeTemplet templet = (NoticeTemplet) data.getSerializableExtra("NoticeTemplet");
                setTemplet(templet);
            }
        }
    }

    /**
     * 发送短信
     */
    private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    private mServiceReceiver mReceiver02;

    /**
     * Inner class so it can show toasts with this activity and call add; a new instance is created
     * on each resume.
     */
    public class mServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SMS_SEND_ACTIOIN)) {
                // Once a send has been reported as successful, later send reports are ignored, so
                // add runs at most once per sendSms call from this receiver.
                if (isSucess)
                    return;
                try {
                    // Only a RESULT_OK report stores the notice; the error codes show a toast and
                    // leave isSucess as it is.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            if (!isSucess) {
                                isSucess = true;
                                Toast.makeText(NoticeAddActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                add();
                            }
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            isSucess = false;
                            Toast.makeText(NoticeAddActivity.this, "发送失败",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(NoticeAddActivity.this, "无线连接关闭", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(NoticeAddActivity.this, "没有提供pdu", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(NoticeAddActivity.this, "服务当前不可用", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(NoticeAddActivity.this, "发送失败",
                            Toast.LENGTH_SHORT).show();
                    e.getStackTrace();
                }
            } else if (intent.getAction().equals(SMS_DELIVERED_ACTION)) {
                try {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(NoticeAddActivity.this,
                                    "无线连接关闭", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(NoticeAddActivity.this,
                                    "没有提供pdu", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(NoticeAddActivity.this,
                                    "服务当前不可用", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(NoticeAddActivity.this, "发送失败",
                            Toast.LENGTH_SHORT).show();
                    e.getStackTrace();
                }
            }
        }
    }

    /**
     * Reset by sendSms at the start of each send and set by the receiver on the first successful
     * send report.
     */
    boolean isSucess = false;//是否已获取发送短信结果

    private void sendSms() {
        // Cleared before the recipient check so a new send attempt can be reported again even
        // after a previous success.
        isSucess = false;
        List<Customer> cs = this.group.customerList;
        if (cs == null || cs.size() == 0)
            return;
        String phoneNum = "";
        StringBuffer buffer = new StringBuffer("");
        buffer.append(et_title.getText().toString()).append("\n").append(et_content.getText().toString());
        // Customers without a phone number are skipped. The separator depends on the list
        // position, so phones A, empty, B give "A;B".
        for (int i = 0; i < cs.size(); i++) {
            if (!StringUtils.isEmpty(cs.get(i).getPhone())) {
                phoneNum += cs.get(i).getPhone();
                if (i != cs.size() - 1)
                    phoneNum += ";";
            }
        }

        // This opens the system SMS app with the recipients and body filled in. The user sends the
        // message from there, and onActivityResult stores the notice on the way back.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNum));
        // The body is the title, a newline, then the content; for a bind notice the title box is
        // hidden, so the body starts with whatever text that box holds, usually an empty line.
        smsIntent.putExtra("sms_body", buffer.toString()); // 短信的内容
        // Uses requestCode sendSMS so onActivityResult calls add on return, whatever result code
        // the SMS app gives back.
        startActivityForResult(smsIntent, sendSMS);

    }

    @Override
    protected void onResume() {
        /**
         * 发送短信
         */
        IntentFilter filter = new IntentFilter(SMS_SEND_ACTIOIN);
        // Registered only for the send action and before super.onResume; onPause removes it, so
        // the receiver is active only while the screen is in front.
        mReceiver01 = new mServiceReceiver();
        this.registerReceiver(mReceiver01, filter);

        super.onResume();
    }

    private mServiceReceiver mReceiver01;

    @Override
    protected void onPause() {
        // Unregisters the instance made in the matching onResume, so each resume and pause pair
        // registers and removes exactly one receiver.
        unregisterReceiver(mReceiver01);
        super.onPause();
    }


}
