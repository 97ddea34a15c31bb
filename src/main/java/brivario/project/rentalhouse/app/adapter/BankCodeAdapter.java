/*
 * Supplies a bank-name list that shows only what the latest filter pass produced. Nothing is
 * displayed until getFilter().filter(...) has run, because resultItems starts null and getCount
 * reports 0. performFiltering picks matching BankCode entries from the full list. publishResults
 * then swaps them in and toggles the supplied empty-state TextView.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.BankCode;

public class BankCodeAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * The full source list; filtering only reads it and never changes it.
     */
    private List<BankCode> items;
    /**
     * The subset currently displayed: null before the first filter pass, and an empty list after a
     * pass with no matches.
     */
    private List<BankCode> resultItems;
    private TextView tv_empty;

    public BankCodeAdapter(Context context, List<BankCode> list, TextView tv) {
        this.context = context;
        this.items = list;
        this.tv_empty = tv;
    }

    @Override
    public int getCount() {
        return resultItems == null ? 0 : resultItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when nothing is displayed instead of indexing an empty list.
        return resultItems == null || resultItems.size() == 0 ? null : resultItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses recycled rows; the row layout only needs the tv_location text view.
            convertView = View.inflate(context, R.layout.item_location, null);
        }
        TextView tv_location = (TextView) convertView.findViewById(R.id.tv_location);
        tv_location.setText(resultItems.get(position).getBankName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults fr = new FilterResults();
                // 有查询内容时按银行名称筛选，否则返回全部
                if (!TextUtils.isEmpty(constraint)) {
                    List<BankCode> pois = new ArrayList<BankCode>();
                    for (int i = 0; i < items.size(); i++) {
                        BankCode site = items.get(i);
                        String bankName = site.getBankName();
                        if (bankName.contains(constraint.toString())) {
                            pois.add(site);
                        }
                    }
                    fr.values = pois;
                    fr.count = pois.size();

                } else {
                    // An empty query shows the whole source list itself, not a copy.
                    fr.values = items;
                    fr.count = items.size();
                }

                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs this on the UI thread after performFiltering finishes on a worker
                // thread, which is why resultItems and the views are only changed here.
                if (results != null && results.count > 0) {
                    resultItems = (List<BankCode>) results.values;
                    tv_empty.setVisibility(View.GONE);
                    notifyDataSetChanged();
                } else {
                    // Zero matches still leave a non-null list, so getCount returns 0 and the
                    // empty hint becomes visible.
                    resultItems = new ArrayList<>();
                    tv_empty.setVisibility(View.VISIBLE);
                    notifyDataSetInvalidated();
                }
            }
        };

        return filter;
    }
}
