/*
 * Edits one room configuration (layout counts, area, rent, payment cycle, linked rooms, pictures
 * and equipment rows) and hands it back to the caller as a Room under the "config" result extra.
 * The Room arrives as the "config" intent extra; when it is absent a new one is being added and
 * only "configId" is given. Pictures, public equipment and linked rooms come from child screens
 * started for a result, and onActivityResult tells them apart by request code. Equipment rows
 * exist only as inflated views inside ll_equipment until saveOrUpdateConfig reads them back. The
 * swipe-to-delete state is held in four fields shared by createItem and resetSideDel.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 房间配置添加/编辑
 */

public class RoomItemAddActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to know
     * which child screen returned.
     */
    public final int photo = 1;//图片
    public static final int addPubItem = 2;//公共设施
    public static final int roomApply = 3;//房间信息

    private Context mContext;
    /**
     * The Room being edited, or null while adding; saveOrUpdateConfig creates it on save.
     */
    private Room config;
    private int configId;



    private List<Picture> pictureList;//房间配置图片
    private List<RoomItem> equipments;//房间配置项
    private List<String> configRooms;//房间的关联房间
    /**
     * Same list object as the static RoomsSelectActivity.selectRooms, so changes made there are
     * visible here and back() can undo them.
     */
    private List<Room> selectRooms;//其他配置已经引用的房间信息


    private TextView tv_house_type, tv_paymentNum, tv_rooms, tv_picNum;
    private LinearLayoutCompat ll_equipment;
    private ImageView iv_photo_img;
    private DecimalLimit2EditText et_rent, et_area;


    /**
     * Payment cycle counts, defaulting to one rent period and zero deposit for a new config; the
     * payment dialog callback overwrites them.
     */
    private int rentNum = 1;
    private int depositNum;
    private int roomNum;
    private int hallNum;
    private int toiletNum;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_item_add);
        mContext = this;
        config = (Room) getIntent().getSerializableExtra("config");
        selectRooms = RoomsSelectActivity.selectRooms;
        // An existing config supplies its own id; otherwise the caller's "configId" extra is used,
        // or 0 when it is missing.
        configId = (config == null) ? getIntent().getIntExtra("configId", 0) : config.getConfigId();
        //初始化
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_room_config);
        btn_head_right.setText(R.string.text_app_sure);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        tv_house_type = findViewById(R.id.tv_house_type);
        tv_paymentNum = findViewById(R.id.tv_paymentNum);
        tv_rooms = findViewById(R.id.tv_rooms);

        ll_equipment = findViewById(R.id.ll_equipment);
        iv_photo_img = findViewById(R.id.iv_photo_img);
        tv_picNum = findViewById(R.id.tv_picNum);
        et_rent = findViewById(R.id.et_rent);
        et_area = findViewById(R.id.et_area);

    }

    /**
     * Only an existing config fills the fields; for a new one pictureList stays null until
     * initImage replaces it with an empty list.
     */
    void initData() {
        if (config != null) {//数据初始化
            roomNum = config.getBedroom();
            hallNum = config.getLivingroom();
            toiletNum = config.getToilets();
            rentNum = config.getRentNum();
            depositNum = config.getDepositNum();

            tv_house_type.setText(RoomUtils.getRoomType(roomNum, hallNum, toiletNum));
            et_area.setText(AppUtils.doble2Str2(config.getArea()));
            et_rent.setText(AppUtils.doble2Str2(config.getRent()));
            tv_paymentNum.setText(RoomUtils.getRentCycle(config.getRentNum(), config.getDepositNum()));

            configRooms = config.getRoomApplies();
            if (configRooms != null) {
                // Shows the count of linked rooms followed by "间"; the label is left unchanged
                // when the config has no list.
                tv_rooms.setText(configRooms.size() + "间");
            }

            // 房间图片与配置项
            pictureList = config.pics;
            equipments = config.itemList;
            // Each saved equipment item is rebuilt as an editable row through createItem with no
            // public item.
            for (RoomItem item : equipments) {
                createItem(item, null);
            }
        }
        initImage();
    }

    /**
     * Guarantees pictureList is non-null, because getImages, saveOrUpdate and the picture list
     * screen all iterate or pass it; the cover shows only the first picture.
     */
    private void initImage() {
        if (pictureList == null) pictureList = new ArrayList<>();
        if (pictureList != null && pictureList.size() > 0) {
            tv_picNum.setText(pictureList.size() + "张");
            ImageOptions options = new ImageOptions.Builder()
                    .setFailureDrawableId(R.drawable.ic_pic_add_def)
                    .setLoadingDrawableId(R.drawable.ic_pic_add_def)
                    .setSize(Config.getCustomer_detail_pic_width(), Config.getCustomer_detail_pic_height())//设置大小，请尽量精确，可以让ImageView加载变得更快速
                    .build();
            String path = pictureList.get(0).getPath();
            // A picture without a local path falls back to its getWxutUrl value.
            if (StringUtils.isEmpty(path)) path = pictureList.get(0).getWxutUrl();
            ImageUtils.display(iv_photo_img, path, options);
        } else {
            tv_picNum.setText("0张");
            iv_photo_img.setImageResource(R.drawable.ic_pic_add_def);
        }
    }


    View.OnClickListener onClickListener = v -> {
        int id = v.getId();
        if (id == R.id.ll_head_left) {//返回
            back();
        } else if (id == R.id.btn_head_right) {//确定
            saveOrUpdate();
        }
    };


    /**
     * Only when adding does it walk the shared room list and reset any room tagged with this
     * configId to 0. For example, with configId 5, rooms chosen as 5 in RoomsSelectActivity return
     * to 0, so a cancelled new config claims no rooms. An edited config keeps its rooms.
     */
    private void back() {
        if (config == null) {
            for (Room room : selectRooms) {
                if (room.getConfigId() == configId) {
                    room.setConfigId(0);
                }
            }
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        back();
    }


    /**
     * Handles the clickable views by id; each child screen is tied to its own request code.
     */
    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        Intent intent;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_photo_img://进入房间配置图片列表
                intent = new Intent(mContext, PictureListActivity.class);
                bundle.putSerializable("pictureList", (Serializable) pictureList);
                // The picture list screen is told to allow at most 9 pictures.
                bundle.putInt("maxNum", 9);
                intent.putExtras(bundle);
                startActivityForResult(intent, photo);
                break;
            case R.id.tv_paymentNum://付款频率
                // The dialog gets the current counts and the label. The callback receives an int
                // array {rent, deposit} and only stores the numbers.
                DialogUtils.showPaymentNumDialog(mContext, rentNum, depositNum, tv_paymentNum, o -> {
                    int payment[] = (int[]) o;
                    rentNum = payment[0];
                    depositNum = payment[1];
                });
                break;
            case R.id.tv_house_type://房型
                // The callback's array is ordered {bedrooms, living rooms, toilets}.
                DialogUtils.showHouseTypeDialog(mContext, roomNum, hallNum, toiletNum, tv_house_type, o -> {
                    int roomTyps[] = (int[]) o;
                    roomNum = roomTyps[0];
                    hallNum = roomTyps[1];
                    toiletNum = roomTyps[2];
                });
                break;
            case R.id.ll_add_item://进入公共设备添加
                intent = new Intent(mContext, RoomPublicItemSelectActivity.class);
                startActivityForResult(intent, addPubItem);
                break;
            case R.id.ll_room_apply://选择关联房间
                intent = new Intent(mContext, RoomsSelectActivity.class);
                // Passes this config's id so the selection screen can relate rooms to it.
                bundle.putInt("configId", configId);
                intent.putExtras(bundle);
                startActivityForResult(intent, roomApply);
                break;
        }
    }

    /**
     * Expects either a saved item, shown with name and value, or a public item, shown with name
     * only. The name field is always disabled, so only the value can be edited, and the row is
     * appended to ll_equipment.
     */
    void createItem(RoomItem item, RoomPublicItem pubItem) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_house_room_item, null);
        ImageView iv_item_delete = view.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = view.findViewById(R.id.tv_delete_releay);
        EditText tv_item_key = view.findViewById(R.id.tv_item_key);

        iv_item_delete.setOnClickListener(v -> {
            // A row opens only when none is open, or the open one is back at x 0; otherwise the
            // tap closes the open row through resetSideDel.
            if (sideLayout == null || sideLayout.getX() == 0) {
                isshowdelanim = true;
                LinearLayout linearLayout = (LinearLayout) v.getParent();
                sideLayout = linearLayout;
                //获取删除按钮
                LinearLayout ll_item_right = (LinearLayout) linearLayout.getParent();
                TextView delete = ll_item_right.findViewById(R.id.tv_delete_releay);
                sideTextViwe = delete;
                int w = delete.getWidth();
                // Slides the row left by the delete button's width. With w = 120 px, the content
                // moves from 0 to -120, and the button comes into view at the right edge.
                TranslateAnimation a = new TranslateAnimation(0, -w, 0, 0);
                a.setDuration(400);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A TranslateAnimation only shifts drawing, so the bounds are moved with
                        // layout() afterwards. That keeps the delete button clickable at its new
                        // place and makes getX non-zero, which the check above relies on.
                        linearLayout.clearAnimation();
                        linearLayout.layout(-w, 0, linearLayout.getWidth() - w, linearLayout.getHeight());
                        delete.clearAnimation();
                        delete.layout(linearLayout.getWidth() - w, 0, linearLayout.getWidth(), delete.getHeight());
                        // Clearing the flag lets resetSideDel close this row later.
                        isshowdelanim = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                linearLayout.startAnimation(a);
                delete.startAnimation(a);
            } else {
                resetSideDel();
            }
        });

        tv_delete_releay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete text's grandparent is the row root that was added to ll_equipment.
                LinearLayout parent = (LinearLayout) v.getParent().getParent();
                // Clearing the references first makes a pending close animation's end callback
                // return early instead of laying out a removed row.
                sideLayout = null;//删除时先清空
                sideTextViwe = null;
                ll_equipment.removeView(parent);
            }
        });
        EditText tv_item_key1 = view.findViewById(R.id.tv_item_key);
        EditText tv_item_value = view.findViewById(R.id.tv_item_value);
        if (item != null) {
            tv_item_key1.setText(item.getItemName());
            tv_item_value.setText(item.getItemValue());
        } else {
            tv_item_key.requestFocus();
            tv_item_key1.setText(pubItem.getItemName());
        }
        tv_item_key1.setEnabled(false);
        ll_equipment.addView(view);
    }

    /**
     * Refuses while either animation is running, so opens and closes never overlap. Callers reach
     * it only with an open row, so both side references are set.
     */
    void resetSideDel() {
        if (isshowdelanim || ishideanim) return;
        ishideanim = true;
        //平移复原
        TranslateAnimation a2 = new TranslateAnimation(0, sideTextViwe.getWidth(), 0, 0);
        a2.setDuration(400);
        sideLayout.startAnimation(a2);
        sideTextViwe.startAnimation(a2);
        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ishideanim = false;
                // The row may have been deleted while the close animation ran.
                if (sideLayout == null) return;
                sideLayout.clearAnimation();
                // Restores the real bounds to x 0, matching the layout() call made when the row
                // opened.
                sideLayout.layout(0, 0, sideLayout.getWidth(), sideLayout.getHeight());
                sideTextViwe.clearAnimation();
                sideTextViwe.layout(sideLayout.getWidth(), 0, sideLayout.getWidth() + sideTextViwe.getWidth(), sideTextViwe.getHeight());
                //最后执行完之后才全部置空
                sideLayout = null;
                sideTextViwe = null;
                ishideanim = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Keeps only pictures whose upLoadStatus is 0. For statuses 0, 1, 0, two pictures are saved
     * and the other is dropped.
     */
    List<Picture> getImages() {
        List<Picture> newPictures = new ArrayList<>();
        for (Picture picture : pictureList) {
            if (picture.upLoadStatus == 0) newPictures.add(picture);
        }
        return newPictures;
    }

    /**
     * If any picture has a non-zero upload status, a dialog asks first. Its negative button,
     * labelled confirm, saves; the positive button, labelled cancel, only closes the dialog.
     */
    void saveOrUpdate() {
        if (AppUtils.isFastDoubleClick()) return;//过滤快速重复点击
        boolean hasOtherPhoto = false;
        for (Picture picture : pictureList) {
            if (picture.upLoadStatus != 0) {
                hasOtherPhoto = true;
                break;
            }
        }
        if (hasOtherPhoto) {
            new CustomDialog.Builder(mContext).setTitle(R.string.dlg_custom_title).setMessage(R.string.dlg_otherPhoto_desrict).setPositiveButton(R.string.dlg_bt_cancel, null).
                    setNegativeButton(R.string.dlg_bt_confirm, (dialog, which) -> {
                        saveOrUpdateConfig();
                    }
            ).create().show();
        } else {
            saveOrUpdateConfig();
        }
    }

    /**
     * Writes every edited value into the Room, creating it if needed, returns it under "config"
     * with RESULT_OK and closes. Area and rent text are parsed by AppUtils.str2Float2.
     */
    void saveOrUpdateConfig() {
        if (config == null) {//新增
            config = new Room();
        }
        config.setConfigId(configId);
        config.setBedroom(roomNum);
        config.setLivingroom(hallNum);
        config.setToilets(toiletNum);
        config.setArea(AppUtils.str2Float2(et_area.getText().toString()));
        config.setRent(AppUtils.str2Float2(et_rent.getText().toString()));
        config.setDepositNum(depositNum);
        config.setRentNum(rentNum);
        config.setRoomApplies(configRooms);
        config.pics = getImages();
        config.itemList = RoomUtils.getEquipments(ll_equipment);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("config", config);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Results are handled only for RESULT_OK. Pictures and linked rooms replace the old lists
     * entirely, while public items are appended as new rows without checking for duplicates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case photo:
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    initImage();
                    break;
                case addPubItem://设备
                    ArrayList<RoomPublicItem> pubItems = (ArrayList<RoomPublicItem>) data.getSerializableExtra("RoomPublicItems");
                    for (RoomPublicItem pubItem : pubItems) {
                        createItem(null, pubItem);
                    }
                    break;
                case roomApply://配置关联房间信息
                    configRooms = (List<String>) data.getSerializableExtra("configRooms");
                    // The label shows the new linked room count followed by "间".
                    tv_rooms.setText(configRooms.size() + "间");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /*****************侧滑删除**************/
    boolean isshowdelanim = false;
    /**
     * The two flags are true while the open or close animation runs. sideLayout and sideTextViwe
     * point at the currently opened row and its delete button, and are null when no row is open.
     */
    boolean ishideanim = false;
    LinearLayout sideLayout = null;
    TextView sideTextViwe = null;
}
