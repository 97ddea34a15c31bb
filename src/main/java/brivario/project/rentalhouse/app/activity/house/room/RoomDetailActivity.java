/*
 * Shows a read-only detail page for one room of a house, covering its name, floor, layout, payment
 * terms, rent, area, photos, equipment, highlights, requirements and rental contact. The house and
 * room ids come from the launching intent. initData loads every record on a worker thread, closes
 * the page if the house or room is missing, and otherwise fills the views on the UI thread. The
 * house, room, forRent, pictureList and isRelease fields are inherited from RoomOpBaseActivity,
 * and initBottomView is called only after they are set. A room-update broadcast reruns the whole
 * load.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.CustomerDetailPhotoListActivity;
import brivario.project.rentalhouse.app.activity.house.PictureListActivity;
import brivario.project.rentalhouse.app.common.RoomUtils;
import brivario.project.rentalhouse.app.dao.ForRentDao;
import brivario.project.rentalhouse.app.dao.HighLightsDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.PictureDao;
import brivario.project.rentalhouse.app.dao.RequireDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.RoomItemDao;
import brivario.project.rentalhouse.app.entity.RoomHighLights;
import brivario.project.rentalhouse.app.entity.RoomItem;
import brivario.project.rentalhouse.app.entity.RoomRequire;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.RentReleaseParmView;
import brivario.project.rentalhouse.app.widgets.RoomBottomView;

/**
 * 房源详情
 */
public class RoomDetailActivity extends RoomOpBaseActivity{
    private TextView tv_house_name;
    private TextView tv_room_name;
    private RentReleaseParmView rp_view;
    private FlexboxLayout fbl_equipment;
    private FlexboxLayout fbl_high_lights;
    private FlexboxLayout fbl_require;
    private ImageView iv_photo_img;
    private TextView tv_picNum;
    private TextView tv_room_contact;
    private List<RoomItem> equipments;
    private List<RoomHighLights> highLightses;
    private List<RoomRequire> requires;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_room_detail);
        mContext = this;

        houseId = getIntent().getStringExtra("houseId");
        roomId = getIntent().getStringExtra("roomId");

        // Clears the static change flag on PictureListActivity each time this page is created.
        PictureListActivity.isChange = false;
        initHead();
        initView();
        initData();
        registeRefreshReceiver();
        // Receiver reacts to the room-update action by calling initData again.
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_title_room_detail);
        ll_head_left.setOnClickListener(v->{
            finish();
        });
        btn_head_right.setVisibility(View.GONE);
    }

    void initView() {
        tv_house_name = findViewById(R.id.tv_house_name);
        tv_room_name = findViewById(R.id.tv_room_name);
        rp_view = findViewById(R.id.rp_view);
        fbl_equipment = findViewById(R.id.fbl_equipment);
        fbl_high_lights = findViewById(R.id.fbl_high_lights);
        fbl_require = findViewById(R.id.fbl_require);
        iv_photo_img = findViewById(R.id.iv_photo_img);
        tv_picNum = findViewById(R.id.tv_picNum);
        tv_room_contact = findViewById(R.id.tv_room_contact);
        view_bottom = findViewById(R.id.view_bottom);
        // Disabled so the parameter view only displays the room's values.
        rp_view.setEnabled(false);
    }
    private void initData(){
        new Thread(()->{
            house = HouseDao.getById(houseId);
            room = RoomDao.getById(roomId);
            forRent = ForRentDao.getById(roomId);
            pictureList = PictureDao.getListById(roomId);
            equipments = RoomItemDao.getListById(roomId);
            highLightses = HighLightsDao.getListById(roomId);
            requires = RequireDao.getListById(roomId);
            // Checked only after all reads finish; finish() is then called from the worker thread,
            // and no views are touched.
            if(room == null || house == null){
                finish();
                return;
            }
            runOnUiThread(()->{
                tv_house_name.setText(house.getHouseName());
                String roomName = room.getRoomName();
                String buildingNo = room.getBuildingNo();
                // A building number prefixes the room name with 栋: building 3 and room 201 show as
                // 3栋201.
                if(!StringUtils.isEmpty(buildingNo)){
                    roomName = buildingNo + "栋" + roomName;
                }
                tv_room_name.setText(roomName);
                // The contact line and isRelease are set from the rental record when it has a
                // non-empty contact; isRelease is true only for status 1. Otherwise the contact
                // line is cleared and isRelease is false.
                if(forRent != null && !StringUtils.isEmpty(forRent.getContact())) {
                    tv_room_contact.setText(forRent.getContact() + " " + forRent.getTel());
                    isRelease = forRent.getStatus() == 1;
                } else {
                    tv_room_contact.setText("");
                    isRelease = false;
                }
                // A null list is replaced by an empty one, so createImages and the photo click
                // always receive a list.
                if(pictureList == null){
                    pictureList = new ArrayList<>();
                }
                RoomUtils.createImages(iv_photo_img, tv_picNum, pictureList);
                RoomUtils.createEquipments(mContext, fbl_equipment, equipments, false);
                RoomUtils.createRoomHighLights(mContext, fbl_high_lights, highLightses, false);
                RoomUtils.createRoomRequires(mContext, fbl_require, requires, false);
                // Runs last on the UI thread, so room and house are non-null and isRelease is
                // already set when the bottom view is built.
                initRpView();
                initBottomView();
            });
        }).start();
    }

    private void initRpView() {
        // The last argument is true only when the house manage type is 0.
        rp_view.setFloor(room.getElevator(),room.getFloor(),room.getTotalFloor(),room.getTotalFloor(), house.getManageType() == 0);         //设置楼层
        rp_view.setHouseType(room.getBedroom(), room.getLivingroom(), room.getToilets());                                  //室厅厕
        rp_view.setPaymentNum(room.getRentNum(), room.getDepositNum());                                 //设置付款方式
        rp_view.setRent(room.getRent());                                                                 //设置租金
        rp_view.setArea(room.getArea());                                                                    //设置面积
    }

    @Override
    public void onBaseClick(View v){
        super.onBaseClick(v);
        switch (v.getId()){
            case R.id.iv_photo_img:

                // Opens the viewer only when at least one picture exists; the list is passed as an
                // ArrayList extra.
                if(pictureList != null && pictureList.size() > 0){
                    Intent intent = new Intent(this, CustomerDetailPhotoListActivity.class);
                    intent.putExtra("pictureList", (ArrayList)pictureList);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Held in a field so this same instance is the one registered through the base class.
     */
    Receiver receiver = null;
    private void registeReceiver(){
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.RoomUpdate");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the room-update action is handled, and it reruns the full initData load, which
            // re-reads every record and redraws all sections; any other action is ignored.
            switch (intent.getAction()){
                case "brivario.project.rentalhouse.app.common.Constants.RoomUpdate":
                    initData();
                    break;
            }
        }
    }
}
