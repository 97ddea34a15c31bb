/*
 * Collects user feedback and sends it in the background. The contact field is prefilled from the
 * stored user's phone number, or else their email address, or else left empty with a hint.
 * Submitting requires an active network and a non-empty message. The send is started on a new
 * thread without waiting for a result, and a thank-you dialog, whose button closes the screen, is
 * shown straight away.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextMsg,editTextPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        init();
    }

    private void init() {
        initHead();
        editTextMsg = (EditText) findViewById(R.id.editTextContext);
        editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        tv_head_left.setText("设置");
        tv_head_middle.setText("意见反馈");
        btn_head_right.setText("提交");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
        UserInfo user = UserDao.getUser();
        // With no stored user the contact field keeps the layout's defaults.
        if(user!=null){
            if(!StringUtils.isEmpty(user.getPhoneNumber())){
                editTextPhone.setText(user.getPhoneNumber());
            }else if (!StringUtils.isEmpty(user.getEmailAddress())){
                editTextPhone.setText(user.getEmailAddress());
            }else{
                editTextPhone.setHint("请输入您的联系方式");
            }
        }
        Tools.softkey(this);
    }

    @Override
    public void onClick(View view) {
        // The header's left area and right button share this listener and are told apart by view
        // id.
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right:
                Send();
                break;
        }
    }


    private void Send() {
        // Connectivity is checked before the message, so offline users see the network toast
        // first.
        if (!NetWork()) {
            Toast.makeText(this, "当前无网络连接.", Toast.LENGTH_SHORT).show();
            return;
        }
        String msg = editTextMsg.getText().toString();
        String phone = editTextPhone.getText().toString();
        // Only the message is required, and whitespace counts as content. An empty contact field
        // is accepted.
        if (msg.length() <= 0) {
            Toast.makeText(this, "请输入反馈内容.", Toast.LENGTH_SHORT).show();
            return;
        }
        editTextPhone.clearFocus();
        editTextMsg.clearFocus();
        // The thread reads both fields again rather than using `msg` and `phone`, and ignores the
        // result. The thanks dialog below is shown whether or not the send succeeds.
        new Thread(() -> UserApi.SendFeedBack(editTextMsg.getText().toString(),editTextPhone.getText().toString() ,Config.getApkChannel(FeedBackActivity.this))).start();
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle("感谢您的反馈");
        customBuilder.setMessage("您的建议是我们前进的动力！");
        customBuilder.setPositiveButton("确定", (dialog, which) -> finish());
        customBuilder.create().show();

    }

    /**
     * Returns true whenever an active network is reported, without checking whether it is actually
     * connected. It returns false if the connectivity service is unavailable or there is no active
     * network.
     */
    public boolean NetWork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return true;
        }

        return false;
    }

}
