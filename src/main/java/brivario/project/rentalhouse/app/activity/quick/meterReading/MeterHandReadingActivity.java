/*
 * Lets the user type this period's meter readings, room by room, for one house and one fee
 * template, then checks them and passes them on to a calculation screen. The intent extras are
 * read in onCreate. loadData fetches the readable rooms and the rooms without customers on a
 * worker thread, then fills the shared datas list on the UI thread. Tapping a row selects it and
 * opens the numeric keyboard, and changeThisValue writes the typed value back into that row.
 * opComplete runs checkReadings and then starts the result activity. When that activity reports
 * success, the previously entered readings are read back from Config and loadData runs again.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.MeterReadingCalculateReusltActivity;
import brivario.project.rentalhouse.app.adapter.MeterHandReadingAdapter;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;

@ContentView(R.layout.activity_quick_meterreadig_room)
public class MeterHandReadingActivity extends BaseKeyBoardActivity<BillFeeDao.MeterReadingRoomItem> {
    private Context mContext = this;
    House house;
    String readingDate;
    /**
     * Taken from the intent with a default of true and passed straight to BillFeeDao when the room
     * list is queried.
     */
    boolean readingSmart;
    FeeTemplate feeTemplate;
    String rentDayFormat = null;
    @ViewInject(R.id.ll_loading)
    View ll_loading;
    /**
     * Stays null until the calculation screen first returns success. After that it holds the
     * readings saved under "readingList", and setRooms copies them back into the reloaded rows.
     */
    List<BillFeeDao.MeterReadingRoomItem> lastReading;
    @ViewInject(R.id.sw_integer)
    Switch sw_integer;
    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;

    MeterHandReadingAdapter mAdapter;
    /**
     * The row that is currently selected. changeStatus and changeThisValue both set it from datas
     * using the current position.
     */
    private BillFeeDao.MeterReadingRoomItem reaingInfo;
    /**
     * Rooms that have no customer and do not appear in the reading list. The footer text is built
     * from this list.
     */
    List<Room> unReadingRooms = new ArrayList<>();
    TextView tv_foot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        house = (House) getIntent().getSerializableExtra("house");
        feeTemplate = (FeeTemplate) getIntent().getSerializableExtra("feeTemplate");
        readingDate = getIntent().getStringExtra("readingDate");
        // The readingSmart extra must be read before loadData, which passes it to the DAO query.
        readingSmart = getIntent().getBooleanExtra("readingSmart", true);
        x.view().inject(this);
        this.initHead();
        this.initView();
        this.loadData();
        registeRefreshReceiver();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(feeTemplate.getFeeTempName());
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
        Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_flash_turn_off);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        btn_head_right.setCompoundDrawables(null, null, drawable, null);
    }

    private void initView() {
        super.initKeyBoardView();
        //改变完成按钮名称为下一步
        this.keyboardView.setKBCompleteStr("下一步");
        this.initAdapter();
        this.initReadingInteger();
    }

    private void initAdapter() {
        // The list is created here and only cleared and refilled later, so the adapter keeps
        // pointing at the same list object.
        datas = new ArrayList<>();
        rv_datas.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MeterHandReadingAdapter(datas);
        rv_datas.setAdapter(mAdapter);
        mAdapter.setEmptyView(this.getEmptyView());
        this.getFootView();
        mAdapter.addFooterView(tv_foot);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // changeStatus always assigns reaingInfo from datas, so the keyboard opens for any row
            // that is not null.
            this.position = position;
            this.changeStatus(this.position);
            if (reaingInfo != null) {
                reaingInfo.isChecked = true;
                this.showKeyBoard();
            }
        });
    }

    private EmptyStatusView getEmptyView() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(mContext);
        //设置空提示信息
        emptyStatusView.setTvEmptyTop("暂无可抄表的房间");
        emptyStatusView.setIvEmpty(0);
        return emptyStatusView;
    }

    private void getFootView() {
        tv_foot = new TextView(mContext);
        tv_foot.setPadding(Tools.dip2px(mContext, 16), Tools.dip2px(mContext, 5), Tools.dip2px(mContext, 16), 0);

    }

    @Override
    public void changeThisValue(double thisValue) {
        // Uses the position saved by the last row tap. Only that row is redrawn, and it is flagged
        // isChange.
        reaingInfo = datas.get(this.position);
        reaingInfo.thisValue = thisValue;
        reaingInfo.isChange = true;
        mAdapter.notifyItemChanged(this.position);
    }

    @Override
    public void changeStatus(final int i) {
        reaingInfo = datas.get(i);
        // All rows are reset through the adapter first, so only the tapped row ends up checked.
        mAdapter.checkAll();
        reaingInfo.isChecked = true;
        mAdapter.notifyDataSetChanged();
    }

    private void initReadingInteger() {
        // The rounding switch starts from the stored preference. A change is written back only
        // when opComplete succeeds.
        sw_integer.setChecked(Config.getReadingInteger());
        mAdapter.isInteger(sw_integer.isChecked());
        sw_integer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAdapter.isInteger(isChecked);
            }
        });
    }

    void loadData() {
        tv_house_name.setText(house.getHouseName());
        rentDayFormat = getResources().getString(R.string.text_quick_rentday);
        // 子线程加载数据、更新UI
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both database queries run off the main thread. datas and unReadingRooms are
                // changed only inside the runOnUiThread block, so the adapter never sees a
                // half-filled list.
                final List<BillFeeDao.MeterReadingRoomItem> items = BillFeeDao.getMeterReaingRoomList(house.getId(),feeTemplate,readingSmart);
                final List<Room> noCustomerRooms = RoomDao.getListNoCustomer(house);
                // 回到主线程更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        unReadingRooms.clear();
                        datas.addAll(items);
                        //取得不能抄表的房间
                        getUnReadingRooms(noCustomerRooms);
                        setRooms();
                    }
                });
            }
        }).start();
    }

    /**
     * Removes from the passed list, in place, every room whose id appears in datas, and keeps the
     * rest. Example: rooms A, B and C have no customer and B has a reading row, so A and C are
     * kept. A null or empty list leaves unReadingRooms empty.
     */
    private void getUnReadingRooms(List<Room> rooms) {
        if((rooms != null) && (rooms.size()>0)) {
            Map<String,Room> map = new HashMap<>();
            for (Room room :rooms) {
                map.put(room.getId(), room);
            }
            for (int i=0;i<datas.size();i++) {
                Room room = map.get(datas.get(i).roomId);
                if( room != null ) {
                    rooms.remove(room);
                }
            }
            unReadingRooms.addAll(rooms);
        }
    }

    void setRooms() {
        // For each row, the last matching roomId in lastReading supplies thisValue, so entries
        // survive a return from the calculation screen.
        if((lastReading != null)&&(lastReading.size()>0)){
            for (BillFeeDao.MeterReadingRoomItem room: datas) {
                for (BillFeeDao.MeterReadingRoomItem lastRoom: lastReading) {
                    if(room.roomId.equals(lastRoom.roomId)){
                        room.thisValue = lastRoom.thisValue;
                    }

                }
            }
        }
        mAdapter.notifyDataSetChanged();
        this.setUnReadingRoomStr();
        ll_loading.setVisibility(View.GONE);
    }
    private void setUnReadingRoomStr() {
        if (unReadingRooms.size()>0) {
            // At most five room names are listed, each followed by "、". substring drops the final
            // separator. With seven rooms, the first five names are shown, followed by a suffix
            // that includes the total of 7.
            int total = (unReadingRooms.size()>5)?5:unReadingRooms.size();
            String preStr = "";
            for (int i=0;i<total;i++){
                preStr += unReadingRooms.get(i).getRoomName()+"、";
            }
            String suffixtStr = (unReadingRooms.size() > 5)?"等"+unReadingRooms.size()+"个房号":"";
            suffixtStr += "没有未收账单不能抄表.";
            tv_foot.setText(preStr.substring(0, preStr.length() - 1) + suffixtStr);
        } else {
            tv_foot.setText("");
        }
    }

    @Override
    public void opComplete() {
        // Repeated taps are ignored, and validation runs before anything is stored or started.
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        if (!this.checkReadings()) {return;}
        Config.setReadingInteger(sw_integer.isChecked());
        Bundle bundle = new Bundle();
        bundle.putSerializable("feeTemplate",feeTemplate);
        bundle.putSerializable("house", house);
        bundle.putString("readingDate", readingDate);
        // The cast works because initAdapter creates datas as an ArrayList.
        bundle.putSerializable("roomList", (ArrayList) datas);
        startActivityForResult(MeterReadingCalculateReusltActivity.class, bundle,
                0, new ActivityResultCallback() {
                    @Override
                    public void onSuccess(Intent data) {
                        // 子线程加载数据、更新UI
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The saved list is read on a worker thread. loadData is then
                                // posted to the UI thread, so lastReading is already set when
                                // setRooms reads it.
                                lastReading = (List<BillFeeDao.MeterReadingRoomItem>) Config.getBeanInfo("readingList");
                                // 回到主线程更新UI
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadData();
                                    }
                                });
                            }
                        }).start();
                    };
                    @Override
                    public void onCancel() {

                    };
                });
    }

    /**
     * Goes through the rows in order and stops at the first row whose last reading is above the
     * effective current reading. That row triggers a toast and a false result, but the rows before
     * it have already been rewritten.
     */
    boolean checkReadings() {
        for (int i=0;i<datas.size();i++) {
            BillFeeDao.MeterReadingRoomItem reading = datas.get(i);
            // The effective current reading is rounded up only when the integer switch is on.
            if (reading.lastValue > (sw_integer.isChecked()?Math.ceil(reading.thisValue):reading.thisValue)){
                Toast.makeText(this,reading.roomName+"的本期表读数不能小于上期表读数",Toast.LENGTH_SHORT).show();
                return false;
            }
            // Worked example with the switch on: last reading 100 and typed value 120.4. The value
            // rounds up to 121, giving a section of 21. With totalCustomer 3, the average is 7.
            double sectionNumber = (sw_integer.isChecked()?Math.ceil(reading.thisValue):reading.thisValue) - reading.lastValue;//本期表读数 - 上期表读数
            double average = 0;
            if(reading.totalCustomer>0){
                // A row with no customers keeps an average of 0.
                average = sectionNumber / reading.totalCustomer;
            }
            //分摊计算完成（计算每个租客的账单额）
            for (BillFeeDao.MeterReadingCustomerItem customer: reading.customerItemList) {
                // Continuing the example, a customer with totalCustomer 2 and price 1.5 gets 2 × 7
                // × 1.5 = 21. The result goes through AppUtils formatting and is parsed back
                // before it is stored.
                customer.FeeTempMoney = AppUtils.str2Float2(AppUtils.doble2Str2(customer.totalCustomer * average * customer.FeeTempPrice));
            }
            // The rounded value replaces the typed one, so the next screen receives the same
            // number that was used for validation.
            reading.thisValue = (sw_integer.isChecked()?Math.ceil(reading.thisValue):reading.thisValue);
        }
        return true;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left : { finish(); break;}
                case R.id.btn_head_right: {
                    // The header's right button only starts the camera permission check through
                    // PermissionUtils.
                    PermissionUtils.checkAndRequestPermission(mContext, PermissionUtils.CODE_CAMERA);
                    break;
                }
            }
        }
    };

    // 监听闪光灯状态广播
    Receiver receiver = null;
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the camera action is handled, and it calls lightSet. Any other action falls
            // through the switch and does nothing.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.utils.CAMERA":
                    lightSet();
                    break;
            }
        }
    }

    //移除广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is set only by registerReceiver, so the null check skips unregistering if
        // registration never happened.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        receiver = new Receiver();
        // Uses the base class overload that registers the receiver for a single action string, the
        // same one onReceive matches.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.CAMERA");
    }

}
