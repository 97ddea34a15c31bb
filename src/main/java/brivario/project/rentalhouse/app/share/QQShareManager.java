/*
 * Holds one process-wide Tencent instance and shares through it. Callers build an inner
 * ShareContent, either a local image or a web page; shareByQQ turns it into a parameter Bundle,
 * adds the app name and an optional Qzone flag, and passes it to Tencent along with iUiListener.
 * The listener maps the SDK outcome to a code and forwards it to the registered QQShareResponse.
 * Only one response listener is kept, so a later setOnQQShareResponse call replaces the earlier
 * one.
 */
package brivario.project.rentalhouse.app.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享到 QQ：本地图片或网页。结果经 QQShareResponse 回传：0 成功，1 取消，2 失败
 */
public class QQShareManager {

    private static final String APP_ID = "QQ_APP_ID_PLACEHOLDER";
    private static final String APP_NAME = "出租屋管理";
    private static QQShareManager instance;

    private final Tencent tencent;
    /**
     * Null until set; respond then drops the code without notice.
     */
    private QQShareResponse qqShareResponse;

    /** 供 Tencent.onActivityResultData 使用的回调 */
    public IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // Completion counts as success (0) whatever the response object holds.
            respond(0);
        }

        @Override
        public void onError(UiError uiError) {
            respond(2);
        }

        @Override
        public void onCancel() {
            respond(1);
        }
    };

    private QQShareManager(Context context) {
        // The application context keeps the singleton from holding an activity; the first caller's
        // context is the one used.
        tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
    }

    public static synchronized QQShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new QQShareManager(context);
        }
        return instance;
    }

    public interface QQShareResponse {
        void respCode(int code);
    }

    public void setOnQQShareResponse(QQShareResponse response) {
        qqShareResponse = response;
    }

    private void respond(int code) {
        if (qqShareResponse != null) {
            qqShareResponse.respCode(code);
        }
    }

    /** 分享内容 */
    public abstract class ShareContent {
        /**
         * Each subclass supplies its type-specific keys, and shareByQQ adds the shared ones
         * afterwards.
         */
        abstract Bundle toParams();
    }

    public class ShareContentPic extends ShareContent {
        private final String title;
        private final String picPath;

        public ShareContentPic(String title, String picPath) {
            this.title = title;
            this.picPath = picPath;
        }

        @Override
        Bundle toParams() {
            Bundle params = new Bundle();
            // Image shares carry only a title and a local file path, with no summary or target
            // URL.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, picPath);
            return params;
        }
    }

    public class ShareContentWebpage extends ShareContent {
        private final String title;
        private final String summary;
        private final String url;
        private final String imageUrl;

        public ShareContentWebpage(String title, String summary, String url, String imageUrl) {
            this.title = title;
            this.summary = summary;
            this.url = url;
            this.imageUrl = imageUrl;
        }

        @Override
        Bundle toParams() {
            Bundle params = new Bundle();
            // The default type is the web-page share, so the target URL, summary and image URL all
            // go into the Bundle.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
            return params;
        }
    }

    /**
     * @param flag 1 分享给好友，2 同时打开 QQ 空间
     */
    public void shareByQQ(Activity activity, ShareContent shareContent, int flag) {
        Bundle params = shareContent.toParams();
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, APP_NAME);
        // Any flag other than 2, not just 1, shares to a friend only.
        if (flag == 2) {
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        }
        // The SDK opens QQ from this activity; the outcome comes back through iUiListener.
        tencent.shareToQQ(activity, params, iUiListener);
    }
}
