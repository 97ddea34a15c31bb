/*
 * Hub screen for mass notices. It opens the send records, the template list, the custom groups, or
 * starts a new send through the template list with an isSend flag. On creation it checks binding
 * status, wires the views, counts houses, rooms and customers on a background thread, and
 * registers a receiver for the NoticeSend action. The counts gate the new-notice entry. The
 * receiver turns each send-result broadcast into a toast or a snackbar that links to that send's
 * detail screen.
 */
package brivario.project.rentalhouse.app.activity.quick.noticeGroup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class NoticeMainActivity extends BaseActivity {
    /**
     * Set in onCreate and used as the Intent source when a send's detail screen is opened from the
     * snackbar.
     */
    private Context context;
    /**
     * These counts are filled by the thread in initView and read by the new-notice click, where a
     * zero in any of them blocks sending.
     */
    private long houseCount;
    private long roomCount;
    private long TenantCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_notice_main);
        // Assigned before the receiver is registered, because a result broadcast can lead to
        // actionNoticeSendDetail, which reads this field.
        context = this;
        AppUtils.checkCustomerBindStatus(null,this);
        initHead();
        initView();
        // Registered after initView has found tv_send_record, which showSendResult uses as the
        // snackbar anchor.
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        this.tv_head_middle.setText(R.string.text_notice_Mass);
        this.btn_head_right.setVisibility(View.GONE);
        // The back area shares the one listener and closes this screen.
        this.ll_head_left.setOnClickListener(onClickListener);
    }

    LinearLayout ll_notice_new;
    private TextView tv_send_record, tv_notice_templet, tv_custom_group_set;

    void initView() {
        ll_notice_new = (LinearLayout) this.findViewById(R.id.ll_notice_new);
        tv_send_record = (TextView) this.findViewById(R.id.tv_send_record);
        tv_notice_templet = (TextView) this.findViewById(R.id.tv_notice_templet);
        tv_custom_group_set = (TextView) this.findViewById(R.id.tv_custom_group_set);

        ll_notice_new.setOnClickListener(onClickListener);
        tv_send_record.setOnClickListener(onClickListener);
        tv_notice_templet.setOnClickListener(onClickListener);
        tv_custom_group_set.setOnClickListener(onClickListener);
        // DAO counts run off the main thread; the results only land in the fields, with no UI
        // update.
        new Thread(new Runnable() {
            @Override
            public void run() {
                houseCount = HouseDao.getHouseCount();
                roomCount = RoomDao.getHoRoomNumberCount();
                TenantCount = CustomerDao.getCustomerCount();
            }
        }).start();

    }

    /**
     * One listener serves the header back area and all four entries, dispatched by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:   //返回
                    NoticeMainActivity.this.finish();
                    break;
                case R.id.tv_send_record:
                    Intent intent = new Intent(NoticeMainActivity.this, NoticeSendsActivity.class);
                    NoticeMainActivity.this.startActivity(intent);
                    break;
                case R.id.tv_notice_templet:
                    Intent intent_templet = new Intent(NoticeMainActivity.this, NoticeTempletListActivity.class);
                    NoticeMainActivity.this.startActivity(intent_templet);
                    break;
                case R.id.tv_custom_group_set:
                    Intent intent_custom_group = new Intent(NoticeMainActivity.this, NoticeGroupListActivity.class);
                    NoticeMainActivity.this.startActivity(intent_custom_group);
                    break;

                case R.id.ll_notice_new:
                    // Any empty count shows the empty-house dialog and returns without opening the
                    // template list.
                    if (houseCount == 0 || roomCount == 0 || TenantCount == 0) {
                        showMessgeDialog(R.string.text_empty_house_title1, R.string.text_empty_house_content1);
                        return;
                    }
                    Intent intent_send = new Intent(NoticeMainActivity.this, NoticeTempletListActivity.class);
                    // Opens the same template list as tv_notice_templet, but with isSend set to
                    // true so that screen can tell this path from plain template browsing.
                    intent_send.putExtra("isSend", true);
                    NoticeMainActivity.this.startActivity(intent_send);
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null if registerReceiver was never reached in onCreate, so nothing is unregistered then.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    /**
     * A failureCount of 0 shows a short toast saying the send succeeded. Otherwise, for example 3,
     * it shows an indefinite snackbar reading "3个租客发送失败" (3 tenants failed). Its "查看详情" action
     * opens the detail screen for noticeSendId.
     */
    private void showSendResult(int noticeSendId, int failureCount) {
        if (failureCount == 0) {
            Tools.Toast_S("发送成功");
        } else {
            Snackbar snackbar = Snackbar.make(tv_send_record, failureCount + "个租客发送失败", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("查看详情", (view) -> {
                actionNoticeSendDetail(noticeSendId);
            });

            // White background, red message text and main-colour action text.
            snackbar.getView().setBackgroundColor(CommonUtils.getColor(R.color.White));
            setSnackbarMessageTextColor(snackbar, CommonUtils.getColor(R.color.Red1));
            snackbar.setActionTextColor(CommonUtils.getColor(R.color.main_color));
            snackbar.show();
        }
    }

    /**
     * Looks up Material's snackbar_text TextView inside the snackbar view, because the Snackbar
     * setters used here only colour the action text.
     */
    public static void setSnackbarMessageTextColor(Snackbar snackbar, int color) {
        View view = snackbar.getView();
        TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setTextColor(color);
    }

    private void actionNoticeSendDetail(int noticeSendId) {
        Intent intent = new Intent(context, NoticeSendDetailActivity.class);
        intent.putExtra("noticeSendId", noticeSendId);
        startActivity(intent);
    }

    private void registerReceiver() {
        this.receiver = new Receiver();
        // This action string must match the one checked in onReceive exactly, or results are
        // ignored.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.NoticeSend");
    }

    // 通知发送结果接收
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("brivario.project.rentalhouse.app.common.Constants.NoticeSend")) {
                // Missing extras default to 0, so a broadcast without failureCount is reported as
                // a full success.
                int failureCount = intent.getIntExtra("failureCount", 0);
                int noticeSendId = intent.getIntExtra("noticeSendId", 0);
                showSendResult(noticeSendId, failureCount);
            }
        }
    }
}
