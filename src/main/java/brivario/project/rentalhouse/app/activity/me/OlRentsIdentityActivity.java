/*
 * Lets the user photograph an ID card or pick an image from the album, runs OCR on it, and returns
 * the recognised data and image path to the calling screen. The surface callbacks open and close
 * the camera through IDCameraManager. A shutter tap asks the manager to capture, and the captured
 * bytes come back through shutterHandler. Album results arrive in onActivityResult. Both paths
 * call recognition, which runs the engine on a worker thread and posts a status code to
 * mOcrHandler, while a 10-second timer posts -2 if no result has come. The worker thread writes
 * idCard and picPath, and mOcrHandler reads them once a message is delivered.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yunmai.android.engine.OcrEngine;
import com.yunmai.android.vo.IDCard;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AbsolutePathUtil;
import brivario.project.rentalhouse.app.manager.IDCameraManager;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class OlRentsIdentityActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Passed to startActivityForResult for the album picker and checked again in onActivityResult.
     */
    public static final int ALBUM_REQUEST_CODE = 1;

    private TextView txt_camera_shutter;
    private Context mContext;
    //相册入口
    private Button btn_camera_photo;
    private Button btn_camera_flash;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    private IDCameraManager mIDCameraManager;
    /**
     * Written by the recognition worker thread; mOcrHandler reads it only after that thread posts
     * its status message.
     */
    private IDCard idCard;

    private ImageView iv_close;
    private ImageView iv_guide;
    /**
     * Filled in surfaceCreated. The flash button is enabled only when this list has at least one
     * entry, so the click handler never indexes an empty list.
     */
    private List<String> flashList;

    /**
     * Read from the "isCardA" extra, defaulting to false. It shows the guide overlay and selects
     * which check mOcrHandler applies to a successful recognition.
     */
    private boolean isCardA;
    private boolean isPhoto; //是否是打开相册

    /**
     * Index into flashList, advanced by each flash button tap and wrapped back to 0 at the end.
     */
    private int flashPostion = 0;
    private byte[] idcardA = null;
    /**
     * Holds either the album file path or the path where a captured frame was saved; mOcrHandler
     * returns it to the caller.
     */
    private String picPath;

    private View.OnClickListener mLsnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    if (mIDCameraManager != null) {
                        mIDCameraManager.closeCamera();
                    }
                    finish();
                    break;
                case R.id.txt_camera_shutter:
                    txt_camera_shutter.setEnabled(false);//拍照期间，屏蔽拍照按钮
                    // Arms the manager for a capture and requests focus; the captured frame is
                    // handled later by shutterHandler, which was given to the manager at
                    // construction.
                    mIDCameraManager.setTakeIdcardA();
                    mIDCameraManager.requestFocuse();
                    isPhoto = false;
                    break;
                case R.id.btn_camera_photo://打开相册
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, ALBUM_REQUEST_CODE);
                    // Tells the caller, through the result extras, that the image came from the
                    // album rather than the camera.
                    isPhoto = true;
                    break;
                case R.id.btn_camera_flash://切换闪光灯
                    // With flashList [off, on, auto] and flashPostion 2, the increment gives 3,
                    // which is not below 3, so it wraps to 0 and "off" is applied.
                    flashPostion++;
                    if (flashPostion < flashList.size()) {
                        setFlash(flashList.get(flashPostion));
                    } else {
                        flashPostion = 0;
                        setFlash(flashList.get(flashPostion));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 如果手机性能差的超时处理
    Handler timerHandler = new Handler();
    /**
     * Fires 10 seconds after recognition starts unless mOcrHandler cancels it first. It closes the
     * dialog and posts -2, which is shown as the blur message.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            closeProcessDialog();
            // handler自带方法实现定时器
            timerHandler.removeCallbacks(this);
            // 超时后关掉等待框并提示识别失败
            mOcrHandler.sendEmptyMessage(-2);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater();
        View view = LayoutInflater.from(this).inflate(
                R.layout.activity_identitcaction, null);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        setContentView(view);
        mContext = this;
        // Created before initViews registers the surface callback, because surfaceCreated uses the
        // manager straight away.
        mIDCameraManager = new IDCameraManager(mContext, shutterHandler);
        isCardA = getIntent().getBooleanExtra("isCardA", false);
        initViews();

        OperationLogApi.AddLog("识别身份证", null);
    }

    @Override
    public void initHead() {
        super.initHead();
    }

    @Override
    protected void onResume() {
        // Drops any frame bytes kept from an earlier capture when the screen comes back.
        idcardA = null;
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == ALBUM_REQUEST_CODE) {
                getContentResolver();
                // 照片的原始资源地址
                try {
                    // 通过URI获取图片路径
                    Uri originalUri = intent.getData();
                    // The engine is given a file path, so the content URI is resolved first. Any
                    // failure here is logged and reported as a recognition failure; recognition
                    // does not start.
                    picPath = AbsolutePathUtil.getAbsolutePath(mContext, originalUri);
                    // Passing null bytes selects the file-path branch in recognition.
                    recognition(null, picPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    mOcrHandler.sendEmptyMessage(-2);
                }
            } else if (requestCode == 0) {
                if (mIDCameraManager != null) {
                    mIDCameraManager.closeCamera();
                }
                finish();
            }
        }
    }

    /***
     * 初始化控件
     ***/
    private void initViews() {
        txt_camera_shutter = ((TextView) findViewById(R.id.txt_camera_shutter));
        //打开相册
        btn_camera_photo = ((Button) findViewById(R.id.btn_camera_photo));
        btn_camera_flash = ((Button) findViewById(R.id.btn_camera_flash));
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_guide = (ImageView) findViewById(R.id.iv_guide);
        txt_camera_shutter.setOnClickListener(mLsnClick);
        btn_camera_photo.setOnClickListener(mLsnClick);
        btn_camera_flash.setOnClickListener(mLsnClick);
        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        iv_close.setOnClickListener(mLsnClick);

        // The guide overlay is shown only when isCardA is true.
        if (!isCardA) {
            iv_guide.setVisibility(View.GONE);
        } else {
            iv_guide.setVisibility(View.VISIBLE);
        }
        // Stays disabled until surfaceCreated finds at least one supported flash mode.
        btn_camera_flash.setEnabled(false);
    }

    /**
     * Receives capture results from the manager: what 1 carries the frame bytes under "picData",
     * and any other value is reported as a capture error.
     */
    private Handler shutterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                idcardA = msg.getData().getByteArray("picData");
                if (idcardA == null) {
                    Toast.makeText(mContext, "请拍摄证件正面", Toast.LENGTH_LONG).show();
                    // This early return skips the shutter re-enable and initDisplay below.
                    return;
                }
                recognition(idcardA, "");
            } else {
                Toast.makeText(mContext, R.string.camera_take_picture_error, Toast.LENGTH_SHORT).show();
            }

            // Re-enables the shutter and restarts the preview after a capture error, or after
            // recognition has been started.
            txt_camera_shutter.setEnabled(true);
            mIDCameraManager.initDisplay();
        }
    };

    /** 在后台线程中识别证件图片 **/
    private void recognition(final byte[] data, final String imgPpath) {
        // The dialog and the timeout are both undone by mOcrHandler, or by the timeout runnable
        // itself.
        showProcessDialog("正在识别...");
        // 如果超过10秒就启动一个超时机制
        timerHandler.postDelayed(runnable, 10*1000);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // OCR识别引擎类
                OcrEngine engine = new OcrEngine();
                try {
                    if (data != null) {
                        // For camera bytes, the frame is recognised and then saved, rotated by 90
                        // degrees, to a new path so that the caller also receives an image file.
                        idCard = engine.recognize(mContext, data, null, null);
                        picPath = PictureUtils.newPicPath(mContext);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        bitmap = ImageUtils.rotaingImageView(90, bitmap);
                        PictureUtils.SaveToSD(picPath, bitmap);

                    } else {
                        idCard = engine.recognize(mContext, imgPpath, "", "");
                    }
                    // Status 1 becomes message 1. Every other status is passed on unchanged as the
                    // message code and matched against the cases in mOcrHandler. Any exception,
                    // including a null idCard, is sent as -2.
                    if (idCard.getRecogStatus() == 1) {
                        mOcrHandler.sendMessage(mOcrHandler.obtainMessage(1, null));
                    } else {
                        mOcrHandler.sendEmptyMessage(idCard.getRecogStatus());
                    }
                } catch (Exception e) {
                    mOcrHandler.sendEmptyMessage(-2);
                }
            }
        }).start();

    }

    /** 处理识别的结果 **/
    private Handler mOcrHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the activity has started finishing are ignored.
            if (OlRentsIdentityActivity.this.isFinishing()) {
                return;
            }
            // Cancels the pending timeout, so a result that arrives in time produces no timeout
            // message.
            timerHandler.removeCallbacks(runnable);
            closeProcessDialog();
            Intent intent = new Intent();
            switch (msg.what) {
                case -2:
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // An engine success still has to pass a field check. When isCardA is true, the
                    // card number must pass RegUtils.checkIdCardF. When it is false, the authority
                    // must be non-empty. If the check fails, the code falls through to the blur
                    // message.
                    if(idCard!=null) {
                        if (isCardA && RegUtils.checkIdCardF(idCard.getCardNo())) {
                            intent.putExtra("idName", idCard.getName());
                            intent.putExtra("idCode", idCard.getCardNo());
                            intent.putExtra("picPath", picPath);
                            intent.putExtra("isPhoto", isPhoto);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        } else if (!isCardA && !StringUtils.isEmpty(idCard.getAuthority())) {
                            intent.putExtra("picPath", picPath);
                            intent.putExtra("isPhoto", isPhoto);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }
                    }
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    break;
                // Engine statuses 5 through 10 each have their own message; 3, -2 and any unlisted
                // code all show the blur message.
                case 5:
                    Toast.makeText(mContext, R.string.reco_dialog_imei, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(mContext, R.string.reco_dialog_cdma, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(mContext, R.string.reco_dialog_time_out, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(mContext, R.string.reco_dialog_licens, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(mContext, R.string.reco_dialog_engine_init, Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(mContext, R.string.reco_dialog_fail_copy, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(mContext, R.string.reco_dialog_blur, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * Applies the mode to the camera. The button shows the "on" label for "on", the "off" label
     * for "off", and the auto label for any other mode.
     */
    private void setFlash(String flashMode) {
        mIDCameraManager.setCameraFlashMode(flashMode);
        if (flashMode.equals("on")) {
            btn_camera_flash.setText("闪光开");
        } else if (flashMode.equals("off")) {
            btn_camera_flash.setText("闪光关");
        } else {
            btn_camera_flash.setText("闪光自动");
        }

    }

    /**
     * Checks off, on and auto in that order and keeps only the supported ones, so the first
     * supported mode in this order becomes the initial setting.
     */
    private List<String> getSupportFlashModel() {
        List<String> list = new ArrayList<String>();
        if (mIDCameraManager.isSupportFlash(Camera.Parameters.FLASH_MODE_OFF)) {
            list.add(Camera.Parameters.FLASH_MODE_OFF);
        }
        if (mIDCameraManager.isSupportFlash(Camera.Parameters.FLASH_MODE_ON)) {
            list.add(Camera.Parameters.FLASH_MODE_ON);
        }
        if (mIDCameraManager.isSupportFlash(Camera.Parameters.FLASH_MODE_AUTO)) {
            list.add(Camera.Parameters.FLASH_MODE_AUTO);
        }
        return list;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If openCamera or any later step throws, only a toast is shown, and the flash button
        // stays as it was.
        try {
            mIDCameraManager.openCamera(holder);
            flashList = getSupportFlashModel();
            if (flashList != null && flashList.size() != 0) {
                setFlash(flashList.get(0));
                btn_camera_flash.setEnabled(true);
            } else {
                btn_camera_flash.setText("闪光灯无法设置");
                btn_camera_flash.setEnabled(false);
            }
            if (!mIDCameraManager.isSupportAutoFocus()) {

                Toast.makeText(getBaseContext(), "不支持自动对焦！", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.camera_open_error, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The larger dimension is always passed first. For example, a 1080x1920 portrait surface
        // becomes setPreviewSize(1920, 1080).
        if (width > height) {
            mIDCameraManager.setPreviewSize(width, height);
        } else {
            mIDCameraManager.setPreviewSize(height, width);
        }
        holder.addCallback(this);
        mIDCameraManager.initDisplay();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releases the camera whenever the preview surface goes away; surfaceCreated reopens it
        // when a new surface is made.
        mIDCameraManager.closeCamera();
    }
}
