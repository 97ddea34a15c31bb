/*
 * Shows a grid of a tenant's photos and lets the user add, delete, preview and upload them. The
 * list arrives in the "pictureList" intent extra, and back() hands it back under the same key. New
 * photos come from a camera or gallery picker. Each is queued with upLoadStatus 3 and sent by
 * WanXiangUtils on a background thread. Upload progress comes back as broadcasts, which
 * UploadImageReceiver turns into per-cell updates. Adding starts with a permission request, and
 * its "MULTI_PERMISSION" broadcast is what opens the picker menu. The static isChange flag records
 * whether this screen added or removed anything.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fangliju.enterprise.gallerypick.config.GalleryConfig;
import com.fangliju.enterprise.gallerypick.config.GalleryPick;
import com.fangliju.enterprise.gallerypick.inter.IHandlerCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.CustomerPhotoAdapter;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.PictureUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.viewbigimage.ViewBigImageActivity;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;

public class PictureListActivity extends BaseActivity {
    Context mContext;
    GridView listView;
    LinearLayout ll_add, ll_empty;
    RelativeLayout ll_delete;
    TextView tv_empty_add, tv_checkNum, tv_delete;
    /**
     * The list shown by the grid, shared with CustomerPhotoAdapter. After onCreate it is never
     * null, because a missing or empty extra is replaced with a new empty ArrayList.
     */
    List<Picture> pictureList = null;
    CustomerPhotoAdapter adapter = null;
    /**
     * True while the grid is in multi-select delete mode. It switches item clicks from
     * preview/retry to check toggling and stops upload broadcasts from touching cells.
     */
    boolean deleteModel = false;
    private CustomAlertDialog dialog;

    /**
     * File path of the captured photo. rotaingImage() replaces it with the path of the rotated
     * copy, and the captureImage result branch reads it.
     */
    String picPath = null;

    /**
     * Public and static so other classes can read it. It is reset to false on each onCreate and
     * set to true by capture, gallery upload and delete.
     */
    public static boolean isChange = false;
    private int maxNum;
    private int selectNum;

    /**
     * Gallery picker settings built once in initGallery(): multi-select up to 9 images, no camera
     * tile, and results delivered to iHandlerCallBack.
     */
    private GalleryConfig galleryConfig;
    private IHandlerCallBack iHandlerCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        isChange = false;
        // A missing extra yields null here; the branch below handles that case and the empty case
        // alike.
        pictureList = (List<Picture>) getIntent()
                .getSerializableExtra("pictureList");
        maxNum = getIntent().getIntExtra("maxNum", 0);
        setContentView(R.layout.activity_picture_list);
        registeBroadcastReceiver();
        initHead();
        listView = (GridView) this.findViewById(R.id.gv_photo_list);
        ll_add = (LinearLayout) findViewById(R.id.ll_add);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ll_delete = (RelativeLayout) findViewById(R.id.ll_delete);
        tv_empty_add = (TextView) findViewById(R.id.tv_empty_add);
        tv_checkNum = (TextView) findViewById(R.id.tv_checkNum);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        // With no photos, the manage button and the add tile are hidden, and the empty view set
        // below offers tv_empty_add as the only way to add.
        if (pictureList != null && pictureList.size() > 0) {
            ll_add.setVisibility(View.VISIBLE);
        } else {
            pictureList = new ArrayList<Picture>();
            btn_head_right.setVisibility(View.GONE);
            ll_add.setVisibility(View.GONE);
        }
        listView.setEmptyView(ll_empty);
        adapter = new CustomerPhotoAdapter(this, pictureList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        ll_add.setOnClickListener(onClickListener);
        tv_empty_add.setOnClickListener(onClickListener);
        tv_delete.setOnClickListener(onClickListener);
        ll_delete.setVisibility(View.GONE);
        OperationLogApi.AddLog("查看租客照片", null);

        initGallery();
    }

    public void initHead() {
        super.initHead();
        tv_head_left.setText(R.string.head_title_finish);
        btn_head_right.setText(R.string.head_title_manage);

        tv_head_middle.setText(R.string.head_title_photo);

        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == tv_empty_add || v == ll_add) {
                // Adding does not open the picker directly. It asks for camera and storage
                // permission, and the receiver calls selectPhoto() when the "MULTI_PERMISSION"
                // broadcast arrives.
                PermissionUtils.checkAndRequestMorePermissions(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionUtils.CODE_MULTI_PERMISSION);
            } else if (v == tv_delete) {
                // Deleting with nothing checked shows a toast and stops before the confirmation
                // dialog.
                if (adapter.getCheckNum() == 0) {
                    Toast.makeText(PictureListActivity.this,
                            R.string.notselectPic, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button labelled confirm sits in the negative slot and runs deletePics(); the
                // cancel-labelled positive button has no listener and only closes the dialog.
                new CustomDialog.Builder(PictureListActivity.this)
                        .setTitle(R.string.dlg_custom_title)
                        .setMessage(
                                R.string.dlg_custom_delPhoto)
                        .setPositiveButton(R.string.dlg_bt_cancel,
                                null)
                        .setNegativeButton(R.string.dlg_bt_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        deletePics();
                                    }
                                }).create().show();
            } else if (v == ll_head_left) {
                back();
            } else if (v == btn_head_right) {

                // Each press flips delete mode, updates the header and bottom bars, and tells the
                // adapter to show or hide its check marks.
                if (deleteModel) {
                    deleteModel = false;
                    setHeadTitleText(deleteModel);
                    adapter.setDeleteModel(deleteModel);
                } else {
                    deleteModel = true;
                    setHeadTitleText(deleteModel);
                    adapter.setDeleteModel(deleteModel);
                }
                // The counter resets on every toggle, in both directions.
                tv_checkNum.setText("0");
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // In delete mode a tap flips the adapter's checked flag for that position and swaps
            // the icon on the tapped cell directly. The counter then shows the adapter's running
            // total.
            if (deleteModel) {
                ImageView iv_photo_select = (ImageView) view
                        .findViewById(R.id.iv_photo_select);
                if (adapter.getChecked(position)) {
                    adapter.setChecked(false, position);
                    iv_photo_select.setImageResource(R.drawable.unselect_icon);
                } else {
                    adapter.setChecked(true, position);
                    iv_photo_select.setImageResource(R.drawable.select_icon);
                }
                tv_checkNum.setText("" + adapter.getCheckNum());
            } else {
                // Guards against a double tap starting two uploads or two previews.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }

                Picture p = pictureList.get(position);
                // 2: upload failed, 3: waiting for upload
                if (p.upLoadStatus == 2) {
                    // A failed picture is marked as waiting again, and its cell shows the waiting
                    // text at once. Then only that one picture is re-sent on a new thread.
                    p.upLoadStatus = 3;
                    CustomerPhotoAdapter.ViewHolder holder = (CustomerPhotoAdapter.ViewHolder) view
                            .getTag();
                    holder.tv_progress_text.setVisibility(View.VISIBLE);
                    holder.tv_progress_text.setText("等待上传");
                    holder.tv_progress.setVisibility(View.GONE);

                    showProcessDialog("图片上传中...");
                    new Thread(() -> {
                        new WanXiangUtils(null, p, PictureListActivity.this).upLoad();
                    }).start();
                } else {
                    // Any status other than failed opens the full-screen viewer at the tapped
                    // position. It passes the whole list as "images" and sets "select" to 2.
                    Bundle bd = new Bundle();
                    bd.putInt("select", 2);
                    bd.putInt("position", position);
                    bd.putSerializable("images", (Serializable) pictureList);
                    Intent intent = new Intent(mContext,
                            ViewBigImageActivity.class);
                    intent.putExtras(bd);
                    startActivity(intent);
                }
            }
        }
    };

    void selectPhoto() {
        dialog = new CustomAlertDialog.Builder(this)
                .addMenus(R.array.add_pic, v -> {
                    if (Integer.valueOf(v.getTag().toString()) == 0) {
                        GalleryPick.getInstance().setGalleryConfig(galleryConfig).openCamera((Activity) mContext);
                    } else {
                        galleryConfig.getBuilder().isOpenCamera(false).build();
                        GalleryPick.getInstance().setGalleryConfig(galleryConfig).open((Activity) mContext);
                    }
                    dialog.dismiss();
                }).create();
        dialog.show();
    }

    /**
     * Delete mode swaps the header button text to cancel, shows the delete bar and hides the add
     * tile; leaving delete mode does the reverse.
     */
    void setHeadTitleText(boolean deleteModel) {
        if (deleteModel) {
            btn_head_right.setText(R.string.head_title_cancel);
            ll_delete.setVisibility(View.VISIBLE);
            ll_add.setVisibility(View.GONE);
        } else {
            btn_head_right.setText(R.string.head_title_manage);
            ll_delete.setVisibility(View.GONE);
            ll_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 旋转图片
     */
    public void rotaingImage() {
        // Reads the rotation angle recorded for the file at picPath, which must point to a
        // readable image before this runs.
        int digree = ImageUtils.readPictureDegree(picPath);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // inSampleSize 2 halves each side, so a 4000x3000 photo decodes as 2000x1500, a quarter of
        // the pixels.
        bitmapOptions.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, bitmapOptions);
        // The rotated bitmap is written to a new path, and picPath then names that new file rather
        // than the original.
        picPath = PictureUtils.newPicPath(this);
        bitmap = ImageUtils.rotaingImageView(digree, bitmap);
        PictureUtils.SaveToSD(picPath, bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Cancelled or failed results fall through to the
        // super call with nothing changed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case captureImage:
                    isChange = true;
                    showProcessDialog("图片上传中...");
                    // With no captured path, the progress dialog opened just above is closed
                    // again, and no picture is added.
                    if (StringUtils.isEmpty(picPath)) {
                        Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                        closeProcessDialog();
                        return;
                    }

                    rotaingImage();
                    Picture picture = new Picture();
                    // orderNum is the current time in milliseconds, and id is a random UUID. The
                    // receiver matches broadcasts to cells by that id.
                    picture.setOrderNum(System.currentTimeMillis());
                    picture.setId(UUID.randomUUID().toString());
                    picture.setPath(picPath);
                    picture.upLoadStatus = 3;
                    picture.progress = 0;

                    adapter.addPicture(picture);
                    adapter.notifyDataSetChanged();
                    ll_add.setVisibility(View.VISIBLE);
                    btn_head_right.setVisibility(View.VISIBLE);

                    // Upload runs off the UI thread, and its progress reaches this screen only
                    // through the broadcasts handled by UploadImageReceiver.
                    new Thread(() -> {
                        new WanXiangUtils(null, picture, PictureListActivity.this).upLoad();
                    }).start();

                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes every checked picture through the adapter, then checks pictureList. If it is empty,
     * the screen leaves delete mode and hides the add and manage controls, matching the empty
     * state set in onCreate.
     */
    public void deletePics() {
        isChange = true;
        List<Picture> list = adapter.getCheckPicture();
        adapter.removePicture(list);
        tv_checkNum.setText("0");

        if (pictureList.size() == 0) {
            deleteModel = false;
            adapter.setDeleteModel(deleteModel);
            setHeadTitleText(false);
            ll_add.setVisibility(View.GONE);
            btn_head_right.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the current list, including pictures still uploading or failed, as RESULT_OK under
     * "pictureList" and closes the screen.
     */
    public void back() {
        Intent it = new Intent();
        it.putExtra("pictureList", (ArrayList<Picture>) pictureList);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    /**
     * Request code checked in onActivityResult for a camera capture.
     */
    public static final int captureImage = 1;
    public static final int getAttach = 2;

    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(List<String> pathList) {
                // Each gallery selection replaces uploads with bare Picture objects that carry
                // only a path. uploadPicToWXYT() then fills in the rest.
                uploads = new ArrayList<>();
                for (String path : pathList) {
                    Picture picture = new Picture();
                    picture.setPath(path);
                    uploads.add(picture);
                }
                uploadPicToWXYT();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError() {

            }
        };

        // Built from the picker's current global config, so options set elsewhere on that
        // singleton carry over except those set here.
        galleryConfig = GalleryPick.getInstance().getGalleryConfig().getBuilder()
                .iHandlerCallBack(iHandlerCallBack)
                .multiSelect(true, 9)
                .isShowCamera(false)
                .build();
    }

    /**
     * Pictures from the latest gallery selection; set by the picker callback and read by
     * uploadPicToWXYT().
     */
    ArrayList<Picture> uploads = null;

    /**
     * An empty selection returns before any dialog or thread starts, but isChange is already set
     * to true.
     */
    private void uploadPicToWXYT() {
        isChange = true;
        if (uploads.size() == 0) {
            return;
        }

        ArrayList<Picture> picList = new ArrayList<>();

        showProcessDialog("图片上传中...");

        // Pictures stamped in the same millisecond share an orderNum; only the UUID tells them
        // apart.
        for (Picture picture : uploads) {
            picture.setOrderNum(System.currentTimeMillis());
            picture.setId(UUID.randomUUID().toString());
            picture.upLoadStatus = 3;
            picture.progress = 0;

            picList.add(picture);
        }

        adapter.addPicture(picList);
        adapter.notifyDataSetChanged();

        ll_add.setVisibility(View.VISIBLE);
        btn_head_right.setVisibility(View.VISIBLE);

        // The whole batch goes to one WanXiangUtils call on a single thread, unlike the
        // single-picture calls used for capture and retry.
        new Thread(() -> {
            new WanXiangUtils(picList, null, PictureListActivity.this).upLoad();
        }).start();
    }

    /**
     * Back goes through back() so the caller still receives the list.
     */
    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    /**
     * Unregisters the receiver created in onCreate so broadcasts stop reaching this destroyed
     * screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadImageReceiver != null) {
            super.unregisterReceiver(uploadImageReceiver);
        }
    }

    /**
     * Handles permission and upload broadcasts. Fixed actions open the picker or close the
     * progress dialog. Any other action is treated as a per-picture update that carries a
     * "Picture" extra.
     */
    private class UploadImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Permission granted, so the camera or gallery menu can open.
                case "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION":
                    selectPhoto();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadAll":
                    closeProcessDialog();
                    break;
                // An authorisation failure redraws every cell from the adapter's data and drops
                // the progress dialog.
                case "brivario.project.rentalhouse.app.common.Constants.UploadGetAuthFaulure":
                    adapter.notifyDataSetChanged();
                    closeProcessDialog();
                    break;
                default:
                    Picture po = (Picture) intent.getSerializableExtra("Picture");
                    CustomerPhotoAdapter.ViewHolder holder = null;
                    // Only cells currently laid out are searched. A picture scrolled off screen
                    // gets no update here, and its cell is redrawn later by the adapter.
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        CustomerPhotoAdapter.ViewHolder tag = (CustomerPhotoAdapter.ViewHolder) listView.getChildAt(i).getTag();
                        if (po.getId().equals(tag.picture.getId())) {
                            holder = tag;
                            break;
                        }
                    }
                    // Updates are skipped in delete mode so progress views do not cover the
                    // selection marks.
                    if (holder != null && !deleteModel) {
                        if ("brivario.project.rentalhouse.app.common.Constants.UploadSucceed".equals(action)) {
                            holder.tv_progress_text.setVisibility(View.GONE);
                            holder.tv_progress.setVisibility(View.GONE);
                        } else if ("brivario.project.rentalhouse.app.common.Constants.UploadProgress".equals(action)) {
                            int progress = intent.getIntExtra("progress", 0);
                            holder.tv_progress_text.setVisibility(View.VISIBLE);
                            holder.tv_progress.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.tv_progress.getLayoutParams();
                            // The bar's height grows with progress as a share of the cell height.
                            // For example, height 100, progress 40 and density 2 give 100 / 100 *
                            // 40 * 2 = 80 pixels.
                            rl.height = (int) (CustomerPhotoAdapter.height / 100 * progress * Config.density);
                            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            holder.tv_progress.setLayoutParams(rl);
                            holder.tv_progress_text.setText("当前进度" + progress + "%");
                        } else if ("brivario.project.rentalhouse.app.common.Constants.UploadFailed".equals(action)) {
                            holder.tv_progress.setVisibility(View.GONE);
                            holder.tv_progress_text.setVisibility(View.VISIBLE);
                            holder.tv_progress_text.setText("上传失败\n点击重新上传");
                        }
                    }
                    break;
            }
        }
    }

    UploadImageReceiver uploadImageReceiver = null;

    /**
     * Uses the base activity's register overload that takes an array of action strings. It lists
     * exactly the six actions the receiver's switch expects.
     */
    private void registeBroadcastReceiver() {
        uploadImageReceiver = new UploadImageReceiver();
        super.registerReceiver(uploadImageReceiver, new String[]{
                "brivario.project.rentalhouse.app.common.Constants.UploadSucceed",
                "brivario.project.rentalhouse.app.common.Constants.UploadFailed",
                "brivario.project.rentalhouse.app.common.Constants.UploadProgress",
                "brivario.project.rentalhouse.app.common.Constants.UploadGetAuthFaulure",
                "brivario.project.rentalhouse.app.common.Constants.UploadAll",
                "brivario.project.rentalhouse.app.utils.MULTI_PERMISSION"});
    }
}
