/*
 * Wraps the old Camera API for photographing ID documents. openCamera binds the preview surface,
 * setPreviewSize and setCameraFlashMode adjust parameters, initDisplay starts a portrait preview,
 * and closeCamera stops the preview and releases the camera. A shot takes two steps:
 * setTakeIdcardA arms a flag, then requestFocuse focuses if autofocus is supported and takes the
 * picture once, and the JPEG bytes reach the handler as a message. Calling requestFocuse before
 * the preview runs sends an immediate what-0 message; calling it unarmed only focuses.
 */
package brivario.project.rentalhouse.app.manager;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 拍摄证件用的相机（android.hardware.Camera）。
 * setTakeIdcardA 后 requestFocuse 对焦完成即拍照，JPEG 数据以 what 1、Bundle "picData" 发给 handler；失败时 what 为 0
 */
@SuppressWarnings("deprecation")
public class IDCameraManager {

    private final Context context;
    private final Handler handler;
    private Camera camera;
    /**
     * Armed by setTakeIdcardA and cleared just before the picture is taken, so one request
     * produces at most one shot.
     */
    private boolean takeIdcardA;
    /**
     * True from startPreview until a picture is taken or the camera is closed; the camera stops
     * its preview when it takes a picture, so the picture callback clears this flag.
     */
    private boolean previewing;

    public IDCameraManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Opens the default back-facing camera only once; later calls reuse it and just switch
            // the surface.
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeCamera() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            // A released Camera cannot be used again, so the field is set to null and the next
            // openCamera opens a new one.
            camera.release();
            camera = null;
        }
    }

    private List<String> flashModes() {
        return camera == null ? null : camera.getParameters().getSupportedFlashModes();
    }

    public boolean isSupportFlash(String flashMode) {
        List<String> modes = flashModes();
        return modes != null && modes.contains(flashMode);
    }

    public boolean isSupportAutoFocus() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public void setCameraFlashMode(String flashMode) {
        // Unsupported modes are ignored without notice instead of being passed to setParameters.
        if (camera == null || !isSupportFlash(flashMode)) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
    }

    /**
     * 取与 width×height（横向，宽大于高）比例最接近的预览与拍照尺寸
     */
    public void setPreviewSize(int width, int height) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size preview = closest(parameters.getSupportedPreviewSizes(), width, height);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        Camera.Size picture = closest(parameters.getSupportedPictureSizes(), width, height);
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
        }
        parameters.setPictureFormat(android.graphics.ImageFormat.JPEG);
        camera.setParameters(parameters);
    }

    /**
     * The score multiplies the aspect-ratio gap by 10000 and adds the width gap in pixels, so the
     * ratio decides first and the width settles near ties; on equal scores the earlier size is
     * kept. For a 1920×1080 request, 1280×720 scores 640 and 1920×1440 scores about 4444, so
     * 1280×720 wins.
     */
    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        double ratio = (double) width / height;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - ratio) * 10000 + Math.abs(size.width - width);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    /** 竖屏显示并开始预览 */
    public void initDisplay() {
        if (camera == null) {
            return;
        }
        // Rotates the on-screen preview 90 degrees for portrait; this call does not rotate the
        // picture data.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        previewing = true;
    }

    public void setTakeIdcardA() {
        takeIdcardA = true;
    }

    /** 对焦；之前调用过 setTakeIdcardA 时对焦后拍照 */
    public void requestFocuse() {
        // With no camera or no running preview, it answers at once with a failure message.
        if (camera == null || !previewing) {
            sendResult(null);
            return;
        }
        if (isSupportAutoFocus()) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    // Goes on to the shot whether focusing succeeded or not.
                    takePictureIfWanted();
                }
            });
        } else {
            takePictureIfWanted();
        }
    }

    private void takePictureIfWanted() {
        // Unarmed focus requests stop here, so requestFocuse without setTakeIdcardA sends no
        // message at all.
        if (!takeIdcardA || camera == null) {
            return;
        }
        takeIdcardA = false;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // The preview has stopped after the shot, so initDisplay must run again before the
                // next requestFocuse can shoot.
                previewing = false;
                sendResult(data);
            }
        });
    }

    private void sendResult(byte[] data) {
        // what is 1 when there are bytes and 0 for null; the Bundle carries "picData" in both
        // cases, holding null on failure.
        Message msg = handler.obtainMessage(data != null ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putByteArray("picData", data);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
