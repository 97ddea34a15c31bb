/*
 * Shows a popup holding a NumberPicker from which the user picks either an integer in a range or
 * an entry of a string array. On confirm, the picker's int value goes to
 * SelectNumberPickPopViewCallBack. Each constructor inflates the layout and sets up the picker,
 * then calls init. init wires the buttons, replaces the picker's divider by reflection, configures
 * the window and starts a slide-in animation on the content. Cancel, or any touch that reaches the
 * root view, dismisses without calling back.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.widgets.MyNumberPicker;

public class SelectNumberPickPopView extends PopupWindow {
    private Context context;

    String[] strs = null;
    int defualtSelect = 0;
    SelectNumberPickPopViewCallBack callBack;
    View view;
    MyNumberPicker numberPicker;
    RelativeLayout rl_content;
    TextView tv_cancel;
    TextView tv_confirm;

    /**
     * @param context
     * @param min           最小值
     * @param max           最大值
     * @param defualtSelect 默认选中
     * @param callBack      选中回调
     */
    public SelectNumberPickPopView(Context context, int min, int max, int
            defualtSelect, SelectNumberPickPopViewCallBack callBack) {

        this.context = context;
        this.strs = strs;
        this.defualtSelect = defualtSelect;
        this.callBack = callBack;

        view = LayoutInflater.from(context).inflate(R.layout.popview_numberpick_select, null);
        numberPicker = view.findViewById(R.id.nb_list);
        // In range mode the callback receives the chosen number itself, and defualtSelect is a
        // number between min and max, not an index.
        numberPicker.setMaxValue(max);
        numberPicker.setMinValue(min);
        numberPicker.setValue(defualtSelect);

        init();
    }

    public SelectNumberPickPopView(Context context, String[] strs, int
            defualtSelect, SelectNumberPickPopViewCallBack callBack) {
        this.context = context;
        this.strs = strs;
        this.defualtSelect = defualtSelect;
        this.callBack = callBack;

        view = LayoutInflater.from(context).inflate(R.layout.popview_numberpick_select, null);
        numberPicker = view.findViewById(R.id.nb_list);
        // String mode sets the displayed values before the range, and the range is 0 to
        // strs.length - 1, so the callback gets an index into strs: with three entries, choosing
        // the second gives 1. strs needs at least one entry, because setMaxValue rejects a
        // negative maximum.
        numberPicker.setDisplayedValues(strs);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(strs.length - 1);
        numberPicker.setValue(defualtSelect);

        init();
    }

    public void init() {

        setNumberPickerDividerColor(numberPicker);

        rl_content = view.findViewById(R.id.rl_content);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(onClickListener);
        tv_confirm.setOnClickListener(onClickListener);

        // Keeps the picker's inner text field from taking focus, so values are chosen by scrolling
        // and no soft keyboard opens for typing.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        // A focusable popup receives key events such as Back, which dismisses it. The background
        // together with outside touch lets a tap outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        rl_content.startAnimation(animation);


        /**
         * 点击周边空隙部分关闭弹框
         */
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed; touches that a child handles, such
                // as the buttons or the picker, do not reach this listener.
                if (null != SelectNumberPickPopView.this && isShowing()) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Searches NumberPicker's declared fields for the one named mSelectionDivider and overwrites
     * it on this picker with a ColorDrawable of R.color.transparent1. If no field has that name,
     * nothing changes. Reflection or resource errors are printed and ignored, leaving the default
     * divider.
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(numberPicker, new ColorDrawable(context.getResources().getColor(R.color.transparent1)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void noButton(NumberPicker picker) {
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals("mIncrementButton") || field.getName().equals("mDecrementButton")) {
                field.setAccessible(true);
                try {
                    Object object = field.get(picker);
                    ((ImageButton) object).setVisibility(View.GONE);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * A field initializer, so it exists before init registers it. Confirm dismisses, then passes
     * numberPicker.getValue() to the callback if one was given; cancel only dismisses.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    if (null != SelectNumberPickPopView.this && isShowing()) {
                        dismiss();
                    }
                    break;
                case R.id.tv_confirm:
                    if (null != SelectNumberPickPopView.this && isShowing()) {
                        dismiss();
                        if (callBack != null) {
                            callBack.setSelectValue(numberPicker.getValue());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Receives a number in range mode, or an index into strs in string mode.
     */
    public interface SelectNumberPickPopViewCallBack {
        void setSelectValue(int value);
    }
}
