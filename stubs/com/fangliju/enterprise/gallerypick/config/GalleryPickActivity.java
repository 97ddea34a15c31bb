// Stand-in for the app maker's gallery picker module (com.fangliju.enterprise.gallerypick) as this app calls it; written from the callers.
package com.fangliju.enterprise.gallerypick.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fangliju.enterprise.gallerypick.inter.IHandlerCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Invisible screen that asks the system picker (or camera) for pictures and hands their file
 * paths to the config's IHandlerCallBack. Picked content is copied into the cache folder, as the
 * callers read the pictures by path. No cropping.
 */
public class GalleryPickActivity extends Activity {
    static final String EXTRA_CAMERA = "camera";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA = 2;

    private GalleryConfig config;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GalleryPick.getInstance().getGalleryConfig();
        if (config == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("cameraFile");
            cameraFile = path == null ? null : new File(path);
            return;
        }
        callback(0, null);
        try {
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                File dir = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(),
                        config.getFilePath() == null ? "" : config.getFilePath());
                dir.mkdirs();
                cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri());
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isMultiSelect());
                startActivityForResult(intent, REQUEST_PICK);
            }
        } catch (ActivityNotFoundException | IllegalArgumentException | SecurityException e) {
            done(3, null);
        }
    }

    private Uri cameraUri() {
        if (config.getProvider() != null) {
            try {
                return FileProvider.getUriForFile(this, config.getProvider(), cameraFile);
            } catch (IllegalArgumentException e) {
                // the provider does not share this folder: fall back to the plain file
            }
        }
        return Uri.fromFile(cameraFile);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            done(2, null);
            return;
        }
        List<String> paths = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            if (cameraFile != null && cameraFile.length() > 0) {
                paths.add(cameraFile.getPath());
            }
        } else if (data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int max = config.isMultiSelect() ? Math.max(config.getMaxSize(), 1) : 1;
            for (Uri uri : uris) {
                if (paths.size() >= max) {
                    break;
                }
                String path = copyToCache(uri, paths.size());
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        done(paths.isEmpty() ? 3 : 1, paths);
    }

    private String copyToCache(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(getCacheDir(), "gallerypick");
        dir.mkdirs();
        File out = new File(dir, "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            return out.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 start, 1 success, 2 cancel, 3 error, 4 finish. */
    private void callback(int what, List<String> paths) {
        IHandlerCallBack callBack = config.getIHandlerCallBack();
        if (callBack == null) {
            return;
        }
        switch (what) {
            case 0:
                callBack.onStart();
                break;
            case 1:
                callBack.onSuccess(paths);
                break;
            case 2:
                callBack.onCancel();
                break;
            case 4:
                callBack.onFinish();
                break;
            default:
                callBack.onError();
                break;
        }
    }

    private void done(int what, List<String> paths) {
        callback(what, paths);
        callback(4, null);
        finish();
    }
}
