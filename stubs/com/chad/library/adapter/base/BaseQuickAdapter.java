// Stand-in for the BaseRecyclerViewAdapterHelper 2.x API as this app calls it; written from the callers.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list that it keeps by reference (expand/collapse and remove change
 * the caller's list). Rows are the data rows, then one footer row holding the footer views, then
 * one load-more row; with no data and an empty view set, the single row is the empty view
 * wrapped in a FrameLayout.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int TYPE_EMPTY = 0x10000555;
    private static final int TYPE_FOOTER = 0x10000333;
    private static final int TYPE_LOAD_MORE = 0x10000222;

    private static final int LOAD_IDLE = 0;
    private static final int LOAD_LOADING = 1;
    private static final int LOAD_FAIL = 2;
    private static final int LOAD_END = 3;

    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutResId;

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable = false;
    private boolean nextLoadEnable = true;
    private boolean loadEndGone = false;
    private int loadState = LOAD_IDLE;

    private FrameLayout emptyLayout;
    private LinearLayout footerLayout;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /** Binds one data row. */
    protected abstract void convert(K helper, T item);

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    /** The data item at position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        nextLoadEnable = true;
        loadEndGone = false;
        loadState = LOAD_IDLE;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        boolean wasEmpty = isEmptyShown();
        int start = mData.size();
        mData.addAll(newData);
        if (wasEmpty) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, newData.size());
        }
    }

    public void remove(int position) {
        mData.remove(position);
        if (isEmptyShown()) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mData.size() - position);
        }
    }

    // ---- empty view and footers ----

    /** Shows view (inside a FrameLayout, see getEmptyView) while there is no data. */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
        }
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        if (lp != null) {
            width = lp.width;
            height = lp.height;
        }
        ViewGroup.LayoutParams frameLp = emptyLayout.getLayoutParams();
        if (frameLp == null) {
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        } else {
            // kept: once shown, the RecyclerView's own params sit here
            frameLp.width = width;
            frameLp.height = height;
        }
        emptyLayout.removeAllViews();
        detach(emptyView);
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /** The FrameLayout that wraps the view given to setEmptyView (its child 0), or null. */
    public View getEmptyView() {
        return emptyLayout;
    }

    private boolean isEmptyShown() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    /** Adds view at the end of the footer row; returns the footer row's position. */
    public int addFooterView(View footer) {
        return addFooterView(footer, -1);
    }

    private int addFooterView(View footer, int index) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        boolean hadFooter = getFooterCount() == 1;
        detach(footer);
        footerLayout.addView(footer, index < 0 || index > footerLayout.getChildCount() ? footerLayout.getChildCount() : index);
        if (!hadFooter && !isEmptyShown()) {
            notifyItemInserted(mData.size());
        }
        return mData.size();
    }

    /** Puts view in place of the first footer view (or adds it); returns the footer row's position. */
    public int setFooterView(View footer) {
        if (footerLayout != null && footerLayout.getChildCount() > 0) {
            footerLayout.removeViewAt(0);
            detach(footer);
            footerLayout.addView(footer, 0);
            return mData.size();
        }
        return addFooterView(footer, 0);
    }

    private int getFooterCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // ---- load more ----

    /** The listener is asked for the next page when the load-more row at the end is shown. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreEnable = true;
        nextLoadEnable = true;
        loadState = LOAD_IDLE;
    }

    public void setEnableLoadMore(boolean enable) {
        int old = getLoadMoreCount();
        loadMoreEnable = enable;
        updateLoadMoreRow(old);
    }

    /** The page has arrived; the next one may be requested. */
    public void loadMoreComplete() {
        int old = getLoadMoreCount();
        loadState = LOAD_IDLE;
        nextLoadEnable = true;
        updateLoadMoreRow(old);
    }

    /** No more pages; the row shows so (gone = false) or disappears (gone = true). */
    public void loadMoreEnd(boolean gone) {
        int old = getLoadMoreCount();
        nextLoadEnable = false;
        loadEndGone = gone;
        loadState = LOAD_END;
        updateLoadMoreRow(old);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** The page failed; tapping the row asks again. */
    public void loadMoreFail() {
        int old = getLoadMoreCount();
        loadState = LOAD_FAIL;
        updateLoadMoreRow(old);
    }

    private int getLoadMoreCount() {
        if (loadMoreListener == null || !loadMoreEnable || mData.isEmpty()) {
            return 0;
        }
        return loadState == LOAD_END && loadEndGone ? 0 : 1;
    }

    private void updateLoadMoreRow(int oldCount) {
        if (isEmptyShown()) {
            return;
        }
        int position = mData.size() + getFooterCount();
        int count = getLoadMoreCount();
        if (oldCount == 1 && count == 0) {
            notifyItemRemoved(position);
        } else if (oldCount == 0 && count == 1) {
            notifyItemInserted(position);
        } else if (count == 1) {
            notifyItemChanged(position);
        }
    }

    private void bindLoadMore(final TextView view) {
        if (loadState == LOAD_IDLE && nextLoadEnable) {
            loadState = LOAD_LOADING;
            // Asked after the current layout pass, as the listener usually changes the data.
            view.post(() -> {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMoreRequested();
                }
            });
        }
        switch (loadState) {
            case LOAD_FAIL:
                view.setText("加载失败，点击重试");
                view.setOnClickListener(v -> {
                    loadState = LOAD_IDLE;
                    notifyItemChanged(mData.size() + getFooterCount());
                });
                break;
            case LOAD_END:
                view.setText("没有更多数据了");
                view.setOnClickListener(null);
                break;
            default:
                view.setText("加载中…");
                view.setOnClickListener(null);
                break;
        }
    }

    // ---- expandable groups ----

    public int expand(int position) {
        return expand(position, true);
    }

    /** Shows the sub items of the IExpandable at position below it; returns how many. */
    public int expand(int position, boolean animate) {
        int count = expandAt(position);
        if (count >= 0) {
            if (animate) {
                notifyItemChanged(position);
                notifyItemRangeInserted(position + 1, count);
            } else {
                notifyDataSetChanged();
            }
        }
        return Math.max(count, 0);
    }

    /** Hides the sub items of the expanded IExpandable at position; returns how many. */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        List<?> subItems = expandable.getSubItems();
        int count = 0;
        while (subItems != null && position + 1 < mData.size() && containsSame(subItems, mData.get(position + 1))) {
            mData.remove(position + 1);
            count++;
        }
        expandable.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    /** Expands every group, from the last up so that the positions still to do stay put. */
    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            expandAt(i);
        }
        notifyDataSetChanged();
    }

    /** Inserts the sub items without notifying; -1 when position holds no collapsed group. */
    @SuppressWarnings("unchecked")
    private int expandAt(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) {
            return -1;
        }
        IExpandable<T> expandable = (IExpandable<T>) item;
        expandable.setExpanded(true);
        List<T> subItems = expandable.getSubItems();
        if (subItems == null || subItems.isEmpty()) {
            return 0;
        }
        mData.addAll(position + 1, subItems);
        return subItems.size();
    }

    private static boolean containsSame(List<?> list, Object item) {
        for (Object o : list) {
            if (o == item) {
                return true;
            }
        }
        return false;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return mData.size() + getFooterCount() + getLoadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return TYPE_EMPTY;
        }
        if (position < mData.size()) {
            return getDefItemViewType(position);
        }
        return position - mData.size() < getFooterCount() ? TYPE_FOOTER : TYPE_LOAD_MORE;
    }

    /** Row type of the data item at position. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Layout of the data rows of viewType. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    /** Whether viewType is that of a data row (not the empty, footer or load-more row). */
    boolean isDataRow(int viewType) {
        return viewType != TYPE_EMPTY && viewType != TYPE_FOOTER && viewType != TYPE_LOAD_MORE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == TYPE_EMPTY) {
            view = emptyLayout;
        } else if (viewType == TYPE_FOOTER) {
            view = footerLayout;
        } else if (viewType == TYPE_LOAD_MORE) {
            TextView loadMore = new TextView(mContext);
            loadMore.setGravity(Gravity.CENTER);
            int height = (int) (48 * mContext.getResources().getDisplayMetrics().density);
            loadMore.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            view = loadMore;
        } else {
            view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        }
        if (viewType == TYPE_EMPTY || viewType == TYPE_FOOTER) {
            detach(view);
        }
        K holder = (K) new BaseViewHolder(view);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_LOAD_MORE) {
            bindLoadMore((TextView) holder.itemView);
            return;
        }
        if (!isDataRow(viewType)) {
            return;
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, pos);
                }
            });
        }
        convert(holder, mData.get(position));
    }
}
