/*
 * Base RecyclerView adapter over a list the caller supplies. It creates a BaseViewHolder for each
 * row. On every bind it records the position, lets the subclass fill the row through convert, then
 * attaches the item click listener.
 */
package brivario.project.rentalhouse.app.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected int mLayoutId;

    protected OnItemClickListener mOnItemClickListener;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A layout id of -1 makes the view type itself serve as the layout id, so subclasses using
        // that mode must return layout resource ids from getItemViewType.
        int layoutId = mLayoutId != -1 ? mLayoutId : viewType;
        return BaseViewHolder.get(mContext, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.updatePosition(position);
        convert(holder, mDatas.get(position));
        // Runs after convert, so any click handler convert sets on the whole row is replaced.
        setListener(holder, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    public abstract void convert(BaseViewHolder holder, T t);


    public T getData(int position) {
        // Returns null past the end; a negative position still throws.
        if (position < mDatas.size()) {
            return mDatas.get(position);
        } else {
            return null;
        }
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    protected void setListener(final BaseViewHolder viewHolder, int viewType) {
        if (!isEnabled(viewType))
            return;
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Position is read when the click happens, not at bind time, so it reflects
                    // inserts or removals made since the row was bound.
                    int position = viewHolder.getPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, position);
                }
            }

        });

    }

    /**
     * Subclasses return false for a view type whose rows should not get the click listener.
     */
    protected boolean isEnabled(int viewType) {
        return true;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BaseViewHolder holder, int position);
    }

}
