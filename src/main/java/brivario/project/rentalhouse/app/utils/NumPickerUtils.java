/*
 * Walks a date or time picker's view tree, gives each NumberPicker found a fixed width with 4 dp
 * side margins, and recolours its selection divider through reflection.
 */
package brivario.project.rentalhouse.app.utils;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * 日期、时间选择器（滚轮模式）中各滚轮的宽度与分隔线颜色
 */
public class NumPickerUtils {

    /** 缩小日期或时间选择器中各滚轮的宽度并设置分隔线颜色 */
    public static void resizePikcer(FrameLayout picker) {
        resize(picker, 50);
    }

    public static void resizePickerDate(DatePicker picker) {
        resize(picker, 60);
    }

    public static void resizePickerTime(TimePicker picker) {
        resize(picker, 50);
    }

    private static void resize(ViewGroup picker, int widthDp) {
        for (NumberPicker np : findNumberPickers(picker)) {
            // Width in dp is turned into pixels by Tools.dip2px with the picker's context: 60 for
            // DatePicker, 50 otherwise.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dip2px(picker.getContext(), widthDp),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = Tools.dip2px(picker.getContext(), 4);
            params.setMargins(margin, 0, margin, 0);
            np.setLayoutParams(params);
            setDividerColor(np);
        }
    }

    /**
     * Depth-first search of all nested groups; with no NumberPicker in the tree, as when a picker
     * is not in spinner mode, the list is empty and resize does nothing.
     */
    private static List<NumberPicker> findNumberPickers(ViewGroup group) {
        List<NumberPicker> pickers = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NumberPicker) {
                pickers.add((NumberPicker) child);
            } else if (child instanceof ViewGroup) {
                pickers.addAll(findNumberPickers((ViewGroup) child));
            }
        }
        return pickers;
    }

    /** 分隔线改为主题色；系统不允许修改时保持原样 */
    public static void setDividerColor(NumberPicker picker) {
        try {
            // mSelectionDivider is a hidden NumberPicker field; any failure, including non-SDK
            // access limits on newer releases, lands in the catch and leaves the divider as is.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(CommonUtils.getColor(R.color.main_color)));
            // invalidate redraws the wheel with the new divider.
            picker.invalidate();
        } catch (Exception e) {
            // 隐藏字段不可用时不修改
        }
    }
}
