/*
 * Screen for entering one new room, either together with a brand-new house (isAddHouse) or inside
 * a house that already exists. The house, an optional room and bank accounts arrive in the
 * launching Intent. Form values come from the views and from picker screens whose results land in
 * onActivityResult. On save, getRoom and getHouse copy the form into the shared room and house
 * objects on the UI thread. A worker thread then posts them to the platform API and stores the
 * reply through the DAO layer, and the Handler finishes on the main thread by navigating,
 * broadcasting or reporting the error.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.AddressAMapActivity;
import brivario.project.rentalhouse.app.activity.house.AddressSearchActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.HouseApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.manager.AMapLocationManager;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class RoomAddActivity extends BaseActivity {
    private String houseName;
    private String address;
    private String province;
    private String city;
    private String district;
    private double longitude;//经度
    private double latitude;//纬度
    private Room room;
    private House house;
    private boolean isAddHouse;
    private boolean isUpdateHouse;
    private boolean saveAndRelease;
    /**
     * initAddRoom copies elv, totalFloor and maxFloor from the house only when its manageType is
     * 0; otherwise they keep their default 0. initRpView passes them to rp_view.
     */
    private int elv, curFloor, totalFloor, maxFloor;
    /**
     * These and rent/area are never assigned in this class, so rp_view starts from their default 0
     * values; the user's choices are read back from rp_view in getRoom.
     */
    private int roomNum, hallNum, toiletNum,rentNum,depositNum;
    private double rent, area;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them. photo works as
     * a case label because a final int with a constant initializer is a compile-time constant.
     */
    public final int photo = 1;
    public static final int addPubItem = 2;
    public static final int addHouseName = 3;
    public static final int addAddress = 4;
    /**
     * Replaced wholesale by the picture screen's result. getImages copies only entries with
     * upLoadStatus 0 into room.pics.
     */
    private List<Picture> pictureList;
    /**
     * Comes from the launching Intent's extras and may be null if the key is absent. It is passed
     * unchanged to HouseApi.addHouse and HouseDao.save.
     */
    private List<BankAccount> accounts = null;
    /**
     * getHouse sets configs and roomList to one-element lists holding the same room object.
     */
    private List<Room> configs;
    private List<Room> roomList;
    private List<RoomItem> equipments;

    private TextView tv_house_name, tv_address;
    private ImageView iv_house_name,iv_photo_img;
    private LinearLayout ll_house, ll_address,ll_image;
    private RentReleaseParmView rp_view;
    private EditText et_building_num, et_room_name;
    private LinearLayoutCompat ll_equipment;
    private LinearLayout ll_building_num;
    private ShapeTextView tv_release;
    private TextView tv_picNum;

    /**
     * Header back arrow; it goes through checkChange just like the hardware back key.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    checkChange();
                    break;
            }
        }
    };

    /**
     * Swipe-to-delete state for equipment rows. isshowdelanim is true while a reveal slide runs,
     * and ishideanim while a hide slide runs. sideLayout/sideTextViwe point at the one row
     * currently slid open, or are null.
     */
    boolean isshowdelanim = false;
    boolean ishideanim = false;
    LinearLayout sideLayout = null;
    TextView sideTextViwe = null;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_add);
        mContext=this;
        // Both extras may be absent. room stays null in that case and getRoom creates a fresh
        // Room.
        house=(House)this.getIntent().getSerializableExtra("house");
        room=(Room)this.getIntent().getSerializableExtra("room");
        this.accounts = getIntent().getExtras().getParcelableArrayList("accounts");
        isAddHouse = getIntent().getBooleanExtra("isAddHouse", false);

        //初始化
        PictureListActivity.isChange = false;

        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_addnewRoom);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    /**
     * Binds views once. The watcher on the room-name field enforces its 20-character limit.
     */
    void initView() {
        ll_house = findViewById(R.id.ll_house);
        ll_address = findViewById(R.id.ll_address);
        ll_image=findViewById(R.id.ll_image);
        tv_house_name = findViewById(R.id.tv_house_name);
        tv_address = findViewById(R.id.tv_address);
        iv_house_name = findViewById(R.id.iv_house_name);
        ll_building_num = findViewById(R.id.ll_building_num);
        tv_release = findViewById(R.id.tv_release);
        et_room_name = findViewById(R.id.et_room_name);
        et_building_num = findViewById(R.id.et_building_num);
        rp_view = findViewById(R.id.rp_view);
        ll_equipment = findViewById(R.id.ll_equipment);
        iv_photo_img = findViewById(R.id.iv_photo_img);
        tv_picNum=findViewById(R.id.tv_picNum);
        et_room_name.addTextChangedListener(textWatcher);
    }

    void initData() {
        pictureList = new ArrayList<>();

        // When adding a house, the house object from the Intent is shown directly. For a room in
        // an existing house, the house is first reloaded from the database.
        if(isAddHouse){
            initHouse();
        } else {
            initAddRoom();
        }
    }

    /**
     * The database read runs on a worker thread and the views are filled later on the UI thread
     * through runOnUiThread, because Android views may only be touched on the main thread. The
     * floor values must be set before initRpView runs, which is why both happen in that order
     * inside the same Runnable.
     */
    private void initAddRoom() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取最大楼层
                house=HouseDao.getById(house.getId());
                if(house.getManageType()==0){
                    elv = house.getElevator();
                    totalFloor= house.getTotalFloor();
                    maxFloor = house.getTotalFloor();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initHouse();
                        showBuildingNum();
                        initRpView();
                    }
                });
            }
        }).start();
    }

    /**
     * Copies the house's location into this screen's fields, so getHouse writes the same values
     * back unless a picker changes them.
     */
    private void initHouse(){
        houseName = house.getHouseName();
        province = house.getProvince();
        city = house.getCity();
        district = house.getDistrict();
        longitude= house.getLongitude();
        address = house.getAddress();
        latitude = house.getLatitude();
        tv_house_name.setText(houseName);

        // A house without an address counts as editable. The house row becomes clickable and the
        // address row and arrow are shown so the user can pick a location. A house with an address
        // is locked.
        isUpdateHouse = StringUtils.isEmpty(address);
        ll_house.setEnabled(isUpdateHouse);
        ll_address.setVisibility(isUpdateHouse ? View.VISIBLE : View.GONE);
        iv_house_name.setVisibility(isUpdateHouse ? View.VISIBLE : View.GONE);
        tv_house_name.setText(house.getHouseName());
        tv_address.setText(house.getAddress());
    }

    /**
     * Building number only applies when manageType is not 0.
     */
    private void showBuildingNum() {
        ll_building_num.setVisibility(house.getManageType()==0 ? View.GONE : View.VISIBLE);
    }

    private void initRpView() {
        // The final flag is true for manageType 0, the same case in which the house's elevator and
        // floor counts were loaded.
        rp_view.setFloor(elv, curFloor,totalFloor, maxFloor,house.getManageType()==0);
        rp_view.setHouseType(roomNum, hallNum, toiletNum);
        rp_view.setPaymentNum(rentNum,depositNum);
        rp_view.setRent(rent);
        rp_view.setArea(area);
    }

    /**
     * Save and release run the same validation and save path. The only difference is
     * saveAndRelease, which the Handler reads after success to decide whether to open
     * RoomUpdateActivity.
     */
    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_save:
                saveAndRelease=false;
                checkData();
                break;
            case R.id.tv_release:
                saveAndRelease=true;
                checkData();
                break;
            case R.id.ll_house:
                intent = new Intent(mContext, AddressSearchActivity.class);
                intent.putExtra("searchType", "HOUSE");
                // Falls back to the device's current location from AMapLocationManager when no
                // city is set or a coordinate is exactly 0, so the search starts near the user.
                intent.putExtra("city", StringUtils.isEmpty(this.city)? AMapLocationManager.getCity():this.city);
                intent.putExtra("longitude", this.longitude==0?AMapLocationManager.getLongitude():this.longitude);
                intent.putExtra("latitude", this.latitude==0?AMapLocationManager.getLatitude():this.latitude);
                startActivityForResult(intent, addHouseName);
                break;
            case R.id.ll_address:
                intent = new Intent(mContext, AddressAMapActivity.class);
                intent.putExtra("city", this.city);
                intent.putExtra("latitude", this.latitude);
                intent.putExtra("longitude", this.longitude);
                startActivityForResult(intent, addAddress);
                break;
            case R.id.ll_image:
                intent = new Intent(mContext, PictureListActivity.class);
                Bundle bundle = new Bundle();
                // pictureList is always an ArrayList here, so the Serializable cast holds. The
                // picker is told to allow at most 9 pictures.
                bundle.putSerializable("pictureList", (Serializable) pictureList);
                bundle.putInt("maxNum",9);
                intent.putExtras(bundle);
                startActivityForResult(intent, photo);
                break;
            case R.id.ll_add_item:
                intent = new Intent(this, RoomPublicItemSelectActivity.class);
                startActivityForResult(intent, addPubItem);
                break;
            default:
                break;
        }
    }

    /**
     * Adds one equipment row to ll_equipment. A non-null item restores an existing RoomItem's name
     * and value; otherwise itemPub supplies only the name. The key field is disabled so only the
     * value can be typed. RoomUtils.getEquipments later reads these rows back in getRoom.
     */
    void createItem(RoomItem item, RoomPublicItem itemPub) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_house_room_item, null);
        ImageView iv_item_delete = view.findViewById(R.id.iv_item_delete);
        TextView tv_delete = view.findViewById(R.id.tv_delete_releay);
        EditText tv_item_key = view.findViewById(R.id.tv_item_key);


        iv_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If another row is already slid open (its left edge moved off 0), the tap closes
                // it instead of opening a second one.
                if (sideLayout != null && sideLayout.getX() != 0) {
                    resetSideDel();
                }
                else {
                    isshowdelanim = true;
                    sideLayout = (LinearLayout) v.getParent();
                    sideTextViwe = (TextView) ((LinearLayout) sideLayout.getParent()).findViewById(R.id.tv_delete_releay);
                    final TextView tv_item = sideTextViwe;
                    // The slide distance equals the delete label's width. With an 80px label, the
                    // row moves from x 0 to x -80 and the label moves the same 80px into view.
                    final int scrollX = tv_item.getWidth();
                    final LinearLayout    linearLayout1 = sideLayout;
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, -scrollX, 0, 0);
                    translateAnimation.setDuration(400);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A TranslateAnimation only moves the drawing, not the hit area. After
                            // it ends, the animation is cleared and layout() places the row and
                            // label at the shifted position so the revealed delete label can
                            // actually be clicked.
                            linearLayout1.clearAnimation();
                            linearLayout1.layout(-scrollX, 0, linearLayout1.getWidth() - scrollX, linearLayout1.getHeight());

                            tv_item.clearAnimation();
                            // The label occupies the last scrollX pixels of the row's width, e.g.
                            // 920 to 1000 for a 1000px row and an 80px label.
                            tv_item.layout( linearLayout1.getWidth() - scrollX, 0,linearLayout1.getWidth(), tv_item.getHeight());
                            isshowdelanim=false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    linearLayout1.startAnimation(translateAnimation);
                    tv_item.startAnimation(translateAnimation);
                }
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete label's grandparent is the inflated row that was added to
                // ll_equipment. Clearing the swipe references first lets a pending hide animation
                // end see null and just reset its flag.
                LinearLayout linearLayout1 = (LinearLayout) v.getParent().getParent();
                sideLayout = null;
                sideTextViwe = null;
                ll_equipment.removeView(linearLayout1);
            }
        });
        EditText et_itemKey = view.findViewById(R.id.tv_item_key);
        EditText et_itemValue = view.findViewById(R.id.tv_item_value);

        if (item != null) {
            et_itemKey.setText(item.getItemName());
            et_itemValue.setText(item.getItemValue());
        } else {
            tv_item_key.requestFocus();
            et_itemKey.setText(itemPub.getItemName());
        }
        et_itemKey.setEnabled(false);
        ll_equipment.addView(view);
    }


    /**
     * Ignored while either slide is running, so taps during an animation cannot start a second one
     * on half-moved views. It slides the open row back right by the label's width.
     */
    void resetSideDel() {
        if (!isshowdelanim && !ishideanim) {
            ishideanim = true;
            TranslateAnimation translateAnimation2 = new TranslateAnimation(0, sideTextViwe.getWidth(), 0, 0);
            translateAnimation2.setDuration(400);
            sideLayout.startAnimation(translateAnimation2);
            sideTextViwe.startAnimation(translateAnimation2);
            translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The open row may have been deleted while this animation ran, in which case
                    // there is nothing to lay out.
                    if (sideLayout == null) {
                        ishideanim = false;
                        return;
                    }
                    sideLayout.clearAnimation();
                    // Restores the row to left 0 and parks the label just past the row's right
                    // edge, hidden again.
                    sideLayout.layout(0, 0, sideLayout.getWidth(), sideLayout.getHeight());
                    sideTextViwe.clearAnimation();
                    sideTextViwe.layout(sideLayout.getWidth(), 0, sideLayout.getWidth() + sideTextViwe.getWidth(), sideTextViwe.getHeight());
                    sideLayout = null;
                    sideTextViwe = null;
                    ishideanim = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * 点击保存按钮操作：校验地址和房间名，存在未上传的图片时先确认
     */
    private void checkData(){
        // Drops a second tap that arrives too soon, so one save cannot start two uploads.
        if (AppUtils.isFastDoubleClick())
            return;

        if(StringUtils.isEmpty(tv_address.getText().toString())){
            showMessgeDialog(0, R.string.not_house_address);
            return;
        }
        if (StringUtils.isEmpty(et_room_name.getText().toString())) {
            Tools.Toast_S(mContext, R.string.not_room_name);
            return;
        }

        // Any picture whose upLoadStatus is not 0 triggers a confirmation, since getImages will
        // leave such pictures out of the saved room.
        boolean hasOther = false;
        for(Picture pic:pictureList){
            if(pic.upLoadStatus!=0){
                hasOther=true;
                break;
            }
        }

        if(hasOther){
            // The confirm-labelled button is registered as the negative button and runs
            // saveOrUpdate. The cancel-labelled button just closes the dialog and nothing is
            // saved.
            new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.dlg_otherPhoto_desrict).setPositiveButton(R.string.dlg_bt_cancel, null)
                    .setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveOrUpdate();
                        }
                    }).create().show();
        } else {
            saveOrUpdate();
        }
    }

    private void saveOrUpdate(){
        if(isAddHouse)
            addHouse();
        else
            addRoom();
    }

    /**
     * 添加房屋并保存至平台
     */
    void addHouse(){
        // getHouse reads the views, so it runs on the UI thread before the worker starts. The
        // worker then only uses the already-filled house and room.
        getHouse();
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On SUCCESS, the response is parsed back into house, rooms and configs, then
                // saved locally. A local save failure rewrites resultCode to DbException so the
                // Handler treats the whole operation as failed.
                AppApi.AppApiResponse response= HouseApi.addHouse(house,accounts, null, roomList, configs,room.getBuildingNo());
                if ("SUCCESS".equals(response.resultCode)) {
                    List<Room> rooms=new ArrayList<>();
                    rooms.add(room);
                    HouseApi.parseHoseAdd(response.content.toString(), house, rooms, configs);
                    if(!HouseDao.save(house,rooms,accounts,null))
                        response.resultCode= "DbException";
                }

                // what 1 is the only value the Handler acts on for navigation. Sending the
                // response through the Handler moves the result handling back to the main thread.
                Message message = handler.obtainMessage(1);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * 添加房间并保存至平台
     */
    void addRoom(){
        getHouse();
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response=RoomApi.addRoom(house,room);
                if ("SUCCESS".equals(response.resultCode)) {
                    // The server assigns the room id and sort number. Each equipment item gets the
                    // new room id before RoomDao.save stores room and items together.
                    String roomId= AppUtils.getStrByJson(response.content,"RoomId");
                    int orderno = AppUtils.getIdByJson(response.content,"SortNo");
                    room.setId(roomId);
                    room.setOrderNum(orderno);
                    if(room.itemList!=null&&room.itemList.size()>0){
                        for(RoomItem it:room.itemList){
                            it.setRoomId(room.getId());
                        }
                    }
                    if(!RoomDao.save(house, room))
                        response.resultCode= "DbException";
                }
                Message message = handler.obtainMessage(1);
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * getRoom runs first so room exists and already holds the elevator and floor count copied into
     * the house. The address fields come from this screen's state as last set by initHouse or the
     * pickers.
     */
    private void getHouse(){
        getRoom();
        house.setElevator(room.getElevator());
        house.setTotalFloor(room.getTotalFloor());

        house.setProvince(province);
        house.setCity(city);
        house.setDistrict(district);
        house.setLatitude(latitude);
        house.setLongitude(longitude);
        house.setAddress(address);
        house.setHouseName(houseName);

        roomList=new ArrayList<>();
        roomList.add(room);
        configs = new ArrayList<>();
        configs.add(room);
    }

    /**
     * Creates the Room when the Intent supplied none, then overwrites every form-backed field.
     * Calling it twice on the same screen simply re-reads the current views.
     */
    private void getRoom(){
        if(room==null)
            room = new Room();
        if (house != null)
            room.setHouseId(house.getId());
        room.setRoomName(et_room_name.getText().toString());
        room.setBuildingNo(et_building_num.getText().toString());
        room.setFloor(rp_view.getCurFloorIndex());
        room.setTotalFloor(rp_view.getTotalFloorIndex());
        room.setElevator(rp_view.getElvIndex());
        room.setBedroom(rp_view.getRoomNum());
        room.setLivingroom(rp_view.getHallNum());
        room.setToilets(rp_view.getToiletNum());
        room.setArea(rp_view.getArea());
        room.setRent(rp_view.getRent());
        room.setDepositNum(rp_view.getDepositNum());
        room.setRentNum(rp_view.getRentNum());
        room.pics=getImages();

        room.itemList=RoomUtils.getEquipments(ll_equipment);
    }

    /**
     * Keeps only pictures with upLoadStatus 0. Statuses 0, 1, 0 give a list of 2 pictures.
     */
    List<Picture> getImages(){
        List<Picture> pics=new ArrayList<>();
        for(Picture pic:pictureList){
            if(pic.upLoadStatus==0){
                pics.add(pic);
            }
        }
        return pics;
    }


    /**
     * Caps the room name at 20 characters. temp is captured before each change and its length is
     * compared afterwards.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        private int byteCount;

        String regEx = "[\\u4e00-\\u9fa5]";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = et_room_name.getSelectionStart();
            editEnd = et_room_name.getSelectionEnd();


            byteCount = temp.length();
            if (byteCount > 20) {
                Tools.Toast_S(RoomAddActivity.this, "房间名称最多20个字");
                // Deletes from one position before the cursor to the selection end, removing the
                // character just typed. Typing a 21st character at the end (cursor 21) deletes
                // range 20 to 21 and leaves 20. setText re-runs the watcher, and setSelection then
                // puts the cursor at the end.
                s.delete(editStart - 1, editEnd);
                et_room_name.setText(s);
                et_room_name.setSelection(s.length());
            }
        }

        // Counts matches of the CJK Unified Ideographs range in regEx. The pattern has no groups,
        // so groupCount() is 0 and each match adds exactly 1.
        private int getChineseCount(String description) {
            Pattern p2 = Pattern.compile(regEx);
            Matcher m2 = p2.matcher(description);
            int count2 = 0;
            while (m2.find()) {
                for (int i = 0; i <= m2.groupCount(); i++) {
                    count2 = count2 + 1;
                }
            }
            return count2;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing. Every case below assumes data is non-null on
        // RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case photo:
                    // Replaces the whole list with the picker's copy, then refreshes the thumbnail
                    // and count views.
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    RoomUtils.createImages(iv_photo_img, tv_picNum,pictureList);
                    break;
                case addPubItem:
                    ArrayList<RoomPublicItem> items = (ArrayList<RoomPublicItem>) data.getSerializableExtra("RoomPublicItems");
                    // Adds one value-editable row per chosen public item, keeping rows already on
                    // screen.
                    for (RoomPublicItem item : items) {
                        createItem(null, item);
                    }
                    break;
                case addHouseName:
                    houseName = data.getStringExtra("houseName");
                    // A typed name comes back as houseName. Otherwise the chosen POI supplies the
                    // title, plus province/city/district, coordinates and an address built from
                    // its area name and snippet. The POI's location is skipped if a map address
                    // was already chosen, so an explicit map pick wins.
                    if(TextUtils.isEmpty(houseName)){
                        item=data.getParcelableExtra("poiItem");
                        houseName=item.getTitle();
                        if(regeocodeAddress==null){
                            setAddAddress(item.getProvinceName(), item.getCityName(),item.getAdName(),item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude());
                            address=item.getAdName()+item.getSnippet();
                        }
                    }
                    tv_house_name.setText(houseName);
                    tv_address.setText(address);
                    break;
                case addAddress:
                    // A map pick with a reverse-geocode result sets province/city/district and
                    // coordinates. Without one, they are cleared to empty strings and 0, and only
                    // the address text is kept.
                    regeocodeAddress=data.getParcelableExtra("regeocodeAddress");
                    address=data.getStringExtra("address");
                    if(regeocodeAddress!=null){
                        setAddAddress(regeocodeAddress.getProvince(), regeocodeAddress.getCity(),regeocodeAddress.getDistrict(), data.getDoubleExtra("latitude", 0),data.getDoubleExtra("longitude", 0));
                    }else {
                        setAddAddress("","","",0,0);
                    }
                    tv_address.setText(address);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setAddAddress(String province,String city,String district,double latitude,double longitude) {

        this.province=province;
        this.city=city;
        this.district=district;
        this.latitude=latitude;
        this.longitude=longitude;
    }

    /**
     * Kept across results: regeocodeAddress decides whether a later house-name pick may overwrite
     * the location.
     */
    private RegeocodeAddress regeocodeAddress;
    private PoiItem item;

    @Override
    public void onBackPressed() {
        checkChange();
    }

    /**
     * Asks for confirmation only when the picture screen reported a change. Edits to other fields
     * leave without a prompt.
     */
    void checkChange() {
        if (PictureListActivity.isChange) {
            new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title)
                    .setMessage(R.string.text_hint_info_change).setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        } else {
            finish();
        }
    }


    /**
     * Created during construction on the main thread, so handleMessage runs there. It is safe to
     * touch views and start activities from it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            // On success, a new house opens its room list and announces the house addition, while
            // a new room only announces the room addition. With saveAndRelease set,
            // RoomUpdateActivity is also opened for the saved room with currRoomStatus 1. On
            // failure the screen stays open so the user can retry.
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 1) {
                    if (isAddHouse) {
                        Intent intent= new Intent(mContext, RoomListActivity.class);
                        intent.putExtra("house",house);
                        startActivity(intent);
                        RoomAddActivity.this.sendBroadcast("brivario.project.rentalhouse.app.common.Constants.HouseAdd");
                    } else {
                        RoomAddActivity.this.sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomAdd");
                    }

                    if(saveAndRelease){
                        Intent intent=new Intent(mContext,RoomUpdateActivity.class);
                        intent.putExtra("houseId",house.getId());
                        intent.putExtra("roomId",room.getId());
                        intent.putExtra("currRoomStatus",1);
                        startActivity(intent);
                    }
                }
                RoomAddActivity.this.finish();
            } else {
                handleError(response);
            }
        }
    };

}
