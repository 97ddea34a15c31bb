/*
 * Shows a vertical list of key-value options in a popup and lets the user pick one at a time. The
 * caller fills it with setFilterData or changeFilterData, which copy items into the list the
 * adapter was built on, and registers an ItemClickListener. Each tap updates the adapter's checked
 * state and passes the tapped KeyValueInfo to that listener.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.adapter.FilterKVAdapter;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;

public class SingleFilterView extends BasePopViewCustom {
    private RecyclerView mRv_filter;
    public ItemClickListener itemClickListener;
    private FilterKVAdapter filterAdapter;
    /**
     * Backing list handed to the adapter once in initView; it is cleared and refilled in place,
     * never replaced, so the adapter keeps reading the same list.
     */
    private List<KeyValueInfo> keyValues;
    private Context mContext;
    private KeyValueInfo info;

    public SingleFilterView(Context context) {
        super(context);
        bindView(context);
    }

    private void bindView(Context context) {
        mContext = context;
        setContentView(R.layout.view_filter);
        initView();
    }

    public void initView() {
        keyValues = new ArrayList<>();
        mRv_filter = (RecyclerView) findViewById(R.id.rv_filter);
        mRv_filter.setLayoutManager(new LinearLayoutManager(mContext));

        filterAdapter = new FilterKVAdapter(mContext, keyValues);
        mRv_filter.setAdapter(filterAdapter);

        // Calls checkAll(false) before checkSingle(position), so earlier checks are cleared before
        // the tapped row is checked, then forwards the item if a listener was added.
        filterAdapter.setOnItemClickListener((view, holder, position) -> {
            filterAdapter.checkAll(false);
            filterAdapter.checkSingle(position);
            info = keyValues.get(position);
            if(itemClickListener != null) {
                itemClickListener.itemClick(info);
            }
        });

    }

    public void setFilterData(List<KeyValueInfo> data) {
        changeFilterData(data);
        // The list must hold at least one item; since addAll copies references, checking data's
        // first item also checks the first shown row.
        data.get(0).setChecked(true);
    }

    public void changeFilterData(List<KeyValueInfo> data) {
        this.keyValues.clear();
        this.keyValues.addAll(data);
        filterAdapter.notifyDataSetChanged();
    }

    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(KeyValueInfo info);
    }
}
