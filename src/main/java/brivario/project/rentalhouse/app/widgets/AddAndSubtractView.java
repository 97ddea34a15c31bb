/*
 * Number stepper with minus and plus buttons around a numeric text field, whose text is the stored
 * value. Pressing and holding a button starts a background thread that steps the value every 200
 * ms. Each new value goes to a Handler that writes the text, refreshes which buttons are enabled
 * against minValue and maxValue, and notifies the ValueChange listener. The touch listener sets
 * the isAdd and isSub flags on press and clears them on release or cancel, and the stepping
 * threads read them to know when to stop.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

/**
 * 加减数字
 */
public class AddAndSubtractView extends LinearLayout {
    private TextView tv_sub;
    private TextView tv_add;
    TextView tv_num;
    int minValue = 0;
    /**
     * Default bounds are 0 and 999999999; changing either through its setter re-checks the buttons
     * at once.
     */
    int maxValue = 999999999;
    boolean isAdd, isSub;

    /**
     * Created on the constructing thread, so its messages run there. It is the only path that
     * applies a stepped value and fires the listener.
     */
    Handler setHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // msg.obj holds a boxed Integer, so toString and parseInt recover the step's value.
            int value = Integer.parseInt(msg.obj.toString());
            tv_num.setText(value + "");
            changeStatus();
            if (valueChange != null) {
                valueChange.change(value);
            }
        }
    };

    public AddAndSubtractView(Context context) {
        super(context);
        initView(context);
    }

    public AddAndSubtractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Attributes are read by position within the AddAndSubView styleable. A missing drawable
        // or color leaves the layout's own styling, except the number's text color, which falls
        // back to text_item_color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.AddAndSubView);
        Drawable subLeft =  typedArray.getDrawable(0);
        if (subLeft != null) {
            tv_sub.setBackground(subLeft);
        }
        ColorStateList subLeftColor = typedArray.getColorStateList(1);
        if (subLeftColor != null) {
            tv_sub.setTextColor(subLeftColor);
        }

        Drawable center =  typedArray.getDrawable(3);
        if (center != null) {
            tv_num.setBackground(center);
        }
        tv_num.setTextColor(typedArray.getInt(4,CommonUtils.getColor(R.color.text_item_color)));

        Drawable addRight =  typedArray.getDrawable(6);
        if (addRight != null) {
            tv_add.setBackground(addRight);
        }
        ColorStateList addRightColor = typedArray.getColorStateList(7);
        if (addRightColor != null) {
            tv_add.setTextColor(addRightColor);
        }
        typedArray.recycle();

    }

    void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.add_sub_view, this, true);
        tv_sub = findViewById(R.id.tv_sub);
        tv_num = findViewById(R.id.tv_num);
        tv_add = findViewById(R.id.tv_add);
        tv_sub.setOnTouchListener(onTouchListener);
        tv_add.setOnTouchListener(onTouchListener);
    }

    public void setValue(int value){
        // Writes only the text; enabled states and the listener are not updated until a later step
        // or bound change.
        tv_num.setText(value+"");
    }

    public int getValue(){
        // Throws NumberFormatException if the text is not a plain integer, for example when it is
        // empty.
        return Integer.parseInt(tv_num.getText().toString());
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        changeStatus();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        changeStatus();
    }

    /**
     * 设置可用状态
     */
    private void changeStatus() {
        int value = getValue();
        tv_num.setText(value + "");
        // A button is disabled only when the value equals its bound exactly. With minValue 0, a
        // value of 0 disables minus, while 1 keeps it enabled.
        tv_sub.setEnabled(value != minValue);
        tv_add.setEnabled(value != maxValue);
    }

    View currView = null;

    View.OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Stops a scrolling parent from taking over the gesture, so the UP or CANCEL that ends
            // the hold reaches this view.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (view.getId()) {
                case R.id.tv_add:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        //手指按下时的响应
                        currView = view;
                        isAdd = true;
                        // Holding plus from 5 with maxValue 7 sends 6 at once, then 7 about 200 ms
                        // later once the handler has written 6. The next check finds 7 not below
                        // 7, clears isAdd and ends the thread without sending a message.
                        new Thread(() -> {
                            while (isAdd) {
                                int value = Integer.parseInt(tv_num.getText().toString());
                                if (value < maxValue) {
                                    value++;
                                    Message message = setHandler.obtainMessage();
                                    message.obj = value;
                                    setHandler.sendMessage(message);
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    isAdd = false;
                                    break;
                                }
                            }
                        }).start();


                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        //手指松开时的响应
                        isAdd = false;
                    }
                    break;
                case R.id.tv_sub:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        //手指按下时的响应
                        currView = view;
                        isSub = true;
                        new Thread(() -> {
                            while (isSub) {
                                int value = Integer.parseInt(tv_num.getText().toString());
                                // Mirrors the plus loop: stepping stops at minValue, so holding
                                // minus at the minimum sends nothing.
                                if (value > minValue) {
                                    value--;
                                    Message message = setHandler.obtainMessage();
                                    message.obj = value;
                                    setHandler.sendMessage(message);
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    isSub = false;
                                    break;
                                }
                            }
                        }).start();

                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        isSub = false;
                    }
                    break;
            }
            // Consuming every event keeps the later MOVE, UP and CANCEL events coming to this
            // listener.
            return true;
        }
    };
    /**
     * Optional; when it is null, stepped values still update the text and the buttons.
     */
    ValueChange valueChange = null;

    public void setValueChange(ValueChange valueChange){
        this.valueChange = valueChange;
    }

    public interface ValueChange{
        void change(int value);
    }
}
