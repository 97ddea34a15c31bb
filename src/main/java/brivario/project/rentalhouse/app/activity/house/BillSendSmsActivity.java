/*
 * Shows an SMS composer for a bill and sends the edited text to a phone number as a multipart SMS.
 * onCreate reads the phone, message and title extras from the starting intent, fills the views,
 * and registers two SMSReceiver instances. The head-right button starts an attempt: the text is
 * split into parts, and each part reports back through the same tagged PendingIntent. The receiver
 * counts those reports, then shows a toast for the first failure or for full success. On success
 * it returns RESULT_OK to the caller and finishes; on failure it shows the send button again so
 * the user can retry. onDestroy unregisters both receivers.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.AppUtils;

public class BillSendSmsActivity extends BaseActivity {

    public static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    public static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    /**
     * Intent extra key for the per-attempt token, which tells one attempt's broadcasts apart from
     * another's.
     */
    private static final String EXTRA_SEND_TOKEN = "send_token";

    /**
     * Token of the attempt in progress; null before the first send and after an attempt has an
     * outcome, so the receiver then ignores everything.
     */
    private String sendToken;
    /**
     * Incremented for each attempt so its PendingIntents get a request code not used by earlier
     * attempts.
     */
    private int sendRequestCode;

    String phone;
    String msg;
    String title;
    private SMSReceiver mSendSMSReceiver;
    private SMSReceiver mDeliveredSMSReceiver;

    TextView et_title;
    EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_send_sms);
        // Extras are read before initView because initView copies title and msg into the views.
        phone = getIntent().getStringExtra("phone");
        msg = getIntent().getStringExtra("msg");
        title = getIntent().getStringExtra("title");
        initHead();
        initView();
        registerReceiver();

    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bill_sms);
        btn_head_right.setText(R.string.send);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        et_title = (TextView) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_title.setText(title);
        et_content.setText(msg);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_head_right:
                    // Ignores a second tap that lands too soon after the first, so one tap starts
                    // only one attempt.
                    if (AppUtils.isFastDoubleClick())
                        return;
                    showProcessDialog("发送中");
                    // Hidden while an attempt is in flight; every failure path below makes it
                    // visible again.
                    btn_head_right.setVisibility(View.GONE);
                    // Reset before sending so the parts of this attempt are counted from zero.
                    receverCount = 0;
                    SendMultipartTextMessage(phone, et_content.getText().toString());
                    break;
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };

    public void SendMultipartTextMessage(String phoneNumber, String message) {
        ArrayList<PendingIntent> sentIntentList = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveredIntentList = new ArrayList<PendingIntent>();

        SmsManager localSmsManager = SmsManager.getDefault();
        try {
            // A fresh token and request code per attempt give each attempt its own PendingIntent,
            // so the receiver can ignore broadcasts left over from an earlier attempt.
            sendToken = UUID.randomUUID().toString();
            sendRequestCode++;
            Intent sentIntent = new Intent(SMS_SEND_ACTIOIN);
            sentIntent.setPackage(getPackageName());
            sentIntent.putExtra(EXTRA_SEND_TOKEN, sendToken);
            Intent deliveyIntent = new Intent(SMS_DELIVERED_ACTION);
            deliveyIntent.setPackage(getPackageName());
            deliveyIntent.putExtra(EXTRA_SEND_TOKEN, sendToken);

            PendingIntent sentPI = PendingIntent.getBroadcast(this, sendRequestCode, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent deliverPI = PendingIntent.getBroadcast(this, sendRequestCode, deliveyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // divideMessage splits the text into SMS-sized parts; partCount is stored before
            // sending so the receiver knows how many success reports make a full success.
            ArrayList<String> sms = localSmsManager.divideMessage(message);
            partCount = sms.size();

            // Every part gets the same sentPI, so all part reports carry this attempt's token and
            // action and are told apart only by counting.
            for (int i = 0; i < sms.size(); i++) {
                sentIntentList.add(i, sentPI);
            }

            localSmsManager.sendMultipartTextMessage(phoneNumber, null, sms, sentIntentList, null);
        } catch (Exception e){
            closeProcessDialog();
            btn_head_right.setVisibility(View.VISIBLE);
            Toast.makeText(BillSendSmsActivity.this,"发送失败，请检查租客手机号码！", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Number of parts of the current attempt reported RESULT_OK so far; reset to zero by the send
     * button.
     */
    int receverCount = 0;
    int partCount;
    /**
     * One instance is registered per action; both run on the main thread, so the shared counters
     * and token are touched from one thread.
     */
    public class SMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra(EXTRA_SEND_TOKEN);
            // Drops broadcasts from an earlier attempt, or any broadcast that arrives once this
            // attempt already has an outcome.
            if (sendToken == null || !sendToken.equals(token))
                return;
            // success is handled only after every part of the attempt reports RESULT_OK
            if (getResultCode() == Activity.RESULT_OK && ++receverCount < partCount)
                return;
            // later broadcasts of this attempt are ignored once it has an outcome
            sendToken = null;
            closeProcessDialog();
            // Example with 3 parts: OK reports raise receverCount to 1 and 2 and return early,
            // while the third reaches 3, not less than 3, and lands here as success. A failing
            // part skips the increment because of the short-circuit, so it lands here at once with
            // its error code.
            if (intent.getAction().equals(SMS_SEND_ACTIOIN)) {
                try {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                            // Lets the starting activity see that the bill SMS went out.
                            BillSendSmsActivity.this.setResult(RESULT_OK);
                            BillSendSmsActivity.this.finish();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(BillSendSmsActivity.this,"发送失败", Toast.LENGTH_SHORT).show();
                            btn_head_right.setVisibility(View.VISIBLE);
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(BillSendSmsActivity.this,"发送失败,无线连接关闭", Toast.LENGTH_SHORT).show();
                            btn_head_right.setVisibility(View.VISIBLE);
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(BillSendSmsActivity.this,"发送失败,没有提供pdu", Toast.LENGTH_SHORT).show();
                            btn_head_right.setVisibility(View.VISIBLE);
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(BillSendSmsActivity.this,"发送失败,服务当前不可用", Toast.LENGTH_SHORT).show();
                            btn_head_right.setVisibility(View.VISIBLE);
                            break;
                        default:
                            Toast.makeText(BillSendSmsActivity.this,"发送失败", Toast.LENGTH_SHORT).show();
                            btn_head_right.setVisibility(View.VISIBLE);
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals(SMS_DELIVERED_ACTION)) {
                // Delivery reports are accepted but produce no visible result.
                switch (getResultCode()) {
                    default:
                        break;
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate must be unregistered here, or the activity leaks
        // it.
        unregisterReceiver();
    }

    public void registerReceiver() {
        IntentFilter send_mFilter = new IntentFilter(SMS_SEND_ACTIOIN);
        mSendSMSReceiver = new SMSReceiver();
        // Registered with the activity's context and matched only on action; the package set on
        // the sent intents keeps the broadcasts inside this app.
        registerReceiver(mSendSMSReceiver, send_mFilter);

        IntentFilter deliveredFilter = new IntentFilter(SMS_DELIVERED_ACTION);
        mDeliveredSMSReceiver = new SMSReceiver();
        registerReceiver(mDeliveredSMSReceiver, deliveredFilter);
    }

    public void unregisterReceiver() {
        // Null checks cover an onDestroy that runs before registerReceiver assigned the fields.
        if (mSendSMSReceiver != null)
            getBaseContext().unregisterReceiver(mSendSMSReceiver);
        if (mDeliveredSMSReceiver != null)
            getBaseContext().unregisterReceiver(mDeliveredSMSReceiver);
    }
}
