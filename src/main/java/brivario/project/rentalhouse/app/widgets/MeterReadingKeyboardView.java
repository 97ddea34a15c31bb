/*
 * Implements an on-screen numeric keypad for entering a value with up to eight integer digits and
 * two decimals. Each digit, dot or delete press edits two text buffers and rebuilds the value as a
 * two-decimal string. If RegUtils.isMoney accepts that string, it goes to the item listener with
 * KBNum. Previous, next and complete send only their event code with an empty string. The buffers
 * start null, so clean must run before the first key press.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;

/**
 * 自定义键盘
 */
public class MeterReadingKeyboardView extends LinearLayout {
    private Context mContext;
    private TextView tv_key_complete;
    private TextView tv_key_next;
    private TextView tv_key_previous;
    private boolean isShowing;
    /**
     * Set on every handled press; -1 marks a navigation key so the editing block below is skipped.
     */
    private int primaryCode = 0;// 按键值
    private String tempNum1, tempNum2;// 小数点前 ,小数点后
    private boolean isPoint;// 是否有小数点

    public MeterReadingKeyboardView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MeterReadingKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    // 初始化键盘布局
    public void initView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.view_meter_reading_keybord, this, true);

        root.findViewById(R.id.tv_key_0).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_1).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_2).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_3).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_4).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_5).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_6).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_7).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_8).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_9).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_dot).setOnClickListener(onClickListener);
        root.findViewById(R.id.tv_key_del).setOnClickListener(onClickListener);
        tv_key_complete = root.findViewById(R.id.tv_key_complete);
        tv_key_previous = root.findViewById(R.id.tv_key_previous);
        tv_key_next = root.findViewById(R.id.tv_key_next);
        tv_key_complete.setOnClickListener(onClickListener);
        tv_key_previous.setOnClickListener(onClickListener);
        tv_key_next.setOnClickListener(onClickListener);

    }

    /**
     * Event codes passed as the first argument of ItemClickListener.itemClick.
     */
    public static final int KBPrevious = 0;
    public static final int KBNext = 1;
    public static final int KBComplete = 2;
    public static final int KBLight = 3;
    public static final int KBNum = 4;

    // 初始化按钮点击事件
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_key_1:
                    primaryCode = 1;
                    break;
                case R.id.tv_key_2:
                    primaryCode = 2;
                    break;
                case R.id.tv_key_3:
                    primaryCode = 3;
                    break;
                case R.id.tv_key_4:
                    primaryCode = 4;
                    break;
                case R.id.tv_key_5:
                    primaryCode = 5;
                    break;
                case R.id.tv_key_6:
                    primaryCode = 6;
                    break;
                case R.id.tv_key_7:
                    primaryCode = 7;
                    break;
                case R.id.tv_key_8:
                    primaryCode = 8;
                    break;
                case R.id.tv_key_9:
                    primaryCode = 9;
                    break;
                case R.id.tv_key_0:
                    primaryCode = 0;
                    break;
                case R.id.tv_key_dot:
                    primaryCode = 10;
                    break;
                case R.id.tv_key_del:
                    // Delete trims the fraction first, and removing its last digit also clears the
                    // decimal point flag. With an empty fraction it trims the integer part
                    // instead.
                    primaryCode = 11;
                    if (tempNum2.length() != 0) {
                        tempNum2 = tempNum2.substring(0, tempNum2.length() - 1);
                        if (tempNum2.length() == 0)
                            isPoint = false;
                        break;
                    }
                    if (tempNum1.length() != 0) {
                        tempNum1 = tempNum1.substring(0, tempNum1.length() - 1);
                        if (tempNum1.length() == 0)
                            isPoint = false;
                    }
                    break;
                case R.id.tv_key_previous:
                    primaryCode = -1;
                    typeChange(KBPrevious, "");
                    break;
                case R.id.tv_key_next:
                    primaryCode = -1;
                    typeChange(KBNext, "");
                    break;
                case R.id.tv_key_complete:
                    primaryCode = -1;
                    typeChange(KBComplete, "");
                    break;
            }
            // Codes 0 to 9 append a digit, 10 sets the decimal point, and 11 (delete) only falls
            // through to rebuild the value.
            if (primaryCode >= 0) {
                if (primaryCode == 10) {
                    isPoint = true;
                } else if (primaryCode < 10) {
                    if (isPoint) {
                        // Digits beyond two decimals or eight integer places are dropped without
                        // notice.
                        if (tempNum2.length() < 2) {
                            tempNum2 += primaryCode;
                        }
                    } else {
                        if (tempNum1.length() < 8) {
                            tempNum1 += primaryCode;
                        }
                    }
                }
                String num = "";
                String fraction = "";
                if (tempNum1.length() == 0) {
                    num = "0";
                } else {
                    num += tempNum1;
                }
                if (tempNum2.length() == 0) {
                    fraction = "00";
                } else {
                    // Pads to two decimals: integer buffer 12 with fraction 5 gives 12.50, and
                    // empty buffers give 0.00.
                    fraction = tempNum2.length() == 1 ? tempNum2 + "0" : tempNum2;
                }
                String casual = num + "." + fraction;
                // A value the check rejects is not reported, but the buffers keep the keyed
                // digits.
                if (RegUtils.isMoney(casual)) {
                    typeChange(KBNum, casual);
                }
                // A lone 0 or an empty integer part is reset to empty, so the next digit replaces
                // the leading zero: keys 0 then 7 report 0.00 and then 7.00.
                if (num.equals("0")) {//去掉整数位前面的0
                    tempNum1 = "";
                }

            }
        }
    };

    /**
     * Forwards an event code and value; the event is dropped when no listener is registered.
     */
    private void typeChange(int num, String casual) {
        if (itemClickListener != null)
            itemClickListener.itemClick(num, casual);
    }

    // 初始化数据
    public void clean() {
        // Empties both buffers and drops the point flag, so the next digit starts a fresh value.
        tempNum1 = "";
        tempNum2 = "";
        isPoint = false;
    }

    /**
     * Besides enabling or disabling the key, switches its text color to show the state.
     */
    public void setPreviousEnable(boolean enable) {
        tv_key_previous.setEnabled(enable);
        if (enable) {
            tv_key_previous.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        } else {
            tv_key_previous.setTextColor(CommonUtils.getColor(R.color.text_group_title_color));
        }
    }

    public void setNextEnable(boolean enable) {
        tv_key_next.setEnabled(enable);
        if (enable) {
            tv_key_next.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        } else {
            tv_key_next.setTextColor(CommonUtils.getColor(R.color.text_group_title_color));
        }
    }

    public void setKBCompleteStr(String str) {
        tv_key_complete.setText(str);
    }

    public void setNextRoomStr(String str) {
        tv_key_next.setText(str);
    }

    public void setPreRoomStr(String str) {
        tv_key_previous.setText(str);
    }

    /**
     * Only stored for callers; nothing here changes visibility from it.
     */
    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public boolean getShowing() {
        return isShowing;
    }

    private ItemClickListener itemClickListener;

    /**
     * Single listener slot; a later call replaces the earlier listener.
     */
    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(int num, String casual);
    }
}
