/*
 * Shows an owner's rooms with checkboxes. Rooms bound to someone else are disabled as list rows,
 * show a hint and have a disabled checkbox. checkNum is a selection count kept apart from the
 * rooms' checked flags. setCheckedAll recomputes it, while setChecked only adds or subtracts one,
 * so the caller must change the OwnerHouse flag and call setChecked together to keep the count
 * true. setEnableAll redraws, but setCheckedAll does not.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.OwnerHouse;

public class OwnerRoomAdapter extends BaseAdapter {

    private Context mContext;
    private List<OwnerHouse> list = null;
    private int checkNum;

    public OwnerRoomAdapter(Context mContext, List<OwnerHouse> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
       // Returning false makes the ListView ignore clicks on rows already bound to another owner.
       return !list.get(position).isBindOther();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler ;
        View rootView ;
        if (convertView!=null){
            rootView =convertView;
            hodler = (ViewHodler) convertView.getTag();
        }else {
            hodler = new ViewHodler();
            rootView = LayoutInflater.from(mContext).inflate(R.layout.item_owner_room,null);
            hodler.tv_room_name = (TextView) rootView.findViewById(R.id.tv_room_name);
            hodler.tv_about_room=(TextView) rootView.findViewById(R.id.tv_about_room);
            hodler.cb_select = (CheckBox) rootView.findViewById(R.id.cb_select);
            rootView.setTag(hodler);

        }

        // Visibility, enabled state and checked state are reset before branching, because a
        // recycled row still carries the previous room's state.
        hodler.cb_select.setVisibility(View.VISIBLE);
        OwnerHouse house = list.get(position);
        hodler.tv_room_name.setText(house.getRoomName());
        hodler.cb_select.setEnabled(house.isEnable());
        hodler.cb_select.setChecked(house.isChecked());
        hodler.tv_about_room.setVisibility(View.INVISIBLE);
        // When the room is not enabled, the checkbox stays disabled and the hint stays hidden,
        // whatever the bind state.
        if (house.isEnable()){
            hodler.cb_select.setEnabled(true);
            //如果其他人已绑定此房间
            if (house.isBindOther()){
                hodler.tv_about_room.setText(R.string.text_owner_house_hint);
                hodler.tv_about_room.setVisibility(View.VISIBLE);
                // A room bound elsewhere keeps the checked value set above but cannot be changed.
                hodler.cb_select.setEnabled(false);
            }else
            {
                if (house.isChecked()){
                    hodler.cb_select.setChecked(true);
                }else {
                    hodler.cb_select.setChecked(false);
                }
                hodler.cb_select.setVisibility(View.VISIBLE);
                hodler.tv_about_room.setVisibility(View.INVISIBLE);

            }

        }
        return rootView;
    }

    /**
     * Only rooms not bound to others change. For example, with 5 rooms of which 2 are bound
     * elsewhere, checking all marks 3 and sets checkNum to 3, and unchecking all sets it to 0.
     */
    public void setCheckedAll(boolean ischecked){
        if (list==null||list.size()==0){
            return;
        }
        for(OwnerHouse house:list){
           if (!house.isBindOther()){
               house.setIsChecked(ischecked);
           }
        }
        if (ischecked){
            checkNum = getCanCheckNum();

        }else {
            checkNum = 0;
        }
    }

    /**
     * Only the counter changes, by exactly one, with no range check, so the caller must call this
     * once per real toggle.
     */
    public void setChecked(boolean ischecked, int position){
        if (ischecked){
            checkNum++;
        }else {
            checkNum--;
        }
    }

    //设置所有checkbox是否可操作
    public void setEnableAll(boolean enable){
        if (list==null||list.size()==0){
            return;
        }
        for(OwnerHouse house:list){
            house.setEnable(enable);

        }
        notifyDataSetChanged();
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    /**
     * Uses the same isBindOther filter as setCheckedAll, so the two agree on which rooms can be
     * selected.
     */
    public int getCanCheckNum() {
        int result = 0;
        for (OwnerHouse house:list){
            if (!house.isBindOther()){
                result++;
            }
        }
        return result;
    }


    class  ViewHodler{
        private TextView tv_room_name;
        private TextView tv_about_room;
        private CheckBox cb_select;
    }



}
