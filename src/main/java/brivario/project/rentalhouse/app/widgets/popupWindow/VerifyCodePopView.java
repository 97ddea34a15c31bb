/*
 * Presents a full-screen popup that checks an SMS code for a given phone number before passing the
 * result to a caller. On creation it resumes any countdown recorded in Config. The resend button
 * requests a new code and the confirm button validates the typed code, each on a background thread
 * whose response is posted to a Handler. The Handler restarts the countdown after a successful
 * send, hands the phone number, code and isDelete to the VerifyClick listener after a successful
 * check, and shows the server's message on failure.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.VerifyCountDown;

/**
 * 短信验证码校验弹窗视图
 */
public class VerifyCodePopView extends PopupWindow {
    private View mainView;
    private TextView tv_open;
    private ImageView iv_close;
    private TextView tv_phone;
    private EditText et_verifyCode;
    private TextView btn_verifyCode;
    private Context mContext;
    private VerifyCountDown countDown;
    private String phoneNum;
    /**
     * Last code read in checkVerifyCode; the handler passes this field on, so it holds the value
     * from the most recent confirm tap.
     */
    private String code;
    /**
     * Not used by the popup itself; only carried through to the VerifyClick callback.
     */
    private boolean isDelete;
    private TextView tv_tip;
    VerifyClick verifyClick;
    public VerifyCodePopView(Context context, String phoneNum, boolean isDelete) {
        this.mContext=context;
        mainView=LayoutInflater.from(context).inflate(R.layout.popview_verfiy_code, null);
        tv_open=(TextView) mainView.findViewById(R.id.tv_open);
        iv_close=(ImageView) mainView.findViewById(R.id.iv_close);
        tv_phone=(TextView) mainView.findViewById(R.id.tv_phone);
        tv_tip = (TextView) mainView.findViewById(R.id.tv_tip);
        et_verifyCode=(EditText) mainView.findViewById(R.id.et_verifyCode);
        btn_verifyCode=(TextView) mainView.findViewById(R.id.btn_verifyCode);
        setContentView(mainView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        this.phoneNum = phoneNum;
        this.isDelete = isDelete;
        tv_phone.setText(StringUtils.fromatPhoneNum(phoneNum));
        tv_open.setOnClickListener(onClickListener);
        iv_close.setOnClickListener(onClickListener);
        btn_verifyCode.setOnClickListener(onClickListener);
        checkTime();

    }

    private void checkTime() {
        // Reads the remaining time stored under index 3 of Config.verifyTime, the same 3 passed as
        // type to the countdown and both API calls, so a countdown recorded for that type resumes
        // here.
        int time = Config.verifyTime.get(3).intValue();

        // A value of 1 or less counts as no countdown and hides the tip.
        if (time > 1) {
            countDown = new VerifyCountDown(time, 1000, btn_verifyCode, 3);
            countDown.start();
            tv_tip.setVisibility(View.VISIBLE);
        } else {
            tv_tip.setVisibility(View.GONE);
        }
    }


    View.OnClickListener onClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_open:
                    checkVerifyCode();
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
                case R.id.btn_verifyCode:
                    getVerifyCode();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Built while the constructor runs, so it handles messages on the looper of the thread that
     * created the popup, which lets the worker threads below hand results back to view code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // Any result code other than SUCCESS skips the switch, so a failed send leaves the
            // countdown as it was and a failed check never reaches the listener.
            if("SUCCESS".equals(response.resultCode)){
                switch (msg.what) {
                    case 1://获取验证码
                        if (countDown != null) {
                            // The old timer is cancelled first so two countdowns never drive the
                            // same button; the new one runs for 60000 with ticks of 1000.
                            countDown.cancel();
                        }
                        countDown = new VerifyCountDown(60000, 1000, btn_verifyCode, 3);
                        countDown.start();
                        Toast.makeText(mContext,"验证码发送成功！",Toast.LENGTH_SHORT).show();
                        tv_tip.setVisibility(View.VISIBLE);
                        break;
                    case 2://校验验证码
                        if (verifyClick != null) {
                            verifyClick.viweOnclick(phoneNum, code, isDelete);
                        }
                        break;
                    default:
                        break;
                }
            }else {
                // The failure toast appears only when the response carries non-empty content.
                if(!StringUtils.isEmpty(response.content)) {
                    Toast.makeText(mContext, response.content.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    public void getVerifyCode(){
        // The network call runs off the calling thread; message code 1 routes the response to the
        // send branch.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = UserApi.getVerifyCode(phoneNum, 3);
                Message msg = handler.obtainMessage(1);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    public void checkVerifyCode(){
        code = et_verifyCode.getText().toString();
        if(StringUtils.isEmpty(code)){
            Toast.makeText(mContext,"验证码不能为空！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Only exactly six characters pass; 12345 or 1234567 gets the format toast and sends no
        // request.
        if(code.length()!=6){
            Toast.makeText(mContext,"请输入正确的验证码！",Toast.LENGTH_SHORT).show();
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Message code 2 routes the response to the check branch, which reads the code
                // field set above.
                AppApi.AppApiResponse response = UserApi.checkVerifyCode(phoneNum, 3, code);
                Message msg = handler.obtainMessage(2);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    public void setItemViewClick(VerifyClick VerifyClick) {
        this.verifyClick = VerifyClick;
    }

    public interface VerifyClick {
        void viweOnclick(String phoneNum, String code, boolean isDelete);
    }
}
