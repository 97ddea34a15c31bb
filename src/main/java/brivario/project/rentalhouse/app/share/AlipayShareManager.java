/*
 * Keeps one process-wide instance holding the Alipay share API, created with the application
 * context on the first getInstance call. Callers build an inner ShareContent, either text or
 * image, and pass it to shareByAlipay, which wraps its media object in a message and sends a
 * request; a refused send shows a toast. Because the content classes are inner classes, they are
 * created through an instance, for example manager.new ShareContentText(text).
 */
package brivario.project.rentalhouse.app.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;

import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 分享到支付宝好友：文字或图片。结果由 apshare.ShareEntryActivity 接收
 */
public class AlipayShareManager {

    private static final String APP_ID = "YOUR_ALIPAY_APP_ID";
    /**
     * Set lazily under the class lock in getInstance; the first caller's context decides which
     * application context is used.
     */
    private static AlipayShareManager instance;

    private final Context context;
    private final IAPApi api;

    private AlipayShareManager(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        this.context = context.getApplicationContext();
        api = APAPIFactory.createZFBApi(this.context, APP_ID, false);
    }

    public static synchronized AlipayShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new AlipayShareManager(context);
        }
        return instance;
    }

    /** 分享内容 */
    public abstract class ShareContent {
        /**
         * Package-private, so only classes in this package can supply a media object.
         */
        abstract APMediaMessage.IMediaObject toMediaObject();
    }

    public class ShareContentText extends ShareContent {
        private final String text;

        public ShareContentText(String text) {
            this.text = text;
        }

        @Override
        APMediaMessage.IMediaObject toMediaObject() {
            APTextObject textObject = new APTextObject();
            textObject.text = text;
            return textObject;
        }
    }

    public class ShareContentPic extends ShareContent {
        private final Bitmap bitmap;

        public ShareContentPic(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        APMediaMessage.IMediaObject toMediaObject() {
            return new APImageObject(bitmap);
        }
    }

    public void shareByAlipay(ShareContent shareContent) {
        APMediaMessage message = new APMediaMessage();
        message.mediaObject = shareContent.toMediaObject();
        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = message;
        // The current time in milliseconds becomes the transaction id, so two sends within the
        // same millisecond share an id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // A false return from sendReq is the only failure handled here.
        if (!api.sendReq(req)) {
            Tools.Toast_S(context, "分享到支付宝失败，请确认已安装支付宝");
        }
    }
}
