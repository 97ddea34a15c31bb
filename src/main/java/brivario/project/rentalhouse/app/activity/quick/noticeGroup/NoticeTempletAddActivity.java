/*
 * Lets the user create, edit, delete or send an SMS notice template, picking the mode from intent
 * extras that onCreate reads before building the screen. The head button runs saveOrUpdate, which
 * checks the fields and then either opens customer selection or runs add, update or delete on a
 * background thread. Each worker calls the server API, mirrors a success into the local DAO, and
 * posts the response to the handler. The handler closes the progress dialog and either finishes
 * with RESULT_OK or shows the error. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, also closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class NoticeTempletAddActivity extends BaseActivity {
    private Context context;
    NoticeTemplet templet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_templet_add);
        context = this;
        // A null templet means a new template is being written; a non-null one is an existing
        // template opened for editing or sending.
        templet = (NoticeTemplet) getIntent().getSerializableExtra("NoticeTemplet");
        isCz = getIntent().getBooleanExtra("isCz", false);
        isSend = getIntent().getBooleanExtra("isSend", false);
        // The extras must be read first, because initHead, initView and initData all branch on
        // templet, isCz and isSend.
        initHead();
        initView();
        // Runs after initView because it writes into the views looked up there, and it can
        // overwrite the preset text set for isCz.
        initData();

        //注册接收通知发送广播
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();

        // Send mode only changes the heading when a template was passed; without one, the
        // new-template heading is always used.
        if (templet != null) {
            tv_head_middle.setText(R.string.text_notice_templet_detail);
            if(isSend){
                tv_head_middle.setText("短信通知");
            }
        } else {
            tv_head_middle.setText(R.string.text_notice_templet_new);
        }
        if(isSend){
            btn_head_right.setText(R.string.text_sendto1);
        }else{
            btn_head_right.setText(R.string.head_title_save);
        }
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);

    }

    void initView() {
        et_title = findViewById(R.id.et_title);
        et_content = findViewById(R.id.et_content);
        tv_delete = findViewById(R.id.tv_delete);

        tv_delete.setOnClickListener(onClickListener);

        // In rent-reminder mode the title is fixed and cannot be edited, while the content stays
        // editable.
        if (isCz) {
            et_title.setText("催租通知");
            et_content.setText(R.string.text_bill_sms_rental);
            et_title.setEnabled(false);
        }
    }

    void initData() {
        if (templet != null) {
            // The title compared here is shown as an empty field so the user must type a title;
            // any other title is copied unchanged.
            if (templet.getTitle().equals("不使用模板")) {
                et_title.setText("");
            } else {
                et_title.setText(templet.getTitle());
            }
            et_content.setText(templet.getContent());
            // Puts the cursor after the last character of the title.
            et_title.setSelection(et_title.getText().length());
            // Delete is offered only for an ordinary edit of an existing template, not in
            // rent-reminder or send mode.
            if (!isCz&&!isSend) {
                tv_delete.setVisibility(View.VISIBLE);
            }
        }
    }

    void saveOrUpdate() {

        String title = et_title.getText().toString();
        String content = et_content.getText().toString();

        // An empty title or empty content stops with a message before any network call.
        if (StringUtils.isEmpty(title)) {
            showMessgeDialog(0, R.string.not_notice_templet_title);
            return;
        }

        if (StringUtils.isEmpty(content)) {
            showMessgeDialog(0, R.string.not_notice_templet_content);
            return;
        }
        // Send mode skips saving entirely and hands the edited text on to customer selection.
        if (isSend) {
            actionSelectCustomer();
            return;
        }
        if (templet == null) {
            add();
        } else {
            update();
        }
    }
    private void actionSelectCustomer(){
        Intent intent = new Intent(context, NoticeGroupCustomerSelectActivity.class);

        Bundle bundle = new Bundle();
        // Writes the current edits into the shared templet field before passing it on under the
        // key "noticeTemplet". This screen stays open after the new screen starts.
        templet.setTitle(et_title.getText().toString());
        templet.setContent(et_content.getText().toString());
        bundle.putSerializable("noticeTemplet", templet);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    void add() {
        showProcessDialog(null);
        // This local object shadows the field, so the field stays null after an add.
        NoticeTemplet templet = new NoticeTemplet();
        // The random id is only provisional and is replaced by the NoticeTempId the server
        // returns.
        templet.setId(UUID.randomUUID().toString());
        templet.setTitle(et_title.getText().toString());
        templet.setContent(et_content.getText().toString());
        // The order number is the current time in milliseconds, so a template added later gets a
        // larger value.
        templet.setOrderNum(System.currentTimeMillis());
        new Thread(() -> {
            AppApi.AppApiResponse apiResp = NoticeTempletApi.noticeModify(templet, "NOTICE_ADD");
            if ("SUCCESS".equals(apiResp.resultCode)) {
                String id = AppUtils.getStrByJson(apiResp.content, "NoticeTempId");
                templet.setId(id);
                boolean isSuccess = NoticeTempletDao.save(templet);
                if (!isSuccess) {
                    // Rewriting the result code makes the handler report a failed local save as an
                    // error, even though the server accepted the change.
                    apiResp.resultCode = "DbException";
                }
            }
            // The message codes differ per action (1, 2, 3), but the handler treats them all
            // alike.
            Message msg = handler.obtainMessage(1);
            msg.obj = apiResp;
            handler.sendMessage(msg);
        }).start();

    }

    void update() {
        showProcessDialog(null);
        // The field is changed before the request is made, so the in-memory template keeps the
        // edits whether or not the server succeeds.
        templet.setTitle(et_title.getText().toString());
        templet.setContent(et_content.getText().toString());
        new Thread(() -> {
            AppApi.AppApiResponse apiResp = NoticeTempletApi.noticeModify(templet, "NOTICE_UPD");
            if ("SUCCESS".equals(apiResp.resultCode)) {
                boolean isSuccess = NoticeTempletDao.update(templet);
                if (!isSuccess) {
                    apiResp.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(2);
            msg.obj = apiResp;
            handler.sendMessage(msg);
        }).start();

    }

    void delete() {
        showProcessDialog(null);
        new Thread(() -> {
            // Delete follows the same server-then-DAO pattern, and the local row is removed only
            // after the server reports success.
            AppApi.AppApiResponse apiResp = NoticeTempletApi.noticeModify(templet, "NOTICE_DEL");
            if ("SUCCESS".equals(apiResp.resultCode)) {
                boolean isSuccess = NoticeTempletDao.delete(templet);
                if (!isSuccess) {
                    apiResp.resultCode = "DbException";
                }
            }
            Message msg = handler.obtainMessage(3);
            msg.obj = apiResp;
            handler.sendMessage(msg);
        }).start();

    }

    EditText et_title;
    EditText et_content;
    TextView tv_delete;
    private boolean isCz;
    private boolean isSend;

    /**
     * 监听事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    saveOrUpdate();
                    break;
                case R.id.tv_delete:
                    // The message includes the template's title. delete is called only from the
                    // positive button; the negative button has no listener.
                    new CustomDialog.Builder(NoticeTempletAddActivity.this).setTitle(R.string.dlg_title_cancel).setMessage(String.format(NoticeTempletAddActivity.this.getString(R.string.dlg_del_common_templet_hint), templet.getTitle())).setNegativeButton(R.string.dlg_delete_right, null).setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete();
                        }
                    }).create().show();
                    break;
            }
        }
    };
    //广播接收器
    NoticeTempletAddActivity.Receiver receiver = null;

    /**
     * Created when the activity is built, so handleMessage runs on that thread and can safely
     * touch the views and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse apiResp = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(apiResp.resultCode)) {
                // Every message code reaches the default branch, so any successful action ends the
                // screen with RESULT_OK.
                switch (msg.what) {
                    default:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            } else {
                handleError(apiResp);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registration happened, which avoids an unregister call for a
        // receiver that was never registered.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    //注册接收广播的方法
    private void registerReceiver() {
        receiver = this.new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.NoticeSend");
    }

    //接收自定义消息
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast delivered to this receiver closes the screen, whatever the intent
            // contains.
            finish();
        }
    }
}
