package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import brivario.project.rentalhouse.app.R;

/**
 * One-pixel horizontal line under each row of a vertical list. With the one-argument constructor
 * the line starts after a left margin, as under the text of a list row; passing false draws it
 * across the whole width. hideLastLine leaves the last row without a line.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int lineHeight;
    private final int marginLeft;
    private boolean showLastLine = true;

    public RecycleViewDivider(Context context) {
        this(context, true);
    }

    /**
     * @param hasMargin true to start the line after a 15dp left margin
     */
    public RecycleViewDivider(Context context, boolean hasMargin) {
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = Math.max(1, (int) (0.5f * density));
        marginLeft = hasMargin ? (int) (15 * density) : 0;
        paint.setColor(ContextCompat.getColor(context, R.color.GrayLight2));
        paint.setStyle(Paint.Style.FILL);
    }

    public void hideLastLine() {
        showLastLine = false;
    }

    private boolean hasLine(View view, RecyclerView parent) {
        if (showLastLine) return true;
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter == null || position != adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? lineHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + lineHeight, paint);
        }
    }
}
