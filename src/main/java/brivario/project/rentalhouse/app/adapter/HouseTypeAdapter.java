/*
 * Shows every name in Config.houseTypeNames as a row with a check image, marking only the row
 * whose position equals selectIdx. Rows are inflated once and reused through a ViewHolder kept in
 * the view tag, and setSelectIdx moves the mark and makes the list rebind its rows.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;

public class HouseTypeAdapter extends BaseAdapter {

    private Context mContext = null;
    String[] typeNames = null;
    /**
     * Position of the marked row; a value outside the array's range leaves every row unmarked.
     */
    private int selectIdx = 0;
    public HouseTypeAdapter(Context context,int idx) {
        mContext = context;
        typeNames = Config.houseTypeNames;
        selectIdx=idx;
    }

    @Override
    public int getCount() {
        // A null names array is treated as an empty list.
        return typeNames == null ? 0 : typeNames.length;
    }

    @Override
    public Object getItem(int position) {
        return typeNames == null ? null : typeNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_house_type, null);
            holder.type_name = (TextView) convertView
                    .findViewById(R.id.tv_type_name);
            holder.type_select = (ImageView) convertView.findViewById(R.id.iv_type_select);
            // Caching the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.type_name.setText(typeNames[position]);
        // Both branches set the image because a recycled row may still show the mark from its
        // previous position.
        if(selectIdx==position){
            holder.type_select.setImageResource(R.drawable.item_select_icon);
        }else {
            holder.type_select.setImageResource(R.drawable.item_unselect_icon);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView type_name = null;
        public ImageView type_select = null;
    }
    public void setSelectIdx(int idx){
        selectIdx=idx;
        notifyDataSetChanged();
    }
}
