/*
 * Shows the account and security screen and keeps its rows in step with the server-side user
 * profile. initData loads the profile on a worker thread, stores it in userInfo and then fills the
 * phone, password and third-party switch rows on the UI thread. Clicks open the phone-binding,
 * password and gesture-lock screens, or bind and unbind WeChat and QQ. QQ binding runs through
 * loginListener, which logs in, fetches the nickname and calls bindAccount. WeChat binding sends
 * an auth request whose code comes back as a broadcast, and the receiver then calls bindAccount.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.UserInfoEntity;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 账号与安全
 */

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the anonymous QQ listener can hand the activity to UserInfo without
     * naming the outer class.
     */
    private Context context = this;

    private LinearLayout bind_layout,password_layout, ll_open_gesture_lock;
    private TextView bsaactivity_bind_phone_tv, tv_setPwd;

    /**
     * Starts as an empty entity and is replaced when initData succeeds, so clicks made before the
     * load finishes read the entity's defaults.
     */
    private UserInfoEntity userInfo = new UserInfoEntity();
    /**
     * Static, so all instances of this activity share one handle, and each getWxCode call replaces
     * it with a newly created API object.
     */
    public static IWXAPI weichat_Api;


    private LinearLayout ll_bind_wx,ll_bind_qq;
    private TextView tv_name_wx,tv_name_qq,tv_off;
    private Switch sc_bind_wx,sc_bind_qq,sc_open_gesture_lock;

    /**
     * Stays null until the first QQ bind attempt, which is why onDestroy checks it before logging
     * out.
     */
    private Tencent mTencent;
    private String qqOpenId;
    private String APP_ID;
    /**
     * Receives the QQ login result. Binding goes ahead only when "ret" is 0, and the listener's
     * onError and onCancel do nothing, so a failed or cancelled login leaves the switches
     * unchanged.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o == null) { return; }
            try {
                JSONObject jo = (JSONObject) o;
                // getInt and getString throw when a key is missing, and the catch below swallows
                // that, so a malformed result skips binding without any message.
                int ret = jo.getInt("ret");
                if (ret == 0) {
                     qqOpenId = jo.getString("openid");
                    String token = jo.getString("access_token");
                    String expires = jo.getString("expires_in");
                    // The openid and token must be set before getQQToken is read on the next line,
                    // because the profile request is authorised with them.
                    mTencent.setOpenId(qqOpenId);
                    mTencent.setAccessToken(token, expires);
                    new UserInfo(context, mTencent.getQQToken()).getUserInfo(new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            if (o == null) {
                                return;
                            }
                            try {
                                JSONObject jo = (JSONObject) o;
                                // Reads the field set by the outer callback, so an empty openid
                                // stops the bind even when the nickname arrived.
                                if(!TextUtils.isEmpty(qqOpenId)){
                                    // Type 1 selects QQ in bindAccount, and the QQ nickname
                                    // becomes the label shown next to the switch.
                                    bindAccount(1,qqOpenId,jo.getString("nickname"));
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public void onError(UiError uiError) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };
    /** 是否已经存在手势密码 */
    private boolean isLock = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before checkLock and the posted UI work in initData touch them, and the
        // receiver is registered last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acount_safe);
        initHead();
        initView();
        initData();
        checkLock();
        registeResetListReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText("返回");
        tv_head_middle.setText(R.string.text_user_and_safe);
        btn_head_right.setVisibility(View.GONE);
        tv_head_left.setOnClickListener(v -> finish());
        iv_head_left.setOnClickListener(this);
    }

    /**
     * For access type 1 the bind-phone and password rows are hidden. For other types the bind row
     * also gets this activity as its click listener.
     */
    private void initView() {
        initHead();
        bind_layout = (LinearLayout) findViewById(R.id.acountsafeactivity_bind_layout);
        password_layout = (LinearLayout) findViewById(R.id.acountsafeactivity_password_layout);
        ll_open_gesture_lock = (LinearLayout) findViewById(R.id.ll_open_gesture_lock);
        bsaactivity_bind_phone_tv = (TextView) findViewById(R.id.bsaactivity_bind_phone_tv);
        sc_open_gesture_lock = (Switch) findViewById(R.id.sc_open_gesture_lock);
        tv_setPwd = (TextView) findViewById(R.id.tv_setPwd);

        ll_bind_wx = (LinearLayout) findViewById(R.id.ll_bind_wx);
        ll_bind_qq = (LinearLayout) findViewById(R.id.ll_bind_qq);

        tv_name_wx = (TextView) findViewById(R.id.tv_name_wx);
        tv_name_qq = (TextView) findViewById(R.id.tv_name_qq);

        sc_bind_wx = (Switch) findViewById(R.id.sc_bind_wx);
        sc_bind_qq = (Switch) findViewById(R.id.sc_bind_qq);
        tv_off = (TextView) findViewById(R.id.tv_off);

        password_layout.setOnClickListener(this);
        ll_open_gesture_lock.setOnClickListener(this);

        ll_bind_wx.setOnClickListener(this);
        ll_bind_qq.setOnClickListener(this);
        tv_off.setOnClickListener(this);

        if(Config.getAccessType()==1) {
            bind_layout.setVisibility(View.GONE);
        }else{
            bind_layout.setOnClickListener(this);
        }

        if(Config.getAccessType()==1) {
            password_layout.setVisibility(View.GONE);
        }
    }
    private void initData() {
        // The profile request runs off the main thread. userInfo is replaced there before the UI
        // runnable is posted, so the runnable reads the new entity.
        new Thread(() -> {
            AppApi.AppApiResponse responseObj = UserApi.getUserInfo();
            // On failure the error is reported and the UI below is not refreshed.
            if("SUCCESS".equals(responseObj.resultCode)){
                String userInfoStr = AppUtils.getStrByJson(responseObj.content, "UserInfo");
                userInfo =  UserInfoEntity.objectFromData(userInfoStr);
            }
            runOnUiThread(()->{
                if(!"SUCCESS".equals(responseObj.resultCode)){
                    handleError(responseObj);
                    return;
                }
                // An empty number leaves the row's text as the layout defines it.
                if(!StringUtils.isEmpty(userInfo.getMobileNumber()))
                    bsaactivity_bind_phone_tv.setText(userInfo.getMobileNumber());
                // The password row appears only when the account has a phone or an email. A
                // setPassword value of 1 shows "修改" (change), and any other value shows "设置"
                // (set).
                if(!StringUtils.isEmpty(userInfo.getMobileNumber()) || !StringUtils.isEmpty(userInfo.getEmailAddress())) {
                    // The password row stays hidden for access type 1, as set in initView.
                    if(Config.getAccessType()!=1)
                        password_layout.setVisibility(View.VISIBLE);
                    if(userInfo.getSetPassword()==1){
                        tv_setPwd.setText("修改");
                    }else{
                        tv_setPwd.setText("设置");
                    }
                }
                setOtherBindUI();
            });
        }).start();
    }

    /**
     * Each switch is on exactly when its open id is non-empty; for example, after an unbind stores
     * "" the switch turns off.
     */
    private void setOtherBindUI(){
        sc_bind_wx.setChecked(!TextUtils.isEmpty(userInfo.getWeChatOpenId()));
        sc_bind_qq.setChecked(!TextUtils.isEmpty(userInfo.getQQOpenId()));
        tv_name_wx.setText(userInfo.getWXNickName());
        tv_name_qq.setText(userInfo.getQQNickName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_left:
                finish();
                break;
            case R.id.acountsafeactivity_bind_layout:

                Intent intent;
                // With no phone number the user goes to PhoneBindActivity with type 1, otherwise
                // to BindSelectActivity; both use request code 0.
                if (userInfo.getMobileNumber().equals("")) {
                    intent = new Intent(this, PhoneBindActivity.class);
                    intent.putExtra("type", 1);
                } else {
                    intent = new Intent(this, BindSelectActivity.class);
                }
                startActivityForResult(intent, 0);

                break;
            case R.id.acountsafeactivity_password_layout:
                // With no password set, the result callback reads "isSetPassWord" (default 0) into
                // userInfo and relabels the row to match.
                if (userInfo.getSetPassword()==1) {
                    startActivity(IsSetPasswordActivity.class);
                } else {
                   Intent  intentSetPwd = new Intent(AccountSafeActivity.this, NoSetPasswordActivity.class);
                    startActivityForResult(NoSetPasswordActivity.class, null, 0, new ActivityResultCallback() {
                        @Override
                        public void onSuccess(Intent data) {
                            if(data!=null){
                                userInfo.setSetPassword(data.getIntExtra("isSetPassWord",0));
                                if(userInfo.getSetPassword()==1){
                                    tv_setPwd.setText("修改");
                                }else{
                                    tv_setPwd.setText("设置");
                                }
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;

            case R.id.ll_open_gesture_lock:
                // With an existing gesture password the user must verify it (type 1) first;
                // otherwise the edit screen opens. The switch is refreshed later by the GestureSet
                // broadcast, not here.
                if (isLock) {
                    intent = new Intent(this, GestureLockVerifyActivity.class);
                    intent.putExtra("type", 1);
                }else{
                    intent = new Intent(this, GestureLockEditActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.ll_bind_wx:
               // A bound account asks to unbind, and an unbound one starts WeChat authorisation;
               // the QQ row below follows the same pattern.
               if(userInfo.isBindWx()){
                   unBindAccount(0);
               }else{
                   getWxCode();
               }
                break;
            case R.id.ll_bind_qq:
                if(userInfo.isBindQQ()){
                    unBindAccount(1);
                }else{
                    getQQCode();
                }
                break;
            case R.id.tv_off:
                startActivity(AccountOffActivity.class);
                break;
        }
    }

    /**检查手势密码开关是否开启*/
    private void checkLock(){
        // The switch state comes only from the locally stored gesture password: empty means off,
        // anything else means on.
        String gesturePwd= Config.getLocalPwd();
        if(StringUtils.isEmpty(gesturePwd)) {
            isLock = false;
        }else {
            isLock = true;
        }
        sc_open_gesture_lock.setChecked(isLock);
    }

    /*
    绑定第三方账号（0：微信，1：QQ）
     */
    private void bindAccount(int type,String id,String nickName){
        // For type 0 the id passed in is the WeChat auth code from the broadcast. It is stored as
        // the WeChat open id, with the fixed label "已绑定" (bound) as the nickname. Success is
        // judged by resultCode containing "SUCCESS".
        new Thread(() -> {
            AppApi.AppApiResponse responseObj = UserApi.bindOtherAccount(type,id,nickName);
            runOnUiThread(()->{
                if(responseObj.resultCode.contains("SUCCESS")){
                    if(type==0){
                        userInfo.setWeChatOpenId(id);
                        userInfo.setWXNickName("已绑定");
                    }else{
                        userInfo.setQQOpenId(id);
                        userInfo.setQQNickName(nickName);
                    }
                    setOtherBindUI();
                    Tools.Toast_S("绑定成功");
                }else{
                    handleError(responseObj);
                }
            });
        }).start();
    }

    /*
   解绑第三方账号（0：微信，1：QQ）
    */
    private void unBindAccount(int type){
        // The unbind request runs only after the user confirms the dialog. On success both the id
        // and the nickname are cleared to "", so setOtherBindUI turns the switch off.
        DialogUtils.showDelDialog(this,"确认解绑","解绑后无法用"+(type==0?"微信":"QQ")+"登录本帐号",(o)->{
            new Thread(() -> {
                AppApi.AppApiResponse responseObj = UserApi.unBindOtherAccount(type);
                runOnUiThread(()->{
                    if(responseObj.resultCode.contains("SUCCESS")){
                        if(type==0){
                            userInfo.setWeChatOpenId("");
                            userInfo.setWXNickName("");
                        }else{
                            userInfo.setQQOpenId("");
                            userInfo.setQQNickName("");
                        }
                        setOtherBindUI();
                        Tools.Toast_S("解绑成功");
                    }else{
                        handleError(responseObj);
                    }
                });
            }).start();
        });
    }


    /*从微信获取code,后续在ResetCustomerListReceiver获取*/
    private void getWxCode(){
        // The progress dialog is closed either by the timer below after 3000 ms or by
        // onActivityResult, whichever comes first. The app is registered again on every call.
        showProcessDialog(null);
        weichat_Api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        weichat_Api.registerApp("WX_APP_ID_PLACEHOLDER");
        SendAuth.Req req=new SendAuth.Req();
        req.scope="snsapi_userinfo";
        req.state="wechat_sdk_fdlq";
        weichat_Api.sendReq(req);
        // The Handler is created on the UI thread, so the close runs there; the runnable removes
        // itself after running once.
        Handler timerHandler = new Handler();
        timerHandler.postDelayed(new Runnable() {
            public void run() {
                closeProcessDialog();
                timerHandler.removeCallbacks(this);
            }
        }, 3000);
    }
    private void getQQCode(){
        // A new Tencent instance is created on every attempt. Login asks for the "all" scope, and
        // its result comes back through onActivityResult to loginListener.
        APP_ID="QQ_APP_ID_PLACEHOLDER";
        // 获取Token信息
        mTencent = Tencent.createInstance(APP_ID, this);
        mTencent.login(this, "all", loginListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the QQ SDK with loginListener, and the progress
        // dialog is closed whatever the request was.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        // 10100：QQ SDK API 请求码，11101：QQ 登录请求码
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, loginListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        closeProcessDialog();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logging out ends the QQ session created in getQQCode. The receiver is set to null after
        // unregistering, so a second pass does not unregister it again.
        if(mTencent!=null)
            mTencent.logout(this);
        if (restListReceiver != null) {
            this.unregisterReceiver(restListReceiver);
            restListReceiver = null;
        }
    }

    /**
     * Created in registeResetListReceiver and cleared in onDestroy.
     */
    AccountSafeActivity.ResetCustomerListReceiver restListReceiver = null;
    /**< 手势密码变更及微信授权code的广播*/
    private class ResetCustomerListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                // A gesture password change re-reads the stored password and updates the switch.
                case "brivario.project.rentalhouse.app.common.Constants.GestureSet":
                    checkLock();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.GetWxCode":
                   // The WeChat code arrives as the "code" extra and is bound with an empty
                   // nickname, which bindAccount replaces with its fixed label.
                   String code = intent.getStringExtra("code");
                   bindAccount(0,code,"");
                    break;
            }
        }
    }

    private void registeResetListReceiver() {
        restListReceiver = new AccountSafeActivity.ResetCustomerListReceiver();
        // Passes the receiver together with the two action strings it handles in onReceive.
        super.registerReceiver(restListReceiver, "brivario.project.rentalhouse.app.common.Constants.GestureSet",
                "brivario.project.rentalhouse.app.common.Constants.GetWxCode");
    }
}
