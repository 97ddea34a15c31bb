/*
 * Provides a generic base for ListView-style adapters: it holds the context, the item list and one
 * or two layout ids. getView gets a holder for the row and hands the row's item and position to
 * the subclass's conver method, which fills it in.
 */
package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mList;

    protected int   mLayoutId;

    /**
     * Stays 0 when the three-argument constructor is used.
     */
    protected int oprLayoutId;

    public CommonAdapter(Context context, List<T> list, int layoutId){
        mContext = context;
        mList = list;
        mLayoutId = layoutId;
    }

    public CommonAdapter(Context context, List<T> list, int layoutId,int oprLayoutId){
        mContext = context;
        mList = list;
        mLayoutId = layoutId;
        this.oprLayoutId = oprLayoutId;
    }

    public int getCount() {
        // A null list is treated as empty, so getView is never asked for a row.
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    public long getItemId(int position) {
        // The position is the id, so ids are not stable when items are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder comes from BaseViewHolder.get using convertView, the parent and both layout
        // ids, so a recycled row view can be reused for this position.
        BaseViewHolder viewHolder = BaseViewHolder.get(mContext, convertView, parent,mLayoutId,oprLayoutId,position);
        conver(viewHolder,mList.get(position),position);
        return viewHolder.getConverView();
    }


    public abstract void conver(BaseViewHolder holder, T item, int position);
}
