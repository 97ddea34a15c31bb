/*
 * Lists notice templates by title. Each row is a SwipeItemLayout that pairs the title view with a
 * slide operation panel. The panel's top and edit buttons are hidden, so delete is the only
 * action, and it reports the row's position to ItemViewClick.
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
import brivario.project.rentalhouse.app.entity.NoticeTemplet;
import brivario.project.rentalhouse.app.widgets.SwipeItemLayout;

public class NoticeTempletAdapter extends BaseAdapter  {
	
	private Context mContext = null;//应用程序上下文
	private List<NoticeTemplet> list = null;

	/**
	 * 数据适配器
	 * 
	 * @param mContext
	 *            应用程序上下文
	 * @param list
	 *            数据集合
	 */
	public NoticeTempletAdapter(Context mContext, List<NoticeTemplet> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// Inflating and wrapping happen only when no recycled view is offered. The holder is
		// tagged on the SwipeItemLayout itself, so a recycled view comes back already wrapped with
		// its holder.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_quick_notice_groupset, null);
			View contentView = LayoutInflater.from(mContext).inflate(
					R.layout.slide_operation, null);
			holder.tv_group_name = (TextView) view
					.findViewById(R.id.tv_group_name);
			holder.btn_top = (TextView) contentView.findViewById(R.id.btn_top);
			holder.btn_edit = (TextView) contentView
					.findViewById(R.id.btn_edit);
			holder.btn_del = (TextView) contentView.findViewById(R.id.btn_del);

			// The buttons are hidden once, at creation, and a recycled view keeps them hidden.
			holder.btn_top.setVisibility(View.GONE);
			holder.btn_edit.setVisibility(View.GONE);

			view = new SwipeItemLayout(view, contentView, null, null);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		NoticeTemplet temp = this.list.get(position);
		holder.tv_group_name.setText(temp.getTitle());
		// A fresh listener captures the current position, so a recycled row reports its new index
		// rather than the one it first showed.
		holder.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemViewClick!=null){
					itemViewClick.viweOnclick(v,position);
				}
			}
		});
		return view;
	}

	
	class ViewHolder{
		TextView tv_group_name = null;
		TextView btn_top = null;
		TextView btn_edit = null;
		TextView btn_del = null;
	}

	ItemViewClick itemViewClick;

	public void setItemViewClick(ItemViewClick itemViewClick) {
		this.itemViewClick = itemViewClick;
	}

	public interface ItemViewClick{
		public void viweOnclick(View view, int position);
	}
}
