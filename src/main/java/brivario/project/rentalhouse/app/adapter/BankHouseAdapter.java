package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.widget.CheckBox;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.House;

/**
 * Houses a receiving account can be tied to, each with a check box; the select-all box follows
 * the rows.
 */
public class BankHouseAdapter extends CommonAdapter<House> {

    public BankHouseAdapter(Context context, List<House> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void conver(BaseViewHolder holder, House item, int position) {
        holder.setText(R.id.tv_house_name, item.getHouseName());
        ((CheckBox) holder.getView(R.id.cb_check)).setChecked(item.isChecked());
    }

    public void setCheckedAll(boolean checked) {
        for (House house : mList) {
            house.setChecked(checked);
        }
    }

    /**
     * Checks the house with the given id.
     */
    public void setCheckedSingle(String houseId) {
        for (House house : mList) {
            if (house.getId().equals(houseId)) {
                house.setChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets one row and ticks the select-all box only when every row is checked.
     */
    public void setCheckedSingle(int position, boolean checked, CheckBox ckAll) {
        mList.get(position).setChecked(checked);
        boolean all = true;
        for (House house : mList) {
            if (!house.isChecked()) {
                all = false;
                break;
            }
        }
        ckAll.setChecked(all);
        notifyDataSetChanged();
    }
}
