package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * Vertical picker wheel: the items scroll past a middle row, and the item that stops there is
 * the selected one. setOffset is the number of rows shown above and below the middle one; the
 * wheel is (2 * offset + 1) rows high.
 */
public class WheelView extends ScrollView {

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex;
    private boolean flung;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        container.removeAllViews();
        for (int i = 0; i < offset; i++) container.addView(row(""));
        for (String item : items) container.addView(row(item));
        for (int i = 0; i < offset; i++) container.addView(row(""));
        setWheelHeight(itemHeight * (offset * 2 + 1));
        selectedIndex = 0;
        refreshColors();
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return tv;
    }

    private void refreshColors() {
        for (int i = 0; i < items.size(); i++) {
            TextView tv = (TextView) container.getChildAt(i + offset);
            tv.setTextColor(ContextCompat.getColor(getContext(),
                    i == selectedIndex ? R.color.main_color : R.color.text_item_subtitle_color));
        }
    }

    /** Scrolls so that the item at position sits in the middle row. */
    public void setSeletion(final int position) {
        if (position < 0 || position >= items.size()) return;
        selectedIndex = position;
        refreshColors();
        post(() -> scrollTo(0, position * itemHeight));
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        flung = false;
        boolean handled = super.onTouchEvent(ev);
        if (!flung && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            postDelayed(this::settle, 150);
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        // Slower flings keep the wheel feel; the position settles on a row afterwards.
        flung = true;
        super.fling(velocityY / 3);
        postDelayed(this::settle, 400);
    }

    private void settle() {
        if (items.isEmpty()) return;
        int index = Math.round(getScrollY() / (float) itemHeight);
        index = Math.max(0, Math.min(index, items.size() - 1));
        selectedIndex = index;
        refreshColors();
        smoothScrollTo(0, index * itemHeight);
    }

    /** Sets a fixed height on the wheel once its row count is known. */
    private void setWheelHeight(int height) {
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setMinimumHeight(height);
        } else {
            lp.height = height;
            setLayoutParams(lp);
        }
    }
}
