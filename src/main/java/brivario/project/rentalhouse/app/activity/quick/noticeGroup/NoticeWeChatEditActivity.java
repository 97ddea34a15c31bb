/*
 * Shows a WeChat notice template and lets the user either edit its trailing remark and signature
 * or fill in its items before sending, depending on the isSend flag from the launching intent.
 * onCreate reads the template and flag, sets up the header and fields, and loadDetails queries the
 * template's items on a worker thread, inflating one row per item and tagging each row with its
 * item. In edit mode the right button uploads the template and then updates the local DAO, posting
 * the result to handler, which finishes on success. In send mode getWcNoticeDetail copies row
 * values back into the template, which is then passed to the customer selection screen. A
 * registered broadcast receiver finishes this screen when its action arrives.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.dao.NoticeTempletDao;
import brivario.project.rentalhouse.app.entity.WeChatNotice;
import brivario.project.rentalhouse.app.entity.WeChatNoticeDetail;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 微信模板通知
 * 包含区分是编辑还是发送通知
 */
public class NoticeWeChatEditActivity extends BaseActivity {

    private Context context;
    private WeChatNotice weChatNotice;//模板微信
    private TextView tv_title;//模板标题
    private EditText et_first;//抬头备注
    private LinearLayoutCompat ll_details;//模板详细项
    private EditText et_remark;//尾部备注
    private EditText et_inscribe;//尾部落款
    /**
     * Set once in onCreate; the header, the field setup and every row builder read it, so it has
     * to be assigned before initHead runs.
     */
    private boolean isSend;//判断是编辑还是发送模板
    /**
     * After getWcNoticeDetail runs, this holds the hint of an empty text item, or an empty string
     * when every text item has data.
     */
    private String sendErr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_wechat_edit);

        context = this;
        // initData reads this template without a null check, so the caller has to supply it under
        // the "weChatNotice" key.
        weChatNotice = (WeChatNotice) getIntent().getSerializableExtra("weChatNotice");
        isSend = getIntent().getBooleanExtra("isSend", false);

        initHead();
        initView();
        initData();

        // Paired with the unregister call in onDestroy.
        registerReceiver();
    }

    //头布局
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_templet_detail);
        btn_head_right.setText(R.string.head_title_save);
        //如果是发送就修改布局
        if (isSend) {
            // Send mode overrides the title and button text set just above.
            tv_head_middle.setText("微交租通知");
            btn_head_right.setText("发送给");
        }
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    //控件
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_first = (EditText) findViewById(R.id.et_first);
        ll_details = (LinearLayoutCompat) findViewById(R.id.ll_details);
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_inscribe = (EditText) findViewById(R.id.et_inscribe);
    }

    //数据
    private void initData() {
        tv_title.setText(weChatNotice.getTitle());
        et_inscribe.setText(weChatNotice.getInscribe());
        et_remark.setText(weChatNotice.getRemark());
        //如果是发送模板就允许填写抬头
        if (isSend) {
            et_first.setEnabled(true);
            // The template's heading text is only a hint here, so leaving the field blank makes
            // getWcNoticeDetail store an empty heading.
            et_first.setHint(weChatNotice.getFirst());
        } else {
            et_first.setEnabled(false);
            et_first.setHint("发送通知时填写");
        }
        loadDetails();
    }

    //添加item数据
    private void loadDetails() {

        // The DAO query runs off the main thread, and the rows are built inside runOnUiThread
        // because views may only be changed on the UI thread.
        new Thread(() -> {

            weChatNotice.weChatNoticeDetails = NoticeTempletDao.getWcDetailsById(weChatNotice.getWeChatNoticeId());
            runOnUiThread(() -> {
                // Clears earlier rows so that loading again does not duplicate items.
                ll_details.removeAllViews();
                for (WeChatNoticeDetail detail : weChatNotice.weChatNoticeDetails) {
                    ll_details.addView(addItemByType(detail));
                }
            });
        }).start();
    }

    //保存
    void updateNotice() {
        // The dialog is closed in handler.handleMessage once the result is posted.
        showProcessDialog(null);

        // Only remark and signature are taken from the screen when saving; the heading and the
        // item data are left as loaded.
        weChatNotice.setRemark(et_remark.getText().toString());
        weChatNotice.setInscribe(et_inscribe.getText().toString());

        new Thread(() -> {
            AppApi.AppApiResponse response = NoticeTempletApi.updateWcNotice(weChatNotice);
            // The local database is written only after the server reports SUCCESS, and a failed
            // local write changes the code to "DbException" so the handler reports an error
            // instead of closing.
            if ("SUCCESS".equals(response.resultCode)) {
                if (!NoticeTempletDao.updateWcNotice(weChatNotice)) {
                    response.resultCode = "DbException";
                }
            }

            // A what value of 2 marks a save result, and the handler shows the success toast only
            // for it.
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    //监听
    View.OnClickListener onClickListener = v -> {
        int buttonId = v.getId();
        switch (buttonId) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                if (isSend) {
                    sendNotice();
                } else {
                    updateNotice();
                }
                break;
        }
    };

    //展示发送微交租通知选择页面
    void sendNotice() {
        // Refreshes both the template fields and sendErr from the screen before sendErr is
        // checked.
        getWcNoticeDetail();
        if (!TextUtils.isEmpty(sendErr)) {
            Tools.Toast_S(sendErr);
        } else {
            Intent intent = new Intent(context, NoticeGroupCustomerSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("weChatNotice", weChatNotice);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    //从界面获取模板内容
    private void getWcNoticeDetail() {
        // Reset so that an error from an earlier attempt does not block this one.
        sendErr = "";
        weChatNotice.setFirst(et_first.getText().toString());
        weChatNotice.setRemark(et_remark.getText().toString());
        weChatNotice.setInscribe(et_inscribe.getText().toString());
        // The item list is rebuilt in row order from the current rows, replacing the list loaded
        // from the DAO.
        weChatNotice.weChatNoticeDetails = new ArrayList<>();
        for (int i = 0; i < ll_details.getChildCount(); i++) {
            View view = ll_details.getChildAt(i);
            //从item的tag获取对应的模板项，再写入界面填写的数据
            WeChatNoticeDetail detail = (WeChatNoticeDetail) view.getTag();
            switch (detail.getType()) {
                case 0:
                case 1:
                    EditText editText = view.findViewById(R.id.et_data);
                    detail.setData(editText.getText().toString());
                    if (TextUtils.isEmpty(detail.getData())) {
                        // Later empty rows overwrite earlier ones, so if text rows 1 and 3 are
                        // both empty the toast shows row 3's hint, "请填写" plus its name.
                        sendErr = editText.getHint().toString();
                    }
                    break;
                case 2:
                case 3:
                    TextView textView = view.findViewById(R.id.tv_date);
                    // Date rows are prefilled with the current date or time in send mode, so they
                    // get no emptiness check.
                    detail.setData(textView.getText().toString());
                    break;
            }
            weChatNotice.weChatNoticeDetails.add(detail);
        }
    }

    /**
     * 处理保存结果
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;

            if ("SUCCESS".equals(response.resultCode)) {

                if (msg.what == 2) {
                    Tools.Toast_S("修改成功");
                }
                // Tells the caller that the template changed before this screen closes.
                setResult(RESULT_OK);
                finish();
            } else {

                // On failure the screen stays open with the user's edits intact.
                handleError(response);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.NoticeSend");
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any broadcast with the registered action closes this editor.
            finish();
        }
    }

    /**
     * 添加对应的item
     *
     * @param detail 数据
     * @return view
     */
    private View addItemByType(WeChatNoticeDetail detail) {
        View view = null;
        // Types 0 and 1 are text items and types 2 and 3 are date items; any other type leaves the
        // view null.
        switch (detail.getType()) {
            case 0:
            case 1:
                view = createItemByText(detail);
                break;
            case 2:
            case 3:
                view = createItemByDate(detail);
                break;
        }
        return view;
    }

    //创建文本的view
    private View createItemByText(WeChatNoticeDetail detail) {
        View view;
        // Types 0 and 1 differ only in which row layout is inflated.
        if (detail.getType() == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.view_wechat_detail_group0, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_wechat_detail_group1, null);
        }
        TextView viewNameLabel = view.findViewById(R.id.tv_view_name_label);
        TextView et_data = view.findViewById(R.id.et_data);
        view.setTag(detail);
        viewNameLabel.setText(detail.getViewName());
        // In edit mode the item data cannot be entered, and the row is dimmed to half opacity;
        // values are filled in only when sending.
        if (isSend) {
            et_data.setEnabled(true);
            view.setAlpha(1);
            et_data.setHint("请填写" + detail.getViewName());
        } else {
            et_data.setEnabled(false);
            view.setAlpha(0.5f);
            et_data.setHint("发送时填写" + detail.getViewName());
        }
        return view;
    }

    //创建时间的view
    private View createItemByDate(WeChatNoticeDetail detail) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_wechat_detail_group2, null);
        TextView name = view.findViewById(R.id.tv_view_name_label);
        TextView date = view.findViewById(R.id.tv_date);
        ImageView iv_arrow = view.findViewById(R.id.iv_arrow);
        view.setTag(detail);
        name.setText(detail.getViewName());
        if (isSend) {
            date.setEnabled(true);
            // Type 2 starts with the current date, while type 3 starts with the current date and
            // time in the "yyyy-MM-dd HH:mm" format.
            date.setText(detail.getType() == 2 ? CalendarUtils.getCurrentDate() : CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"));
            iv_arrow.setVisibility(View.VISIBLE);
            // The picker dialogs are given the date TextView, which is the view getWcNoticeDetail
            // later reads the value from.
            view.setOnClickListener(v -> {
                if (detail.getType() == 2) {
                    DialogUtils.showDataDialog(context, date, detail.getViewName(), 0, null, null, null);
                } else {
                    DialogUtils.showDataTimeDialog(context, date, detail.getViewName());
                }
            });
            view.setAlpha(1);
        } else {
            // No click listener is attached in edit mode, so the date cannot be picked there.
            date.setEnabled(false);
            date.setHint("请在发送时填写" + detail.getViewName());
            iv_arrow.setVisibility(View.GONE);
            view.setAlpha(0.5f);
        }
        return view;
    }
}
