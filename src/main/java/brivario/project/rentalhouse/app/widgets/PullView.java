/*
 * Wraps SwipeRefreshLayout so screens deal with two narrow callbacks. The library's refresh event
 * is forwarded to OnRefreshListener, and setRefreshing(false) during a running refresh calls
 * OnCancelListener.onCancel. The spinner uses the main_color resource.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import brivario.project.rentalhouse.app.R;

/**
 * Pull-to-refresh frame of the news list. A pull calls OnRefreshListener.onRefresh; when the
 * screen stops a running refresh with setRefreshing(false), OnCancelListener.onCancel is told.
 */
public class PullView extends SwipeRefreshLayout {

    private OnRefreshListener onRefreshListener;
    private OnCancelListener onCancelListener;

    public PullView(Context context) {
        this(context, null);
    }

    public PullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(ContextCompat.getColor(context, R.color.main_color));
        // This installs the library-level listener that forwards to the screen's listener set
        // through setOnRreshListener. Calling the inherited setOnRefreshListener later would
        // replace this forwarding.
        super.setOnRefreshListener(() -> {
            if (onRefreshListener != null) onRefreshListener.onRefresh();
        });
    }

    public void setOnRreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The state is read before super changes it. onCancel therefore fires only on a
        // running-to-stopped change: setRefreshing(false) while idle, or a second call, reports
        // nothing. Any stop of a running refresh counts, including one after a successful reload.
        boolean wasRefreshing = isRefreshing();
        super.setRefreshing(refreshing);
        if (wasRefreshing && !refreshing && onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
