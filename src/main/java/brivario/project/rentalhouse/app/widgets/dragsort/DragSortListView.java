/*
 * Lets a long press lift a row, float a snapshot of it under the finger and drop it at a new
 * place. onInterceptTouchEvent records the down and schedules startDrag at the long-press timeout,
 * and any early movement or release cancels it. Once beginDrag runs, the list intercepts the
 * gesture: onTouchEvent updates the target row on each move, autoScroll scrolls near the edges
 * about every 16 ms, dispatchDraw paints the snapshot, and endDrag reports the move to the
 * DropListener and clears the state.
 */
package brivario.project.rentalhouse.app.widgets.dragsort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows are sorted by dragging: a long press lifts the row, which then follows the
 * finger; releasing it reports (from, to) to the DropListener, which moves the item in the data.
 * Near the top or bottom third the list scrolls at the speed the DragScrollProfile gives.
 */
public class DragSortListView extends ListView {

    private DropListener dropListener;
    private DragScrollProfile scrollProfile;

    private final int touchSlop;
    private final Paint floatPaint = new Paint();
    private Bitmap floatBitmap;
    private View draggedChild;
    /**
     * List positions, header rows included; endDrag subtracts the headers before telling the
     * listener.
     */
    private int fromPosition = INVALID_POSITION;
    private int toPosition = INVALID_POSITION;
    private boolean dragging;
    /**
     * touchY is the latest finger height in list coordinates and sets both the target row and
     * where the snapshot is drawn.
     */
    private float downX, downY, touchY;
    /**
     * Distance from the row's top to the finger at the press, so the snapshot keeps the point
     * where it was grabbed.
     */
    private int grabOffset;
    private long lastScrollTime;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            beginDrag();
        }
    };

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (!dragging) return;
            scrollIfNearEdge();
            // Re-posts itself while a drag lasts; once dragging is false the next run stops the
            // loop.
            postDelayed(this, 16);
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // An alpha of 200 out of 255 makes the floating snapshot slightly see-through.
        floatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        this.scrollProfile = profile;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchY = downY;
                fromPosition = pointToPosition((int) downX, (int) downY);
                if (fromPosition != INVALID_POSITION) {
                    // The long press is scheduled only when the press lands on a row.
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = ev.getY();
                // Movement beyond the touch slop on either axis before the timeout is a scroll or
                // swipe, not a long press.
                if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                break;
        }
        // After the drag starts the list keeps the gesture, so its children no longer receive the
        // moves.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    private void beginDrag() {
        // Child views cover only the visible rows, so the position is turned into a child index by
        // subtracting the first visible position.
        draggedChild = getChildAt(fromPosition - getFirstVisiblePosition());
        // A row that is not laid out cannot be drawn into a bitmap; the drag then does not start
        // and dragging stays false.
        if (draggedChild == null || draggedChild.getWidth() == 0 || draggedChild.getHeight() == 0) return;
        floatBitmap = Bitmap.createBitmap(draggedChild.getWidth(), draggedChild.getHeight(), Bitmap.Config.ARGB_8888);
        draggedChild.draw(new Canvas(floatBitmap));
        // With the press at y 230 and the row's top at 200, grabOffset is 30, so the snapshot's
        // top is drawn 30 px above the finger.
        grabOffset = (int) downY - draggedChild.getTop();
        toPosition = fromPosition;
        dragging = true;
        lastScrollTime = System.currentTimeMillis();
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        // Take the gesture from the row that saw the press.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        // The cancel goes to ListView's own touch handling so its pending press, click or scroll
        // state from the down is dropped.
        super.onTouchEvent(cancel);
        cancel.recycle();
        post(autoScroll);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a drag the list behaves as usual, apart from cancelling the pending long press
        // on release or a vertical move beyond the slop.
        if (!dragging) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(startDrag);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getY() - downY) > touchSlop) {
                removeCallbacks(startDrag);
            }
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchY = ev.getY();
                updateTarget();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchY = ev.getY();
                // The target is updated with the release position before dropping, in case the
                // last move event was missed.
                updateTarget();
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag without reporting a move.
                endDrag(false);
                break;
        }
        return true;
    }

    private void updateTarget() {
        // The original x is used, so sideways finger movement never changes the target row.
        int position = pointToPosition((int) downX, (int) touchY);
        if (position != INVALID_POSITION) {
            toPosition = position;
        } else if (touchY < 0) {
            toPosition = getFirstVisiblePosition();
        } else if (touchY > getHeight()) {
            toPosition = getLastVisiblePosition();
        }
    }

    private void scrollIfNearEdge() {
        long now = System.currentTimeMillis();
        // dt is the time since the previous tick, about 16 ms while the loop runs normally.
        long dt = now - lastScrollTime;
        lastScrollTime = now;
        if (scrollProfile == null || getHeight() == 0) return;
        // The top and bottom thirds of the list are the scroll regions.
        float region = getHeight() / 3f;
        float w;
        int direction;
        if (touchY < region) {
            // w grows towards the edge; with a height of 900 and a region of 300, touchY 60 gives
            // w = 0.8 upward.
            w = (region - touchY) / region;
            direction = -1;
        } else if (touchY > getHeight() - region) {
            w = (touchY - (getHeight() - region)) / region;
            direction = 1;
        } else {
            return;
        }
        w = Math.min(1f, w);
        // Speed in pixels per millisecond times elapsed milliseconds gives the distance; 0.5 px/ms
        // over 16 ms scrolls 8 px.
        int dy = (int) (scrollProfile.getSpeed(w, dt) * dt);
        if (dy != 0) {
            // The step is capped at one list height, so a long pause between ticks cannot make the
            // list jump further.
            scrollListBy(direction * Math.min(dy, getHeight()));
            // Scrolling moves rows under the finger, so the target is recomputed even though the
            // finger did not move.
            updateTarget();
        }
    }

    private void endDrag(boolean drop) {
        removeCallbacks(autoScroll);
        dragging = false;
        draggedChild = null;
        // Dropping the bitmap reference lets the snapshot be collected; dispatchDraw stops drawing
        // it once dragging is false.
        floatBitmap = null;
        if (drop && dropListener != null && fromPosition != INVALID_POSITION
                && toPosition != INVALID_POSITION && fromPosition != toPosition) {
            // Header rows are subtracted so the listener gets adapter positions; a drop on the
            // starting row or off any row reports nothing.
            dropListener.drop(fromPosition - getHeaderViewsCount(), toPosition - getHeaderViewsCount());
        }
        fromPosition = toPosition = INVALID_POSITION;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && floatBitmap != null) {
            // The snapshot is drawn at the left edge, with its top grabOffset above the finger,
            // after the rows so it floats over them.
            canvas.drawBitmap(floatBitmap, 0, touchY - grabOffset, floatPaint);
        }
    }

    /** Told where a dragged row was dropped; positions are those of the adapter. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Scroll speed in pixels per millisecond for a finger w (0..1) deep into the edge region. */
    public interface DragScrollProfile {
        /**
         * t is the milliseconds since the previous auto-scroll tick; the list multiplies the
         * returned speed by it.
         */
        float getSpeed(float w, long t);
    }
}
