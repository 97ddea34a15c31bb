/*
 * Builds a styled dialog from a single inflated layout. A Builder collects the title, icon,
 * message, list choices, a custom view and up to three buttons, then create() fills or hides each
 * section of that layout and wraps it in a CustomDialog. The layout is inflated and its views are
 * looked up once, in the Builder constructor. Because of that, showEdit, the button-enabling
 * setters and setTitle(CharSequence) change views at once, while the other setters only store
 * values that create() reads. An optional countdown keeps the positive button disabled and shows
 * the seconds left; its timer is cancelled by button handlers and on dismissal.
 */
package brivario.project.rentalhouse.app.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import brivario.project.rentalhouse.app.R;

/**
 * 自定义标准Dialog
 */
public class CustomDialog extends Dialog {

    /**
     * Uses the R.style.CustomDialog theme; create() always builds dialogs through this
     * constructor.
     */
    public CustomDialog(Context context) {
        this(context, R.style.CustomDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the configuration plus the views of one inflated layout. Setters return the builder
     * for chaining, and create() turns the stored state into a dialog.
     */
    public static class Builder {
        private static final int DEFAULT_MARGIN = 10;
        private Context context;
        private int iconId;
        private CharSequence title;
        private View customTitleView;
        private CharSequence message;
        /**
         * -1 marks "not set": create() applies the color only when the value differs from -1,
         * otherwise the layout's own text color stays.
         */
        private int messageColor = -1;
        /**
         * -1 marks "not set"; create() calls setGravity on the message only for other values.
         */
        int messageGravity = -1;
        private CharSequence positiveButtonText;
        private CharSequence neutralButtonText;
        private CharSequence negativeButtonText;
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonListener;
        private DialogInterface.OnClickListener neutralButtonListener;
        private DialogInterface.OnClickListener negativeButtonListener;
        private DialogInterface.OnClickListener editClick;
        /**
         * Defaults to false because it is never initialised; create() hands it to the dialog.
         */
        boolean isCanceledOnTouchOutside;
        private boolean mIsSingleChoice;
        private boolean mIsMultiChoice;
        private CharSequence[] mItems;
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mOnClickListener;
        private DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        /**
         * Row index that create() marks checked in the single-choice list before it is shown.
         */
        private int mCheckedItem;
        /**
         * The caller's array itself is stored, not a copy. create() reads it to pre-check rows,
         * and item clicks write the new state back into it, so the caller can read the final
         * selection from its own array.
         */
        private boolean[] mCheckedItems;
        /**
         * Countdown length in seconds for the positive button; values of 0 or less mean no
         * countdown.
         */
        private int countDown;
        /**
         * 设置点击取消按钮后dialog是否消失,默认true
         */
        private boolean mIsDissMiss = true;
        DialogInterface.OnKeyListener onKeyListener;

        /**
         * Root of the inflated custom_dialog layout. It is created once per builder and reused by
         * every create() call.
         */
        View view = null;

        LinearLayout titleLayout;
        LinearLayout messageLayout;
        LinearLayout contentLayout;
        TextView neutralButton;
        TextView positiveButton;
        TextView negativeButton;
        LinearLayoutCompat buttonLayout;
        ImageView img_icon;
        TextView tv_title;
        TextView tv_edit;
        TextView tv_message;
        TextView tv_line3;

        /**
         * Stays null until create() runs, so dismiss() does nothing before then.
         */
        CustomDialog dialog = null;

        boolean cancelable = true;
        /**
         * Assigned by countDownStart() and cancelled by button handlers, the edit handler and
         * dismiss().
         */
        CountDownTimer timer = null;

        public Builder(Context context) {
            this.context = context;
            // Inflating here, not in create(), lets the setters that touch views work before
            // create() is called.
            view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
            messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
            contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
            buttonLayout = (LinearLayoutCompat) view.findViewById(R.id.buttonLayout);
            img_icon = (ImageView) view.findViewById(R.id.icon);
            tv_title = (TextView) view.findViewById(R.id.title);
            tv_edit = (TextView) view.findViewById(R.id.tv_edit);
            tv_message = (TextView) view.findViewById(R.id.message);
            positiveButton = (TextView) view.findViewById(R.id.positiveButton);
            neutralButton = (TextView) view.findViewById(R.id.neutralButton);
            negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            tv_line3 = (TextView) view.findViewById(R.id.tv_line3);
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(int title) {
            // Stored as a String, so any styling in the resource text is dropped. Unlike the
            // CharSequence overload, the text reaches the view only when create() runs.
            this.title = context.getText(title).toString();
            return this;
        }

        public Builder setTitle(CharSequence title) {
            // title must not be null because toString() is called on it. The field keeps a plain
            // String, but the view gets the original CharSequence with its spans.
            this.title = title.toString();
            if (tv_title != null) {
                tv_title.setText(title);
            }
            return this;
        }

        /**
         * 编辑按钮
         */
        public Builder showEdit(boolean isShow, final OnClickListener positiveButtonListener) {
            // Visibility changes immediately. The listener is only stored; create() attaches the
            // click handler that calls it.
            tv_edit.setVisibility(isShow ? View.VISIBLE : View.GONE);
            this.editClick = positiveButtonListener;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            this.customTitleView = customTitleView;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(SpannableString message) {
            this.message = message;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public Builder setMessageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        /**
         * Seconds. create() starts the countdown only when this is above 0 and positive button
         * text has been set.
         */
        public Builder setCountDown(int countDown) {
            this.countDown = countDown;
            return this;
        }

        /**
         * Affects only the negative button; the positive and neutral buttons always dismiss.
         */
        public Builder setIsDissMiss(boolean isDissMiss) {
            this.mIsDissMiss = isDissMiss;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, final OnClickListener positiveButtonListener) {
            this.positiveButtonText = context.getText(positiveButtonText);
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveButtonText, final OnClickListener positiveButtonListener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNeutralButton(int neutralButtonText, final OnClickListener positiveButtonListener) {
            this.neutralButtonText = context.getText(neutralButtonText);
            this.neutralButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNeutralButton(CharSequence neutralButtonText, final OnClickListener positiveButtonListener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonListener = positiveButtonListener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, final OnClickListener negativeButtonListener) {
            this.negativeButtonText = context.getText(negativeButtonText);
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeButtonText,
                                         final OnClickListener negativeButtonListener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonListener = negativeButtonListener;
            return this;
        }

        public Builder setView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            DialogInterface.OnClickListener onClickListener) {
            mItems = items;
            mOnClickListener = onClickListener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                                            DialogInterface.OnClickListener onClickListener) {
            mAdapter = adapter;
            mOnClickListener = onClickListener;
            mCheckedItem = checkedItem;
            mIsSingleChoice = true;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                                           OnMultiChoiceClickListener listener) {
            mItems = items;
            mOnCheckboxClickListener = listener;
            mCheckedItems = checkedItems;
            mIsMultiChoice = true;
            return this;
        }

        /**
         * 设置确定按钮是否可用
         */
        public Builder setPositiveButtonEnabled(boolean enabled) {
            // Acts on the view right away. If a countdown is configured, create() disables the
            // button again until the timer finishes.
            positiveButton.setEnabled(enabled);
            return this;
        }

        /**
         * 设置中立按钮是否可用
         */
        public Builder setnNeutralButtonEnabled(boolean enabled) {
            neutralButton.setEnabled(enabled);
            return this;
        }

        /**
         * 设置取消按钮是否可用
         */
        public Builder setNegativeEnabled(boolean enabled) {
            negativeButton.setEnabled(enabled);
            return this;
        }

        /**
         * 外部点击取消
         */
        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        /**
         * 是否可以取消
         *
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 关闭dialog
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (timer != null) {
                timer.cancel();
            }
        }


        /**
         * 由Builder构造dialog
         */
        public CustomDialog create() {
            // A view can have only one parent, so a custom view still attached elsewhere is
            // detached first; otherwise contentLayout.addView would throw IllegalStateException.
            if (contentView != null && contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            // Each call makes a new dialog and overwrites the field, so dismiss() and every
            // handler built below act on the latest dialog.
            dialog = new CustomDialog(context);

            dialog.setCancelable(cancelable);
            // 监听键盘事件
            if (onKeyListener != null) {
                dialog.setOnKeyListener(onKeyListener);
            }


            // 设置自定义标题
            if (customTitleView != null) {
                // A custom title view replaces the icon and title text entirely.
                titleLayout.removeAllViews();
                titleLayout.addView(customTitleView);
            }
            // 设置标题
            else if (iconId == 0 && title == null) {
                // The title bar is hidden only when there is neither an icon id nor a title.
                titleLayout.setVisibility(View.GONE);
            } else {
                if (iconId != 0) {
                    //有icon 设置icon
                    img_icon.setImageResource(iconId);
                } else {
                    // An icon id of 0 means no icon: a title without an icon hides the image but
                    // keeps the text.
                    img_icon.setVisibility(View.GONE);
                }
                if (title != null) {
                    tv_title.setText(title);
                }
            }

            //编辑按钮点击事件
            tv_edit.setOnClickListener(view -> {
                // The edit action closes the dialog only when showEdit supplied a listener. The
                // listener receives the dialog and a which value of 0.
                if (editClick != null) {
                    editClick.onClick(dialog, 0);
                    dialog.dismiss();
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            });

            // 设置内容
            if (mIsMultiChoice) {
                // Multi-choice wins over single-choice, and either list replaces any view given to
                // setView.
                final ListView listView = new ListView(context);
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // With no items, the adapter is null and the list stays empty.
                ListAdapter adapter = mItems != null
                        ? new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_multiple_choice,
                        android.R.id.text1, mItems) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        // Rows are checked as they are drawn, so mCheckedItems must be at least as
                        // long as mItems. For example, with {false, true} only row 1 starts
                        // checked.
                        if (mCheckedItems != null && mCheckedItems[position]) {
                            listView.setItemChecked(position, true);
                        }
                        return view;
                    }
                } : null;
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                if (mOnCheckboxClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            if (mCheckedItems != null) {
                                // ListView has already toggled the row by the time this runs, so
                                // isItemChecked returns the new state. That state is mirrored into
                                // the caller's array and passed to the listener.
                                mCheckedItems[position] = listView.isItemChecked(position);
                            }
                            mOnCheckboxClickListener.onClick(dialog, position, listView.isItemChecked(position));
                        }
                    });
                }
                contentView = listView;
            } else if (mIsSingleChoice) {
                final ListView listView = new ListView(context);
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                ListAdapter adapter = null;
                if (mAdapter != null) {
                    // If both an adapter and items were supplied, the adapter is used and the
                    // items are ignored.
                    adapter = mAdapter;
                } else if (mItems != null) {
                    adapter = new ArrayAdapter<>(context,
                            android.R.layout.select_dialog_singlechoice, android.R.id.text1, mItems);
                }
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Marks the initially selected row before the dialog appears.
                listView.setItemChecked(mCheckedItem, true);
                if (mOnClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            // Passes the dialog and the tapped row index to the caller's listener.
                            mOnClickListener.onClick(dialog, position);
                            if (!mIsSingleChoice) {
                                dialog.dismiss();
                                if (timer != null) {
                                    timer.cancel();
                                }
                            }
                        }
                    });
                }

                contentView = listView;
            }

            // The list built above, or the setView view, fills the content area; with neither, the
            // area is hidden.
            if (contentView != null) {
                contentLayout.addView(contentView);
            } else {
                contentLayout.setVisibility(View.GONE);
            }

            if (message != null) {
                // Gravity and color are applied only together with a message. Without a message,
                // the whole message area is hidden.
                tv_message.setText(message);
                // 设置message对齐方式
                if (messageGravity != -1) {
                    tv_message.setGravity(messageGravity);
                }
                if (messageColor != -1) {
                    tv_message.setTextColor(messageColor);
                }
            } else {
                messageLayout.setVisibility(View.GONE);
            }

            // 设置positive按钮
            if (positiveButtonText != null) {
                //需要倒计时
                if (countDown > 0) {
                    // With countDown 5 and text "OK", the button starts disabled and labelled
                    // "OK(5)". The timer then lowers the number each second.
                    positiveButton.setEnabled(false);
                    positiveButton.setText(positiveButtonText + "(" + countDown + ")");
                    countDownStart();
                } else {
                    //不需要倒计时
                    positiveButton.setText(positiveButtonText);
                }
                positiveButton.setVisibility(View.VISIBLE);
                // Order is listener, then timer cancel, then dismiss. The listener therefore runs
                // while the dialog is still showing.
                positiveButton.setOnClickListener(view -> {
                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    dialog.dismiss();
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            // 设置中立按钮
            if (neutralButtonText != null) {
                // The neutral button behaves like the positive one: it calls the listener, cancels
                // the timer and always dismisses.
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText(neutralButtonText);
                neutralButton.setOnClickListener(view -> {
                    if (neutralButtonListener != null) {
                        neutralButtonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    dialog.dismiss();
                });
            } else {
                neutralButton.setVisibility(View.GONE);
            }

            // 设置negative按钮
            if (negativeButtonText != null) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (negativeButtonListener != null) {
                            negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        // With setIsDissMiss(false), the dialog stays open after this button is
                        // tapped. The timer is cancelled whether or not the dialog closes.
                        if (mIsDissMiss) {
                            dialog.dismiss();
                        }
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            // 当没有按钮的时候设置按钮布局不可见
            if (positiveButton.getVisibility() == View.GONE && neutralButton.getVisibility() == View.GONE && negativeButton.getVisibility() == View.GONE) {
                // When none of the three buttons is visible, the button bar and tv_line3 are both
                // hidden.
                buttonLayout.setVisibility(View.GONE);

                tv_line3.setVisibility(View.GONE);
            }

            // A second create() reuses the same root view, which may still belong to an earlier
            // dialog, so it is detached before setContentView.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            // Captures the timer that exists at this point, which is the one countDownStart() just
            // made when a countdown was requested. Dismissing the dialog in any way, including
            // back or an outside tap, then cancels that timer.
            final CountDownTimer dialogTimer = timer;
            dialog.setOnDismissListener(d -> {
                if (dialogTimer != null) {
                    dialogTimer.cancel();
                }
            });
            return dialog;
        }

        private void countDownStart() {
            // The duration in milliseconds is countDown times 1000, with one tick per second; for
            // example, 5 gives 5000 ms.
            timer = new CountDownTimer(countDown * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division floors the remaining time, so 3999 ms left shows as "(3)".
                    positiveButton.setText(positiveButtonText + "(" + millisUntilFinished / 1000 + ")");
                }

                @Override
                public void onFinish() {
                    // At zero the button is re-enabled and the plain label, without the bracketed
                    // number, is restored.
                    positiveButton.setEnabled(true);
                    positiveButton.setText(positiveButtonText);
                }
            };
            timer.start();
        }
    }
}
