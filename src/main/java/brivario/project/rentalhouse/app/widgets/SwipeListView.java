package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose SwipeItemLayout rows slide open to the left to show their operation buttons. One
 * row is open at a time; touching elsewhere closes it.
 */
public class SwipeListView extends ListView {

    private final RvSwipeItemLayout.SwipeTouchHelper helper;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new RvSwipeItemLayout.SwipeTouchHelper(context);
    }

    private View rowUnder(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        return position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
    }

    private boolean swiping;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!swiping && helper.onIntercept(this, rowUnder(ev), ev)) {
            swiping = true;
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                // The rows saw the start of this gesture: tell them it is over.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (swiping) {
            helper.onTouch(ev);
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
