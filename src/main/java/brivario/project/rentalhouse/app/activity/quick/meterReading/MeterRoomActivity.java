/*
 * Lets the user pick rooms of one house, or the whole house, and returns that choice to the
 * caller. It reads a serializable MeterHouseRoom from the "houseRoom" extra, lists its rooms
 * through MeterRoomAdapter, and keeps the whole-house flag (bind, 0 or 1) on that same object.
 * Room taps, the whole-house toggle and the select-all row all work on the shared rooms list and
 * the ck_all checkbox. The header's right button writes the selection back into houseRoom and
 * finishes with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.MeterRoomAdapter;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.textView.ShapeTextView;

//选择房间
@ContentView(R.layout.activity_meter_room)
public class MeterRoomActivity extends BaseFragmentActivity {

    @ViewInject(R.id.tv_house_name)
    TextView tv_house_name;
    @ViewInject(R.id.rv_rooms)
    RecyclerView rv_rooms;
    @ViewInject(R.id.ck_all)
    AppCompatCheckBox ck_all;
    @ViewInject(R.id.tv_whole)
    ShapeTextView tv_whole;

    private Context context = this;
    private MeterHouseRoom houseRoom;
    MeterRoomAdapter adapter;
    List<MeterHouseRoom.Room> rooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // houseRoom must be read first, because initView takes its rooms and name and every later
        // step checks its bind flag.
        houseRoom = (MeterHouseRoom) getIntent().getSerializableExtra("houseRoom");

        initHead();

        initView();

        // initAdapter must come after initView, which fills rooms, and before the two status calls
        // below, which both use adapter.
        initAdapter();

        setWholeStatus();
        setCheckAllStatus();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("关联房产");
        btn_head_right.setText("完成");
    }

    private void initView() {
        rooms = houseRoom.getRooms();
        tv_house_name.setText(houseRoom.getHouseName());

        rv_rooms.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_rooms.addItemDecoration(new RecycleViewDivider(context, false));
    }

    private boolean isShowWhole() {
        for (MeterHouseRoom.Room room : rooms) {
            if (room.isBindOther()) {
                return false;
            }
        }
        return true;
    }

    private void initAdapter() {
        adapter = new MeterRoomAdapter(rooms);
        rv_rooms.setAdapter(adapter);
        // Flips the tapped room's checked flag, recomputes ck_all from the adapter so select-all
        // stays in step, and redraws only row i.
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // bind == 1: whole building is bound, single rooms can't be toggled
            if (houseRoom.getBind() == 1) return;
            MeterHouseRoom.Room room = rooms.get(i);
            room.setChecked(!room.isChecked());
            ck_all.setChecked(adapter.checkSelectAll());
            adapter.notifyItemChanged(i);
        });
        initEmpty();
    }

    /**
     * The adapter shows this view in place of rows when the rooms list is empty.
     */
    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(context);
        emptyStatusView.setTvEmptyTop("暂无可以绑定房号");
        emptyStatusView.setIvEmpty(R.drawable.empty_room);
        adapter.setEmptyView(emptyStatusView);
    }

    @Event({R.id.ll_head_left, R.id.tv_whole, R.id.ll_check_all, R.id.btn_head_right})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_head_left) {
            finish();
        } else if (id == R.id.tv_whole) {
            // Toggles bind: 0 becomes 1, and any other value, including 1, becomes 0.
            houseRoom.setBind(houseRoom.getBind() == 0 ? 1 : 0);
            setWholeStatus();
            setAdapterWhole();
        } else if (id == R.id.ll_check_all) {
            selectAll();
        } else if (id == R.id.btn_head_right) {
            selectComplete();
        }
    }

    /**
     * Relabels and recolours tv_whole for the current bind value and marks it selected only when
     * bind is 1.
     */
    private void setWholeStatus() {
        if (houseRoom.getBind() == 0) {
            tv_whole.setText("选择整栋");
            tv_whole.setSolidColor(R.color.white_color);
        } else {
            tv_whole.setText("取消整栋");
            tv_whole.setSolidColor(R.color.main_color);
        }

        tv_whole.setSelected(houseRoom.getBind() == 1);
        setAdapterWhole();
    }

    private void setAdapterWhole() {
        // With bind 1 both ck_all and every room row are disabled; with bind 0 they are enabled
        // again.
        ck_all.setEnabled(houseRoom.getBind() == 0);
        adapter.setAllRoomEnable(houseRoom.getBind() == 0);
    }

    private void setCheckAllStatus() {
        // Skipped when the whole house is chosen or there are no rooms, which leaves ck_all as
        // setAdapterWhole set it.
        if (houseRoom.getBind() == 1 || houseRoom.getRooms().size() == 0) {
            return;
        }
        ck_all.setEnabled(adapter.isAllEnable());
        ck_all.setChecked(adapter.checkSelectAll());
    }


    private void selectAll() {
        if (houseRoom.getBind() == 1 || houseRoom.getRooms().size() == 0) {
            return;
        }
        // The checkbox is flipped first, and its new state is then pushed to every room, so it
        // drives the rooms.
        ck_all.setChecked(!ck_all.isChecked());
        adapter.setAllRoomSelect(ck_all.isChecked());
    }

    private void selectComplete() {
        List<MeterHouseRoom.Room> list = adapter.getSelectRooms();
        // With bind 0 an empty selection shows a toast and keeps the screen open, while any
        // selection replaces the house's rooms. With bind 1 the rooms become an empty list, so the
        // caller receives whole-house as bind 1 with no rooms.
        if (houseRoom.getBind() == 0) {
            if (list.size() == 0) {
                Tools.Toast_S("请选择关联房间");
                return;
            }
            houseRoom.setRooms(list);
        } else {
            houseRoom.setRooms(new ArrayList<>());
        }

        Intent it = new Intent();
        Bundle bundle = new Bundle();
        // The updated object goes back under the same "houseRoom" key it arrived with.
        bundle.putSerializable("houseRoom", houseRoom);
        it.putExtras(bundle);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

}
