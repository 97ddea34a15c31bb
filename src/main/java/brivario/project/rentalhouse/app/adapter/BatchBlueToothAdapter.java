/*
 * Lists Bluetooth devices, each with a checkbox and a connection label. Only the device whose
 * address equals the stored current address is marked as connected. The caller updates that
 * address through changeAddress, and the device list is the caller's own list rather than a copy.
 */
package brivario.project.rentalhouse.app.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import brivario.project.rentalhouse.app.R;

public class BatchBlueToothAdapter extends BaseAdapter {
    private ArrayList<BluetoothDevice> lists;
    /**
     * Compared against each device's getAddress(); a null value matches no device.
     */
    private String curAddress;
    private Context mContext;


    public BatchBlueToothAdapter(Context context,ArrayList<BluetoothDevice> lists,String mCurAddress) {
        this.mContext = context;
        this.lists = lists;
        this.curAddress = mCurAddress;
    }

    @Override
    public int getCount() {
        return lists != null ? lists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lists != null ? lists.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            // Each row is inflated once and its child views are cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_batch_blue_tooth,null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //设置数据
        BluetoothDevice device = lists.get(position);
        viewHolder.tv_name.setText(device.getName());
        // Only the matching address shows "connected" and a checked box; every other row is reset
        // explicitly because rows are recycled.
        if (device.getAddress().equals(curAddress)){
             viewHolder.tv_state.setText("已连接");
             viewHolder.cb_select.setChecked(true);
        }else {
             viewHolder.tv_state.setText("未连接");
             viewHolder.cb_select.setChecked(false);
        }

        return convertView;
    }

    /**
     * Only stores the address; the caller must call notifyDataSetChanged before visible rows show
     * the change.
     */
    public void changeAddress(String address){
        this.curAddress = address;
    }

    public class ViewHolder{
        private TextView tv_name;
        private TextView tv_state;
        private CheckBox cb_select;

    }
}
