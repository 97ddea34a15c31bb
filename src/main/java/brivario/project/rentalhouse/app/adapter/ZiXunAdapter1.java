/*
 * Backs a ListView where each row is one day of news, with one tappable title per item.
 * addHeadData puts newer days on top and addData appends older ones; both redraw the list. Title
 * views are rebuilt on every bind and each opens DetailActivity.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.find.DetailActivity;
import brivario.project.rentalhouse.app.entity.ZiXunBean;
import brivario.project.rentalhouse.app.entity.ZiXunListBean;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * News grouped by day: each row is a day with its news titles; a title opens the news page.
 */
public class ZiXunAdapter1 extends BaseAdapter {

    private final Context mContext;
    /**
     * Each element is one day and holds that day's news items.
     */
    private final List<ZiXunListBean> list = new ArrayList<>();

    public ZiXunAdapter1(Context context) {
        mContext = context;
    }

    /**
     * Newer days go above the ones shown.
     */
    public void addHeadData(List<ZiXunListBean> data) {
        // Inserting at index 0 keeps the new batch in its own order above the days already shown.
        list.addAll(0, data);
        notifyDataSetChanged();
    }

    /**
     * Older days go below the ones shown.
     */
    public void addData(List<ZiXunListBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZiXunListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zixun, parent, false);
        }
        List<ZiXunBean> news = list.get(position).getList();
        TextView tv_date = convertView.findViewById(R.id.tv_date);
        // The day's date is taken from its first news item; a day with no items shows an empty
        // date.
        tv_date.setText(news.isEmpty() ? "" : news.get(0).getPublishDate());
        LinearLayout ll_content = convertView.findViewById(R.id.ll_content);
        // Recycled rows still hold the previous day's titles, so they are cleared first or titles
        // would pile up.
        ll_content.removeAllViews();
        // 10 dp is converted to pixels once and then used as the padding for every title.
        int padding = Tools.dip2px(mContext, 10);
        for (ZiXunBean bean : news) {
            TextView title = new TextView(mContext);
            title.setPadding(padding, padding, padding, padding);
            title.setText(bean.getTitle());
            title.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, DetailActivity.class);
                // The news web URL is passed under the "id" key, together with the title.
                intent.putExtra("id", bean.getWebURL());
                intent.putExtra("title", bean.getTitle());
                mContext.startActivity(intent);
            });
            ll_content.addView(title);
        }
        return convertView;
    }
}
