/*
 * Bridges a hybrid web page to native Android features: image upload, user and area info, keyboard
 * hiding, WeChat and QQ sharing, action sheets, alerts, a full-screen image viewer with its
 * operation menu, progress dialogs, badge counts and a camera and storage permission request. Most
 * entry points first store the calling webview, its activity and a callback id in shared fields.
 * Slow work ends later, not by return value: a worker thread, another screen or the permission
 * flow sends a local broadcast. A receiver registered by this class then answers the page through
 * JSUtil.execCallback. Because the fields are shared, a later call overwrites the ids that an
 * earlier pending callback will use.
 */
package brivario.project.rentalhouse.app.FLJPlugin;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;
import brivario.project.rentalhouse.app.wxapi.WXEntryActivity;

/**
 * Public methods taking an IWebview and a JSONArray are the entry points called from the page's
 * script. The array carries the call's arguments, usually with the callback id at index 0.
 */
public class FLJPlugin extends StandardFeature {
    /**
     * Reassigned by most entry points to the calling webview's activity. Dialogs, popups and
     * receiver registration all read it, so it must be set before they run.
     */
    Activity activity;
    /**
     * Shared by PNGuploadFun, share, photoBrowsersAction and requestImagePermission, so a pending
     * upload or permission reply goes to whichever of these calls set it last.
     */
    private String callBackId;
    private IWebview pWebview;
    /**
     * Built by PNGuploadFun and handed to the upload worker. UploadImageReceiver reads it back to
     * report each picture in the order the paths were given.
     */
    private ArrayList<Picture> pictures;
    private CustomAlertDialog dialog;
    WeixinShareManager wsm;
    int type = 1;
    /**
     * Filled by share and read only later, when the user taps a share target in the popup.
     */
    String title = "", image = "", url = "", descri = "";
    /**
     * Set back to null after each dismiss so the click and touch handlers never dismiss the same
     * popup twice.
     */
    PopupWindow popView = null;
    /**
     * Dispatches by the tapped row's id: the two WeChat rows pass 0 or 1 as the flag that shareWx
     * forwards to shareByWeixin. The QQ row creates the shared QQ manager and attaches the
     * response listener only on first use. The cancel row has no case, so it only reaches the
     * dismiss below.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_send_wx:
                    shareWx(0);
                    break;
                case R.id.tv_send_wxf:
                    shareWx(1);
                    break;
                case R.id.tv_send_qq:
                    if (qsm == null) {
                        qsm = QQShareManager.getInstance(activity);
                        qsm.setOnQQShareResponse(qqShareResponse);
                    }
                    qsm.shareByQQ(activity, qsm.new ShareContentWebpage(title, descri, url, image), 1);
                    break;
            }
            // Runs after every tap, including cancel, so the popup always closes once a choice is
            // made.
            if (popView != null && popView.isShowing()) {
                popView.dismiss();
                popView = null;
            }
        }
    };
    /**
     * Written on the worker thread in shareWx and read on the UI thread inside the posted
     * runnable.
     */
    private Bitmap thumb = null;
    /**
     * Static, so one QQ manager and its response listener are shared by every instance of this
     * class.
     */
    public static QQShareManager qsm;
    /**
     * Code 0 shows a success toast and code 2 a failure toast; any other code shows nothing. The
     * toast is posted to the UI thread because this response may arrive on another thread.
     */
    QQShareManager.QQShareResponse qqShareResponse = new QQShareManager.QQShareResponse() {
        @Override
        public void respCode(final int code) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (code == 0) {
                        Tools.Toast_S(activity, "分享成功");
                    } else if (2 == code) {
                        Tools.Toast_S(activity, "分享失败");
                    }

                }
            });

        }
    };

    /**
     * Arguments: index 0 is the callback id and index 2 is a JSON string with an imgPath array.
     * Pictures get ids counting from one, so two paths give ids "1" and "2". If the JSON is
     * malformed, the trace is printed and the upload still starts with whatever list exists.
     */
    public void PNGuploadFun(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        activity = this.pWebview.getActivity();
        callBackId = array.optString(0);
        String index = array.optString(2);
        try {
            JSONObject jsonObject = new JSONObject(index);
            JSONArray pathArray = jsonObject.getJSONArray("imgPath");
            pictures = new ArrayList<Picture>();
            for (int i = 0; i < pathArray.length(); i++) {
                Picture p = new Picture();
                p.setId((i + 1) + "");
                p.setPath(pathArray.getString(i));
                pictures.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown before the worker starts and is closed by UploadImageReceiver when
        // the completion broadcast arrives.
        showProcessDialog(null);
        // The upload runs off the UI thread and reports completion only through the UploadAll
        // broadcast.
        new Thread(() -> {
            WanXiangUtils wxut = new WanXiangUtils(pictures, null, activity);
            wxut.setFdh(true);
            wxut.upLoad();
        }).start();
        // Each call creates and registers a new receiver, replacing the field's previous
        // reference.
        registeBroadcastReceiver();
    }

    /**
     * Answers synchronously: the JSON is wrapped by JSUtil.wrapJsVar and returned to the script.
     * The id field carries the access token from Config rather than a user id.
     */
    public String GetUserInfo(IWebview pWebview, JSONArray array) {
        JSONObject jsonObject = null;
        try {
            UserInfo userInfo = UserDao.getUser();
            jsonObject = new JSONObject();
            jsonObject.putOpt("name", userInfo.getNickName());
            jsonObject.putOpt("signature", userInfo.getSignature());
            jsonObject.putOpt("area", userInfo.getArea());
            jsonObject.putOpt("head", userInfo.getIconURL());
            jsonObject.putOpt("id", Config.getAccessToken());
            jsonObject.putOpt("sysVersion", "9.8.4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(jsonObject);
    }

    /**
     * Joins the four location parts with commas, e.g. "A", "B", "C", "D" gives "A,B,C,D". A null
     * part would appear as the text null through string concatenation.
     */
    public String getUserArea(IWebview pWebview, JSONArray array) {
        String areaInfo = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            areaInfo = Config.getCountry() + "," + Config.getProvince() + "," + Config.getCity() + "," + Config.getDistrict();
            jsonObject.putOpt("area", areaInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(jsonObject);
    }

    /**
     * Uses a local activity and leaves the shared field untouched. The keyboard is hidden only
     * when the input method is active and some view has focus, because the window token comes from
     * the focused view.
     */
    public void closeImWindow(IWebview pWebview, JSONArray array) {
        Activity activity = pWebview.getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fetches the thumbnail off the UI thread, then shares on the UI thread. When image is empty
     * or the fetch returns null, the launcher icon is used as the thumbnail.
     */
    private void shareWx(final int flag) {
        if (null == wsm) {
            wsm = WeixinShareManager.getInstance(activity);
        }
        // Static marker on WXEntryActivity, set before each WeChat share starts.
        WXEntryActivity.from_type = 1;
        new Thread(() -> {
            if (!StringUtils.isEmpty(image)) {
                thumb = ImageUtils.shareWxImage(image);
            }
            activity.runOnUiThread(() -> {
                if (thumb == null) {
                    thumb = BitmapFactory.decodeResource(CommonUtils.getResoure(), R.drawable.ic_launcher);
                }
                wsm.shareByWeixin(wsm.new ShareContentWebpage(title, descri, url, thumb), flag);

            });
        }).start();
    }

    /**
     * Arguments: index 0 is the callback id and index 2 is a JSON string with title, image, url,
     * type and descri. getString throws on a missing key, so every field after it keeps its value
     * from the previous share. For example, a missing url leaves url, type and descri unchanged.
     */
    public void share(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        activity = this.pWebview.getActivity();
        callBackId = array.optString(0);
        String index = array.optString(2);
        try {
            JSONObject jsonObject = new JSONObject(index);
            title = jsonObject.getString("title");
            image = jsonObject.getString("image");
            url = jsonObject.getString("url");
            type = jsonObject.getInt("type");
            descri = jsonObject.getString("descri");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View popWindow = activity.getLayoutInflater().inflate(R.layout.popview_bill_send, null, false);
        // Full-screen and focusable. A background drawable is set together with outside touch so
        // that taps outside the content can close it.
        popView = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popView.setOutsideTouchable(true);
        popView.setBackgroundDrawable(new BitmapDrawable());
        // Any touch on the root closes the popup. Returning false leaves the event unconsumed.
        popWindow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (popView != null && popView.isShowing()) {
                    popView.dismiss();
                    popView = null;
                }
                return false;
            }
        });
        TextView tvSms = (TextView) popWindow.findViewById(R.id.tv_send_sms);
        TextView tvWx = (TextView) popWindow.findViewById(R.id.tv_send_wx);
        TextView tvWxf = (TextView) popWindow.findViewById(R.id.tv_send_wxf);
        TextView tvQQ = (TextView) popWindow.findViewById(R.id.tv_send_qq);
        TextView operation = (TextView) popWindow.findViewById(R.id.tv_title);
        operation.setText("分享");
        TextView tvCancle = (TextView) popWindow.findViewById(R.id.tv_cancel);
        // Only the three share targets are shown; the SMS row is hidden. Cancel shares the same
        // listener, which only dismisses for it.
        tvSms.setVisibility(View.GONE);
        tvWx.setVisibility(View.VISIBLE);
        tvWxf.setVisibility(View.VISIBLE);
        tvQQ.setVisibility(View.VISIBLE);
        tvWx.setOnClickListener(onClickListener);
        tvWxf.setOnClickListener(onClickListener);
        tvQQ.setOnClickListener(onClickListener);
        tvCancle.setOnClickListener(onClickListener);
        // Anchored to the calling webview at the bottom right, with a 10 pixel vertical offset.
        popView.showAtLocation(pWebview.obtainWebview(), Gravity.BOTTOM | Gravity.RIGHT, 0, 10);
    }

    /**
     * Arguments: index 0 is the callback id and index 1 is a JSON string with an optional title
     * and a buttons array. The local callBackId and title shadow the fields, so this call neither
     * disturbs pending share or upload callbacks nor is disturbed by them. A button with style
     * "destructive" is drawn red; all others use the main color.
     */
    public void actionSheet(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        activity = this.pWebview.getActivity();
        String callBackId = array.optString(0);
        String index = array.optString(1);
        String title = "";
        List<CustomAlertDialog.MenuItem> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(index);
            if (jsonObject.has("title"))
                title = jsonObject.getString("title");
            JSONArray stringButtons = jsonObject.getJSONArray("buttons");
            for (int i = 0; i < stringButtons.length(); i++) {
                JSONObject ob = (JSONObject) stringButtons.get(i);
                CustomAlertDialog.MenuItem mi = new CustomAlertDialog.MenuItem();
                if (ob.has("style") && ob.getString("style").equals("destructive")) {
                    mi.colorId = R.color.Red;
                } else {
                    mi.colorId = R.color.main_color;
                }
                mi.value = ob.getString("title");
                items.add(mi);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog = new CustomAlertDialog.Builder(activity).setTitle(title).addMenus(items, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped item's tag is parsed as an integer and one is added, e.g. tag "2" is
                // reported as index 3.
                String index = v.getTag().toString();
                dialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("index", Integer.parseInt(index) + 1);
                    JSUtil.execCallback(pWebview, callBackId, jsonObject, JSUtil.OK, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).setCancelText(R.string.head_title_cancel)
                .setGravity(Gravity.BOTTOM).setTitleGravity(Gravity.CENTER).setItemGravity(Gravity.CENTER).create();
        dialog.show();
    }

    /**
     * Arguments: index 0 is the callback id, 1 the message, 2 the title and 3 the label of the
     * only button. Pressing that button answers with an empty string.
     */
    public void showAlert(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        activity = this.pWebview.getActivity();
        final String callBackId = array.optString(0);
        String message = array.optString(1);
        String title = array.optString(2);
        String cancleTitle = array.optString(3);
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(activity);
        dialogBuilder.setTitle(title).setMessage(message).setNegativeButton(cancleTitle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSUtil.execCallback(pWebview, callBackId, "", JSUtil.OK, false);
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * 显示对话框
     */
    CustomDialog.Builder processDialog = null;

    /**
     * The same processDialog field is used by showWaiting and closeWaiting, so showing either
     * dialog replaces the reference the other close method would dismiss. Nothing is shown while
     * the activity is finishing, and a null msg keeps the layout's own hint text.
     */
    public void showProcessDialog(String msg) {
        if (activity.isFinishing()) {
            return;
        }
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
        if (msg != null) {
            TextView msgView = view.findViewById(R.id.dialoghint);
            msgView.setText(msg);
        }
        processDialog = new CustomDialog.Builder(activity);
        processDialog.setCancelable(false).setView(view).create().show();
    }

    /**
     * 关闭对话框
     */
    public void closeProcessDialog() {
        // Returns early when no dialog is tracked. Clearing the field makes repeated close calls
        // harmless.
        if (null == processDialog || activity.isFinishing()) {
            return;
        }
        processDialog.dismiss();
        processDialog = null;
    }


    public void closeLoading(IWebview pWebview, JSONArray array) {
        // Uses the calling webview's activity; this method does not set the activity field.
        Intent intent = new Intent("brivario.project.rentalhouse.app.landlord.FDHLOADOK");
        LocalBroadcastManager.getInstance(pWebview.getActivity()).sendBroadcast(intent);
    }

    /**
     * Kept apart from callBackId so photo operation reports keep reaching the viewer's caller even
     * after other calls change callBackId.
     */
    String showImagesInWindowCallBackId = "";

    /**
     * Arguments: index 0 is the callback id and index 1 is a JSON string with curIndex and an
     * images URL array. The operation receiver is registered only once per instance. The numeric
     * bundle extras are passed through to ViewBigImageActivity unchanged. On malformed JSON the
     * viewer is not started.
     */
    public void showImagesInWindow(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        activity = this.pWebview.getActivity();
        if (null == pothoOprationReceiver) {
            registePothoOprationReceiver();
        }
        showImagesInWindowCallBackId = array.optString(0);
        String index = array.optString(1);
        int curIndex = 0;
        try {
            JSONObject jsonObject = new JSONObject(index);
            curIndex = jsonObject.getInt("curIndex");
            JSONArray fdhImages = jsonObject.getJSONArray("images");
            List<Picture> viewImages = new ArrayList<Picture>();
            for (int i = 0; i < fdhImages.length(); i++) {
                Picture p = new Picture();
                p.setWxutUrl(fdhImages.getString(i));
                viewImages.add(p);
            }
            Bundle mBundle = new Bundle();
            mBundle.putInt("select", 2);
            mBundle.putInt("position", curIndex);
            mBundle.putSerializable("images", (Serializable) viewImages);
            mBundle.putInt("from", 1);
            Intent intent = new Intent(activity, ViewBigImageActivity.class);
            intent.putExtras(mBundle);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    PopupWindow imgPopView = null;

    /**
     * Arguments: index 0 is the callback id and index 1 is a JSON string with a title and a
     * buttons array. One row is inflated per button and tagged with its loop position. The
     * callback gets that zero-based position as text, e.g. the third button gives "2", unlike
     * actionSheet, which adds one.
     */
    public void photoBrowsersAction(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        activity = this.pWebview.getActivity();
        callBackId = array.optString(0);
        String index = array.optString(1);
        try {
            JSONObject jsonObject = new JSONObject(index);
            String title = jsonObject.getString("title");
            JSONArray buttons = jsonObject.getJSONArray("buttons");
            View popWindow = activity.getLayoutInflater().inflate(R.layout.popview_fdh_photo_operation, null, false);
            TextView operationTitle = popWindow.findViewById(R.id.tv_operation_title);
            operationTitle.setText(title);
            LinearLayout optButs = popWindow.findViewById(R.id.ll_operation);
            imgPopView = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            imgPopView.setOutsideTouchable(true);
            imgPopView.setBackgroundDrawable(new BitmapDrawable());
            popWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (imgPopView != null && imgPopView.isShowing()) {
                        imgPopView.dismiss();
                        imgPopView = null;
                    }
                    return false;
                }
            });
            for (int i = 0; i < buttons.length(); i++) {
                View buttonView = activity.getLayoutInflater().inflate(R.layout.item_popview_fdh_photo_operation, null, false);
                TextView buttonTitle = buttonView.findViewById(R.id.tv_operation);
                buttonView.setTag(i);
                optButs.addView(buttonView);
                JSONObject buttonObj = buttons.getJSONObject(i);
                String ti = buttonObj.getString("title");
                if (buttonObj.has("style")) {
                    buttonObj.getString("style");
                }
                buttonTitle.setText(ti);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imgPopView.dismiss();
                        JSUtil.execCallback(FLJPlugin.this.pWebview, callBackId, view.getTag().toString(), JSUtil.OK, false);
                    }
                });
            }
            // Anchored to a static view on ViewBigImageActivity, so it is meant to open while that
            // viewer is on screen.
            imgPopView.showAtLocation(ViewBigImageActivity.tv_operation, Gravity.BOTTOM | Gravity.RIGHT, 0, 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws over the image viewer's activity and does nothing if that activity is absent or
     * finishing. optString returns an empty string for a missing index, so a missing message still
     * replaces the hint with empty text.
     */
    public void showWaiting(IWebview pWebview, JSONArray array) {
        String msg = array.optString(0);
        if (ViewBigImageActivity.activity == null || ViewBigImageActivity.activity.isFinishing()) {
            return;
        }
        final View view = LayoutInflater.from(ViewBigImageActivity.activity).inflate(R.layout.dialog_progress, null);
        if (msg != null) {
            TextView msgView = view.findViewById(R.id.dialoghint);
            msgView.setText(msg);
        }
        processDialog = new CustomDialog.Builder(ViewBigImageActivity.activity);
        processDialog.setCancelable(false).setView(view).create().show();
    }

    /**
     * 关闭对话框
     */
    public void closeWaiting(IWebview pWebview, JSONArray array) {
        // Checks the same viewer activity that showWaiting used, then clears the shared dialog
        // reference.
        if (null == processDialog || ViewBigImageActivity.activity == null || ViewBigImageActivity.activity.isFinishing()) {
            return;
        }
        processDialog.dismiss();
        processDialog = null;
    }

    /**
     * Sends the count from index 0, or 0 when absent, through a local broadcast under the count
     * extra.
     */
    public void setRedCount(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        activity = this.pWebview.getActivity();
        int count = array.optInt(0);
        Intent intent = new Intent();
        intent.putExtra("count", count);
        intent.setAction("brivario.project.rentalhouse.app.common.Constants.FdhCount");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * The receiver is registered before the request, so a grant broadcast sent during the request
     * is not missed. The page hears back only when the granted broadcast arrives, and then with
     * "true".
     */
    public void requestImagePermission(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        activity = this.pWebview.getActivity();
        callBackId = array.optString(0);
        registerImagePermissionReceiver();
        PermissionUtils.checkAndRequestMorePermissions(activity,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PermissionUtils.CODE_CAMERA_READ_EXTERNAL_STORAGE);
    }

    private PothoOprationReceiver pothoOprationReceiver = null;

    /**
     * Listens for the operation broadcast from the image viewer. showImagesInWindow guards the
     * registration so only one such receiver is active per instance.
     */
    private void registePothoOprationReceiver() {
        pothoOprationReceiver = new PothoOprationReceiver();
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("fdhPhotoOperation");
        instance.registerReceiver(pothoOprationReceiver, filter);
    }

    private class PothoOprationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int current = intent.getIntExtra("current", 0);
            if ("fdhPhotoOperation".equals(action)) {
                JSUtil.execCallback(pWebview, showImagesInWindowCallBackId, current + "", JSUtil.OK, false, true);

            }

        }
    }

    private ImagePermissionReceiver imagePermissionReceiver = null;

    /**
     * The null check means repeated permission requests share one receiver instead of each adding
     * another.
     */
    private void registerImagePermissionReceiver() {
        if (imagePermissionReceiver != null) {
            return;
        }
        imagePermissionReceiver = new ImagePermissionReceiver();
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("brivario.project.rentalhouse.app.utils.CAMERA_WRITE_EXTERNAL_STORAGE");
        instance.registerReceiver(imagePermissionReceiver, filter);
    }

    private class ImagePermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("brivario.project.rentalhouse.app.utils.CAMERA_WRITE_EXTERNAL_STORAGE".equals(action)) {
                JSUtil.execCallback(pWebview, callBackId, "true", JSUtil.OK, false);
            }

        }
    }


    private UploadImageReceiver uploadImageReceiver = null;

    /**
     * Waits for the broadcast that the upload work sends once all pictures are processed.
     */
    private void registeBroadcastReceiver() {
        uploadImageReceiver = new UploadImageReceiver();
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("brivario.project.rentalhouse.app.common.Constants.UploadAll");
        instance.registerReceiver(uploadImageReceiver, filter);
    }

    /**
     * 图片上传的广播接收
     */
    private class UploadImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JSONArray resArray = new JSONArray();
            if ("brivario.project.rentalhouse.app.common.Constants.UploadAll".equals(action)) {
                try {
                    for (Picture p : pictures) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("picUrl", p.getWxutUrl());
                        jsonObject.put("picStatus", p.upLoadStatus);
                        resArray.put(jsonObject);
                    }

                    JSUtil.execCallback(pWebview, callBackId, resArray, JSUtil.OK, false);
                    if (null != uploadImageReceiver) {
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(uploadImageReceiver);
                        uploadImageReceiver = null;
                    }
                    closeProcessDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
