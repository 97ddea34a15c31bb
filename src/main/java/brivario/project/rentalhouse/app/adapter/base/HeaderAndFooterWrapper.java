/*
 * Wraps another RecyclerView adapter and puts its header views in front of the wrapped rows. Each
 * header gets its own view type, and any position past the headers is shifted down by the header
 * count before it reaches the inner adapter.
 */
package brivario.project.rentalhouse.app.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows header views above the rows of the wrapped adapter. Positions passed on to the wrapped
 * adapter have the headers taken off.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A header's view type is this value plus its index, so the third header gets 100002.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;

    private final SparseArray<View> mHeaderViews = new SparseArray<>();
    private final RecyclerView.Adapter mInnerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        // Keys grow in the order headers are added, and a SparseArray keeps its keys sorted, so
        // keyAt(i) is the type of the i-th header.
        mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    /**
     * No footer is ever added, so there are none.
     */
    public int getFootersCount() {
        return 0;
    }

    private boolean isHeader(int position) {
        return position < getHeadersCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return mHeaderViews.keyAt(position);
        }
        return mInnerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type alone says whether a header is being created, since only header types are
        // keys in this array.
        View header = mHeaderViews.get(viewType);
        if (header != null) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the
            // header view.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            // Header views are shown as given and have nothing to bind.
            return;
        }
        // With two headers, position 5 binds row 3 of the inner adapter.
        mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + mInnerAdapter.getItemCount();
    }
}
