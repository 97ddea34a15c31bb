package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Up to three number pickers side by side (left, center, right), e.g. floor type / floor / total
 * floors. A picker shows only after its setNp* call; hideNp(0|1|2) hides one again.
 */
public class NumberPikerView extends LinearLayout {

    private final NumberPicker[] pickers = new NumberPicker[3];

    public NumberPikerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < 3; i++) {
            pickers[i] = new MyNumberPicker(context);
            pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickers[i].setWrapSelectorWheel(false);
            pickers[i].setVisibility(View.GONE);
            addView(pickers[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void set(int index, int min, int max, int value, String[] displayed) {
        NumberPicker picker = pickers[index];
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(displayed);
        picker.setValue(Math.max(min, Math.min(value, max)));
        picker.setVisibility(View.VISIBLE);
    }

    /** displayed holds max - min + 1 labels, shown for the values min..max. */
    public void setNpLeft(int min, int max, int value, String[] displayed) {
        set(0, min, max, value, displayed);
    }

    public void setNpCenter(int min, int max, int value, String[] displayed) {
        set(1, min, max, value, displayed);
    }

    public void setNpRight(int min, int max, int value, String[] displayed) {
        set(2, min, max, value, displayed);
    }

    public int getNpLeftValue() {
        return pickers[0].getValue();
    }

    public int getNpCenterValue() {
        return pickers[1].getValue();
    }

    public int getNpRightValue() {
        return pickers[2].getValue();
    }

    /** @param index 0 left, 1 center, 2 right */
    public void hideNp(int index) {
        pickers[index].setVisibility(View.GONE);
    }
}
