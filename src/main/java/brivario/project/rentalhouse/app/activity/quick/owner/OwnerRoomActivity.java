/*
 * Lets the user pick rooms of one house for an owner, marking each room as selected, free or bound
 * to another owner. onCreate reads the intent extras and the two lists held statically on
 * OwnerAddActivity, and closes at once if either is null. Otherwise loadList joins the current and
 * previous room ids and fetches rooms on a worker thread, then posts message 4 to the handler,
 * which fills the adapter and sets the select-all and whole-building controls. The finish button
 * rewrites the shared lists and returns roomType, selectHid and houseName as the result. roomType
 * 1 is whole-building mode, in which per-room ticking is disabled.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.OwnerRoomAdapter;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.OwnerHouse;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

public class OwnerRoomActivity extends BaseActivity {

    private Context mContext;
    private LinearLayout ll_loading;
    /**
     * Same list object as OwnerAddActivity.ownerHouses, so clearing or adding here changes what
     * that activity sees.
     */
    private ArrayList<OwnerHouse> ownerHouses;
    private ArrayList<OwnerHouse> lastOwnerHouses;
    private int roomType;
    private String selectHid;
    private String houseId;
    private String houseName;

    private TextView tv_house_name;
    private ShapeTextView tv_whole;
    private ListView lv_about_room;
    private OwnerRoomAdapter adapter;
    private LinearLayout ll_check_all;
    private AppCompatCheckBox ck_ck;
    private List<OwnerHouse> lists;

    /**
     * Comma-terminated room ids of the current selection; rooms 3 and 12 give "3,12,".
     */
    private String roomIds="";
    private String lastRoomIds="";
    private List<OwnerHouse> tempList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_room);
        mContext=OwnerRoomActivity.this;
        houseId = getIntent().getStringExtra("houseId");
        selectHid = getIntent().getStringExtra("selectHid");
        houseName = getIntent().getStringExtra("houseName");
        roomType = getIntent().getIntExtra("roomType",0);
        ownerHouses = OwnerAddActivity.ownerHouses;
        lastOwnerHouses = OwnerAddActivity.lastOwnerHouses;
        // Both shared lists must exist, because the finish button writes into them.
        if (OwnerAddActivity.ownerHouses==null||OwnerAddActivity.lastOwnerHouses==null){
            finish();
        }else {
            initHead();
            initView();
            loadList();
        }

    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_owner_select_room_title);
        btn_head_right.setText(R.string.head_title_finish);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView(){
        tv_house_name = findViewById(R.id.tv_house_name);
        tv_whole = findViewById(R.id.tv_whole);
        lv_about_room = findViewById(R.id.lv_about_room);
        ll_loading = findViewById(R.id.ll_loading);
        ll_check_all = findViewById(R.id.ll_check_all);
        ck_ck = findViewById(R.id.ck_ck);
        lists = new ArrayList<>();
        adapter=new OwnerRoomAdapter(OwnerRoomActivity.this,lists);
        lv_about_room.setAdapter(adapter);
        lv_about_room.setOnItemClickListener(onItemClickListener);
        // Tapping the row flips the select-all box and pushes the new state to every adapter row.
        ll_check_all.setOnClickListener(view -> {
            ck_ck.setChecked(!ck_ck.isChecked());
            adapter.setCheckedAll(ck_ck.isChecked());
            adapter.notifyDataSetChanged();
        });
        // Toggles between room mode (0) and whole-building mode (1), then refreshes the button and
        // the enabled state of the list.
        tv_whole.setOnClickListener(view -> {
            if (roomType == 0) {
                roomType = 1;
            } else {
                roomType = 0;
            }
            setWholeStatus();
        });
        tv_house_name.setText(houseName);
    }

    private void loadList(){
        // The id strings are only appended to, so this relies on loadList running once per
        // activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ownerHouses!=null&&ownerHouses.size()>0){
                    for (OwnerHouse model:ownerHouses
                    ) {
                        roomIds+=model.getRoomId()+",";
                    }
                }

                if (lastOwnerHouses!=null&&lastOwnerHouses.size()>0){
                    for (OwnerHouse model:lastOwnerHouses
                         ) {
                        lastRoomIds+=model.getRoomId()+",";
                    }
                }
                tempList=OwnerDao.getOwnerRoom(selectHid);
                // tempList is written on the worker thread and read only after this message
                // reaches the handler.
                Message m = handler.obtainMessage(4);
                handler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Built during activity construction, so it is bound to the main looper and its callbacks may
     * touch views.
     */
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==4){
                lists.clear();
                if (tempList!=null){
                    lists.addAll(getRooms(tempList));
                }
                ll_loading.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                showCk();
                showWhole();
            }
        }
    };

    /**
     * When whole-building mode is on and the chosen house is the original one, rooms pass through
     * with their flags untouched. Otherwise rooms in the current selection are ticked. Rooms with
     * ownerId 0 are free. Rooms with a nonzero status are bound elsewhere, unless they were in the
     * previous selection, in which case they count as free. Any other room keeps the flags the DAO
     * gave it.
     */
    private ArrayList<OwnerHouse> getRooms(List<OwnerHouse> list){
        ArrayList<OwnerHouse> temp = new ArrayList<>();
        if (roomType==1&&selectHid.equals(houseId)){
            for (OwnerHouse model:list
            ) {
                temp.add(model);
            }
        }else {
            for (OwnerHouse model:list
            ) {
                // Prefixing a comma makes only whole ids match: ",3,12," contains ",12," but not
                // ",2,".
                if ((","+roomIds).contains(","+model.getRoomId()+",")){
                    model.setIsChecked(true);
                    model.setIsBindOther(false);
                }else if (model.getOwnerId()==0){
                    model.setIsChecked(false);
                    model.setIsBindOther(false);
                }else if (model.getStatus()!=0){
                    model.setIsBindOther(true);
                    model.setIsChecked(false);
                    if ((","+lastRoomIds).contains(","+model.getRoomId()+",")){
                        model.setIsBindOther(false);
                        model.setIsChecked(false);
                    }
                }
                temp.add(model);
            }
        }
        return temp;
    }
    /**
     * Counts ticked rooms and sets select-all only if every room is ticked. Both setters sit
     * inside the loop, so with an empty list neither is updated.
     */
    private void showCk(){
        int checkNum = 0;
        boolean isCheckAll = true;
        for (OwnerHouse model:lists
        ) {
            if (!model.isChecked()){
                isCheckAll=false;
            }else {
                checkNum=checkNum+1;
            }
            ck_ck.setChecked(isCheckAll);
            adapter.setCheckNum(checkNum);
        }
    }

    /**
     * If any room is bound to another owner, the whole-building button is hidden.
     */
    private void showWhole(){
        for (OwnerHouse model:lists
        ) {
            if (model.isBindOther()){
                tv_whole.setVisibility(View.GONE);
                tv_whole.setVisibility(View.GONE);
                break;
            }
        }
        setWholeStatus();
    }

    /**
     * In whole-building mode, individual rows, the select-all row and its checkbox are disabled,
     * since the whole building is taken.
     */
    private void setWholeStatus(){
        if (roomType==0){
            tv_whole.setText("选择整栋");
            tv_whole.setSolidColor(R.color.white_color);
        }else {
            tv_whole.setText("取消整栋");
            tv_whole.setSolidColor(R.color.main_color);
        }
        tv_whole.setSelected(roomType==1);
        adapter.setEnableAll(roomType==0);
        ll_check_all.setEnabled(roomType==0);
        ck_ck.setEnabled(roomType==0);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    // Gathers the ticked rooms from the displayed list.
                    List<OwnerHouse> list = new ArrayList<>();
                    for (OwnerHouse item : lists){
                        if (item.isChecked()){
                           list.add(item);
                        }
                    }
                    // Room mode needs at least one ticked room. Whole-building mode may finish
                    // with none.
                    if (roomType==0&&list.size()==0){
                        Tools.Toast_S(mContext,getString(R.string.err_owner_house_noroom_hint));
                        return;
                    }

                    // The old selection is copied into lastOwnerHouses before ownerHouses is
                    // cleared. The other order would lose it.
                    lastOwnerHouses.addAll(ownerHouses);
                    ownerHouses.clear();
                    ownerHouses.addAll(list);

                    Intent intent = new Intent();
                    intent.putExtra("roomType",roomType);
                    intent.putExtra("selectHid",selectHid);
                    intent.putExtra("houseName",houseName);
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Taps are ignored while the whole building is selected.
            if (roomType == 1) return;
            CheckBox ck = view.findViewById(R.id.cb_select);
            OwnerHouse model = lists.get(i);
            model.setIsChecked(!model.isChecked());
            ck.setChecked(model.isChecked());
            adapter.setChecked(model.isChecked(),i);
            // Select-all follows whether the ticked count equals the number of rows the adapter
            // allows to be ticked.
            if (adapter.getCheckNum() == adapter.getCanCheckNum()){
                ck_ck.setChecked(true);
            }else {
                ck_ck.setChecked(false);
            }
        }
    };
}
