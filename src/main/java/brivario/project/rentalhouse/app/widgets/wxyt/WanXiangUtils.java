/*
 * Posts each picture's file as a multipart form to the upload address with postSync, in list
 * order. It reads Result and Url from the JSON answer and records the outcome on the picture
 * before broadcasting it locally. Each broadcast action is the fixed prefix plus the event name.
 */
package brivario.project.rentalhouse.app.widgets.wxyt;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Picture;

/**
 * Uploads pictures to the image cloud, one after another (blocking: call it off the main thread).
 * Each picture ends with UploadSucceed (its wxutUrl set, upLoadStatus 0) or UploadFailed
 * (upLoadStatus 2), with the picture as the "Picture" extra; UploadAll follows the last one.
 */
public class WanXiangUtils {

    private static final String URL_UPLOAD = "https://wxyt.rentapp.example/upload";
    private static final String ACTION = "brivario.project.rentalhouse.app.common.Constants.";

    private final List<Picture> pictures = new ArrayList<>();
    private final Context context;
    /** Pictures of the community pages go to their own space. */
    private boolean fdh;

    /**
     * Either argument may be null; the single picture, if any, is uploaded after the list.
     */
    public WanXiangUtils(ArrayList<Picture> pictures, Picture picture, Context context) {
        if (pictures != null) {
            this.pictures.addAll(pictures);
        }
        if (picture != null) {
            this.pictures.add(picture);
        }
        this.context = context;
    }

    public void setFdh(boolean fdh) {
        this.fdh = fdh;
    }

    public void upLoad() {
        for (Picture picture : pictures) {
            String url = null;
            try {
                RequestParams params = new RequestParams(URL_UPLOAD);
                params.setMultipart(true);
                // fdh picks the space sent with the upload: "fdh" when set, "app" otherwise, so
                // set it before upLoad.
                params.addBodyParameter("Space", fdh ? "fdh" : "app");
                params.addBodyParameter("FileContent", new File(picture.getPath()));
                String answer = x.http().postSync(params, String.class);
                // Only a Result of SUCCESS takes the Url; any other answer leaves url null and the
                // picture fails.
                if ("SUCCESS".equals(AppUtils.getStrByJson(answer, "Result"))) {
                    url = AppUtils.getStrByJson(answer, "Url");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (url != null && !url.isEmpty()) {
                picture.setWxutUrl(url);
                picture.upLoadStatus = 0;
            } else {
                picture.upLoadStatus = 2;
            }
            send(picture.upLoadStatus == 0 ? "UploadSucceed" : "UploadFailed", picture);
        }
        // Sent even when the list is empty or every upload failed.
        send("UploadAll", null);
    }

    private void send(String action, Picture picture) {
        Intent intent = new Intent(ACTION + action);
        if (picture != null) {
            intent.putExtra("Picture", picture);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
