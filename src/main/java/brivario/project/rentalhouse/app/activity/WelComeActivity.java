/*
 * A launch screen that, in full screen, asks the user to accept a privacy policy and user
 * agreement until the acceptance is stored, then continues startup. Config, the databases and
 * permission data are initialized on a worker thread, and control then returns to the UI thread.
 * There, the next screen is chosen from the saved access token, a first-launch flag in a
 * preference file, a guide version, whether data has been downloaded, a cached user object and a
 * local gesture password. The chosen intent is kept in a field and started after a one-second
 * delay, and then this activity finishes.
 */
package brivario.project.rentalhouse.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.me.GestureLockVerifyActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.BeanUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.DataBaseHelper_Find;
import brivario.project.rentalhouse.app.common.DataBaseHelper_OnlineBank;
import brivario.project.rentalhouse.app.login.AppLoginActivity;
import brivario.project.rentalhouse.app.login.LoginConst;
import brivario.project.rentalhouse.app.login.NewGuideActivity;
import brivario.project.rentalhouse.app.login.OldGuideActivity;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class WelComeActivity extends Activity {

    /**
     * Preference file holding the first-launch flag, which initGuide reads and which is written
     * false once the new-feature guide is chosen.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    private static final int PERMISSION_READ_WRITE_STORAGE = 12;
    /**
     * Stays false until initGuide loads it, so startActivity must not run before initGuide.
     */
    private boolean isFirstIn = false;
    /**
     * Null until initGuide runs; the first-launch branch of startActivity edits it.
     */
    SharedPreferences preferences;
    /**
     * Set by every branch of startActivity and read later by the delayed runnable, which launches
     * whatever it holds then.
     */
    Intent intent = null;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        //避免从桌面内启动程序后，会重新实例化入口类的activity
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // A launcher MAIN intent reaching an activity that is not the task root would stack a
            // second splash over the running task; finishing here leaves the user in that task.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // 全屏，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.old_activity_launch);
        // Everything after the layout is driven from here: either the consent dialog or, if
        // consent is already stored, initData directly.
        showProtocol();
    }

    private void showProtocol() {
        // The flag becomes true only through the agree button, so after one acceptance later
        // launches skip the dialog.
        if (!Config.getProtocol()) {
            TextView tv = new TextView(mContext);
            String str = "我们努力在产品的各方面为您带来优秀的用户体验。请您在使用前仔细阅读《隐私政策》和《用户协议》\n\n如您同意，请点击同意并开始使用我们的服务。";
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            // Span ends are exclusive, so each span covers an opening 《 and its title but not the
            // closing 》. indexOf selects the first bracket pair and lastIndexOf the second.
            builder.setSpan(new TextClick(), str.indexOf("《"), str.indexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TextClick1(), str.lastIndexOf("《"), str.lastIndexOf("》"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the spans would be drawn but taps would never reach their
            // onClick.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(builder);
            tv.setPadding(Tools.sp2px(mContext, 15), Tools.sp2px(mContext, 5), Tools.sp2px(mContext, 15), Tools.sp2px(mContext, 5));
            new MaterialDialog.Builder(mContext)
                    .title("欢迎使用房东利器")
                    .customView(tv, false)
                    .positiveText(R.string.text_app_agree)
                    .onPositive((dialog, which) -> {
                        Config.setProtocol(true);
                        initData();
                    }).negativeText("拒绝").onNegative((dialog, which) -> {
                initData();
            }).cancelable(false).show();
        } else {
            initData();
        }
    }

    /**
     * Opens the privacy policy in WebViewActivity, passing the page title and address through the
     * "title" and "webUrl" extras.
     */
    class TextClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("webUrl", "https://landlord.example/Policy.html");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(CommonUtils.getColor(R.color.main_color));
        }
    }

    /**
     * Same as TextClick, but for the user agreement, whose address comes from AppApi.
     */
    class TextClick1 extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("webUrl", AppApi.URL_USER_REGISTER_AGREEMENT);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(CommonUtils.getColor(R.color.main_color));
        }
    }

    private void checkPer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askForPermission();
        } else {
            initData();
        }
    }

    private void initData() {
        if (Config.getProtocol()) {
            // The device ID read and the SDK setup happen only once consent is stored.
            Config.DeviceID = Settings.Secure.getString(RentalHouseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            RentalHouseApplication.getInstance().sdkInit();
        }
        // The init calls run in this order off the main thread; the work is then posted back
        // because startActivity starts activities and creates a main-thread Handler.
        new Thread(() -> {
            Config.init();
            DataBaseHelper.init();
            DataBaseHelper_Find.init();
            DataBaseHelper_OnlineBank.createBankDb(mContext);
            AuthorityUtil.initAuthority();
            runOnUiThread(() -> {
                // initGuide must come first, since it loads the isFirstIn value and the
                // preferences that startActivity branches on.
                initGuide();
                startActivity();
            });
        }).start();
    }

    private void askForPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initData();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_WRITE_STORAGE);
        } else {
            DialogUtils.showSureOrCancelDialog(mContext, "提示", "为了您更好的体验，房东利器需要使用存储权限", (o) -> {
                if (Integer.parseInt(o.toString()) == 0) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_WRITE_STORAGE);
                } else {
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_READ_WRITE_STORAGE) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        initData();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * 根据登录状态选择目标页面，延迟跳转
     */
    void startActivity() {
        if (StringUtils.isEmpty(Config.getAccessToken())) {
            // Example: on the very first launch with no token, the key is absent, so isFirstIn is
            // true and the new-feature guide is chosen, with the flag written false. On the next
            // launch without a token, isFirstIn is false and the guide version is now 1, so the
            // login screen is chosen.
            if (!isFirstIn) {
                // Guide version 0 leads to the old guide and stores 2, so the following launch
                // without a token goes to login.
                if (Config.getGuideVs() == 0) {
                    intent = new Intent(WelComeActivity.this, OldGuideActivity.class);//老版引导页
                    intent.putExtra("type", 0);
                    Config.setGuideVs(2);
                    Config.setNewGuide(1);
                    Config.setNoticationOpen(false);
                } else {
                    intent = new Intent(WelComeActivity.this, AppLoginActivity.class);
                }
            } else {
                intent = new Intent(WelComeActivity.this, NewGuideActivity.class);//新功能引导页
                intent.putExtra("type", 0);
                Config.setGuideVs(1);
                Config.setNewGuide(0);
                SharedPreferences.Editor editor = preferences.edit();//获取编辑器
                editor.putBoolean("isFirstIn", false);
                // commit writes synchronously, so the flag is persisted before this activity
                // finishes.
                editor.commit();//提交修改
            }
            // With no token, any cached user object is discarded.
            BeanUtils.clearDataCache(this, LoginConst.USER_INFORMSTION);
        } else {
            // Logged in but with data not yet downloaded, the download screen comes before
            // anything else.
            if (!Config.DataIsDownLoad()) {
                intent = new Intent(WelComeActivity.this, DownLoadDataActivity.class);
            } else {
                Object userCache = BeanUtils.readObject(this, LoginConst.USER_INFORMSTION);
                // A cached user object found while a token exists forces a fresh login: the cache
                // and the token are both cleared.
                if (userCache != null) {
                    BeanUtils.clearDataCache(this, LoginConst.USER_INFORMSTION);
                    intent = new Intent(WelComeActivity.this, AppLoginActivity.class);
                    Config.cleanAccessToken();
                } else {
                    // A non-empty local password sends the user to gesture verification with type
                    // 3 instead of the main screen.
                    if (StringUtils.isEmpty(Config.getLocalPwd())) {//未设置锁屏，跳转到首页
                        intent = new Intent(this, MainActivity.class);
                    } else {//设置了锁屏，跳转到输入手势界面
                        intent = new Intent(WelComeActivity.this, GestureLockVerifyActivity.class);
                        intent.putExtra("type", 3);
                    }
                }
            }
        }

        // Both log calls run immediately; only the screen change waits for the delay.
        OperationLogApi.AddFirstLog(Config.getApkChannel(this), Config.getScreenDispalyByStr(this));
        // Runs on the main thread because startActivity is called from runOnUiThread. After 1000
        // ms it launches the chosen screen with a fade and finishes, so Back does not return to
        // the splash.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }, 1000);
        OperationLogApi.AddLog("打开APP", CalendarUtils.getCurrentTime());
    }

    /**
     * 读取是否首次启动
     */
    private void initGuide() {
        preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        // The default true applies when the key has never been written, which marks a first
        // launch.
        isFirstIn = preferences.getBoolean("isFirstIn", true);
    }
}
