/*
 * Serves as a shared base for fragment activities: a common title bar, one non-cancelable loading
 * dialog, in-process broadcasts, and a mapping from API error responses to toasts, dialogs or a
 * return to login. On each resume it asks the server for the version on a background thread. Back
 * on the UI thread it either sends an expired session to the login screen, or opens gesture-lock
 * verification if a local password is set and the app was away at least one minute. onStop records
 * when the app left the foreground so that check can measure the gap. Activities started for a
 * result register a one-shot callback keyed by request code, which onActivityResult looks up and
 * removes.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.appapi.XUtilsService;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

public class BaseFragmentActivity extends FragmentActivity  {

    /**
     * Title-bar views are filled by initHead; all stay null when the layout has no ll_head, so
     * subclasses must check before use.
     */
    public LinearLayout ll_head;
    public LinearLayout ll_head_left;
    public TextView tv_head_left;
    public TextView tv_head_middle;
    public TextView tv_head_right;
    public ImageView iv_head_left;
    public TextView btn_head_right;
    /**
     * Pending result callbacks keyed by request code; an entry lives only from
     * startActivityForResult until the matching onActivityResult.
     */
    private SparseArray<ActivityResultCallback> array_resultCallback = new SparseArray<ActivityResultCallback>();
    /**
     * Non-null exactly while a loading dialog started here is showing, which is what isShowProcess
     * reports.
     */
    CustomDialog.Builder processDialog  = null;     //loading的dialog

    /**
     * Must run after the content view is set, since it looks the views up in the current layout.
     */
    public void initHead(){
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        if(ll_head!=null){
            ll_head_left = (LinearLayout) findViewById(R.id.ll_head_left);
            tv_head_left = (TextView) findViewById(R.id.tv_head_left);
            tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
            tv_head_right = (TextView) findViewById(R.id.tv_head_right);
            btn_head_right = (TextView) findViewById(R.id.btn_head_right);
            iv_head_left = (ImageView) findViewById(R.id.iv_head_left);
        }
    }

    /**
     * Shows a loading dialog that the user cannot dismiss; a null message keeps the hint text from
     * the dialog_progress layout.
     */
    public void showProcessDialog(String message){

        if(this.isFinishing()){
            return;
        }
        View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null) ;
        if(message!=null){
            TextView textView = (TextView)dialog_view.findViewById(R.id.dialoghint);
            textView.setText(message);
        }
        // Any dialog already showing is closed first, so at most one loading dialog exists and the
        // field never loses track of a visible one.
        closeProcessDialog();
        processDialog = new CustomDialog.Builder(BaseFragmentActivity.this);
        processDialog.setCancelable(false)
                .setView(dialog_view)
                .create()
                .show();
    }

    /**
     * Dismisses the dialog if one is shown and clears the reference.
     */
    public void closeProcessDialog(){
        if(processDialog!=null){
            processDialog.dismiss();
            processDialog = null;
        }
    }

    public boolean isShowProcess(){
        return processDialog!=null;
    }
    /**
     * 检查返回状态
     * @param response api回应
     */
    public void handleError(AppApi.AppApiResponse response){

        String msg = AppUtils.getStrByJson(response.content, "MSG");
        // Matching here is an exact comparison against each entry of AppApi.SYN_KEY, so only a
        // resultCode equal to one entry takes that branch.
        if("LOGIN_OVERDUE".equals(response.resultCode))
        {

            Config.cleanAccessToken();
            //转到登陆页面
            Intent goLogin = new Intent(this, AppLoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the task, so the user cannot go back into
            // screens that needed the expired token.
            goLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            goLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goLogin.putExtra("msg", msg);
            startActivity(goLogin);
        }
        else if(response.returnCode>=1000&&response.returnCode<2000)
        {
            Tools.Toast_S(this, msg);
        }
        else if(response.returnCode>=2000&&response.returnCode<3000){
            // For returnCode 2000 to 2999 the dialog cannot be dismissed by touching outside it;
            // pressing its button broadcasts a sync refresh and starts data synchronisation.
            DialogUtils.showTipDialogNotOutside(this, this.getString(R.string.dlg_custom_title),msg, R.string.dlg_custom_btn, new DialogUtils.CallBack() {
                @Override
                public void callBack(Object result) {
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
                    SynchroDataUtil.SynchroData();
                }
            });
        }
        else if (("," + AppApi.SYN_KEY + ",").contains("," + response.resultCode + ",")){//根据返回code弹框，要提示刷新
            if (this.isFinishing()) return;
            String Result = AppUtils.getStrByJson(response.content, "Result");
            // The message here comes from the Result field of the content, not from MSG.
            String resultMessage = AppApi.getMessageByResultCode_SYN(Result);
            DialogUtils.showTipDialogNotOutside(this, this.getString(R.string.dlg_custom_title), resultMessage, R.string.dlg_custom_btn, new DialogUtils.CallBack() {
                @Override
                public void callBack(Object result) {
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH");
                    SynchroDataUtil.SynchroData();
                }
            });
        }
        else if("HOUSEDELETE_OWNERHOUSEBIND".equals(response.resultCode) ||
                "ROOMDELETE_OWNERROOMBIND".equals(response.resultCode))
        {
            String message = AppApi.getMessageByResultCode(response.resultCode);
            DialogUtils.showTipDialog(this, this.getString(R.string.dlg_custom_title),message, R.string.dlg_custom_btn, null);
        }
        else if("ALTERVIEW".equals(response.resultCode)){
            DialogUtils.showTipDialog(this, this.getString(R.string.dlg_custom_title),msg, R.string.dlg_custom_btn, null);
        }
        else if(StringUtils.isEmpty(response.content) || "DbException".equals(response.resultCode)){
            Toast.makeText(this, AppApi.getMessageByResultCode(response.resultCode),Toast.LENGTH_SHORT).show();
        }
        //没有msg时按返回code提示
        else if (StringUtils.isEmpty(msg)) {
            Toast.makeText(this, AppApi.getMessageByResultCode(response.resultCode),Toast.LENGTH_SHORT).show();
        }
        else{
            Toast.makeText(this, msg,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A title of 0 falls back to the default dialog title; both arguments are string resource ids.
     */
    public void showMessgeDialog(int title,int message){
        if(this.isFinishing()) return;
        DialogUtils.showTipDialog(this, this.getString(title==0?R.string.dlg_custom_title:title),this.getString(message), R.string.dlg_custom_btn, null);
    }
    public void showMessgeDialog(String title,String message) {
        if(this.isFinishing()) return;
        DialogUtils.showTipDialog(this, title, message, R.string.dlg_custom_btn, null);
    }

    public void showMessgeDialog(String title,String message,int flag) {
        if(this.isFinishing()) return;
        DialogUtils.showTipDialog(this, title, message, R.string.dlg_custom_btn, null);
    }

    /**
     * Pressing the dialog button opens the detail screen for url, which checkDetail treats as the
     * house id.
     */
    public void showMessgeDialog(String title,String message,final String url,int flag) {
        if(this.isFinishing()) return;

        DialogUtils.showTipDialog(this, title, message, R.string.dlg_custom_btn, new DialogUtils.CallBack() {
            @Override
            public void callBack(Object result) {
                checkDetail(url);

            }
        });

    }
    private void checkDetail(String id) {
        // With an empty id nothing is opened.
        if(StringUtils.isEmpty(id))
            return;
        Intent houseIntent=new Intent(this, DetailActivity.class);
        houseIntent.putExtra("id",id);
        startActivity(houseIntent);
    }
    /**
     * 删除广播接受者
     * @param receiver
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * 添加广播接收者
     * @param receiver 广播遍历
     * @param actions 接收广播的值
     */
    public void registerReceiver(BroadcastReceiver receiver, String ... actions){
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        for(int i=0; i<actions.length; i++){
            filter.addAction(actions[i]);
        }
        mLocalBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * 多个值
     * @param actions
     */
    public void sendBroadcast(String... actions){
        for(int i=0; i<actions.length; i++){
            Intent intent = new Intent(actions[i]);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * 通过本地广播发送
     */
    @Override
    public void sendBroadcast(Intent intent)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 判断用户登录状态
     */
    private void checkLoginStatus() {

        // The version request is started from a new thread, and its result is moved back with
        // runOnUiThread because it starts activities and changes shared Config state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserApi.GetVersion(new XUtilsService.XCallBack() {
                    @Override
                    public void onSuccess(final AppApi.AppApiResponse response) {
                        //转到主线程
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("LOGIN_OVERDUE".equals(response.resultCode)) {
                                    String msg = AppUtils.getStrByJson(response.content, "MSG");
                                    Config.cleanAccessToken();
                                    // 转到登陆页面
                                    Intent gotoLogin = new Intent(BaseFragmentActivity.this,AppLoginActivity.class);
                                    gotoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    gotoLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    gotoLogin.putExtra("msg",msg);
                                    startActivity(gotoLogin);
                                } else if (!Config.getIsActivtiy()) {
                                    // 判断本地存储的密码是否为空，不为空且离开超过一分钟则验证手势密码
                                    if (!StringUtils.isEmpty(Config.getLocalPwd())) {
                                        // Minutes are counted by integer division: 119 seconds
                                        // away gives 119000 / 60000 = 1 and locks, while 59
                                        // seconds gives 0 and does not.
                                        if ((System.currentTimeMillis() - Config.GetDestoryTime())
                                                / (1000 * 60) >= 1) {
                                            Intent intent = new Intent(BaseFragmentActivity.this,GestureLockVerifyActivity.class);
                                            intent.putExtra("type",2);
                                            startActivity(intent);
                                        }
                                    }
                                    // Marking the app active makes later resumes skip the lock
                                    // check until onStop clears the flag again.
                                    Config.setIsActivtiy(true);
                                }
                            }
                        });

                    }
                });
            }
        }).start();

    }
    @Override
    protected void onStop() {
        super.onStop();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        // The away time is recorded only when the whole app is in the background or the screen is
        // off, not when moving between its own activities.
        if (!AppUtils.isAppOnForeground(this) || !screenOn) {
            // While the lock is open the old leave time is kept, so the gap is still measured from
            // the first time the app left.
            if (!Config.getIsOpenLock()) {
                Config.setDestoryTime(CalendarUtils.parseToDate(CalendarUtils.getCurrentTime()).getTime());
            }
            Config.setIsActivtiy(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The login and lock check runs on every resume of any subclass.
        checkLoginStatus();
    }

    BaseReceiver baseReceiver = null;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A receiver registered by registeRefreshReceiver is removed here so it cannot finish an
        // activity that is already destroyed.
        if(baseReceiver!=null){
            unregisterReceiver(baseReceiver);
            baseReceiver = null;
        }
        // Closes any loading dialog still showing, since it belongs to this destroyed activity.
        closeProcessDialog();
    }
    private void checkLogDate()
    {
        if(TextUtils.isEmpty(Config.getAppInTime()))
        {
            Config.setAppInTime();
        }
        int day = CalendarUtils.daysBetween(Config.getAppInTime(), CalendarUtils.getCurrentTime());
        if(day>1)
        {
            if(!TextUtils.isEmpty(Config.getBillExpireOp()))
            {
                Config.setAppInTime();
            }
        }
    }
    public void onBaseClick(View v) {

    }
    /**
     * 开启activity
     * @param clazz
     */
    public void startActivity(Class<?> clazz){
        startActivity(clazz, null);
    }

    /**
     * 开启activity
     * @param clazz
     * @param bundle
     */
    public void startActivity(Class<?> clazz, Bundle bundle){
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    /**
     * 开启activity
     * @param clazz
     * @param bundle
     */
    public void startActivityForResult(Class<?> clazz, Bundle bundle, int requestcode, ActivityResultCallback callback){
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        // With a null callback nothing is stored and no activity is started; a repeated request
        // code replaces the earlier callback.
        if(callback!=null){
            array_resultCallback.append(requestcode, callback);
            startActivityForResult(intent, requestcode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is removed before it is called, so each registration fires at most once;
        // result codes other than OK and CANCELED drop it without calling it.
        ActivityResultCallback resultCallback = array_resultCallback.get(requestCode);
        array_resultCallback.remove(requestCode);
        if(resultCallback!=null){
            switch (resultCode) {
                case Activity.RESULT_OK:resultCallback.onSuccess(data);break;
                case Activity.RESULT_CANCELED:resultCallback.onCancel();break;
            }
        }
    }

    /**
     * Listens for sync-refresh and network-error broadcasts; calling it twice replaces the field,
     * so only the last receiver is removed in onDestroy.
     */
    protected void registeRefreshReceiver(){
        baseReceiver = new BaseReceiver();
        registerReceiver(baseReceiver, "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.NETERROR");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are passed to PermissionUtils without calling the superclass, so
        // fragments of this activity do not receive them here.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public class BaseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A network error only closes the loading dialog, while any other registered action,
            // here the sync refresh, finishes the activity.
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.NETERROR":    //同步异常
                    closeProcessDialog();
                    break;
                default:
                    BaseFragmentActivity.this.finish();
                    break;
            }
        }
    }

    private void checkLocalLock() {

    }
}
