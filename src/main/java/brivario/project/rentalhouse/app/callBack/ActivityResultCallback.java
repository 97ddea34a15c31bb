package brivario.project.rentalhouse.app.callBack;

import android.content.Intent;

/**
 * startActivityForResult 的结果回调：RESULT_OK 调 onSuccess，RESULT_CANCELED 调 onCancel
 */
public abstract class ActivityResultCallback {

    public abstract void onSuccess(Intent data);

    public abstract void onCancel();
}
