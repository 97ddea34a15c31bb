/*
 * Backs a classic list view, showing one text line per notice group and reusing inflated rows
 * through a ViewHolder stored in each row's tag. A group of type 3 shows a string built from a
 * resource pattern filled with the group value, and every other group shows its name.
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
import brivario.project.rentalhouse.app.entity.NoticeGroup;

public class NoticeGroupSelectAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<NoticeGroup> list = null;
    String fomart = null;


    public NoticeGroupSelectAdapter(Context context,List<NoticeGroup> list) {
        mContext = context;
        this.list = list;
        // The format pattern is read once here and reused for every type 3 row.
        fomart = context.getResources().getString(R.string.fomart_leaseTime_customer);
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the count is 0 and getItem returns null.
        if (null == list) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (null == list) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;
        // A row is inflated only when no recycled view is offered, and its holder is kept in the
        // tag so later binds skip the view lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_quick_notice_groupset, null);
            holder.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeGroup noticeGroup = list.get(position);

        if(noticeGroup.getGroupType()==3){
            holder.tv_group_name.setText(String.format(fomart,noticeGroup.getGroupValue()));
        }else{
            holder.tv_group_name.setText(noticeGroup.getGroupName());
        }

        return view;
    }

    class ViewHolder {
        public TextView tv_group_name = null;
    }
}
