/*
 * Holds one process-wide WeChat API, registered with the app id on the first getInstance call.
 * Callers create an inner ShareContent for text, an image or a web page. shareByWeixin first
 * checks that WeChat is installed, then turns the content into a WXMediaMessage, picks the scene
 * from shareType and sends it. Image and web-page content pass their bitmap through thumb, which
 * scales it to a square JPEG and returns null when there is no bitmap.
 */
package brivario.project.rentalhouse.app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 分享到微信：文字、图片、网页。shareType 0 为好友会话，1 为朋友圈
 */
public class WeixinShareManager {

    private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    /**
     * Edge length in pixels of the square thumbnail; createScaledBitmap ignores the source aspect
     * ratio, so non-square images are stretched or squashed.
     */
    private static final int THUMB_SIZE = 150;
    private static WeixinShareManager instance;

    private final Context context;
    private final IWXAPI wxApi;

    private WeixinShareManager(Context context) {
        this.context = context.getApplicationContext();
        // Created with the application context; the true argument turns on the SDK's signature
        // check.
        wxApi = WXAPIFactory.createWXAPI(this.context, APP_ID, true);
        // Registration must come before any send; doing it in the constructor ties it to the
        // single instance.
        wxApi.registerApp(APP_ID);
    }

    public static synchronized WeixinShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinShareManager(context);
        }
        return instance;
    }

    /** 分享内容 */
    public abstract class ShareContent {
        abstract WXMediaMessage toMessage();
    }

    public class ShareContentText extends ShareContent {
        private final String content;

        public ShareContentText(String content) {
            this.content = content;
        }

        @Override
        WXMediaMessage toMessage() {
            WXTextObject textObject = new WXTextObject();
            textObject.text = content;
            WXMediaMessage msg = new WXMediaMessage(textObject);
            msg.description = content;
            return msg;
        }
    }

    public class ShareContentPic extends ShareContent {
        private final String picPath;
        private final Bitmap bitmap;

        public ShareContentPic(String picPath, Bitmap bitmap) {
            this.picPath = picPath;
            this.bitmap = bitmap;
        }

        @Override
        WXMediaMessage toMessage() {
            // A given bitmap takes priority over the path; otherwise the file is decoded, which
            // gives null for a missing or undecodable file, and thumb then returns null.
            Bitmap bmp = bitmap != null ? bitmap : BitmapFactory.decodeFile(picPath);
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
            msg.thumbData = thumb(bmp);
            return msg;
        }
    }

    public class ShareContentWebpage extends ShareContent {
        private final String title;
        private final String content;
        private final String url;
        private Bitmap thumb;
        /**
         * 0 means no resource; each constructor sets only one of thumb and thumbRes.
         */
        private int thumbRes;

        public ShareContentWebpage(String title, String content, String url, Bitmap thumb) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.thumb = thumb;
        }

        public ShareContentWebpage(String title, String content, String url, int thumbRes) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.thumbRes = thumbRes;
        }

        @Override
        WXMediaMessage toMessage() {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            // Uses the bitmap first, then the resource id, and otherwise sends no thumbnail.
            Bitmap bmp = thumb != null ? thumb : (thumbRes != 0 ? BitmapFactory.decodeResource(context.getResources(), thumbRes) : null);
            msg.thumbData = thumb(bmp);
            return msg;
        }
    }

    /** 缩略图：缩放到 150×150 的 JPEG */
    private static byte[] thumb(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // For example, a 600×300 bitmap is shrunk 4 times horizontally but only 2 times vertically
        // to reach 150×150.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 85 on the 0–100 scale; the resulting bytes become thumbData.
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * @param shareType 0 好友会话，1 朋友圈
     */
    public void shareByWeixin(ShareContent shareContent, int shareType) {
        // Without WeChat installed, the user sees a toast and nothing is sent.
        if (!wxApi.isWXAppInstalled()) {
            Tools.Toast_S(context, "您还未安装微信客户端");
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = shareContent.toMessage();
        // Only 1 selects the timeline (Moments); 0 and any other value send to a chat.
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }
}
