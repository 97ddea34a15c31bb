/*
 * Application subclass that stores itself in a static field on creation, sets up the xUtils HTTP
 * library, replaces the StrictMode VM policy and sets the hidden-API warning flag through
 * reflection. Earlier, in attachBaseContext, it installs MultiDex and then Tinker patching. The
 * separate sdkInit call sets up logging, the gallery picker and Bugly with hot-fix patching, each
 * driven by flags in Config.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.fangliju.enterprise.gallerypick.config.GalleryConfig;
import com.fangliju.enterprise.gallerypick.config.GalleryPick;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.x;

import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.utils.LogUtils;
import brivario.project.rentalhouse.app.widgets.GlideImageLoader;

/**
 * 功能描述：Application 初始化类
 **/
public class RentalHouseApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static RentalHouseApplication Instance;
    private static String TAG = "FLJ";

    public static RentalHouseApplication getInstance() {
        return Instance;
    }

    public void onCreate() {
        super.onCreate();
        Instance = this;
        initXutils();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A policy built with no detections replaces the current VM policy.
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        closeAndroidPDialog();
    }

    public void sdkInit() {
        LogUtils.init(Config.isPrintLog);
        initGallayPick();
        initBuyly();
    }

    private void initXutils() {
        // 初始化xutils
        x.Ext.init(this);
        x.Ext.setDebug(Config.isDebug); // 是否输出debug日志
        // xUtils HTTPS requests use the platform's default hostname verifier.
        x.Ext.setDefaultHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    private void initBuyly() {
        // All three patch flags are set before Bugly.init is called, and its debug mode follows
        // Config.isDebug.
        Beta.enableHotfix = true; //开启热更新能力
        Beta.canAutoDownloadPatch = true;//自动下载补丁
        Beta.canAutoPatch = true;//自动安装补丁
        Bugly.init(this, "YOUR_BUGLY_APP_ID", Config.isDebug);
    }

    public void initGallayPick() {
        // Later multiSelect and crop calls follow the plain ones, leaving multi-select up to 9
        // images and no cropping. The camera button is hidden, though a storage path for camera
        // pictures is still given.
        GalleryConfig config = new GalleryConfig.Builder()
                .imageLoader(new GlideImageLoader())           // ImageLoader 加载框架
                .provider("brivario.project.rentalhouse.app.provider")   // provider
                .multiSelect(true)                            // 设置是否多选
                .multiSelect(true, 9)                          // 允许多选，并设置多选数量
                .maxSize(9)                                   // 配置多选时 的多选数量
                .crop(false)// 不开启裁剪功能
                .crop(false, 1, 1, 500, 500)// 配置裁剪功能的参数，裁剪比例 1:1
                .isShowCamera(false)     //是否显示相机按钮
                .filePath("/房东利器")           //图片存放路径（相机拍摄后保存的图片存储路径）
                .build();
        GalleryPick.getInstance().setGalleryConfig(config);
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * description 初始化Multidex分组
     **/
    protected void attachBaseContext(Context base) {
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load. Tinker is installed only after that.
        super.attachBaseContext(base);
        MultiDex.install(base);
        Beta.installTinker();
    }

    /**
     * description 解决系统弹窗弹出提示
     **/
    private void closeAndroidPDialog() {
        // First step only looks up the PackageParser$Package constructor and makes it accessible.
        // Any failure, such as a missing class, is printed and ignored.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Second step gets the current ActivityThread and sets its mHiddenApiWarningShown flag
            // to true, so the hidden-API warning counts as already shown. Reflection failures are
            // printed and startup continues.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
