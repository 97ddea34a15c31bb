/*
 * Shows the saved notice templates in two lists, WeChat templates and custom SMS templates, both
 * read from NoticeTempletDao. Tapping an item opens its edit screen. onCreate reads the isSend
 * flag, builds the header and both RecyclerViews, registers a broadcast receiver, then calls
 * loadData. loadData refills the two shared lists and refreshes the views through the handler. A
 * detail screen that returns RESULT_OK, or a sync or refresh broadcast, reloads both lists, while
 * the NoticeSend broadcast closes the screen. isSend is passed to each detail screen and to the
 * SMS query, and it hides the add-SMS button.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.adapter.base.CommonAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 通知模板
 */
public class NoticeTempletListActivity extends BaseActivity {

    /**
     * Set to this in onCreate before initView runs, because the layout managers, dividers,
     * adapters and intents all use it.
     */
    private Context context;
    private boolean isSend;//是否直接转发
    private ImageView iv_tip;
    private EmptyStatusView view_empty;
    private LinearLayout ll_wechat_title;
    private TextView tv_add_wechat;
    private RecyclerView rv_wechat_template;
    private LinearLayout ll_sms_title;
    private TextView tv_add_sms;
    private RecyclerView rv_sms_template;
    /**
     * The adapters hold these same list objects, so loadData has to change them in place with
     * clear and addAll; a new list here would leave the adapters showing the old one.
     */
    private List<WeChatNotice> wcTemplates;
    private CommonAdapter wcAdapter;
    private List<NoticeTemplet> smsTemplates;
    private CommonAdapter smsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_templet_list);

        // Defaults to false when the caller sets no extra, which means normal browsing with the
        // add button shown.
        isSend = getIntent().getBooleanExtra("isSend",false);
        context = this;
        initHead();

        // initView must come before loadData, because the handler's message 4 uses the adapters
        // and title views that initView creates.
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_templet);
        btn_head_right.setVisibility(View.GONE);

        // The back area goes through the shared click listener, whose ll_head_left case finishes
        // the activity.
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_wechat_title = findViewById(R.id.ll_wechat_title);
        tv_add_wechat = findViewById(R.id.tv_add_wechat);
        rv_wechat_template = findViewById(R.id.rv_wechat_template);
        ll_sms_title = findViewById(R.id.ll_sms_title);
        tv_add_sms = findViewById(R.id.tv_add_sms);
        rv_sms_template = findViewById(R.id.rv_sms_template);
        view_empty = (EmptyStatusView) findViewById(R.id.view_empty);

        iv_tip = (ImageView) findViewById(R.id.iv_tip);
        iv_tip.setOnClickListener(onClickListener);
        tv_add_sms.setOnClickListener(onClickListener);

        // In send mode the user can only pick an existing SMS template, not add one.
        tv_add_sms.setVisibility(isSend?View.GONE:View.VISIBLE);

        initWcTemplates();
        initSmsTemplates();

        // Registered once per activity, then unregistered in onDestroy.
        registeResetListReceiver();
    }

    private void initWcTemplates() {
        wcTemplates = new ArrayList<>();
        rv_wechat_template.setLayoutManager(new LinearLayoutManager(context));
        rv_wechat_template.addItemDecoration(new RecycleViewDivider(context));
        // Both adapters use the same row layout and show only the template title.
        wcAdapter = new CommonAdapter(context,wcTemplates,R.layout.item_quick_notice_templet) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                WeChatNotice weChatNotice = (WeChatNotice) item;
                holder.setText(R.id.tv_group_name,weChatNotice.getTitle());
            }
        };
        rv_wechat_template.setAdapter(wcAdapter);
        // position indexes wcTemplates directly, which holds because the adapter is built on that
        // same list.
        wcAdapter.setOnItemClickListener((view, holder, position) -> {
            actionWcTemplateDetail(position);
        });
    }

    private void actionWcTemplateDetail(int position) {
        WeChatNotice weChatNotice = wcTemplates.get(position);
        Intent intent = new Intent(context, NoticeWeChatEditActivity.class);
        intent.putExtra("weChatNotice",weChatNotice);
        intent.putExtra("isSend",isSend);
        // Request code 1 is shared by every launch here; onActivityResult ignores it and checks
        // only resultCode.
        startActivityForResult(intent,1);
    }


    private void initSmsTemplates() {
        smsTemplates = new ArrayList<>();
        rv_sms_template.setLayoutManager(new LinearLayoutManager(context));
        rv_sms_template.addItemDecoration(new RecycleViewDivider(context));
        smsAdapter = new CommonAdapter(context,smsTemplates,R.layout.item_quick_notice_templet) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                NoticeTemplet notice = (NoticeTemplet) item;
                holder.setText(R.id.tv_group_name,notice.getTitle());
            }
        };
        rv_sms_template.setAdapter(smsAdapter);
        smsAdapter.setOnItemClickListener((view, holder, position) -> {
            actionSmsTemplateDetail(position);
        });
    }

    private void actionSmsTemplateDetail(int position) {
        NoticeTemplet NoticeTemplet = smsTemplates.get(position);
        // Existing SMS templates open the same screen used for adding, with the item passed under
        // the "NoticeTemplet" key; the add button starts it with no extra.
        Intent intent = new Intent(context, NoticeTempletAddActivity.class);
        intent.putExtra("NoticeTemplet",NoticeTemplet);
        intent.putExtra("isSend",isSend);
        startActivityForResult(intent,1);
    }

    void loadData() {
        // Both lists are read from the DAO on a worker thread, then cleared and refilled on the
        // main thread, where the handler's message 4 notifies the adapters right away.
        new Thread(() -> {
            List<WeChatNotice> wcList = new ArrayList<>(NoticeTempletDao.getWcList());
            // The SMS query takes isSend, so send mode can get a different set from the DAO than
            // browsing does.
            List<NoticeTemplet> smsList = new ArrayList<>(NoticeTempletDao.getList(isSend));
            handler.post(() -> {
                wcTemplates.clear();
                smsTemplates.clear();
                wcTemplates.addAll(wcList);
                smsTemplates.addAll(smsList);
                // The response is built with "SUCCESS" so handleMessage takes the success branch.
                // dispatchMessage calls handleMessage at once on this main-thread callback instead
                // of queueing it.
                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.dispatchMessage(msg);
            });
        }).start();
    }

    //  消息处理
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, success or error, so any progress dialog is closed either
            // way.
            closeProcessDialog();
            AppApi.AppApiResponse appApiResponse = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(appApiResponse.resultCode)) {
                switch (msg.what) {
                    //    获取通知模版
                    case 4:
                        smsAdapter.notifyDataSetChanged();
                        wcAdapter.notifyDataSetChanged();
                        // Each section header shows only when its list has items. For example, 0
                        // WeChat and 3 SMS templates hide the WeChat title, show the SMS title and
                        // hide the empty view.
                        ll_wechat_title.setVisibility(wcTemplates.size()>0?View.VISIBLE:View.GONE);
                        ll_sms_title.setVisibility(smsTemplates.size()>0?View.VISIBLE:View.GONE);
                        view_empty.setVisibility(smsTemplates.size()==0&&wcTemplates.size()==0?View.VISIBLE:View.GONE);
                        break;
                }
            } else {
                // Any other result code goes to BaseActivity's handleError, and the lists are left
                // unchanged.
                handleError(appApiResponse);
            }
        }
    };


    /**
     * Handles only the three views wired to it: the back area, the tip icon and the add-SMS
     * button.
     */
    View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.iv_tip:
                showWcTip();
                break;
            case R.id.tv_add_sms:
                // Starts the add screen with no template extra, so it opens blank. A RESULT_OK
                // return reloads the lists.
                startActivityForResult(new Intent(NoticeTempletListActivity.this, NoticeTempletAddActivity.class),1);
                break;
        }
    };

    private void showWcTip() {
        // Explains which template goes with which channel: WeChat templates for the official
        // account, custom templates for phone SMS.
        String message = "微交租模板\n" +
                "通过“微交租公众号”发送通知时使用。\n" +
                "所有已通过微交租绑定的租客，可通过微交租收通知。\n\n" +
                "自定义模板\n" +
                "通过手机短信发送通知时使用。";
        new CustomDialog.Builder(context)
                .setTitle("提醒")
                .setMessage(message)
                .setMessageGravity(Gravity.LEFT)
                .setNegativeButton("我知道了", null)
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK triggers a reload, so a cancelled detail screen leaves the lists as they
        // are.
        if(resultCode==Activity.RESULT_OK){
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // restListReceiver is null until initView registers it, so the check keeps unregistering
        // from running on a receiver that was never set.
        if(restListReceiver!=null)
            super.unregisterReceiver(restListReceiver);
    }

    ResetBillListReceiver restListReceiver = null;

    private void registeResetListReceiver() {
        restListReceiver = new ResetBillListReceiver();
        // The BaseActivity helper registers one receiver for three actions: two reload the lists
        // and one closes the screen.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.NoticeSend");
    }

    private class ResetBillListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // NoticeSend closes the list. Every other action registered above reloads both lists.
            switch (action){
                case "brivario.project.rentalhouse.app.common.Constants.NoticeSend":
                    finish();
                    break;
                default:
                    loadData();
                    break;
            }
        }
    }
}
