/*
 * Shows meter rooms as checkbox rows and offers bulk operations over the room list given to the
 * constructor. Each room carries enabled and checked flags: the checkbox mirrors both, and the
 * selection helpers count only enabled rooms, so a disabled room that is checked is never returned
 * as selected.
 */
package brivario.project.rentalhouse.app.adapter;

import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.MeterHouseRoom;

public class MeterRoomAdapter extends BaseQuickAdapter<MeterHouseRoom.Room,BaseViewHolder> {
    List<MeterHouseRoom.Room> rooms;
    public MeterRoomAdapter( @Nullable List<MeterHouseRoom.Room> data) {
        super(R.layout.item_meter_room, data);
        rooms=data;
    }

    @Override
    protected void convert(BaseViewHolder helper, MeterHouseRoom.Room item) {
        helper.setText(R.id.tv_room_name,item.getRoomName());
        CheckBox cb= (CheckBox) helper.getView(R.id.cb_select);
        cb.setEnabled(item.isEnable());
        cb.setChecked(item.isChecked());
    }
    //全选或者全不选
    public void setAllRoomSelect(boolean isChecked){
        // Disabled rooms keep their checked flag untouched.
        for (MeterHouseRoom.Room item:rooms) {
            if(item.isEnable()==false){
                continue;
            }
            item.setChecked(isChecked);
        }
        notifyDataSetChanged();
    }
    public void setAllRoomEnable(boolean isEnable){
        for (MeterHouseRoom.Room item:rooms) {
            item.setEnable(isEnable);
        }
        notifyDataSetChanged();
    }
    /**
     * Returns true when every enabled room is checked, including when no room is enabled; rooms A
     * enabled and checked plus B enabled and unchecked give false.
     */
    public boolean checkSelectAll(){
        for (MeterHouseRoom.Room item:rooms) {
            if(item.isEnable()&&item.isChecked()==false){
                return false;
            }
        }
        return true;
    }
    public boolean isAllEnable(){
        for (MeterHouseRoom.Room item:rooms) {
            // Returns at the first enabled room; an empty list gives false.
            if(item.isEnable()){
                return true;
            }
        }
        return false;
    }
    public List<MeterHouseRoom.Room> getSelectRooms(){
        List<MeterHouseRoom.Room> selectRooms =new ArrayList<>();
        // A new list each call; for A enabled and checked, B enabled and unchecked and C disabled
        // and checked, only A is returned.
        for (MeterHouseRoom.Room item:rooms) {
            if(item.isEnable()&&item.isChecked()){
                selectRooms.add(item);
            }
        }
        return selectRooms;
    }
}
