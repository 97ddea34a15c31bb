/*
 * Shows the about screen and runs the in-app upgrade flow. One shared click listener sends each
 * item to a guide page, the store rating link, the invitation screen, the agreement or privacy
 * page, or a version check. The version check runs on a worker thread and shows an upgrade popup,
 * which then requests storage permission. Broadcasts registered in onCreate drive the rest: a
 * permission broadcast starts the download dialog, progress broadcasts move its bar, and a
 * completion broadcast closes it and calls installApp. installApp installs the file only after it
 * passes a package-name and signature check.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.AgreementActivity;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.login.NewGuideActivity;
import brivario.project.rentalhouse.app.login.OldGuideActivity;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.UpgradePopView;

/**
 * 关于房东利器
 */

public class AboutFDActivity extends BaseActivity {

    private Context context;
    private TextView tv_item_Welcome;
    private TextView tv_item_Evaluation;
    private TextView tv_item_Share;
    private TextView tv_item_used;
    private TextView tv_item_privacy;
    private TextView tv_item_check_version;
    private TextView version_tv;
    /**
     * Set when the upgrade path asks for storage permission, so the permission broadcast starts a
     * download only once and only after that request.
     */
    private boolean isWrite;
    /**
     * True from the start of a download until installApp runs or the user picks exit. The back-key
     * handler reads it to decide whether to offer cancelling.
     */
    private boolean isDownLoad;
    private ProgressBar progressBar;
    /**
     * Kept so the completion broadcast can dismiss the progress dialog. While it is null,
     * completion broadcasts are ignored.
     */
    private CustomDialog.Builder dlg;
    /**
     * Full path of the downloaded package. getVersion sets it before the popup appears, and
     * startLoadApk and installApp both read it.
     */
    public String fileName;
    public String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_about_fangdongliqi_message);
        context = this;
        initHead();
        initView();
        // Registering here means broadcasts sent during the upgrade flow reach this screen.
        // onDestroy unregisters the same receiver.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText("返回");
        tv_head_middle.setText("关于房东利器");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    private void initView() {
        tv_item_Welcome = (TextView) findViewById(R.id.tv_item_Welcome);
        tv_item_Evaluation = (TextView) findViewById(R.id.tv_item_Evaluation);
        tv_item_Share = (TextView) findViewById(R.id.tv_item_Share);
        tv_item_used = (TextView) findViewById(R.id.tv_item_used);
        tv_item_privacy = (TextView) findViewById(R.id.tv_item_privacy);
        tv_item_check_version = (TextView) findViewById(R.id.tv_item_check_version);
        version_tv = (TextView) findViewById(R.id.aboutactivity_version_tv);
        // Debug builds add a suffix to the shown version so they can be told apart from release
        // builds.
        version_tv.setText("Version 9.8.4"+(Config.isDebug?"(内网)":""));
        tv_item_Welcome.setOnClickListener(onClickListener);
        tv_item_Evaluation.setOnClickListener(onClickListener);
        tv_item_Share.setOnClickListener(onClickListener);
        tv_item_used.setOnClickListener(onClickListener);
        tv_item_privacy.setOnClickListener(onClickListener);
        tv_item_check_version.setOnClickListener(onClickListener);
    }

    private void getVersion() {
        // The network request runs off the main thread. Every popup or toast it causes is posted
        // back with runOnUiThread.
        new Thread(() -> UserApi.GetVersion(result -> {
            // Any result code other than SUCCESS ends the check silently, with no popup and no
            // toast.
            if ("SUCCESS".equals(result.resultCode)) {
                UserApi.parseVersion(result);
                // Any server version other than the hard-coded string shows the prompt. For
                // example, both a higher and a lower value than that string trigger the upgrade
                // popup.
                if (!"9.8.4".equals(Config.getNewVersionCode())) {
                    filePath = PictureUtils.getTempDirectoryPath(AboutFDActivity.this);
                    fileName = filePath + "/rentalhouse.apk";
                    runOnUiThread(() -> {
                        UpgradePopView upgradePopView = new UpgradePopView(AboutFDActivity.this);
                        upgradePopView.showPopupWindow();
                        // The popup closes on any click. Only the upgrade button goes on to the
                        // permission request.
                        upgradePopView.addViewClickListener((viewId) -> {
                            upgradePopView.dismiss();
                            switch (viewId) {
                                case R.id.tv_upgrade:
                                    showDownloadDialog();
                                    break;
                            }
                        });
                    });
                } else {
                    runOnUiThread(() -> Tools.Toast_S("当前已是最新版本"));
                }
            }
        })).start();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    AboutFDActivity.this.finish();
                    break;
                case R.id.tv_item_Welcome:
                    Intent intent = null;
                    // A stored flag of 0 opens the new guide and any other value opens the old
                    // one. Both get type 1 as an extra.
                    if (Config.getNewGuide()==0){
                        intent = new Intent(AboutFDActivity.this, NewGuideActivity.class);
                    }else {
                        intent = new Intent(AboutFDActivity.this, OldGuideActivity.class);
                    }
                    intent.putExtra("type",1);
                    startActivity(intent);
                    break;
                case R.id.tv_item_Evaluation:
                    Config.ApkEvaluate apkEvaluate = new Config.ApkEvaluate();
                    // The evaluation status is saved before the store launch. So it is recorded
                    // even if no store app can open the link.
                    apkEvaluate.apkEvaluateStatus = true;
                    Config.setApkEvaluate(apkEvaluate);
                    //本地商店
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent botntentt = new Intent("android.intent.action.VIEW", uri);
                    botntentt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The catch turns a missing market handler into a toast instead of a crash.
                    try {
                        startActivity(botntentt);
                    } catch (Exception e) {
                        Tools.Toast_S(AboutFDActivity.this, "未找到应用商店,无法给我评价.");
                    }
                    break;
                case R.id.tv_item_Share:
                    createPopView(v);
                    break;
                case R.id.tv_item_used:
                    Intent intent1 = new Intent(AboutFDActivity.this, AgreementActivity.class);
                    startActivity(intent1);
                    // The log entry is added only after the agreement screen has been started.
                    OperationLogApi.AddLog("免责声明", null);
                    break;
                case R.id.tv_item_privacy:
                    Intent intent2 = new Intent(AboutFDActivity.this, WebViewActivity.class);
                    intent2.putExtra("title", "隐私政策");
                    intent2.putExtra("webUrl", "https://fangliju.com/Policy.html");
                    startActivity(intent2);
                    break;
                case R.id.tv_item_check_version:
                    getVersion();
                    break;
            }
        }
    };

    /**
     * Tapping the share item opens the invitation screen.
     */
    private void createPopView(View view) {
        Intent intent = new Intent(context, InvitationActivity.class);
        startActivity(intent);
    }

    public void showDownloadDialog() {
        // This shows no dialog itself. It requests permission and sets isWrite, and the download
        // only starts when the permission broadcast reaches the receiver.
        PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
        isWrite = true;
    }

    private void startLoadApk() {
        View view = LayoutInflater.from(this).inflate(R.layout.progressbar_load_apk, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        dlg = new CustomDialog.Builder(this).setTitle("软件版本更新").setView(view)
                .setOnKeyListener((dialog, keyCode, event) -> {
                    // The listener returns true on every key, so back never closes this dialog
                    // directly. Only while a download runs does back swap it for the cancel
                    // prompt.
                    if (keyCode == KeyEvent.KEYCODE_BACK && isDownLoad) {
                        dialog.dismiss();
                        showCancelDialog();
                    }
                    return true;
                }).setNegativeButton(R.string.dlg_bt_cancel, (dialog, which) -> {
                    showCancelDialog();
                });
        dlg.create().show();
        // The flag and the cancel switch are set before the download begins. This clears a cancel
        // left over from an earlier attempt and lets back and cancel act on this one.
        isDownLoad = true;
        FileUtil.isCancel = false;
        FileUtil.downloadApp(Config.getDownloadUrl(), fileName);
    }

    private void showCancelDialog() {
        // The cancel flag is raised as soon as the prompt opens, before the user answers. "继续"
        // then restarts the download through the permission path, and "退出" only clears isDownLoad.
        FileUtil.isCancel = true;
        new CustomDialog.Builder(this)
                .setTitle("确认退出")
                .setMessage("是否要放弃下载？")
                .setPositiveButton("继续", (dialog, which) -> {
                    showDownloadDialog();
                })
                .setNegativeButton("退出", (dialog, which) -> isDownLoad = false)
                .create().show();
    }

    /**
     * 安装应用程序
     */
    private void installApp() {
        // isDownLoad is cleared first, so back and cancel stop acting as download controls even if
        // the file turns out to be missing or rejected.
        isDownLoad = false;
        File apkfile = new File(fileName);
        if (!apkfile.exists()) {
            return;
        }
        // A file that fails the package or signature check is deleted, so it is not installed and
        // not reused.
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete();
            Tools.Toast_S("安装包校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        // From Android N on, the file is shared through a FileProvider content URI with grant
        // flags. Older versions receive a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "brivario.project.rentalhouse.app.provider", apkfile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkfile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apkfile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // The archive is rejected if it cannot be parsed, has a different package name, or
            // carries no signatures.
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Both signature lists become sets, so order and duplicates do not matter. Archive
            // [A,B] matches installed [B,A], but archive [A] does not match installed [A,B].
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            // Any lookup failure, such as an unreadable file, counts as a failed check.
            return false;
        }
    }


    Receiver receiver = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if registeReceiver actually created it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void registeReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.UploadProgess",
                "brivario.project.rentalhouse.app.common.Constants.UploadApkProgress",
                "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE");
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("brivario.project.rentalhouse.app.common.Constants.UploadProgess")) {
                // If no progress dialog was built on this screen, the completion broadcast is
                // ignored and nothing is installed.
                if (dlg == null) return;
                dlg.dismiss();
                installApp();
            } else if (action.equals("brivario.project.rentalhouse.app.common.Constants.UploadApkProgress")) {
                // A broadcast that has no progress extra sets the bar to 0.
                int progress = intent.getIntExtra("progress", 0);
                if (progressBar == null) return;
                progressBar.setProgress(progress);
            } else if (action.equals("brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE")) {
                // Clearing isWrite before the download starts means a repeated permission
                // broadcast cannot start a second download.
                if (isWrite) {
                    isWrite = false;
                    startLoadApk();
                }
            }
        }
    }
}
