/*
 * Filterable list of AreaBankCode branches that shows only the latest filter result, never the
 * full items list directly, and toggles an external empty-state TextView to match. resultItems
 * stays null until a filter publishes, so the list has zero rows until the caller runs
 * getFilter().filter(...); an empty query copies every item in. Matching is a case-sensitive
 * substring test on the branch name.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.AreaBankCode;

public class AreaBankCodeAdapter extends BaseAdapter implements Filterable
{
    private Context context;

    private List<AreaBankCode> items;

    /**
     * Last published filter result: null before any filter has run, and an empty list after a
     * filter with no matches.
     */
    private List<AreaBankCode> resultItems;

    private TextView tv_empty;

    public AreaBankCodeAdapter(Context context,List<AreaBankCode> items,TextView tv_empty)
    {
        this.context = context;
        this.items   = items;
        this.tv_empty = tv_empty;
    }

    @Override
    public int getCount()
    {
        if(resultItems == null)
            return 0;

        return resultItems.size();
    }

    @Override
    public Object getItem(int i)
    {
        // An empty result returns null instead of indexing into the list.
        if(resultItems == null || resultItems.size() == 0)
            return null;

        return this.resultItems.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        if(convertView == null)
        {
            // A freshly inflated row has no holder, so the lookup below runs on every bind.
            convertView = View.inflate(this.context, R.layout.item_location, null);
        }

        TextView tv_location = (TextView)convertView.findViewById(R.id.tv_location);

        AreaBankCode bankCode = resultItems.get(i);

        tv_location.setText(bankCode.getBranchName());

        return convertView;
    }

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {


                // A non-empty result replaces resultItems and hides the empty label; otherwise the
                // list is cleared and invalidated and the label shown, which also happens for an
                // empty query when items itself is empty.
                if(filterResults != null && filterResults.count > 0)
                {
                    resultItems = (List<AreaBankCode>) filterResults.values;

                    AreaBankCodeAdapter.this.notifyDataSetChanged();

                    AreaBankCodeAdapter.this.tv_empty.setVisibility(View.GONE);

                }else
                {
                    resultItems = new ArrayList<>();

                    AreaBankCodeAdapter.this.notifyDataSetInvalidated();

                    AreaBankCodeAdapter.this.tv_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                FilterResults result = new FilterResults();

                // A null or empty query publishes the items list object itself as the result
                // rather than a copy.
                if(charSequence == null || charSequence.length()==0)
                {
                    result.values = items;

                    result.count = items.size();
                }
                else
                {
                    List<AreaBankCode> resultList = new ArrayList<>();

                    // Example: the query "Road" keeps "East Road Branch" but not "east road
                    // branch", because contains is case-sensitive.
                    for(int i=0;i<items.size();i++)
                    {
                        AreaBankCode bankCode = items.get(i);

                        // performFiltering runs on a Filter worker thread and reads items
                        // directly, so items should not be modified while a filter is running.
                        if(bankCode.getBranchName().contains(charSequence.toString()))
                        {
                            resultList.add(bankCode);
                        }
                    }

                    result.values = resultList;

                    result.count = resultList.size();
                }

                return result;
            }
        };
    }
}
