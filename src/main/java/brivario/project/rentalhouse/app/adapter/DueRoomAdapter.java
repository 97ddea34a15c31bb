/*
 * Lists customers for the item_due_room layout, showing the first character of the name as an
 * icon, then the house and room names and the lease time. Each customer must have a non-empty name
 * and a loaded room with a house; otherwise getView throws.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.Customer;

public class DueRoomAdapter extends BaseAdapter {

	private Context mContext=null;
	private List<Customer> list=null;

	public DueRoomAdapter(Context context, List<Customer> list){
		this.mContext=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		if (null==list) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		if (null==list) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and caches views only for new rows; recycled rows reuse the holder stored in the
	 * tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		View view=convertView;
		if (null==view) {
			view=LayoutInflater.from(mContext).inflate(R.layout.item_due_room, null);
			holder=new ViewHolder();
			holder.tv_customer_icon=(TextView) view.findViewById(R.id.tv_customer_icon);
			holder.tv_customer_name=(TextView) view.findViewById(R.id.tv_customer_name);
			holder.tv_house_name=(TextView) view.findViewById(R.id.tv_house_name);
			holder.tv_due_time=(TextView) view.findViewById(R.id.tv_due_time);
			view.setTag(holder);
		}else{
			holder=(ViewHolder) view.getTag();
		}
		Customer customer =list.get(position);
		// An empty name throws StringIndexOutOfBoundsException, and a null name throws
		// NullPointerException.
		holder.tv_customer_icon.setText(customer.getName().substring(0, 1));
		holder.tv_customer_name.setText(customer.getName());
		// Reads through room and room.house directly, so either being null throws
		// NullPointerException.
		holder.tv_house_name.setText(customer.room.house.getHouseName()+"-"+customer.room.getRoomName());
		holder.tv_due_time.setText("到期时间："+customer.getLeaseTime());
		return view;
	}

	class ViewHolder{
		TextView tv_customer_icon=null;
		TextView tv_customer_name=null;
		TextView tv_house_name=null;
		TextView tv_due_time=null;
	}
}
