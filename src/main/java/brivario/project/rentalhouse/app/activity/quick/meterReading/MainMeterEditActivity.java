/*
 * Screen for adding, editing or deleting a main meter, which links the meter to a house, some of
 * its rooms, some branch meters, a unit price and a price unit. onCreate reads "mainMeterId" and
 * "isReading" from the intent. A nonzero id makes the screen fetch that meter on a background
 * thread and fill the form. Fetch, save and delete each run off the main thread and post their
 * response to the shared handler with a code: 4 fills the form, and 1, 2 and 3 show a toast,
 * broadcast an action and finish on success. House and branch choices come back through
 * onActivityResult, and choosing a new house clears the branch choices.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.MeterReadingApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.MainMeter;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.textView.CleanEditText;

@ContentView(R.layout.activity_main_meter_edit)
public class MainMeterEditActivity extends BaseFragmentActivity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public final static int HOUSE_SELECT = 0;//房产选择
    public final static int METER_SELECT = 1;//分表
    private Context context = this;
    @ViewInject(R.id.tv_fee_temp_unit)
    TextView tv_fee_temp_unit;
    @ViewInject(R.id.et_meter_name)
    CleanEditText et_meter_name;
    @ViewInject(R.id.tv_house_select)
    TextView tv_house_select;
    @ViewInject(R.id.tv_branch_select)
    TextView tv_branch_select;
    @ViewInject(R.id.tv_del)
    TextView tv_del;
    @ViewInject(R.id.ll_house_select)
    ConstraintLayout ll_house_select;
    @ViewInject(R.id.iv_house_arrow)
    ImageView iv_house_arrow;
    @ViewInject(R.id.ll_branch_select)
    ConstraintLayout ll_branch_select;
    @ViewInject(R.id.iv_branch_arrow)
    ImageView iv_branch_arrow;
    @ViewInject(R.id.tv_reading_explain)
    TextView tv_reading_explain;
    @ViewInject(R.id.tv_price_explain)
    TextView tv_price_explain;
    @ViewInject(R.id.et_price)
    DecimalLimit2EditText et_price;

    /**
     * In add mode this stays null until getMainMeter creates it; in edit mode the fetch response
     * sets it.
     */
    private MainMeter mainMeter;
    /**
     * Loaded in initView and indexed by unit, which changeUnit keeps in 0..2.
     */
    private String[] units;
    private int mainMeterId;
    /**
     * When true, the house and branch rows are locked and the explanation texts are shown; it is
     * also sent to the save API.
     */
    private boolean isReading;//抄表参数传递的有值，即是从抄表界面传递的值
    /**
     * Starts with no house name, and checkData and actionBranch treat an empty name as no house
     * chosen yet.
     */
    private MeterHouseRoom houseRoom = new MeterHouseRoom();//选择房间传递
    private ArrayList<String> branchNames = new ArrayList<>();//选择的分表集合
    /**
     * Index into units, 0 until setData or changeUnit changes it.
     */
    private int unit;//单位传递
    /**
     * Created with the activity, so messages posted from the worker threads are handled on the
     * main thread, where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppApi.AppApiResponse apiResponse = (AppApi.AppApiResponse) msg.obj;
            // On any other result code the response goes to handleError and the screen stays open.
            if ("SUCCESS".equals(apiResponse.resultCode)) {
                switch (msg.what) {
                    case 1://添加
                        Tools.Toast_S("添加成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MainMeterAdd");
                        break;
                    case 2://修改
                        Tools.Toast_S("修改成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MainMeterUpd");
                        break;
                    case 3://删除
                        Tools.Toast_S("删除成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.MainMeterDel");
                        break;
                    case 4://获取总表信息
                        String mainMeterStr = AppUtils.getStrByJson(apiResponse.content, "MainMeter");
                        mainMeter = MainMeter.objectFromData(mainMeterStr);
                        setData();
                        // Returning here skips finish so the loaded form stays open for editing.
                        return;
                }
                // Reached only after a successful add, update or delete.
                finish();

            } else {
                handleError(apiResponse);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // 0 means add mode: "添加总表" title, hidden delete button and no fetch.
        mainMeterId = getIntent().getIntExtra("mainMeterId", 0);
        isReading = getIntent().getBooleanExtra("isReading", false);
        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(mainMeterId == 0 ? "添加总表" : "修改总表");
        btn_head_right.setText("保存");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        units = CommonUtils.getStringArray(R.array.fee_temp_unit);
        // unit is still 0 here, so the first unit label shows until data loads.
        tv_fee_temp_unit.setText(units[unit]);
        tv_del.setVisibility(mainMeterId == 0 ? View.GONE : View.VISIBLE);
        // Coming from the reading screen, the house and branches are fixed and cannot be changed.
        ll_house_select.setEnabled(!isReading);
        ll_branch_select.setEnabled(!isReading);
        iv_house_arrow.setVisibility(isReading ? View.INVISIBLE : View.VISIBLE);
        iv_branch_arrow.setVisibility(isReading ? View.INVISIBLE : View.VISIBLE);
        tv_reading_explain.setVisibility(isReading ? View.VISIBLE : View.GONE);
        tv_price_explain.setVisibility(isReading ? View.VISIBLE : View.GONE);

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Add mode has no existing meter to fetch.
        if (mainMeterId == 0) return;
        // The request runs off the main thread; the handler receives it as code 4.
        new Thread(() -> {
            AppApi.AppApiResponse resp = MeterReadingApi.getMainMeterInfo(mainMeterId);
            Message msg = handler.obtainMessage(4);
            msg.obj = resp;
            handler.sendMessage(msg);
        }).start();

    }

    /**
     * 设置数据
     */
    private void setData() {
        et_meter_name.setText(mainMeter.getMainMeterName());
        et_price.setText(AppUtils.doble2Str2(mainMeter.getPrice()));
        // The server's unit is used directly as an index into units.
        unit = mainMeter.getUnit();
        tv_fee_temp_unit.setText(units[unit]);
        // The two init calls rebuild houseRoom and branchNames, which the two setAbout calls then
        // render, so this order matters.
        initHouseRoom();
        initBranch();
        setAboutHouse();
        setAboutBranch();
        et_meter_name.setSelection(et_meter_name.length());
    }

    /**
     * 初始化房间
     */
    private void initHouseRoom() {
        List<MeterHouseRoom.Room> rooms = new ArrayList<>();
        // houseType 0 maps to bind 1, the whole-building case in setAboutHouse; any other
        // houseType maps to bind 0.
        houseRoom.setBind(mainMeter.getHouseType() == 0 ? 1 : 0);//houseType 是bind相反 0整栋 1散租
        houseRoom.setHouseId(mainMeter.getHouseId());
        houseRoom.setHouseName(mainMeter.getHouseName());
        // Each pass hands the same growing list to houseRoom, so after the loop it holds every
        // room of the meter.
        for (MainMeter.House house : mainMeter.getHouseArray()) {
            MeterHouseRoom.Room room = new MeterHouseRoom.Room();
            room.setRoomId(house.getRoomId());
            room.setRoomName(house.getRoomName());
            rooms.add(room);
            houseRoom.setRooms(rooms);
        }
    }

    /**
     * 初始化分表
     */
    private void initBranch() {
        // Appends to the existing list; setData runs once per fetch.
        for (MainMeter.Branch branch : mainMeter.getBranchArray()) {
            branchNames.add(branch.getBranchName());
        }
    }

    @Event({R.id.ll_head_left, R.id.btn_head_right, R.id.ll_house_select, R.id.tv_del, R.id.ll_branch_select, R.id.tv_fee_temp_unit})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.btn_head_right://保存总表
                addOrUpdMainMeter();
                break;
            case R.id.ll_house_select://选择房产
                actionHouse();
                break;
            case R.id.tv_del://删除总表
                showDelDialog();
                break;
            case R.id.ll_branch_select://选择分表
                actionBranch();
                break;
            case R.id.tv_fee_temp_unit://选择金额单位
                changeUnit();
                break;
        }
    }

    /**
     * 跳转选择房产界面
     */
    private void actionHouse() {
        Intent intent = new Intent(context, MeterHouseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseRoom", houseRoom);
        bundle.putSerializable("mainMeter", mainMeter);
        intent.putExtras(bundle);
        startActivityForResult(intent, HOUSE_SELECT);
    }

    /**
     * 跳转选择分表界面
     */
    private void actionBranch() {
        // Branch selection is tied to a house, so it is blocked until houseRoom has a name.
        if (TextUtils.isEmpty(houseRoom.getHouseName())) {
            Tools.Toast_S("请选择关联房产");
            return;
        }
        Intent intent = new Intent(context, MeterBranchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseRoom", houseRoom);
        // The current branch names travel with houseRoom to the branch screen.
        intent.putStringArrayListExtra("branchNames", branchNames);
        intent.putExtras(bundle);
        startActivityForResult(intent, METER_SELECT);
    }

    /**
     * 改变单位
     */
    private void changeUnit() {
        // Cycles 0→1→2→0: at 2 it drops to -1 so the increment wraps to 0.
        if (unit == 2) unit = -1;
        unit++;
        tv_fee_temp_unit.setText(units[unit]);
    }

    /**
     * 添加/修改总表
     */
    private void addOrUpdMainMeter() {
        if (!checkData()) return;
        // getMainMeter assigns the field, so this local is the same object as the field.
        MainMeter mainMeter = getMainMeter();
        new Thread(() -> {
            AppApi.AppApiResponse resp = MeterReadingApi.addOrUpdMainMeter(mainMeter, isReading);
            // A meter whose id is 0 is reported as an add (code 1); otherwise it is an update
            // (code 2).
            Message msg = handler.obtainMessage(mainMeter.getMainMeterId() == 0 ? 1 : 2);
            msg.obj = resp;
            handler.sendMessage(msg);
        }).start();

    }

    /**
     * 校验数据
     *
     * @return 是否通过
     */
    private boolean checkData() {
        // Checks run in order and only the first failure is toasted.
        if (TextUtils.isEmpty(et_meter_name.getText().toString())) {
            Tools.Toast_S("请填写总表名称");
            return false;
        }
        if (TextUtils.isEmpty(houseRoom.getHouseName())) {
            Tools.Toast_S("请选择关联房产");
            return false;
        }
        if (branchNames.size() == 0) {
            Tools.Toast_S("请选择关联分表");
            return false;
        }
        // A price of 0 is rejected as missing.
        if (et_price.getDouble() == 0) {
            Tools.Toast_S("请输入单价");
            return false;
        }
        return true;
    }

    /**
     * 获取总表对象
     *
     * @return 总表对象
     */
    private MainMeter getMainMeter() {
        // In edit mode the fetched object is reused, so values not set below, such as its id, keep
        // what the server sent.
        if (mainMeter == null) {
            mainMeter = new MainMeter();
        }
        mainMeter.setMainMeterName(et_meter_name.getText().toString());
        mainMeter.setHouseId(houseRoom.getHouseId());
        mainMeter.setRoomIds(getRoomIds());
        // The list itself is handed over, not a copy.
        mainMeter.setBranchNames(branchNames);
        mainMeter.setPrice(et_price.getDouble());
        mainMeter.setUnit(unit);
        return mainMeter;
    }

    /**
     * 获取房间集合
     *
     * @return 房间集合
     */
    private List<String> getRoomIds() {
        List<String> roomIds = new ArrayList<>();
        for (MeterHouseRoom.Room room : houseRoom.getRooms()) {
            roomIds.add(room.getRoomId());
        }
        return roomIds;
    }

    /**
     * 展示删除对话框
     */
    private void showDelDialog() {
        // Only the positive button deletes; the negative button has no listener.
        new CustomDialog.Builder(context)
                .setTitle(R.string.dlg_title_cancel)
                .setMessage("删除总表将同时删除抄表记录，水电汇总表将不再统计此总表")
                .setNegativeButton(R.string.dlg_delete_right, null)
                .setPositiveButton(R.string.text_app_sure, (dialog, which) -> delMainMeter())
                .create().show();
    }

    /**
     * 删除总表
     */
    private void delMainMeter() {
        new Thread(() -> {
            // Deletes by the id from the launching intent; success arrives as code 3.
            AppApi.AppApiResponse resp = MeterReadingApi.delMainMeter(mainMeterId);
            Message msg = handler.obtainMessage(3);
            msg.obj = resp;
            handler.sendMessage(msg);
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current house and branch choices unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case HOUSE_SELECT://选择房产后
                    houseRoom = (MeterHouseRoom) data.getSerializableExtra("houseRoom");
                    setAboutHouse();
                    // Branches picked for the old house no longer apply, and an empty list makes
                    // checkData fail until branches are picked again.
                    branchNames = new ArrayList<>();
                    tv_branch_select.setText("");
                    tv_branch_select.setHint("请选择关联分表");
                    break;
                case METER_SELECT://选择分表后
                    // Replaces the whole list with the returned selection.
                    branchNames = data.getStringArrayListExtra("branchNames");
                    setAboutBranch();
                    break;

            }
        }

    }

    /**
     * 设置关联房产的文本显示
     */
    private void setAboutHouse() {
        String houseName = houseRoom.getHouseName();//房产名称
        String content;//文本
        //判断是房间还是整栋
        if (houseRoom.getBind() == 1) {//整栋
            content = houseName + "整栋";
        } else {
            content = houseName + ":";
            for (MeterHouseRoom.Room room : houseRoom.getRooms()) {
                content += room.getRoomName() + "、";
            }
            // Drops the last character, e.g. "A:101、102、" becomes "A:101、102"; with no rooms the
            // colon itself is removed, leaving "A".
            content = content.substring(0, content.length() - 1);//去掉末尾的“、”
        }
        tv_house_select.setText(content);
    }

    /**
     * 设置关联分表的文本显示
     */
    private void setAboutBranch() {
        String content = "";//文本
        for (int i = 0; i < branchNames.size(); i++) {
            content += branchNames.get(i) + "、";
        }
        // Drops the trailing separator, e.g. ["B1","B2"] gives "B1、B2、" and then "B1、B2".
        content = content.substring(0, content.length() - 1);//去掉末尾的“、”
        tv_branch_select.setText(content);
    }
}
