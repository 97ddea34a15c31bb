/*
 * Edits one text field of the user's profile and saves it to the server and the local store.
 * onCreate picks the mode from the intent, sets the head and adds one EditText to fl_content. save
 * does the network and database work on a worker thread. It then returns to the main thread
 * through handler to report the outcome.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Edits the nickname (extra "TYPE" = "NICKNAME") or the signature ("SIGNATURE") of the user,
 * starting from extra "VALUE". Saving sends it to the server, then stores it locally and
 * announces UserInfoUpdate, like the area screen does.
 */
public class UpdateUserInfoActivty extends BaseActivity {

    private boolean isNickName;
    private EditText et_value;
    /**
     * Bound to the main looper, so the posted results can touch views and dialogs.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        // Any other TYPE, or none at all, counts as the signature.
        isNickName = "NICKNAME".equals(getIntent().getStringExtra("TYPE"));
        // isNickName must be set first, because the title depends on it.
        initHead();
        float density = getResources().getDisplayMetrics().density;
        et_value = new EditText(this);
        et_value.setText(getIntent().getStringExtra("VALUE"));
        et_value.setHint(isNickName ? "请输入昵称" : "请输入个性签名");
        et_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        et_value.setBackgroundColor(ContextCompat.getColor(this, R.color.White));
        int pad = (int) (15 * density);
        et_value.setPadding(pad, pad, pad, pad);
        if (!isNickName) et_value.setMinLines(3);
        // Puts the cursor after the preset text.
        et_value.setSelection(et_value.getText().length());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (10 * density);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(et_value, lp);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(isNickName ? "修改昵称" : "个性签名");
        btn_head_right.setText("保存");
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setOnClickListener(v -> save());
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void save() {
        final String value = et_value.getText().toString().trim();
        showProcessDialog(null);
        new Thread(() -> {
            // The stored user is reloaded and only the edited field is changed, so the server
            // receives the current values of all three fields.
            UserInfo userInfo = UserDao.getUser();
            if (isNickName) {
                userInfo.setNickName(value);
            } else {
                userInfo.setSignature(value);
            }
            AppApi.AppApiResponse response = UserApi.updateUserInfo(userInfo.getNickName(),
                    userInfo.getSignature(), userInfo.getArea());
            // The local copy is updated only after the server answers SUCCESS. If that update
            // fails, the code is rewritten to "DbException", so the screen reports an error
            // although the server accepted the change.
            if ("SUCCESS".equals(response.resultCode) && !UserDao.update(userInfo)) {
                response.resultCode = "DbException";
            }
            handler.post(() -> {
                closeProcessDialog();
                if ("SUCCESS".equals(response.resultCode)) {
                    Tools.Toast_S(this, "保存成功");
                    // Announces the change under this action string before the screen closes.
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.UserInfoUpdate");
                    finish();
                } else {
                    handleError(response);
                }
            });
        }).start();
    }
}
