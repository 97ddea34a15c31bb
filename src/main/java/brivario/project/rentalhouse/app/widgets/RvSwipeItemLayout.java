/*
 * Lays out a swipeable row and, in SwipeTouchHelper, decides from the list's touch events when a
 * row is dragged, opened or closed. The row slides by scrolling its own content: children sit side
 * by side from x = 0, so the menu starts off-screen at the view's width and scrollX between 0 and
 * getMenuWidth() reveals it. dragTo follows the finger directly, while open and close animate
 * through the Scroller, which computeScroll drives frame by frame. The helper keeps the row being
 * touched and the row left open across gestures, so a down event must reach onIntercept before the
 * moves and the up that onTouch handles.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List row with a slide-out menu. The first child is the row itself and fills the width; the
 * other children are the menu buttons, laid out one after another to the right of it. Dragging
 * the row to the left reveals the menu; the list's OnSwipeItemTouchListener does the dragging and
 * keeps at most one row open.
 */
public class RvSwipeItemLayout extends ViewGroup {

    /**
     * Runs the open and close animations; dragTo and smoothTo abort it first so an old animation
     * never fights a new position.
     */
    private final Scroller scroller;

    public RvSwipeItemLayout(Context context) {
        this(context, null);
    }

    public RvSwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            // The row is forced to the full width, and its height sets the height of the whole
            // layout and of every menu button.
            measureChild(main, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = main.getMeasuredHeight();
        }
        int exact = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            LayoutParams lp = menu.getLayoutParams();
            // A fixed width in the layout params is used as is; MATCH_PARENT and WRAP_CONTENT are
            // both negative, so such buttons are measured at their content width.
            int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(w, exact);
        }
        // With no children the height is only the padding.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // Children stack horizontally from x = 0, so with a 400 px row and two 60 px buttons
            // the buttons occupy 400..460 and 460..520.
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // If the menu shrank, for example a button became GONE, an open row is pulled back so it
        // never shows empty space past the last button.
        if (getScrollX() > getMenuWidth()) scrollTo(getMenuWidth(), 0);
    }

    /** Width of the visible menu buttons, the farthest the row slides. */
    public int getMenuWidth() {
        // Relies on measured widths, so it gives 0 before the first measure pass.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    public boolean isOpen() {
        // Any positive scroll counts, so a partly dragged or still animating row is also open.
        return getScrollX() > 0;
    }

    public void open() {
        smoothTo(getMenuWidth());
    }

    public void close() {
        smoothTo(0);
    }

    void dragTo(int offset) {
        scroller.abortAnimation();
        // The offset is clamped to 0..menu width; with a 120 px menu, 150 becomes 120 and -20
        // becomes 0.
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    private void smoothTo(int offset) {
        scroller.abortAnimation();
        // Animates from the current scroll to the target over 200 ms; invalidate makes the view
        // redraw, which calls computeScroll.
        scroller.startScroll(getScrollX(), 0, offset - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current position and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled row comes back closed.
        scroller.abortAnimation();
        // Resets the scroll at once, without animation, since the view is leaving the window.
        scrollTo(0, 0);
    }

    /** True when (x, y), in this view's own coordinates, lies on the revealed menu. */
    boolean isOnMenu(float x, float y) {
        // The revealed part of the menu is the right strip as wide as scrollX; with width 400 and
        // scrollX 120, x must lie in 280..400.
        return isOpen() && x >= getWidth() - getScrollX() && x <= getWidth() && y >= 0 && y <= getHeight();
    }

    /**
     * The drag logic shared by the RecyclerView listener and SwipeListView: it is fed the list's
     * touch events and the row under the finger.
     */
    static class SwipeTouchHelper {
        private final int touchSlop;
        /**
         * The row under the finger for the current gesture, or null when the touch is not on a
         * swipeable row.
         */
        private RvSwipeItemLayout captured;
        /**
         * The row this helper opened, kept across gestures so the next down can close it.
         */
        private RvSwipeItemLayout opened;
        private float downX, downY;
        /**
         * The row's scroll at the down event, so dragging an open row continues from its open
         * position.
         */
        private int startOffset;
        private boolean dragging;

        SwipeTouchHelper(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /** @return true when the list should take the event from its children */
        boolean onIntercept(ViewGroup list, View rowUnder, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    downX = e.getX();
                    downY = e.getY();
                    // rowUnder may be null or another kind of view; either way nothing is captured
                    // and the gesture is left to the list.
                    captured = rowUnder instanceof RvSwipeItemLayout ? (RvSwipeItemLayout) rowUnder : null;
                    if (opened != null && opened.isOpen()) {
                        if (opened != captured) {
                            // A touch anywhere else only closes the open row.
                            opened.close();
                            opened = null;
                            captured = null;
                            // Returning true on the down takes the whole gesture; onTouch then
                            // sees captured as null and ignores it, so the row under the finger
                            // gets no tap.
                            return true;
                        }
                        // List coordinates become row coordinates by subtracting the row's
                        // position; a tap on the visible menu falls through so the button receives
                        // the click.
                        if (!opened.isOnMenu(e.getX() - rowUnder.getLeft(), e.getY() - rowUnder.getTop())) {
                            opened.close();
                            opened = null;
                            captured = null;
                            return true;
                        }
                    }
                    startOffset = captured == null ? 0 : captured.getScrollX();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // A row with no visible menu never starts a drag.
                    if (captured == null || captured.getMenuWidth() == 0) return false;
                    float dx = e.getX() - downX;
                    float dy = e.getY() - downY;
                    // A drag starts only when the horizontal move passes the touch slop and
                    // outweighs the vertical one; with a slop of 8, dx 10 and dy 4 starts it,
                    // while dx 10 and dy 12 leaves the list to scroll.
                    if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        ViewParent parent = list.getParent();
                        // Keeps a scrolling container above the list from taking the gesture once
                        // the row is being dragged.
                        if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                    }
                    return dragging;
                default:
                    return false;
            }
        }

        void onTouch(MotionEvent e) {
            if (captured == null) return;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger left gives a negative dx and so a larger scroll; from
                    // startOffset 0, a finger 50 px left calls dragTo(50).
                    captured.dragTo(startOffset - (int) (e.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released past half the menu width the row snaps open, otherwise it closes;
                    // with a 120 px menu, 61 opens and 60 closes.
                    if (captured.getScrollX() > captured.getMenuWidth() / 2) {
                        captured.open();
                        opened = captured;
                    } else {
                        captured.close();
                    }
                    captured = null;
                    dragging = false;
                    break;
            }
        }
    }

    /** Add to a RecyclerView whose rows are RvSwipeItemLayouts. */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final SwipeTouchHelper helper;

        public OnSwipeItemTouchListener(Context context) {
            helper = new SwipeTouchHelper(context);
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // findChildViewUnder returns null over empty space, which the helper treats as a touch
            // on no row.
            return helper.onIntercept(rv, rv.findChildViewUnder(e.getX(), e.getY()), e);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            helper.onTouch(e);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
