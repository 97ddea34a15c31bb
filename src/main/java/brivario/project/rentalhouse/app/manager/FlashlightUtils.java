/*
 * Turns the torch on through the camera2 CameraManager, using the first camera that reports a
 * flash, and turns it off again on that same camera; isLight reflects the last outcome. lightsOff
 * needs lightsOn to have stored the manager and camera id first.
 */
package brivario.project.rentalhouse.app.manager;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 手电筒（相机闪光灯常亮）
 */
public class FlashlightUtils {

    /**
     * Set to true only after setTorchMode succeeds; an attempt that fails or finds no flash leaves
     * it unchanged.
     */
    public boolean isLight = false;
    private CameraManager cameraManager;
    private String cameraId;

    public void lightsOn(Context context) {
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Cleared first so that a failed search does not reuse an id from an earlier call.
            cameraId = null;
            for (String id : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null) {
                Tools.Toast_S(context, "设备没有闪光灯");
                return;
            }
            cameraManager.setTorchMode(cameraId, true);
            isLight = true;
        } catch (Exception e) {
            Tools.Toast_S(context, "无法打开闪光灯");
        }
    }

    public void lightsOff() {
        // Without an earlier successful search there is nothing to switch off, but isLight is
        // still reset.
        if (cameraManager != null && cameraId != null) {
            try {
                cameraManager.setTorchMode(cameraId, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isLight = false;
    }
}
