/*
 * Lets a user who has no login password set one. A click on the password row checks that the entry
 * is 6 to 16 characters long, then initPassword calls SetApi on a worker thread. On success that
 * thread updates the stored UserInfo, then posts the response to mHander. mHander shows the
 * outcome on the UI thread and, on success, returns RESULT_OK with isSetPassWord = 1 to the
 * caller. loadUserInfo runs at start and closes the screen when no stored user exists; the
 * userInfo it loads is the object initPassword later writes back.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.SetApi;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;

public class NoSetPasswordActivity extends BaseActivity
{
    /**
     * Filled by loadUserInfo's background thread; initPassword writes the passwordIsNil change
     * back through UserDao using this same object.
     */
    private UserInfo userInfo;
    private View initPassword_layout;

    private EditText initPassword_edt;

    /**
     * Message code used when posting a set-password result; handleMessage does not branch on it.
     */
    int SET = 1;

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == iv_head_left)
            {
                finish();
            }
            else if (v == initPassword_layout)
            {
                // Accepts lengths 6 through 16: a 5-character entry gets the warning toast, a
                // 16-character one is sent, and a 17-character one is refused.
                if (initPassword_edt.getText().length() > 5 && initPassword_edt.getText().length() < 17)
                {
                    initPassword(initPassword_edt.getText().toString());
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "密码的长度必须是6到16之间!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages are handled there, where toasts, setResult and finish can run.
     */
    Handler mHander = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.obj is the AppApiResponse that initPassword attached before sending.
            AppApi.AppApiResponse message = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(message.resultCode))
            {
                Toast.makeText(getApplicationContext(), "密码设置成功!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Tells the calling screen, through its activity result, that a password now
                // exists.
                intent.putExtra("isSetPassWord", 1);
                setResult(RESULT_OK, intent);
                finish();

            }
            else
            {
                // Any resultCode other than "SUCCESS" goes to the inherited handleError.
                handleError(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword_nopass);
        init();
        loadUserInfo();
    }

    private void init()
    {
        initHead();
        tv_head_left.setText("返回");
        tv_head_middle.setText("登录密码");
        btn_head_right.setVisibility(View.GONE);
        iv_head_left.setOnClickListener(onClickListener);
        initPassword_layout = findViewById(R.id.nspactivity_password_layout);
        initPassword_edt = (EditText) findViewById(R.id.nspactivity_password_edt);
        initPassword_layout.setOnClickListener(onClickListener);
    }

    private void loadUserInfo()
    {
        new Thread(() -> {
            // The database read runs off the UI thread; only the decision to finish is posted
            // back.
            userInfo = UserDao.getUser();
            runOnUiThread(() -> {
                if (userInfo == null)
                {
                    finish();
                }
            });
        }).start();
    }

    void initPassword(String password)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // This is a blocking network call, hence the worker thread; its response goes to
                // mHander whether it succeeded or not.
                AppApi.AppApiResponse appApiResponse = SetApi.initPassword(password);
                // On success, marks the stored user as having a password before the response is posted.
                if ("SUCCESS".equals(appApiResponse.resultCode))
                {
                    userInfo.setPasswordIsNil(0);
                    UserDao.update(userInfo);
                }
                Message message = mHander.obtainMessage(SET);
                message.obj = appApiResponse;
                mHander.sendMessage(message);
            }
        }).start();
    }
}
