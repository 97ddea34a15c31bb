/*
 * Edits a room or publishes it for rent, depending on the mode passed in the currRoomStatus extra.
 * initData loads the house, room, rental record, pictures, equipment rows and tag selections from
 * the DAOs on a worker thread, then fills the form on the UI thread. Screens started for a result
 * can replace the pictures, add equipment rows, set the house name or map address, or pick another
 * house; each of these updates the location fields the activity keeps. On save, checkData
 * validates the form and getRoom copies it back into house, room and forRent. updateRoom then
 * sends them to the server and the local database on a worker thread, and the handler finishes,
 * offers sharing or reports the error on the UI thread.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.example.supertextview.SuperTextView;
import com.google.android.flexbox.FlexboxLayout;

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
import brivario.project.rentalhouse.app.activity.quick.forRent.HouseEditActivity;
import brivario.project.rentalhouse.app.activity.quick.forRent.HouseForRentSelectActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.RoomApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HighLightsDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RequireDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.entity.HighLights;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.Require;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomPublicItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;
import brivario.project.rentalhouse.app.widgets.SegmentView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.CommonPopupWindow;
import brivario.project.rentalhouse.app.widgets.popupWindow.RentSharePopView;

public class RoomUpdateActivity extends BaseActivity {

    /**
     * Screen modes, read from the currRoomStatus extra with UPDATE as the default; every mode
     * except UPDATE validates the rent fields and marks the record as published after a successful
     * save.
     */
    public static final int UPDATE = 0;
    public static final int RENT_FROM_ROOM = 1;
    public static final int RENT_NEW_HOUSE = 2;
    public static final int RENT_FROM_LIST = 3;
    /**
     * Request codes for startActivityForResult; they are matched only in onActivityResult, so
     * photo sharing the value 1 with RENT_FROM_ROOM does not clash. addPubItem (2) is also the
     * message code the save thread posts to the handler.
     */
    public final int photo = 1;
    public static final int addPubItem = 2;
    public static final int addHouseName = 3;
    public static final int addAddress = 4;
    public static final int selectHouse = 5;

    private String houseId;
    private String roomId;

    /**
     * Form views bound in initView; every later step assumes they are non-null, so initView must
     * run before initData.
     */
    private LinearLayout ll_house, ll_address, ll_check_in, ll_content, ll_building_num, ll_image, ll_rent_type;
    private TextView tv_house_name, tv_address, tv_picNum, tv_check_in;
    private EditText et_room_name, et_building_num, et_name, et_phone;
    private SuperTextView tv_house_type;
    private FlexboxLayout fbl_high_light, fbl_require;
    private ImageView iv_photo_img, iv_house_name, iv_address;
    private SegmentView sv_rent_type, sv_gender;
    private RentReleaseParmView rp_view;
    private LinearLayoutCompat ll_equipment;
    private Context mContext;
    /**
     * Rental record for the room; it starts empty so initRoom can read its contact even when no
     * record was loaded, and the DAO result replaces it in every mode except RENT_NEW_HOUSE.
     */
    private ForRent forRent = new ForRent();

    private Room room;
    private House house;
    /**
     * pictureList holds every picture, including ones whose upLoadStatus is not 0; only status 0
     * pictures are sent on save. highLightses and requires are the full catalogs, while
     * tempLightses and tempRequires are the room's saved choices used to pre-check them.
     */
    private List<Picture> pictureList = new ArrayList<>();
    private List<RoomItem> equipments = new ArrayList<>();
    private List<HighLights> highLightses = new ArrayList<>();
    private List<Require> requires = new ArrayList<>();
    private List<RoomRequire> tempRequires = new ArrayList<>();
    private List<RoomHighLights> tempLightses = new ArrayList<>();

    /**
     * Working copies of the room's floor, layout, payment and size values, filled from the house
     * and room and pushed into rp_view by initRpView.
     */
    private int elv, curFloor, totalFloor, roomNum, hallNum, toiletNum;
    private int rentNum, depositNum;
    private double rent, area;
    private PoiItem item;
    /**
     * Location fields filled by initHouse and setAddAddress and written into the house by getRoom;
     * only the house name is taken from the text view instead.
     */
    private String province, city, address, district, region, houseName, townShip;
    private RegeocodeAddress regeocodeAddress;

    private double latitude, longitude;
    /**
     * isEmptyAddress decides whether the house and address rows are editable; isShowShare makes
     * the back key close the screen with RESULT_OK once the share popup has been shown.
     */
    private boolean isEmptyAddress, isShowShare;
    /**
     * maxFloor is set only when isBluk is true while loading, so otherwise it stays 0 when passed
     * to rp_view.
     */
    private int maxFloor, currRoomStatus;
    private WeixinShareManager wsm;
    private Bitmap thumb;


    /**
     * The header's left button goes through the unsaved-picture check and the right button starts
     * validation and saving.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    checkChange();
                    break;
                case R.id.btn_head_right:
                    checkData();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initHead because the title and button text depend on
        // currRoomStatus.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_update);
        mContext = this;
        houseId = getIntent().getStringExtra("houseId");
        roomId = getIntent().getStringExtra("roomId");
        room = (Room) getIntent().getSerializableExtra("room");
        currRoomStatus = getIntent().getIntExtra("currRoomStatus", UPDATE);
        // The flag is cleared so that checkChange only warns about picture edits made during this
        // screen's lifetime.
        PictureListActivity.isChange = false;
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The same title and button are later overridden by changeHead for RENT_FROM_LIST once the
        // rental status is known.
        tv_head_middle.setText(currRoomStatus == UPDATE ? R.string.head_title_editRoom : R.string.head_title_room_release);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setText(currRoomStatus == UPDATE ? R.string.save : R.string.release);
        btn_head_right.setOnClickListener(onClickListener);
    }

    void initView() {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_rent_type = (LinearLayout) findViewById(R.id.ll_rent_type);
        ll_house = (LinearLayout) findViewById(R.id.ll_house);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_image = (LinearLayout) findViewById(R.id.ll_image);
        ll_check_in = findViewById(R.id.ll_check_in);

        tv_house_type = findViewById(R.id.tv_house_type);
        tv_check_in = findViewById(R.id.tv_check_in);
        iv_house_name = findViewById(R.id.iv_house_name);
        iv_address = findViewById(R.id.iv_address);
        tv_house_name = (TextView) findViewById(R.id.tv_house_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_building_num = (LinearLayout) findViewById(R.id.ll_building_num);

        et_room_name = (EditText) findViewById(R.id.et_room_name);
        et_building_num = (EditText) findViewById(R.id.et_building_num);
        sv_rent_type = findViewById(R.id.sv_rent_type);
        sv_gender = findViewById(R.id.sv_gender);
        rp_view = (RentReleaseParmView) findViewById(R.id.rp_view);
        ll_equipment = (LinearLayoutCompat) findViewById(R.id.ll_equipment);
        iv_photo_img = (ImageView) findViewById(R.id.iv_photo_img);
        tv_picNum = (TextView) findViewById(R.id.tv_picNum);
        fbl_high_light = (FlexboxLayout) findViewById(R.id.fbl_high_light);
        fbl_require = (FlexboxLayout) findViewById(R.id.fbl_require);

        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        // The watcher caps the room name length; it is the only field in this form with a
        // listener.
        et_room_name.addTextChangedListener(textWatcher);

    }

    void initData() {
        // The share manager is fetched here and used later by sendShare.
        wsm = WeixinShareManager.getInstance(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A brand-new house has nothing stored yet, so only the tag catalogs are loaded in
                // that mode.
                if (currRoomStatus != RENT_NEW_HOUSE) {
                    house = HouseDao.getById(houseId);
                    room = RoomDao.getById(roomId);
                    forRent = ForRentDao.getById(roomId);
                    pictureList = PictureDao.getListById(roomId);
                    equipments = RoomItemDao.getListById(roomId);
                    tempLightses = HighLightsDao.getListById(roomId);
                    tempRequires = RequireDao.getListById(roomId);
                    // isBluk reads the house just loaded, so this must come after the house query;
                    // the elevator and total floor set here are overwritten by initRoom when a
                    // room exists, but maxFloor keeps the house value.
                    if (isBluk()) {
                        elv = house.getElevator();
                        totalFloor = house.getTotalFloor();
                        maxFloor = house.getTotalFloor();
                    }
                }
                // The catalogs are loaded in every mode so the tag chips can always be drawn.
                highLightses = HighLightsDao.getList();
                requires = RequireDao.getList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The order matters: initRoom fills the numeric fields that initRpView
                        // passes on, and showBuildingNum depends on the house loaded by the worker
                        // thread.
                        changeHead();
                        initHouse();
                        initRoom();
                        showBuildingNum();
                        initRpView();
                        RoomUtils.createImages(iv_photo_img, tv_picNum, pictureList);
                        initEquipments();
                        initHighLights(tempLightses);
                        initRequires(tempRequires);
                    }
                });
            }
        }).start();

    }

    /**
     * For RENT_FROM_LIST the title and button text change, with the button showing the publish
     * text when the record's status is 0 and the save-and-update text otherwise; status 1 is what
     * updateRoom sets on a successful publish.
     */
    private void changeHead() {
        if (currRoomStatus == RoomUpdateActivity.RENT_FROM_LIST) {
            tv_head_middle.setText("发布招租");
            if (forRent.getStatus() == 0) {
                btn_head_right.setText("发布");
            } else {
                btn_head_right.setText("保存并更新");
            }

        }
    }

    /**
     * Copies the house's location into the activity's fields so a save without address changes
     * writes them back unchanged; the name and address rows can be edited only when the stored
     * address is empty.
     */
    private void initHouse() {
        if (house != null) {
            province = house.getProvince();
            city = house.getCity();
            district = house.getDistrict();
            address = house.getAddress();
            longitude = house.getLongitude();
            latitude = house.getLatitude();
            region = house.getRegion();
            townShip = house.getTownShip();

            isEmptyAddress = TextUtils.isEmpty(house.getAddress());
            tv_house_name.setText(house.getHouseName());
            tv_address.setText(house.getAddress());
            ll_house.setEnabled(isEmptyAddress);
            iv_house_name.setVisibility(isEmptyAddress ? View.VISIBLE : View.GONE);
            ll_address.setEnabled(isEmptyAddress);
            // In edit mode the address row is shown only when it can still be filled, and the
            // house type is hidden.
            if (currRoomStatus == UPDATE) {
                ll_address.setVisibility(isEmptyAddress ? View.VISIBLE : View.GONE);
                tv_house_type.setVisibility(View.GONE);
            } else {
                // When renting a new house the house row is always clickable so a house can be
                // chosen or created, even if the current house has an address.
                if (currRoomStatus == RENT_NEW_HOUSE) {
                    ll_house.setEnabled(true);
                    iv_house_name.setVisibility(View.VISIBLE);
                }
                ll_address.setVisibility(View.VISIBLE);
                iv_address.setVisibility(isEmptyAddress ? View.VISIBLE : View.GONE);
                tv_house_type.setVisibility(View.VISIBLE);
                // House types are stored starting at 1, so type 1 shows the first name in the
                // Config array.
                tv_house_type.setRightString(Config.getHouseTypeNames()[house.getHouseType() - 1]);
            }
        } else {
            // With no house yet, for example a new house before one is picked, the address and
            // type rows stay hidden.
            ll_address.setVisibility(View.GONE);
            tv_house_type.setVisibility(View.GONE);
        }
    }


    /**
     * Copies the saved room into the form fields; the rental contact comes from the room's own
     * record when it has one, otherwise from the last contact saved in Config.
     */
    private void initRoom() {
        if (room != null) {
            et_room_name.setText(room.getRoomName());
            et_building_num.setText(room.getBuildingNo());
            elv = room.getElevator();
            curFloor = room.getFloor();
            totalFloor = room.getTotalFloor();
            roomNum = room.getBedroom();
            hallNum = room.getLivingroom();
            toiletNum = room.getToilets();
            rentNum = room.getRentNum();
            depositNum = room.getDepositNum();
            rent = room.getRent();
            area = room.getArea();
        }
        sv_rent_type.setText("整租", "合租");
        sv_gender.setText("女士", "先生");
        // The check-in date defaults to today and is replaced by setRentInfo when the record holds
        // a date.
        tv_check_in.setText(CalendarUtils.getCurrentDate());
        String rentContact = Config.getRentContact();
        if (!TextUtils.isEmpty(forRent.getContact())) {//房源已出租过
            setRentInfo();
        } else {
            if (!TextUtils.isEmpty(rentContact)) {
                // saved as contact&tel&gender
                String[] res = rentContact.split("&");
                forRent.setContact(res[0]);
                forRent.setTel(res[1]);
                forRent.setGender(Integer.parseInt(res[2]));
                setRentInfo();
            } else {
                // With no saved contact at all, the left gender segment is unchecked.
                sv_gender.setLeftChecked(false);
            }
        }
        // Check-in date and rent type only matter when publishing, so both rows are hidden in
        // UPDATE mode.
        ll_check_in.setVisibility(currRoomStatus == UPDATE ? View.GONE : View.VISIBLE);
        ll_rent_type.setVisibility(currRoomStatus == UPDATE ? View.GONE : View.VISIBLE);
    }

    /**
     * Segment index 0 maps to the left option: rent type 0 checks the first rent label, and gender
     * 0 checks the first gender label.
     */
    private void setRentInfo() {
        et_name.setText(forRent.getContact());
        et_phone.setText(forRent.getTel());
        sv_rent_type.setLeftChecked(forRent.getRentType() == 0);
        sv_gender.setLeftChecked(forRent.getGender() == 0);
        if (!StringUtils.isEmpty(forRent.getCheckInDate())) {
            tv_check_in.setText(forRent.getCheckInDate());
        }
    }

    private void showBuildingNum() {
        // The building-number row is shown only when isBluk is false.
        ll_building_num.setVisibility(isBluk() ? View.GONE : View.VISIBLE);
    }


    private void initRpView() {
        // Passes the values gathered by initHouse and initRoom; when neither source set them they
        // are still 0.
        rp_view.setFloor(elv, curFloor, totalFloor, maxFloor, isBluk());
        rp_view.setHouseType(roomNum, hallNum, toiletNum);
        rp_view.setPaymentNum(rentNum, depositNum);
        rp_view.setRent(rent);
        rp_view.setArea(area);
    }

    /**
     * Adds one editable row per saved equipment item, using createItem with the stored key and
     * value.
     */
    private void initEquipments() {
        if (equipments != null && equipments.size() > 0) {
            for (RoomItem item : equipments)
                createItem(item, null);
        }
    }

    /**
     * Marks each catalog entry whose name matches one of the room's saved entries, comparing every
     * pair by name, then draws the chips from the catalog with their checked state.
     */
    private void initHighLights(List<RoomHighLights> tempLightses) {
        if (tempLightses != null && highLightses != null) {
            for (HighLights h : highLightses) {
                for (RoomHighLights r : tempLightses)
                    if (h.getHighLightName().equals(r.getLightName())) {
                        h.setChecked(true);
                    }
            }
        }
        RoomUtils.createHighLights(mContext, fbl_high_light, highLightses, true);
    }

    /**
     * Same matching as initHighLights, applied to the requirement catalog and drawn into
     * fbl_require.
     */
    private void initRequires(List<RoomRequire> tempRequires) {
        if (tempRequires != null && requires != null) {
            for (Require r : requires) {
                for (RoomRequire rr : tempRequires)
                    if (r.getRequireName().equals(rr.getRequireName())) {
                        r.setChecked(true);
                    }
            }
        }
        RoomUtils.createRequires(mContext, fbl_require, requires, true);

    }


    @Override
    public void onBaseClick(View v) {
        super.onBaseClick(v);
        switch (v.getId()) {
            case R.id.ll_image:
                // The picture editor receives the full list and a limit of 9 pictures and returns
                // the new list under the same key in onActivityResult.
                intent = new Intent(mContext, PictureListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("pictureList", (Serializable) pictureList);
                bundle.putInt("maxNum", 9);
                intent.putExtras(bundle);
                startActivityForResult(intent, photo);
                break;
            case R.id.ll_add_item:
                intent = new Intent(this, RoomPublicItemSelectActivity.class);
                startActivityForResult(intent, addPubItem);
                break;
            case R.id.ll_house:
                // The house count is read off the main thread; with no houses the house editor
                // opens, otherwise the house picker, and both return through selectHouse.
                if (currRoomStatus == RENT_NEW_HOUSE) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final long houseCount = HouseDao.getHouseCount();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (houseCount == 0) {
                                        intent = new Intent(mContext, HouseEditActivity.class);
                                        startActivityForResult(intent, selectHouse);
                                    } else {
                                        intent = new Intent(mContext, HouseForRentSelectActivity.class);
                                        startActivityForResult(intent, selectHouse);
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // For an existing house the name can be searched only while its address is
                    // empty, matching the row's enabled state set in initHouse.
                    if (isEmptyAddress) {
                        intent = new Intent(mContext, AddressSearchActivity.class);
                        intent.putExtra("searchType", "HOUSE");
                        startActivityForResult(intent, addHouseName);
                    }
                }
                break;
            case R.id.ll_address:
                intent = new Intent(mContext, AddressAMapActivity.class);
                startActivityForResult(intent, addAddress);
                break;
            case R.id.ll_check_in:
                DialogUtils.showDataDialog(mContext, tv_check_in, R.string.text_rent_release_check_in_date, 0, null, null, null);
                break;
        }
    }

    /**
     * intent is reused by every launch in onBaseClick. The two flags block a new slide animation
     * while one is running, and sideLayout and sideTextViwe track the one equipment row currently
     * slid open.
     */
    Intent intent = null;
    boolean isshowdelanim = false;
    boolean ishideanim = false;
    LinearLayout sideLayout = null;
    TextView sideTextViwe = null;


    /**
     * Adds one equipment row, either from a saved RoomItem with its value or, when roomItem is
     * null, from a RoomPublicItem name with empty value; in that case item must not be null. The
     * key field is disabled so only the value can be edited.
     */
    void createItem(RoomItem roomItem, RoomPublicItem item) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View roomItemView = inflater.inflate(R.layout.item_house_room_item, null);
        ImageView iv_item_delete = roomItemView.findViewById(R.id.iv_item_delete);
        TextView tv_delete_releay = roomItemView.findViewById(R.id.tv_delete_releay);
        iv_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Only one row may be open at a time: if a row is already shifted, this tap closes
                // it and does not open a new one.
                if (sideLayout != null && sideLayout.getX() != 0) {
                    resetSideDel();
                    return;
                }
                isshowdelanim = true;
                final LinearLayout parent = (LinearLayout) view.getParent();
                sideLayout = parent;
                final TextView tv_delete_releay = ((LinearLayout) parent.getParent()).findViewById(R.id.tv_delete_releay);
                sideTextViwe = tv_delete_releay;
                // The row slides left by the delete button's width to reveal it; both views share
                // one animation so they move together.
                int width = tv_delete_releay.getWidth();
                TranslateAnimation animation = new TranslateAnimation(0f, -width, 0f, 0f);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        parent.clearAnimation();
                        // TranslateAnimation moves only the drawing, so after it ends the views
                        // are laid out at their final place. For example, with a button width of
                        // 120 and a row width of 1000, the row spans -120 to 880 and the button
                        // 880 to 1000.
                        parent.layout(-width, 0, parent.getWidth() - width, parent.getHeight());   //在左边

                        tv_delete_releay.clearAnimation();
                        tv_delete_releay.layout(parent.getWidth() - width, 0, parent.getWidth(), tv_delete_releay.getHeight());    //在右边
                        isshowdelanim = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                parent.startAnimation(animation);
                tv_delete_releay.startAnimation(animation);
            }
        });
        tv_delete_releay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting removes the whole outer row and clears the tracked open row so the next
                // tap is not treated as closing one.
                LinearLayout parent = ((LinearLayout) view.getParent().getParent());
                sideLayout = null;
                sideTextViwe = null;
                ll_equipment.removeView(parent);
            }
        });

        EditText tv_item_key = roomItemView.findViewById(R.id.tv_item_key);
        EditText tv_item_value = roomItemView.findViewById(R.id.tv_item_value);
        if (roomItem != null) {
            tv_item_key.setText(roomItem.getItemName());
            tv_item_value.setText(roomItem.getItemValue());
        } else {
            tv_item_key.requestFocus();
            tv_item_key.setText(item.getItemName());
        }
        tv_item_key.setEnabled(false);
        ll_equipment.addView(roomItemView);
    }

    /**
     * Slides the open row back by the button width and restores the layout positions at the end,
     * with the row at 0 and the button just past its right edge; taps are ignored while either
     * animation runs.
     */
    void resetSideDel(){
        if (isshowdelanim || ishideanim) {
            return;
        }
        ishideanim = true;
        TranslateAnimation animation = new TranslateAnimation(0f, sideTextViwe.getWidth(), 0f, 0f);
        animation.setDuration(400);
        sideLayout.startAnimation(animation);
        sideTextViwe.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The row may have been deleted during the animation, which clears sideLayout;
                // then only the flag is reset.
                if (sideLayout == null) {
                    ishideanim = false;
                    return;
                }
                sideLayout.clearAnimation();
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

    /**
     * True only when a house is present and its manage type is 0; it controls where floor data
     * comes from and hides the building-number row.
     */
    public boolean isBluk() {
        return house != null && house.getManageType() == 0;
    }

    /**
     * Limits the room name: when the text captured before the edit is longer than 20, a toast is
     * shown and the character before the cursor is removed before the text is put back with the
     * cursor at the end.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private CharSequence temp;
        private int byteCount;
        String regEx = "[\\u4e00-\\u9fa5]";//正则表达式，用来判断是否汉字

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
                Tools.Toast_S(RoomUpdateActivity.this, "房间名称最多20个字");
                // For example, with the cursor at 21 after typing at the end, the range 20 to 21
                // is deleted.
                s.delete(editStart - 1, editEnd);
                et_room_name.setText(s);
                et_room_name.setSelection(s.length());
            }
        }

        // Counts matches of the CJK range pattern; the pattern has no groups, so groupCount is 0
        // and each match adds exactly one.
        private int getChineseCount(String str) {
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            int count = 0;
            while (m.find()) {
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 1;
                }
            }
            return count;
        }
    };

    //    检查房源信息
    private void checkData() {
        // Each failed check shows a toast and stops before saving; the house name, address and
        // room name are required in every mode.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        String houseName = tv_house_name.getText().toString();
        if (StringUtils.isEmpty(houseName)) {
            Tools.Toast_S(getString(R.string.not_house_name));
            return;
        }
        String address = tv_address.getText().toString();
        if (StringUtils.isEmpty(address)) {
            Tools.Toast_S(getString(R.string.not_house_address));
            return;
        }

        String roomName = et_room_name.getText().toString();
        if (StringUtils.isEmpty(roomName)) {
            Tools.Toast_S(mContext, R.string.not_room_name);
            return;
        }
        // Floor, area, layout, rent, payment cycle, contact and phone are required only when
        // publishing, since those rows are used for the listing.
        if (currRoomStatus != UPDATE) {
            if (rp_view.getCurFloorIndex() == 0) {
                Tools.Toast_S(mContext, "请选择楼层");
                return;
            }
            if (rp_view.getArea() == 0) {
                Tools.Toast_S(mContext, "请输入房间面积");
                return;
            }
            if (rp_view.getRoomNum() == 0) {
                Tools.Toast_S(mContext, "请选择户型");
                return;
            }
            if (rp_view.getRent() == 0) {
                Tools.Toast_S(mContext, "请输入房间租金");
                return;
            }
            if (rp_view.getRentNum() == 0) {
                Tools.Toast_S(mContext, "请选择收租周期");
                return;
            }
            if (StringUtils.isEmpty(et_name.getText().toString())) {
                Tools.Toast_S(mContext, "联系人不能为空");
                return;
            }
            if (StringUtils.isEmpty(et_phone.getText().toString())) {
                Tools.Toast_S(mContext, "联系电话不能为空");
                return;
            }
        }

        // Pictures not yet uploaded (upLoadStatus not 0) are left out by getImages, so the user is
        // asked before saving without them. The button labelled with the confirm text calls
        // updateRoom, and the cancel-labelled button just closes the dialog.
        boolean check = false;
        for (Picture p : pictureList) {
            if (p.upLoadStatus != 0) {
                check = true;
                break;
            }
        }
        if (check) {
            new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title).setMessage(R.string.dlg_otherPhoto_desrict)
                    .setPositiveButton(R.string.dlg_bt_cancel, null)
                    .setNegativeButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            updateRoom();
                        }
                    }).create().show();
        } else {
            updateRoom();
        }

    }

    //更新房源数据
    void updateRoom() {
        // getRoom runs on the UI thread first because it reads the views; only the network and
        // database work run on the worker thread.
        getRoom();
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = RoomApi.updateOrRentRoom(house, room, forRent, currRoomStatus == UPDATE);
                // A call counts as successful when either resultCode is "SUCCESS" or returnCode is
                // 200.
                if ("SUCCESS".equals(response.resultCode) || 200 == response.returnCode) {
                    if (currRoomStatus != UPDATE) {
                        // A room saved for the first time has no id, so the server's RoomId and
                        // SortNo are copied in and the rental record is linked to the house and
                        // room; SortNo must parse as a long.
                        if (TextUtils.isEmpty(room.getId())) {
                            String roomId = AppUtils.getStrByJson(response.content, "RoomId");
                            String mSortNo = AppUtils.getStrByJson(response.content, "SortNo");
                            room.setHouseId(house.getId());
                            room.setId(roomId);
                            room.setOrderNum(Long.parseLong(mSortNo));
                            forRent.setHousetId(house.getId());
                            forRent.setRoomId(room.getId());
                        }
                        // Status 1 marks the record as published, which also makes changeHead show
                        // the update text next time.
                        forRent.setStatus(1);
                        forRent.setPublishTime(CalendarUtils.getCurrentTime());
                        forRent.setPublishPlatform(AppUtils.getIdByJson(response.content, "PublishPlatform"));
                    }
                    // A failed local write changes resultCode so the handler, which rejects
                    // "DbException", reports an error even though the server call succeeded.
                    if (!RoomDao.update(house, room, forRent)) {
                        response.resultCode = "DbException";
                    }
                }
                // Code 2 equals addPubItem, which is the value the handler checks for before
                // treating the result as a completed save.
                Message msg = handler.obtainMessage(2);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Copies the form into room, house and forRent, creating each one if it is null. The house
     * takes its location from the activity's fields rather than from the text views, except for
     * the name.
     */
    private void getRoom() {
        if (room == null) {
            room = new Room();
        }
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

        // Only pictures with upLoadStatus 0 are attached; the equipment rows and tag chips are
        // read back from the views.
        room.pics = getImages();
        //set room parm
        room.itemList = RoomUtils.getEquipments(ll_equipment);
        room.highLightses = RoomUtils.getHighLightses(fbl_high_light);
        room.requires = RoomUtils.getRequires(fbl_require);

        if (house == null) {
            house = new House();
        }
        house.setProvince(province);
        house.setCity(city);
        house.setDistrict(district);
        house.setLatitude(latitude);
        house.setLongitude(longitude);
        house.setAddress(address);
        house.setRegion(region);
        house.setTownShip(townShip);
        house.setHouseName(tv_house_name.getText().toString());

        if (forRent == null) {
            forRent = new ForRent();
        }
        forRent.setRentType(sv_rent_type.getSegSelect());
        forRent.setContact(et_name.getText().toString());
        forRent.setTel(et_phone.getText().toString());
        forRent.setGender(sv_gender.getSegSelect());
        // The ids copied here may still be empty for a new room; updateRoom sets them after the
        // server replies.
        forRent.setHousetId(house.getId());
        forRent.setRoomId(room.getId());
        forRent.setCheckInDate(tv_check_in.getText().toString());

    }

    /**
     * Filters pictureList down to pictures with upLoadStatus 0, keeping their order.
     */
    List<Picture> getImages() {
        List<Picture> imgs = new ArrayList<>();
        for (Picture image : pictureList) {
            if (image.upLoadStatus == 0) {
                imgs.add(image);
            }
        }
        return imgs;
    }


    /**
     * Runs on the main thread after the save thread finishes and always closes the progress dialog
     * first.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if (("SUCCESS".equals(response.resultCode) || 200 == response.returnCode) && !"DbException".equals(response.resultCode)) {
                if (msg.what == addPubItem) {
                    // In edit mode, PhoneAddressUtils is called with the room id before the screen
                    // closes; in publish modes the contact is saved in the "contact&tel&gender"
                    // format read by initRoom and the share popup opens.
                    if (currRoomStatus == UPDATE) {
                        PhoneAddressUtils.updateAllToAddressByHouseOrRoom(mContext, room.getId(), false);
                        Tools.Toast_S(mContext, "修改成功!");
                        finish();
                    } else {
                        Config.setRentContact(forRent.getContact() + "&" + forRent.getTel() + "&" + forRent.getGender());
                        showShareView();
                    }
                    // Other screens are told about the change through this broadcast in both
                    // modes.
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.RoomUpdate");
                }
            } else {
                handleError(response);
            }
        }
    };


    /**
     * Shows a full-screen popup with a 0.5 background level that does not close on an outside
     * touch. Every item tap sets RESULT_OK and finishes, including the share item, whose thread
     * does its own work afterwards.
     */
    private void showShareView() {
        isShowShare = true;
        final RentSharePopView view = new RentSharePopView(mContext);
        view.setData(forRent);
        final CommonPopupWindow window = new CommonPopupWindow.Builder(mContext).setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setOutsideTouchable(false).setBackGroundLevel(0.5f).create();
        window.showAtLocation(ll_content, Gravity.CENTER, 0, 0);
        view.addItemClickListener(new RentSharePopView.ItemClickListener() {
            @Override
            public void itemClick(int id) {
                switch (id) {
                    case R.id.ll_share_wxf:
                        sendShare(1);
                        break;
                    case R.id.tv_close:
                        window.dismiss();
                        break;
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Builds the share text on a worker thread from the saved house and room. The title joins
     * city, district and house name, the room type, area and monthly rent; the link is the rental
     * detail URL followed by the room id.
     */
    private void sendShare(final int shareType) {
        showProcessDialog("正在分享...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = house.getCity() + house.getDistrict() + house.getHouseName() + " "
                        + RoomUtils.getRoomType(room.getBedroom(), room.getLivingroom(),
                        room.getToilets()) + " " + AppUtils.doble2Str2(room.getArea()) + "㎡ "
                        + AppUtils.doble2Str2(room.getRent()) + "元/月 招租";
                String description = house.getCity() + house.getDistrict() + house.getHouseName();
                String thumbnail = "";
                // The first picture's URL is used as the thumbnail; with no pictures or no usable
                // image, the launcher icon is used instead.
                if (pictureList.size() > 0) {
                    thumbnail = pictureList.get(0).getWxutUrl();
                }
                if (!StringUtils.isEmpty(thumbnail)) {
                    thumb = ImageUtils.shareWxImage(thumbnail);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProcessDialog();
                        if (thumb == null) {
                            thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        }
                        wsm.shareByWeixin(
                                wsm.new ShareContentWebpage(title, description, AppApi.URL_WEB_FOR_RENT_DETAIL + room.getId(),
                                        thumb), shareType);
                        finish();
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling a child screen leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case photo:
                    pictureList = (List<Picture>) data.getSerializableExtra("pictureList");
                    RoomUtils.createImages(iv_photo_img, tv_picNum, pictureList);
                    break;
                case addPubItem:
                    // Each selected public item becomes a new empty-value equipment row.
                    ArrayList<RoomPublicItem> rpi = (ArrayList<RoomPublicItem>) data.getSerializableExtra("RoomPublicItems");
                    for (RoomPublicItem r : rpi) {
                        createItem(null, r);
                    }
                    break;
                case addHouseName:
                    houseName = data.getStringExtra("houseName");
                    item = data.getParcelableExtra("poiItem");
                    townShip = data.getStringExtra("townShip");
                    List<BusinessArea> areaS = data.getParcelableArrayListExtra("businessAreas");
                    // When the search returns a place but no name, the place's title becomes the
                    // house name. Its location fills the address only if no map address has been
                    // picked, so a map pick takes precedence.
                    if (TextUtils.isEmpty(houseName) && item != null) {
                        houseName = item.getTitle();
                        if (regeocodeAddress == null) {
                            setAddAddress(item.getProvinceName(), item.getCityName(), item.getAdName(), item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), areaS, townShip);
                            address = (item.getAdName() + item.getSnippet());
                        }
                    }
                    tv_house_name.setText(houseName);
                    tv_address.setText(address);
                    break;
                case addAddress:
                    // A map pick copies province, city, district, coordinates, business areas and
                    // township; the coordinates default to 0 when missing, and a missing regeocode
                    // result clears the whole location.
                    regeocodeAddress = data.getParcelableExtra("regeocodeAddress");
                    address = data.getStringExtra("address");
                    if (regeocodeAddress != null) {
                        setAddAddress(regeocodeAddress.getProvince(), regeocodeAddress.getCity(), regeocodeAddress.getDistrict(), data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0), regeocodeAddress.getBusinessAreas(), regeocodeAddress.getTownship());
                    } else {
                        setAddAddress("", "", "", 0, 0, null, "");
                    }
                    tv_address.setText(address);
                    break;
                case selectHouse:
                    showSelectHouse(data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the house with the picked one and reruns initHouse, which reloads the location
     * fields and row states from it.
     */
    private void showSelectHouse(Intent data) {
        House house = (House) data.getSerializableExtra("house");
        this.house = house;
        initHouse();
    }


    /**
     * Stores a new location and joins the business-area names with commas, dropping the last
     * comma; for example, areas A and B give "A,B", and a null or empty list gives "".
     */
    private void setAddAddress(String province, String city, String district, double latitude, double longitude, List<BusinessArea> areaS, String townShip) {
        String region = "";
        if (areaS != null && areaS.size() > 0) {
            for (BusinessArea b : areaS) {
                region = region + b.getName() + ",";
            }
        }
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
        this.region = StringUtils.isEmpty(region) ? "" : region.substring(0, region.length() - 1);
        this.townShip = townShip;


    }

    @Override
    public void onBackPressed() {
        // After the share popup has been shown, the record is already published, so back closes
        // the screen with RESULT_OK without asking.
        if (isShowShare) {
            setResult(RESULT_OK);
            finish();
        } else {
            checkChange();
        }
    }

    /**
     * Only a change in the picture list makes the screen ask before leaving; edits to other fields
     * close it without a prompt.
     */
    void checkChange() {
        if (PictureListActivity.isChange) {
            new CustomDialog.Builder(this).setTitle(R.string.dlg_custom_title).setMessage(R.string.text_hint_info_change)
                    .setNegativeButton(R.string.dlg_bt_cancel, null)
                    .setPositiveButton(R.string.dlg_bt_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).create().show();
        } else {
            finish();
        }
    }
}
