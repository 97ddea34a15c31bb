/*
 * Gives linear lists a smooth scroll that moves at a fixed 0.3 ms per pixel on every screen,
 * instead of the library's density-scaled speed. Everything else is the stock LinearLayoutManager.
 */
package brivario.project.rentalhouse.app.widgets.recyclerbanner;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition glides slowly (0.3 ms per pixel), as the
 * auto-advancing banners need.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

    private static final float MILLISECONDS_PER_PIXEL = 0.3f;

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returned unchanged on every density, so a scroll of 1000 pixels takes about 300
                // ms on any screen.
                return MILLISECONDS_PER_PIXEL;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
