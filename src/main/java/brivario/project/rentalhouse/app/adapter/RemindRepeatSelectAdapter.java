/*
 * A single-choice list over a string array. The row at selectIdx shows the selected icon and every
 * other row shows the unselected icon. setSelectIdx moves the choice and redraws the list.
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

public class RemindRepeatSelectAdapter extends BaseAdapter {

	private Context mContext = null;
	String[] repeats = null;
	/**
	 * Any int is accepted, and a value outside the array's range simply leaves no row marked.
	 */
	private int selectIdx = 0;

	/**
	 * 数据适配器
	 *
	 * @param mContext
	 *            应用程序上下文
	 * @param repeats
	 *            数据集合
	 */
	public RemindRepeatSelectAdapter(Context mContext,String[] repeats, int selectIdx) {
		this.mContext = mContext;
		this.repeats = repeats;
		this.selectIdx = selectIdx;
	}

	@Override
	public int getCount() {
		// A null array counts as empty.
		return repeats == null ? 0 : repeats.length;
	}

	@Override
	public Object getItem(int position) {
		return repeats == null ? null : repeats[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        View view ;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_quick_remind_repeate, null);
			holder.type_name = (TextView) view.findViewById(R.id.tv_type_name);
			holder.type_select = (ImageView) view
                    .findViewById(R.id.iv_type_select);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		String type_name = repeats[position];
		holder.type_name.setText(type_name);
		// An icon is set in both branches because a recycled row would otherwise keep the icon of
		// the row it last showed.
		if (selectIdx == position)
			holder.type_select.setImageResource(R.drawable.item_select_icon);
		else
			holder.type_select.setImageResource(R.drawable.item_unselect_icon);

		return view;
	}

	/**
	 * notifyDataSetChanged is needed here, because rows only compare against selectIdx when they
	 * are rebound.
	 */
	public void setSelectIdx(int selectIdx) {
		this.selectIdx = selectIdx;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView type_name = null;
		public ImageView type_select = null;
	}

}
