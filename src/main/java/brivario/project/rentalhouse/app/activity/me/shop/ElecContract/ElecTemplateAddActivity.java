/*
 * Adds a new contract template or edits or deletes an existing one passed in as the "template"
 * extra. The form fields are validated, copied into the template and sent to the server on a
 * background thread. Replies come back through the handler, which on success broadcasts an update
 * or delete action (reloading ElecContractTemplatesActivity) and closes the screen. Without a
 * template the screen is in add mode, with a different header title and no delete option.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class ElecTemplateAddActivity extends BaseActivity {
    EditText et_title, et_content;

    /**
     * Null in add mode until addOrUpd creates one; in edit mode it is the object read from the
     * intent and is changed in place.
     */
    ContractTemplate template;
    Context context;
    TextView tv_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_templet_add);
        context = this;
        // Read before initHead and initView, which both branch on whether it is null.
        template = (ContractTemplate) getIntent().getSerializableExtra("template");
        initHead();
        initView();
        initData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        if (template != null) {
            tv_head_middle.setText("编辑模板");
        } else {
            tv_head_middle.setText("添加模板");
        }
        btn_head_right.setText(R.string.head_title_save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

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
                // tv_delete is only visible when a template exists, so template is not null here;
                // only the positive button calls delete.
                case R.id.tv_delete:
                    new MaterialDialog.Builder(context).title(R.string.dlg_title_cancel).content(String.format(getString(R.string.dlg_del_common_templet_hint), template.getUsage())).negativeText(R.string.dlg_delete_right).positiveText(R.string.text_app_sure).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            delete();
                        }
                    }).show();
                    break;
            }
        }
    };

    void initView() {
        et_title = findViewById(R.id.et_title);
        et_content = findViewById(R.id.et_content);
        tv_delete = findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(onClickListener);
        // Delete is offered only for an existing template whose isSystem value is 0.
        tv_delete.setVisibility((template != null && template.getIsSystem() == 0) ? View.VISIBLE : View.GONE);
    }

    void initData() {
        if (template != null) {
            et_title.setText(template.getUsage());
            et_content.setText(template.getItem());
            // Places the cursor at the end of the loaded title.
            et_title.setSelection(et_title.getText().length());
        }
    }

    /**
     * Both fields must be non-empty; otherwise a message dialog is shown and no request is sent.
     */
    void saveOrUpdate() {
        if (StringUtils.isEmpty(et_title.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_title);
            return;
        }
        if (StringUtils.isEmpty(et_content.getText().toString())) {
            showMessgeDialog(0, R.string.not_notice_templet_content);
            return;
        }
        addOrUpd();
    }

    /**
     * The progress dialog opened here is closed in the handler. The field values are copied into
     * the template object, which the background thread then sends; its reply comes back as message
     * 1.
     */
    void addOrUpd() {
        showProcessDialog(null);
        if (template == null) {
            template = new ContractTemplate();
        }
        template.setUsage(et_title.getText().toString());
        template.setItem(et_content.getText().toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = ElecContractApi.addOrUpdContractTemplate(template);
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Deletes by the template's itemId; the reply comes back as message 3.
     */
    void delete() {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = ElecContractApi.delContractTemplate(template.getItemId());
                Message msg = handler.obtainMessage(3);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // 如果请求成功
            if ("SUCCESS".equals(result.resultCode)) {
                switch (msg.what) {
                    case 1:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ContractTemplateUpd");
                        // The wording depends on whether itemId is 0 at this point; an edited
                        // template keeps the id it was loaded with.
                        Tools.Toast_S(template.getItemId() == 0 ? "添加成功" : "修改成功");
                        break;
                    case 3:
                        Tools.Toast_S("删除成功");
                        // The deleted id goes with the broadcast so receivers can tell which
                        // template was removed.
                        Intent intent = new Intent("brivario.project.rentalhouse.app.common.Constants.ContractTemplateDel");
                        intent.putExtra("itemId", template.getItemId());
                        sendBroadcast(intent);
                        break;
                }
                // Closes after either successful request; on failure the screen stays open with
                // its inputs so the user can retry.
                finish();
            } else// 请求报错
                handleError(result);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // Closes this screen when the NoticeSend broadcast arrives.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.NoticeSend");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
