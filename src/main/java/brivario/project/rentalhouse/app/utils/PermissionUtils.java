/*
 * Wraps Android runtime-permission checks, requests and result handling, and reports outcomes
 * through callbacks, local broadcasts or a dialog that leads to the system settings. A caller
 * checks with checkPermission or checkMorePermissions, requests the missing ones with an Activity
 * context, then forwards the Activity's onRequestPermissionsResult data to
 * requestPermissionsResult. That method routes the group codes (100, 99, 101) through
 * onRequestMorePermissionsResult and the others through the first grant result. Success becomes a
 * LocalBroadcastManager action chosen by the request code, while failure shows a dialog whose
 * button calls toAppSetting. The single-permission request codes double as indexes into
 * requestPermissions, so their values and that array's order must stay aligned.
 */
package brivario.project.rentalhouse.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 权限申请工具类（封装）
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * Request code that requestPermissionsResult treats as a group request, like 99 and 101; on
     * success it broadcasts the MULTI_PERMISSION action.
     */
    public static final int CODE_MULTI_PERMISSION = 100;
    /**
     * 拨打电话相关
     */
    public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;
    /**
     * Equals the index of PERMISSION_CALL_PHONE in requestPermissions; checkAndRequestPermission
     * relies on each single code matching its index there.
     */
    public static final int CODE_CALL_PHONE = 0;
    /**
     * 运用相机
     */
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final int CODE_CAMERA = 1;
    public static final String PERMISSION_ACCESS_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    /**
     * 定位功能（地图）
     */
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Value 5 is the location slot in requestPermissions and the last valid index for
     * checkAndRequestPermission.
     */
    public static final int CODE_ACCESS_COARSE_LOCATION = 5;
    /**
     * 读取联系人
     */
    public static final String PERMISSION_READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final int CODE_READ_CONTACTS = 2;
    public static final String PERMISSION_WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS;
    public static final int CODE_WRITE_CONTACTS = 3;

    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 4;
    /**
     * Group request code for camera plus storage; it takes the multi-permission path, so its
     * outcome comes from re-checked grant state, not from grantResults.
     */
    public static final int CODE_CAMERA_READ_EXTERNAL_STORAGE = 99;
    public static final int CODE_W_R_CONTACTS = 101;
    /**
     * Order matters: index i is both the request code used by checkAndRequestPermission and the
     * position read from R.array.permissionTitles and permissionContents, so those arrays must
     * list entries in this order (call phone, camera, read contacts, write contacts, write
     * storage, coarse location).
     */
    static final String[] requestPermissions = {PERMISSION_CALL_PHONE, PERMISSION_CAMERA, PERMISSION_READ_CONTACTS,
            PERMISSION_WRITE_CONTACTS, PERMISSION_WRITE_EXTERNAL_STORAGE, PERMISSION_ACCESS_COARSE_LOCATION};
    private Context mContext;

    /**
     * 判断是否有对应的权限
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean checkPermission(Context context, String permission) {
        // Reports the current grant state only; it never prompts the user.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否有对应的一组权限
     *
     * @param context
     * @param permissionArr
     * @return
     */
    public static List<String> checkMorePermissions(Context context, String[] permissionArr) {
        // Collects the still-denied subset in input order; an empty array gives an empty list, and
        // a duplicate name is added once for each time it appears.
        List<String> noAuthorPermission = new ArrayList<>();
        for (int i = 0; i < permissionArr.length; i++) {
            if (!checkPermission(context, permissionArr[i])) {
                noAuthorPermission.add(permissionArr[i]);
            }
        }
        return noAuthorPermission;
    }

    /**
     * 请求单个权限
     *
     * @param context
     * @param permission
     * @param requestCode
     */
    public static void requestPermission(Context context, String permission, int requestCode) {
        // The cast throws ClassCastException unless context is an Activity; the outcome arrives in
        // that Activity's onRequestPermissionsResult under requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    /**
     * 请求多个权限
     *
     * @param context
     * @param requestCode
     */
    public static void requestMorePermissions(Context context, List noAuthorPermission, int requestCode) {
        // The raw List is copied into a String array; a non-String element makes the copy fail
        // with ArrayStoreException.
        String[] needRequestPermissionList = (String[]) noAuthorPermission.toArray(new String[noAuthorPermission.size()]);
        requestMorePermissions(context, needRequestPermissionList, requestCode);
    }

    public static void requestMorePermissions(Context context, String[] needRequestPermissionList, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, needRequestPermissionList, requestCode);
    }

    /**
     * 判断是否需要向用户说明请求该权限的理由
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean judgePermission(Context context, String permission) {
        // The platform returns true only after an earlier denial without don't-ask-again; it
        // returns false both before the first request and after a permanent denial, so false alone
        // does not prove the user refused.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
            return true;
        }
        return false;
    }

    /**
     * 根据错误返回不同的调用者（在有对应的权限的时候）
     *
     * @param context
     * @param permission
     * @param permissionCheckCallBack
     */
    public static void checkPermission(Context context, String permission, PermissionCheckCallBack permissionCheckCallBack) {
        // Checks run in order, granted first, then rationale, so a permission that has never been
        // requested also reaches the final don't-ask branch.
        if (checkPermission(context, permission)) {//已允许
            permissionCheckCallBack.onHasPermission();
            return;
        }
        if (judgePermission(context, permission)) {//已经点过拒绝
            permissionCheckCallBack.onUserHasAlreadyTurnedDown(permission);
            return;
        }
        permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);//已经点过拒绝并且勾选了不再提示
    }

    /**
     * 根据错误返回不同的调用者（有对应的一组权限）
     *
     * @param context
     * @param permissionArr
     * @param permissionCheckCallBack
     */
    public static void checkMorePermissions(Context context, String[] permissionArr, PermissionCheckCallBack permissionCheckCallBack) {
        // Reuses the list overload so only the denied permissions are examined below.
        List needPermission = checkMorePermissions(context, permissionArr);
        if (0 == needPermission.size()) {
            permissionCheckCallBack.onHasPermission();
            return;
        }

        // 只有当所有未授权的权限都不再需要说明理由时，才视为“不再提示”
        boolean dontAsk = true;
        // Example: denied {CAMERA, READ_CONTACTS} with rationale true only for CAMERA stops at i =
        // 0 with dontAsk false, so onUserHasAlreadyTurnedDown receives both names.
        for (int i = 0; i < needPermission.size(); i++) {
            if (judgePermission(context, (String) needPermission.get(i))) {
                dontAsk = false;
                break;
            }
        }
        // Callbacks receive only the denied permissions, not the whole input array.
        String[] requestPermissionList = (String[]) needPermission.toArray(new String[needPermission.size()]);
        if (dontAsk) {
            permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(requestPermissionList);
            return;
        }
        permissionCheckCallBack.onUserHasAlreadyTurnedDown(requestPermissionList);
    }

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    /**
     * 不同的权限对应不同的调用者
     */
    public interface PermissionCheckCallBack {
        void onHasPermission();//已有权限

        void onUserHasAlreadyTurnedDown(String... permission);//用户已拒绝权限

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);//用户已拒绝权限并且勾选不再提醒


    }

    /**
     * 请求权限
     *
     * @param context
     */
    public static boolean checkAndRequestPermission(Context context, int whatPermission) {
        // whatPermission must be 0 to 5, otherwise ArrayIndexOutOfBoundsException is thrown. The
        // same value is used as the request code, so asking with 1 requests PERMISSION_CAMERA and
        // the result comes back as CODE_CAMERA.
        String requestPermission = requestPermissions[whatPermission];
        if (checkPermission(context, requestPermission)) {
            // When already granted, the success broadcast goes out at once, before true is
            // returned, so listeners and the return value both see it.
            permissionOpenSuccess(whatPermission);
            return true;
        }
        requestPermission(context, requestPermission, whatPermission);
        return false;
    }

    /**
     * 请求多个权限
     *
     * @param context
     * @param requestPermissions
     * @param requestCode
     */
    public static void checkAndRequestMorePermissions(Context context, String[] requestPermissions, int requestCode) {
        // requestCode is handed to permissionOpenSuccess as is, so it should be one of the codes
        // that method maps to an action; any other code broadcasts nothing.
        List noAuthorPermissions = checkMorePermissions(context, requestPermissions);
        if (0 == noAuthorPermissions.size()) {
            permissionOpenSuccess(requestCode);
        } else {
            requestMorePermissions(context, noAuthorPermissions, requestCode);
        }
    }

    /**
     * 判断权限请求是否成功
     *
     * @param grantResults
     * @return
     */
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        // Only the first result is read, so this suits single-permission requests; an empty array,
        // which the platform delivers for an interrupted request, counts as failure.
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    public static void onRequestPermissionResult(Context context, String permission, int[] grantResults, PermissionCheckCallBack permissionCheckCallBack) {
        // Same three-way outcome as the callback form of checkPermission, except that the grant
        // decision comes from grantResults instead of a fresh check.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//已允许
            permissionCheckCallBack.onHasPermission();
            return;
        }
        if (judgePermission(context, permission)) {
            permissionCheckCallBack.onUserHasAlreadyTurnedDown(permission);
            return;
        }
        permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
    }

    public static void onRequestMorePermissionsResult(Context context, String[] permission, PermissionCheckCallBack permissionCheckCallBack) {
        // An empty permissions array, as after an interrupted request, produces no callback at
        // all.
        if (permission.length == 0) {
            return;
        }
        // Grant state is queried again rather than read from grantResults.
        List deniedPermissionList = checkMorePermissions(context, permission);
        if (0 == deniedPermissionList.size()) {
            permissionCheckCallBack.onHasPermission();
            return;
        }

        // The rule is the reverse of checkMorePermissions: one denied permission without rationale
        // is enough to choose the don't-ask branch.
        boolean dontAsk = false;
        for (int i = 0; i < deniedPermissionList.size(); i++) {
            if (!judgePermission(context, (String) deniedPermissionList.get(i))) {
                dontAsk = true;
                break;
            }
        }
        if (dontAsk) {
            // Both branches pass the full input array, including any entries that were granted.
            permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            return;
        }
        permissionCheckCallBack.onUserHasAlreadyTurnedDown(permission);
    }

    private static final String FLYME = "FLYME";
    private static final String MIUI = "MIUI";
    private static final String EMUI = "EMUI";

    /**
     * 跳转到权限设置界面
     */
    public static void toAppSetting(Context context) {
        // CommonUtils.getSystem() supplies the system label compared with the constants above; any
        // label that matches none of them opens the standard app-details screen.
        String mBrand = CommonUtils.getSystem();
        switch (mBrand) {
            case MIUI:
                //小米
                gotoMiuiPermission(context);
                break;
            case EMUI:
                //华为
                gotoHuaweiPermission(context);
                break;
            case FLYME:
                gotoMeizuPermission(context);
                break;
            default:
                //其他
                getAppDetailSettingIntent(context);
                break;
        }
    }


    /**
     * 跳转到miui的权限管理页面
     */
    private static void gotoMiuiPermission(Context context) {
        try {
            // Two activity names are tried in turn; if neither can be started, the standard
            // app-details screen is opened instead.
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(localIntent);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(localIntent);
            } catch (Exception e1) { // 否则跳转到应用详情
                e.printStackTrace();
                getAppDetailSettingIntent(context);
            }
        }
    }

    /**
     * 跳转到魅族的权限管理系统
     */
    private static void gotoMeizuPermission(Context context) {
        // Any failure to start this screen, such as no activity handling the action, falls back to
        // the app-details screen.
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", "brivario.project.rentalhouse.app");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            getAppDetailSettingIntent(context);
        }
    }

    /**
     * 华为的权限管理页面
     */
    private static void gotoHuaweiPermission(Context context) {
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            getAppDetailSettingIntent(context);
        }
    }

    /**
     * 跳转到应用详情页面
     */
    private static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context start this screen; unlike the helpers above, this
        // start is not wrapped in try/catch, so a failure reaches the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The split at GINGERBREAD and FROYO gives every SDK level one of the two branches; the
        // package URI form is the one used from GINGERBREAD up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * 权限请求结果
     *
     * @param context
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void requestPermissionsResult(Context context, final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 100, 99 and 101 take the group path, which ignores grantResults; every other code
        // is judged by grantResults[0] alone.
        if (requestCode == CODE_MULTI_PERMISSION || requestCode == CODE_CAMERA_READ_EXTERNAL_STORAGE || requestCode == CODE_W_R_CONTACTS) {
            //多个权限请求
            onRequestMorePermissionsResult(context, permissions, new PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    permissionOpenSuccess(requestCode);
                }

                // A denial that can still be asked again shows nothing here; asking again is left
                // to the caller.
                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    // The first denied permission that shows no rationale picks the dialog text.
                    // Storage read uses the storage write texts. If no name matches
                    // requestPermissions, index stays 0 and the call-phone texts are shown.
                    int index = 0;
                    boolean found = false;
                    for (int j = 0; j < permission.length && !found; j++) {
                        // Example: permissions {CAMERA, READ_EXTERNAL_STORAGE} with camera granted
                        // and storage read permanently denied: j = 0 is skipped, j = 1 maps to
                        // PERMISSION_WRITE_EXTERNAL_STORAGE at index 4, so the storage texts are
                        // shown.
                        if (checkPermission(context, permission[j]) || judgePermission(context, permission[j])) {
                            continue;
                        }
                        String name = PERMISSION_READ_EXTERNAL_STORAGE.equals(permission[j]) ? PERMISSION_WRITE_EXTERNAL_STORAGE : permission[j];
                        for (int i = 0; i < requestPermissions.length; i++) {
                            if (requestPermissions[i].equals(name)) {
                                index = i;
                                found = true;
                                break;
                            }
                        }
                    }
                    // Both arrays are read at a requestPermissions position, so each needs at
                    // least six entries in that same order.
                    String[] permissionTitles = context.getResources().getStringArray(R.array.permissionTitles);
                    String[] permissionContents = context.getResources().getStringArray(R.array.permissionContents);
                    new CustomDialog.Builder(context)
                            .setTitle(permissionTitles[index])
                            .setMessage(permissionContents[index])
                            .setCanceledOnTouchOutside(true)
                            .setNegativeButton("前往设置", (dialog, which) -> {
                                // The settings screen opened here is chosen by toAppSetting from
                                // the system label.
                                toAppSetting(context);
                            })
                            .setPositiveButton(R.string.dlg_bt_cancel, null)
                            .create().show();
                }
            });
        } else {
            // For single-permission codes, any denial, temporary or permanent, goes to
            // permissionOpenFailed.
            if (PermissionUtils.isPermissionRequestSuccess(grantResults)) {
                permissionOpenSuccess(requestCode);
            } else {
                permissionOpenFailed(context, requestCode);
            }
        }
    }

    /**
     * 打开权限成功
     *
     * @param code
     */
    public static void permissionOpenSuccess(int code) {
        Intent intent = null;
        // Maps a request code to a broadcast action; a code with no case, such as 6, leaves intent
        // null and sends nothing.
        switch (code) {
            case CODE_CALL_PHONE:
                intent = new Intent("brivario.project.rentalhouse.app.utils.CALL_PHONE");
                break;
            case CODE_CAMERA:
                intent = new Intent("brivario.project.rentalhouse.app.utils.CAMERA");
                break;
            case CODE_READ_CONTACTS:
                intent = new Intent("brivario.project.rentalhouse.app.utils.READ_CONTACTS");
                break;
            case CODE_WRITE_CONTACTS:
                intent = new Intent("brivario.project.rentalhouse.app.utils.WRITE_CONTACTS");
                break;
            case CODE_WRITE_EXTERNAL_STORAGE:
                intent = new Intent("brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE");
                break;
            case CODE_CAMERA_READ_EXTERNAL_STORAGE:
                intent = new Intent("brivario.project.rentalhouse.app.utils.CAMERA_WRITE_EXTERNAL_STORAGE");
                break;
            case CODE_MULTI_PERMISSION:
                intent = new Intent("brivario.project.rentalhouse.app.utils.MULTI_PERMISSION");
                break;
            case CODE_W_R_CONTACTS:
                intent = new Intent("brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS");
                break;
            case CODE_ACCESS_COARSE_LOCATION:
                intent = new Intent("brivario.project.rentalhouse.app.utils.ACCESS_COARSE_LOCATION");
                break;
        }
        // The broadcast goes through LocalBroadcastManager on the CommonUtils context, so it stays
        // inside the app process and receivers must register with that same manager.
        if (intent != null)
            LocalBroadcastManager.getInstance(CommonUtils.getContext()).sendBroadcast(intent);
    }

    /**
     * 打开权限失败
     *
     * @param code
     */
    private static void permissionOpenFailed(Context context, int code) {
        // A titleId of 0 means no dialog case matched. The single-permission codes show a dialog,
        // CODE_W_R_CONTACTS broadcasts a failure action, and any other code does nothing.
        int titleId = 0;
        int contentId = 0;
        Intent intent = null;
        switch (code) {
            case CODE_CALL_PHONE:
                titleId = R.string.permission_call_phone_title;
                contentId = R.string.permission_call_phone_content;
                break;
            case CODE_CAMERA:
                titleId = R.string.permission_camera_title;
                contentId = R.string.permission_camera_content;
                break;
            case CODE_READ_CONTACTS:
                titleId = R.string.permission_read_contact_title;
                contentId = R.string.permission_read_contact_content;
                break;
            case CODE_WRITE_CONTACTS:
                titleId = R.string.permission_write_contact_title;
                contentId = R.string.permission_write_contact_content;
                break;
            case CODE_WRITE_EXTERNAL_STORAGE:
                titleId = R.string.permission_write_external_storage_title;
                contentId = R.string.permission_write_external_storage_content;
                break;
            case CODE_W_R_CONTACTS:
                intent = new Intent("brivario.project.rentalhouse.app.utils.READ_WRITE_CONTACTS_FAILED");
                break;
            case CODE_ACCESS_COARSE_LOCATION:
                titleId = R.string.permission_location_title;
                contentId = R.string.permission_location_content;
                break;
        }
        // Broadcast and dialog are exclusive; CODE_CAMERA_READ_EXTERNAL_STORAGE and
        // CODE_MULTI_PERMISSION have no case above and produce neither.
        if (intent != null)
            LocalBroadcastManager.getInstance(CommonUtils.getContext()).sendBroadcast(intent);
        else if (titleId != 0)
            new CustomDialog.Builder(context)
                    .setTitle(titleId)
                    .setMessage(contentId)
                    .setCanceledOnTouchOutside(true)
                    .setNegativeButton("前往设置", (dialog, which) -> {
                        toAppSetting(context);
                    })
                    .setPositiveButton(R.string.dlg_bt_cancel, null)
                    .create().show();
    }

    public static void showSetting(Context context, int title, int msg) {
        // Shows the same settings dialog as permissionOpenFailed, but with string resource ids
        // supplied by the caller for the title and the message.
        new CustomDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCanceledOnTouchOutside(true)
                .setNegativeButton("前往设置", (dialog, which) -> {
                    toAppSetting(context);
                })
                .setPositiveButton(R.string.dlg_bt_cancel, null)
                .create().show();
    }
}
