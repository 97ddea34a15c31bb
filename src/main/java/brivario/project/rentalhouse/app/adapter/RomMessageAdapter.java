/*
 * Backs a ListView of notices from a private list. setData replaces the whole list, and addData
 * inserts fetched notices at the top. Each call ends with notifyDataSetChanged so the list
 * redraws.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.NoticeBean;

/**
 * System notices, newest first: title, publish date and summary.
 */
public class RomMessageAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Holds copies of the elements passed in, so later changes to the caller's list do not reach
     * the rows until setData or addData runs again.
     */
    private final List<NoticeBean> list = new ArrayList<>();

    public RomMessageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the rows with the cached notices.
     */
    public void setData(List<NoticeBean> data) {
        // Expects a non-null list; unlike addData, there is no null check here.
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Puts newly fetched notices above the cached ones.
     */
    public void addData(List<NoticeBean> data) {
        if (data != null) {
            // Inserting at index 0 keeps the fetched batch in its own order, placed above the
            // existing rows.
            list.addAll(0, data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NoticeBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever notices are inserted at the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and every text field is set below, so no text carries over
        // from a previous notice.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rom_message, parent, false);
        }
        NoticeBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(bean.getPublishDate());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.getDescription());
        return convertView;
    }
}
