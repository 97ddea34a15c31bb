/*
 * Feeds a ListView from a list of SubUsers, drawing entries whose type is -1 as section titles and
 * every other entry as a plain name row. getViewTypeCount and getItemViewType let the ListView
 * recycle the two row kinds separately. getView therefore inflates a layout and caches its views
 * in a holder tag only when no recycled view is given, then writes the nickname through the holder
 * for that kind.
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
import brivario.project.rentalhouse.app.entity.SubUsers;

public class SubUsersAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TITLE = 1;
    /**
     * ListView requires view types numbered from 0 to count minus one, so the count is the highest
     * type plus one.
     */
    private static final int TYPE_MAX_COUNT = TYPE_TITLE + 1;
    private Context mContext = null;
    private List<SubUsers> list = null;

    public SubUsersAdapter(Context context, List<SubUsers> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never calls getView or getItemViewType,
        // neither of which checks for null.
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (list == null)
            return null;
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the sentinel type -1 marks a title; every other value, including duplicates, is an
        // ordinary item.
        return list.get(position).type == -1 ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        SubUsers subUsers = list.get(position);
        // A recycled convertView always has the same view type as the position, so its tag can be
        // cast to the holder for that type without a check.
        if (convertView == null) {
            switch (type) {
                case TYPE_ITEM:
                    ViewHolder vh = new ViewHolder();
                    // Inflating with a null parent drops the layout's root layout parameters, so
                    // the ListView falls back to its default row sizing.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subuser, null);
                    vh.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
                    convertView.setTag(vh);
                    break;
                case TYPE_TITLE:
                    TitleHolder vt = new TitleHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_title, null);
                    vt.tv_icon = (TextView) convertView.findViewById(R.id.tv_icon);
                    vt.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    vt.tv_bill_count = (TextView) convertView.findViewById(R.id.tv_bill_count);
                    convertView.setTag(vt);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_ITEM:
                    ViewHolder vh = (ViewHolder) convertView.getTag();
                    break;
                case TYPE_TITLE:
                    TitleHolder vt = (TitleHolder) convertView.getTag();
                    break;
            }
        }
        // Data is bound on every call, new or recycled, because a recycled row still shows the
        // previous position's text.
        switch (type) {
            case TYPE_ITEM:
                ViewHolder vh = (ViewHolder) convertView.getTag();
                vh.tv_item_name.setText(subUsers.getNickName());
                break;
            case TYPE_TITLE:
                TitleHolder vt = (TitleHolder) convertView.getTag();
                vt.tv_title.setText(subUsers.getNickName());
                // Title rows reuse a layout that has a bill counter, and hide it because sub-user
                // sections have no count.
                vt.tv_bill_count.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_item_name = null;
    }

    class TitleHolder {
        TextView tv_icon = null;
        TextView tv_title = null;
        TextView tv_bill_count = null;
    }
}
