package brivario.project.rentalhouse.app.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Row of a SwipeListView built in code: the row view and, to its right, the operation view that a
 * drag to the left reveals. The interpolators may be null; the slide then runs at an even speed.
 */
public class SwipeItemLayout extends RvSwipeItemLayout {

    public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
                           Interpolator openInterpolator) {
        super(contentView.getContext());
        addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
