package brivario.project.rentalhouse.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import brivario.project.rentalhouse.app.widgets.SwipeItemLayout;

/**
 * ListView row holder for CommonAdapter. With an operation layout the row is wrapped in a
 * SwipeItemLayout, so the operation buttons slide out from the right.
 */
public class BaseViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId, int oprLayoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        if (oprLayoutId != 0) {
            View oprView = LayoutInflater.from(context).inflate(oprLayoutId, parent, false);
            view = new SwipeItemLayout(view, oprView, null, null);
        }
        mConvertView = view;
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder tagged on convertView, or inflates a new row when there is none.
     */
    public static BaseViewHolder get(Context context, View convertView, ViewGroup parent,
                                     int layoutId, int oprLayoutId, int position) {
        BaseViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
            holder = new BaseViewHolder(context, parent, layoutId, oprLayoutId);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConverView() {
        return mConvertView;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }
}
