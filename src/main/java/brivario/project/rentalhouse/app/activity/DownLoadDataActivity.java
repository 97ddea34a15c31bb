/*
 * Fills the app's local database from the server. It asks for a data package URL, downloads the
 * zip, unpacks it, copies the database file and runs the unpacked .sql scripts in one transaction.
 * It then initialises permissions and opens the main screen. Background threads report to the
 * UI-thread handler through message codes: 1 for failure, -1 for an expired login, 99 for a
 * progress percentage, and 2 for success, which starts InitTask. A failure shows a retry panel
 * whose button restarts the same pipeline.
 */
package brivario.project.rentalhouse.app.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.fangliju.enterprise.gallerypick.utils.FileUtils;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.AuthorityUtil;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.DataBaseHelper;
import brivario.project.rentalhouse.app.common.ZipUtils;
import brivario.project.rentalhouse.app.utils.FileUtil;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.IndicatorProgressBar;

public class DownLoadDataActivity extends BaseActivity {
    private GifView gf1;
    /**
     * Counts failures seen by the handler; it only grows, and recordErrLog reads it to decide
     * whether to upload.
     */
    int FAILURE = 0;
    /**
     * Message code for progress updates; the percentage travels in msg.obj.
     */
    int process = 99;
    LinearLayout ll_loading, ll_loading_fail;
    TextView tv_load;
    IndicatorProgressBar ipb_process;
    TextView tv_process_describe;
    ValueAnimator animator;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                DataBaseHelper.cleanDb();
                // After the increment the counter is at least 1, so the failure panel is shown and
                // the bar reset to 0% until the user taps retry.
                FAILURE++;
                if (FAILURE > 0) {
                    ll_loading.setVisibility(View.GONE);
                    ll_loading_fail.setVisibility(View.VISIBLE);
                    ipb_process.setProgress(0);
                    tv_process_describe.setText("请稍候,正在同步数据 " + 0 + "%");
                } else {
                    startDownLoad();
                }
            } else if (msg.what == -1) {
                handleError(new AppApi.AppApiResponse("LOGIN_OVERDUE", null));
            } else if (msg.what == process) {
                // A real progress value stops the start-up animation so the two do not keep
                // overwriting the bar.
                if (animator != null)
                    animator.cancel();
                int value = Integer.valueOf(msg.obj.toString());
                ipb_process.setProgress(value);
                tv_process_describe.setText("请稍候,正在同步数据 " + value + "%");
            } else {
                // Any other code, in practice 2 from executionSql, starts InitTask after 200 ms;
                // an AsyncTask instance can execute only once, so this branch must be reached at
                // most once per activity.
                handler.postDelayed(() -> InitTask.execute((Void) null), 200);
            }
        }
    };
    AsyncTask<Void, Void, Void> InitTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
            AuthorityUtil.initAuthority();//初始化权限列表
            // Outside debug builds the unpacked scripts are deleted once applied; debug builds
            // keep them on disk.
            if (!Config.isDebug) {
                //使用完数据清空缓存
                FileUtil.deleteDirectory(RentalHouseApplication.getInstance().getExternalFilesDir("/sql").getAbsolutePath());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reached only after the scripts ran and permissions were set up, so the flag reset in
            // onCreate becomes true only for a finished sync.
            Config.setDataDownLoad(true);//数据更新成功后执行

            Intent intent = new Intent(DownLoadDataActivity.this, MainActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the current task, so back from the main
            // screen cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            finish();
        }
    };
    private String dataBaseUrl = null;
    public static String sqlFilePath = RentalHouseApplication.getInstance().getExternalFilesDir("/sql").getAbsolutePath();
    private String zipPath = RentalHouseApplication.getInstance().getExternalFilesDir("/zipFile").getAbsolutePath();

    /**
     * Set to true only on devices below API 23 and sent with the data request.
     */
    private boolean isSplitSql = false;//6.0以下只能本地这种方式增量同步
    /**
     * Taken once when the activity is created and passed to the data request; retries reuse the
     * same value.
     */
    long timeSpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_basedata);

        timeSpan = System.currentTimeMillis();

        //init
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_loading_fail = (LinearLayout) findViewById(R.id.ll_loading_fail);
        ipb_process = (IndicatorProgressBar) findViewById(R.id.ipb_process);
        tv_process_describe = (TextView) findViewById(R.id.tv_process_describe);
        tv_load = (TextView) findViewById(R.id.tv_load);
        gf1 = (GifView) findViewById(R.id.gif1);
        gf1.setGifImage(R.drawable.loading);

        // Cleared here and set true only in InitTask.onPostExecute, so leaving before the sync
        // ends keeps the data marked as not downloaded.
        Config.setDataDownLoad(false);//重置同步数据

        tv_load.setOnClickListener(v -> {
            startDownLoad();
        });

        startDownLoad();

        //清空app缓存
        cleanAppCacheImg();
    }

    final void startDownLoad() {
        ll_loading.setVisibility(View.VISIBLE);
        ll_loading_fail.setVisibility(View.GONE);
        // Animates the bar from 0 to a random value from 20 to 29 over one second, e.g.
        // Math.random() of 0.55 gives 25, while the server request is pending.
        startRequestDataAnimator(0, (int) (Math.random() * 10 + 20), 1000);
        // Network work stays off the main thread; downLoad reports back only through the handler.
        new Thread(() -> downLoad()).start();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity stays on
        // top of its task.
        Intent home = new Intent();
        home.setAction(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 同步网络数据
     */
    void downLoad() {
        Message msgDownLoad = handler.obtainMessage();
        // A URL from an earlier successful request is reused, so a retry after a download or
        // script failure goes straight to the zip download.
        if (StringUtils.isEmpty(dataBaseUrl)) {
            //如果目标手机系统低于6.0则需要整体下载数据
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                isSplitSql = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

            //调用同步接口
            AppApi.AppApiResponse response = UserApi.getDataBase(timeSpan, isSplitSql);

            if ("SUCCESS".equals(response.resultCode)) {
                dataBaseUrl = AppUtils.getStrByJson(response.content, "DataPath");
                //更新进度
                msgDownLoad.what = process;
                // 30% marks the URL as fetched; the download's own progress is shown only above
                // this value.
                msgDownLoad.obj = 30;
                //发送下载进度
                handler.sendMessage(msgDownLoad);
                //resultCode 成功下载数据地址
                LogUtil.e(dataBaseUrl);
            } else {
                // An expired login gets its own code so the handler routes it to handleError; any
                // other non-success result is an ordinary failure.
                if ("LOGIN_OVERDUE".equals(response.resultCode))
                    msgDownLoad.what = -1;
                else
                    msgDownLoad.what = 1;
                //发送sql执行失败
                handler.sendMessage(msgDownLoad);
                return;
            }
        }
        //下载sql Zip包
        downLoadZip();
    }

    private void startRequestDataAnimator(int start, int end, int duration) {
        animator = ValueAnimator.ofInt(start, end).setDuration(duration);

        animator.addUpdateListener(animation -> {
            tv_process_describe.setText("请稍候,正在同步数据 " + animation.getAnimatedValue() + "%");
            ipb_process.setProgress((Integer) animation.getAnimatedValue());
        });

        animator.start();
    }

    private void downLoadZip() {
        RequestParams params = new RequestParams(dataBaseUrl);
        //自定义保存路径
        params.setSaveFilePath(zipPath);
        //不自动重命名文件
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
                Logger.e("下载等待");
            }

            @Override
            public void onStarted() {
                Logger.e("开始下载");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Download percentage, e.g. 700 of 2000 bytes gives 35; values of 30 or less are
                // ignored, so the bar does not drop below the 30 set after the URL request.
                long b = (current * 100) / total;
                if (b > 30) {
                    ipb_process.setProgress((int) b);
                    tv_process_describe.setText("请稍候,正在同步数据 " + b + "%");
                }
            }

            @Override
            public void onSuccess(File result) {
                Message msgDownLoad = handler.obtainMessage();

                // Scripts run only after unpacking and the database copy succeed; otherwise code 1
                // is sent, else executionSql sets 1 or 2 on this same message.
                if (unzipFile(result.getPath())) {
                    executionSql(msgDownLoad);
                } else {
                    msgDownLoad.what = 1;
                }
                //发送sql执行结果通知
                handler.sendMessage(msgDownLoad);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Download errors take the same failure path as script errors, and dataBaseUrl
                // stays set for the retry.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * 执行数据库同步脚本
     *
     * @param msgDownLoad
     */
    private Message executionSql(Message msgDownLoad) {
        // listFiles returns null when the folder is missing; both that and an empty folder count
        // as failure.
        File[] files = new File(sqlFilePath).listFiles();
        if (files != null && files.length > 0) {
            SQLiteDatabase db = DataBaseHelper.getDbUtils().getDatabase();
            String fileName = "";
            InputStream inInput = null;
            try {
                // All scripts share one transaction: if any file throws, setTransactionSuccessful
                // is skipped and endTransaction rolls back every script from this run.
                db.beginTransaction();//开始事务
                for (File file : files) {
                    // Files are chosen by the name containing .sql anywhere, and listFiles gives
                    // no guaranteed order, so the scripts cannot rely on running in sequence.
                    if (file.getName().indexOf(".sql") != -1) {
                        fileName = file.getName();
                        Logger.e("读取文件" + fileName);
                        StringBuilder sb = new StringBuilder();
                        inInput = new FileInputStream(file);
                        InputStreamReader inputReader = new InputStreamReader(inInput);
                        BufferedReader buffReader = new BufferedReader(inputReader);
                        String line;
                        while ((line = buffReader.readLine()) != null) {
                            // Lines are joined with no separator, and each file's whole text goes
                            // to one execSQL call.
                            sb.append(line);
                        }
                        inInput.close();
                        Logger.e("准备执行" + fileName);
                        db.execSQL(sb.toString());
                        Logger.e("执行完成" + fileName);
                    }
                }
                if (inInput != null) {
                    inInput.close();
                }
                db.setTransactionSuccessful();

                msgDownLoad.what = 2;
            } catch (Exception ex) {
                ex.printStackTrace();
                // fileName holds the last .sql file started, so the log names the script that
                // failed.
                recordErrLog(fileName, ex.getMessage());
                msgDownLoad.what = 1;
            } finally {
                db.endTransaction();
                if (inInput != null) {
                    try {
                        inInput.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            msgDownLoad.what = 1;
        }
        return msgDownLoad;
    }

    private void recordErrLog(String fileName, String msg) {
        String error = "DeviceId:" + Config.DeviceID + "\nSystemName:" + Config.SystemName
                + "\nSystemVersion:" + Config.SystemVersion
                + "\n" + fileName + "执行失败\n" + msg;
        Logger.e(error);
        // FAILURE is read before the handler counts this failure, so uploading starts only once
        // two earlier failures were counted, e.g. on the third failing attempt.
        if (FAILURE > 1) {
            new Thread(() -> {
                UserApi.errLog(error);
            }).start();
        }
    }

    /**
     * Returns false only when copying the database file fails or an exception is thrown, otherwise
     * true; the zip is deleted after a successful copy.
     */
    public boolean unzipFile(String filePath) {
        try {
            File zipFile = new File(filePath);
            if (ZipUtils.upZipFile(zipFile, sqlFilePath)) {
                //消费完毕
                if (!DataBaseHelper.copyDatabaseFile("RentalHouse.db")) {
                    return false;
                }
                FileUtils.deleteFile(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("unzipFile Exception" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * 清空app外置存储文件夹中图片缓存
     */
    private void cleanAppCacheImg() {
        new Thread(() -> {
            // Runs on its own thread alongside the sync and has no effect on the sync's result.
            FileUtil.deleteDirectory(Environment.getExternalStorageDirectory() + "/房东利器");
        }).start();
    }

}
