package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import brivario.project.rentalhouse.app.R;

/**
 * Pull-to-refresh frame around a list. A pull calls the OnDownRefreshListener and keeps
 * getDown_refreshing true until the screen reports the reload with setRefreshingResult (or stops
 * the spinner with setRefreshing(false)).
 */
public class MyPullView extends SwipeRefreshLayout {

    private boolean downRefreshing;
    private OnDownRefreshListener refreshListener;

    public MyPullView(Context context) {
        this(context, null);
    }

    public MyPullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(ContextCompat.getColor(context, R.color.main_color));
        setOnRefreshListener(() -> {
            downRefreshing = true;
            if (refreshListener != null) refreshListener.onRefresh();
        });
    }

    public void setRefreshListener(OnDownRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (!refreshing) downRefreshing = false;
    }

    /** True while a refresh started by pulling down is running. */
    public boolean getDown_refreshing() {
        return downRefreshing;
    }

    /**
     * Ends the pull refresh.
     *
     * @param success whether the reload worked
     * @param count   number of new entries (not shown)
     */
    public void setRefreshingResult(boolean success, int count) {
        setRefreshing(false);
    }

    public interface OnDownRefreshListener {
        void onRefresh();
    }
}
