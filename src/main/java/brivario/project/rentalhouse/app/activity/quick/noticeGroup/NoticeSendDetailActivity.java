/*
 * Shows one sent notice read from local storage by the id in the launching intent: a header with
 * its text fields and key/value detail rows, followed by the list of tenants it went to. Loading
 * runs on a worker thread, and the results are applied on the UI thread. Pull-to-refresh starts a
 * data sync, and broadcasts caught by the inner receiver either show the refresh spinner or
 * reload. Tapping a tenant opens the SMS app with the composed notice text and reports the SMS to
 * the server. The header's delete button removes the notice on the server and then locally. Both
 * server calls post their outcome to one shared handler by message code, which sets the result
 * and, after a delete, closes the page.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.NoticeSendDetailAdapter;
import brivario.project.rentalhouse.app.adapter.base.HeaderAndFooterWrapper;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.NoticeTempletApi;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.NoticeSendDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.NoticeSend;
import brivario.project.rentalhouse.app.entity.NoticeSendDetail;
import brivario.project.rentalhouse.app.entity.NoticeSendTenant;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 已发送通知的详细信息页面
 */
public class NoticeSendDetailActivity extends BaseActivity {

    Context context;
    private NoticeSendDetailAdapter adapter = null;

    private TextView tv_title, tv_group_name, tv_first, tv_inscribe, tv_sent_time,
            tv_time, tv_remark, tv_remark_line;
    private LinearLayout ll_details;
    private HeaderAndFooterWrapper headAdapter;

    /**
     * Backing list handed to the adapter in initView. loadData refills this same instance instead
     * of replacing it, so the adapter keeps seeing the current data.
     */
    List<NoticeSendTenant> noticeSendTenants;
    /**
     * Filled by loadData and null until the first load completes. getMessage and the delete dialog
     * both read it.
     */
    NoticeSend noticeSend;
    RecyclerView rv_tenants;
    /**
     * Taken from the "noticeSendId" intent extra, defaulting to 0 when the extra is absent. Every
     * DAO query here is keyed by it.
     */
    private int noticeSendId;

    private List<NoticeSendDetail> noticeSendDetails;
    private SwipeRefreshLayout swipe_refresh;
    /**
     * Set by sendSms on a worker thread and read by actionSms on the UI thread right afterwards.
     * It holds the customer looked up for the most recent tap.
     */
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_detail);
        context = this;

        noticeSendId = getIntent().getIntExtra("noticeSendId", 0);

        // Order matters: initView builds the adapter and header views that loadData's UI-thread
        // block writes into, and the receiver is registered last, after those views exist.
        initHead();
        initView();
        loadData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_notice_detail);
        btn_head_right.setText(R.string.head_title_delete);

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        noticeSendTenants = new ArrayList<>();

        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rv_tenants = (RecyclerView) findViewById(R.id.rv_tenants);
        rv_tenants.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the shared tenant list. createHeader then wraps it, and the wrapper,
        // not this adapter, is installed on the RecyclerView.
        adapter = new NoticeSendDetailAdapter(context, noticeSendTenants);

        createHeader();
        rv_tenants.setAdapter(headAdapter);
        adapter.setItemViewClick((v, bean) -> sendSms(bean));

        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // Pull-to-refresh only shows the progress dialog and starts a sync. Reloading is left to
        // the receiver, which calls loadData for any registered action other than SYN_REFRESH, and
        // loadData stops the spinner.
        swipe_refresh.setOnRefreshListener(() -> {
            showProcessDialog(null);
            SynchroDataUtil.SynchroData();
        });
    }

    /**
     * Inflates the header with no parent, so full-width, wrap-height layout params are set
     * explicitly. HeaderAndFooterWrapper then places it above the tenant rows.
     */
    private void createHeader() {
        View headView = LayoutInflater.from(this).inflate(R.layout.view_notice_send_detail, null);
        tv_title = (TextView) headView.findViewById(R.id.tv_title);
        tv_group_name = (TextView) headView.findViewById(R.id.tv_group_name);
        tv_first = (TextView) headView.findViewById(R.id.tv_first);
        tv_remark_line = (TextView) headView.findViewById(R.id.tv_remark_line);
        tv_remark = (TextView) headView.findViewById(R.id.tv_remark);
        tv_inscribe = (TextView) headView.findViewById(R.id.tv_inscribe);
        tv_sent_time = (TextView) headView.findViewById(R.id.tv_sent_time);
        tv_time = (TextView) headView.findViewById(R.id.tv_time);
        ll_details = (LinearLayout) headView.findViewById(R.id.ll_details);
        headView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headAdapter = new HeaderAndFooterWrapper(adapter);
        headAdapter.addHeaderView(headView);
    }

    void loadData() {
        // Avoids opening a second progress dialog when one is already showing, such as the one
        // opened by pull-to-refresh.
        if (!isShowProcess()) {
            showProcessDialog(null);
        }
        new Thread(() -> {
            noticeSend = NoticeSendDao.getNoticeSendById(noticeSendId);
            noticeSendDetails = NoticeSendDao.getSendDetailsById(noticeSendId);
            // DAO reads happen off the UI thread. Tenants are copied into a new list here so that
            // the adapter's list is only modified on the UI thread.
            final List<NoticeSendTenant> tenants = new ArrayList<>(NoticeSendDao.getNoticeSendTenants(noticeSendId));
            runOnUiThread(() -> {
                // The tenant list is refreshed before the null check, so even when no notice is
                // found the list is refilled just before the activity finishes.
                noticeSendTenants.clear();
                noticeSendTenants.addAll(tenants);
                if (noticeSend == null) {
                    finish();
                    return;
                }
                tv_title.setText(noticeSend.getTitle());
                tv_group_name.setText("发送给：" + noticeSend.getTenantGroupName());
                tv_first.setText(noticeSend.getFirst());
                tv_remark.setText(noticeSend.getRemark());
                tv_inscribe.setText(noticeSend.getInscribe());
                tv_sent_time.setText(noticeSend.getSendTime());
                // The raw send time and a CalendarUtils-formatted version are shown in two
                // different views.
                tv_time.setText(CalendarUtils.format(noticeSend.getSendTime()));

                // An empty or null opening line or signature hides its view instead of leaving a
                // blank gap.
                tv_first.setVisibility(TextUtils.isEmpty(noticeSend.getFirst()) ? View.GONE : View.VISIBLE);
                tv_inscribe.setVisibility(TextUtils.isEmpty(noticeSend.getInscribe()) ? View.GONE : View.VISIBLE);

                closeProcessDialog();
                addNoticeDetails();

                swipe_refresh.setRefreshing(false);
                // Notifying the wrapper refreshes both the header and the tenant rows beneath it.
                headAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Rebuilds the detail rows from scratch on each load, and removeAllViews keeps rows from
     * earlier loads from piling up. With no details, the separator line above them is hidden as
     * well.
     */
    private void addNoticeDetails() {
        ll_details.removeAllViews();
        if (noticeSendDetails.size() == 0) {
            tv_remark_line.setVisibility(View.GONE);
            return;
        }
        tv_remark_line.setVisibility(View.VISIBLE);

        for (NoticeSendDetail item : noticeSendDetails) {
            ll_details.addView(addNoticeDetail(item));
        }
    }

    /**
     * Builds one horizontal row: a grey label made of the view name plus a full-width colon, then
     * the value text. The row has a 5dp top margin, converted to pixels by Tools.dip2px.
     */
    private View addNoticeDetail(NoticeSendDetail item) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, Tools.dip2px(context, 5), 0, 0);
        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setLayoutParams(layoutParams);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv_key = new TextView(context);
        tv_key.setTextColor(CommonUtils.getColor(R.color.GrayLight2));
        tv_key.setText(item.getViewName() + "：");

        TextView tv_value = new TextView(context);
        tv_value.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        tv_value.setText(item.getData());

        lineLayout.addView(tv_key);
        lineLayout.addView(tv_value);

        return lineLayout;
    }

    /**
     * Looks up the tapped tenant's customer record off the UI thread, then continues in actionSms
     * on the UI thread.
     */
    private void sendSms(NoticeSendTenant bean) {
        new Thread(() -> {
            customer = CustomerDao.getById(bean.getTenantId());
            runOnUiThread(() -> actionSms(bean));
        }).start();
    }

    private void actionSms(NoticeSendTenant bean) {
        // A missing customer or an empty phone number stops here with a toast, before the composer
        // opens or the server is called.
        if (customer == null) {
            Tools.Toast_S("该租客已被删除");
            return;
        }

        if (TextUtils.isEmpty(customer.getPhone())) {
            Tools.Toast_S("该租客未填写手机号码");
            return;
        }

        // The smsto: URI with the phone number opens an SMS composer prefilled through the
        // sms_body extra. When the user returns, onActivityResult reloads the page.
        Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customer.getPhone()));
        it.putExtra("sms_body", getMessage());
        startActivityForResult(it, 0);

        // The server report starts as soon as the composer opens, without waiting for it to
        // return.
        new Thread(() -> {
            AppApi.AppApiResponse response = NoticeTempletApi.noticeSendBySms(bean);

            // Only a SUCCESS reply leads to the local status update. A failed local write rewrites
            // the code to DbException, so the handler treats it as an error.
            if ("SUCCESS".equals(response.resultCode)) {
                bean.setStatus(3);//短信已发送
                if (!NoticeSendDao.updNoticeTenantStatus(bean)) {
                    response.resultCode = "DbException";
                }
            }
            // Message code 2 tells the handler this result is an SMS report.
            Message message = handler.obtainMessage(2);
            message.obj = response;
            handler.sendMessage(message);

        }).start();
    }

    /**
     * Builds the SMS body one line at a time, skipping an empty title, opening, remark or
     * signature, and labelling the signature. Example: title "Rent due", no opening, one detail
     * Amount/500, no remark and signature "Office" give "Rent due\nAmount：500\n" followed by the
     * labelled "Office" line.
     */
    private String getMessage() {
        String message;
        message = !TextUtils.isEmpty(noticeSend.getTitle()) ? noticeSend.getTitle() + "\n" : "";
        message += !TextUtils.isEmpty(noticeSend.getFirst()) ? noticeSend.getFirst() + "\n" : "";
        message += getDetailMes();
        message += !TextUtils.isEmpty(noticeSend.getRemark()) ? noticeSend.getRemark() + "\n" : "";
        message += !TextUtils.isEmpty(noticeSend.getInscribe()) ? "落款：" + noticeSend.getInscribe() + "\n" : "";
        return message;
    }

    /**
     * Adds one "name：data" line per detail, in list order. An empty list adds nothing.
     */
    private String getDetailMes() {
        String message = "";
        for (NoticeSendDetail item : noticeSendDetails) {
            message += item.getViewName() + "：" + item.getData() + "\n";
        }
        return message;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;

                case R.id.btn_head_right:
                    // The confirmation dialog inserts the notice title into its hint text. Only
                    // the positive button calls delete, and the negative button has no listener.
                    new CustomDialog.Builder(context)
                            .setTitle(R.string.dlg_title_cancel)
                            .setMessage(String.format(getString(R.string.dlg_del_common_notice_hint), noticeSend.getTitle()))
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton(R.string.dlg_delete_left, (dialog, which) -> delete())
                            .create().show();
                    break;
            }
        }
    };

    /**
     * Deletes on the server first and removes the local record only after a SUCCESS reply; a
     * failed local delete becomes DbException. Message code 3 sends the outcome to the handler.
     */
    void delete() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = NoticeTempletApi.delNoticeSend(noticeSend);

            if ("SUCCESS".equals(response.resultCode)) {
                if (!NoticeSendDao.deleteSend(noticeSend.getNoticeSendId())) {
                    response.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(3);
            message.obj = response;
            handler.sendMessage(message);

        }).start();
    }

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity and
     * receives the worker results there. Every message first closes the progress dialog. On
     * success, code 2 only sets RESULT_OK for the caller, while code 3 also closes this page. Any
     * other result code goes to handleError.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case 2:
                        setResult(RESULT_OK);
                        break;
                    case 3:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadData();
    }

    /**
     * Kept so that onDestroy can unregister it; it stays null if registerReceiver never ran.
     */
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",      //设置为自定义Action名称
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH"
        );
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SYN_REFRESH only shows the spinner. Any other registered action reloads, and
            // loadData turns the spinner off when it finishes.
            if ("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH".equals(intent.getAction())) {
                swipe_refresh.setRefreshing(true);
            } else {
                loadData();
            }
        }
    }
}
