// Stand-in for the material-dialogs 0.9.x API as this app calls it; written from the callers.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A dialog built in code from a Builder: title, content, custom view, input field, list, check
 * box prompt and negative/positive buttons. Unless autoDismiss(false), a button closes it after
 * its callback ran.
 */
public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final Builder builder;
    private EditText input;
    private CheckBox checkBoxPrompt;
    private Button positiveButton;

    /**
     * Every view is a plain platform widget laid out in code, so this stub gives none of the
     * themed layouts, colours or button styling that material-dialogs applies.
     */
    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(12));
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content.setPadding(0, 0, 0, dp(12));
            root.addView(content);
        }
        if (builder.customView != null) {
            View custom = builder.customView;
            if (custom.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.inputCallback != null) {
            input = new EditText(context);
            input.setHint(builder.inputHint);
            if (builder.inputType != -1) {
                input.setInputType(builder.inputType);
            }
            if (builder.inputPrefill != null) {
                input.setText(builder.inputPrefill);
                input.setSelection(input.getText().length());
            }
            root.addView(input, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.adapter != null) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(builder.layoutManager);
            list.setAdapter(builder.adapter);
            root.addView(list, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.checkBoxPrompt != null) {
            checkBoxPrompt = new CheckBox(context);
            checkBoxPrompt.setText(builder.checkBoxPrompt);
            checkBoxPrompt.setChecked(builder.checkBoxPromptChecked);
            checkBoxPrompt.setOnCheckedChangeListener(builder.checkBoxPromptListener);
            root.addView(checkBoxPrompt);
        }
        // Only negative and positive buttons are made in this stub, unlike material-dialogs, which
        // also offers a neutral button. So DialogAction.NEUTRAL never reaches a callback.
        if (builder.negativeText != null || builder.positiveText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            if (builder.negativeText != null) {
                Button negative = new Button(context);
                negative.setText(builder.negativeText);
                negative.setOnClickListener(v -> onButton(DialogAction.NEGATIVE));
                buttons.addView(negative);
            }
            if (builder.positiveText != null) {
                positiveButton = new Button(context);
                positiveButton.setText(builder.positiveText);
                positiveButton.setOnClickListener(v -> onButton(DialogAction.POSITIVE));
                buttons.addView(positiveButton);
            }
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (input != null && builder.inputMax > 0) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkInputRange();
                }
            });
            checkInputRange();
        }

        setContentView(root, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        // In this order: a touch-outside setting of true would turn cancelable back on.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);
        if (builder.keyListener != null) {
            setOnKeyListener(builder.keyListener);
        }
    }

    private int dp(int value) {
        return (int) (value * builder.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The positive button is usable only while the input's length is within inputRange. */
    private void checkInputRange() {
        // Here inputRange only enables or disables the positive button. In material-dialogs it
        // also shows a character counter under the input field.
        if (positiveButton != null) {
            int length = input.getText().length();
            positiveButton.setEnabled(length >= builder.inputMin && length <= builder.inputMax);
        }
    }

    private void onButton(DialogAction which) {
        if (which == DialogAction.POSITIVE) {
            // The input callback gets the text first, so onPositive reads what it left there.
            if (builder.inputCallback != null && input != null) {
                builder.inputCallback.onInput(this, input.getText());
            }
            if (builder.onPositive != null) {
                builder.onPositive.onClick(this, which);
            }
        } else if (builder.onNegative != null) {
            builder.onNegative.onClick(this, which);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    /** The input field, or null when the dialog has no input. */
    public EditText getInputEditText() {
        return input;
    }

    public boolean isPromptCheckBoxChecked() {
        return checkBoxPrompt != null && checkBoxPrompt.isChecked();
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence negativeText;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        View customView;
        boolean wrapInScrollView;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;
        boolean autoDismiss = true;
        RecyclerView.Adapter<?> adapter;
        RecyclerView.LayoutManager layoutManager;
        DialogInterface.OnKeyListener keyListener;
        CharSequence inputHint;
        CharSequence inputPrefill;
        InputCallback inputCallback;
        int inputType = -1;
        int inputMin;
        int inputMax = -1;
        CharSequence checkBoxPrompt;
        boolean checkBoxPromptChecked;
        CompoundButton.OnCheckedChangeListener checkBoxPromptListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** false: the buttons no longer close the dialog; their callbacks must. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder adapter(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder keyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        /** An input field; callback gets its text when the positive button is pressed. */
        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        /** The positive button works only while the input has min to max characters. */
        public Builder inputRange(int min, int max) {
            inputMin = min;
            inputMax = max;
            return this;
        }

        public Builder checkBoxPromptRes(int promptRes, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            checkBoxPrompt = context.getText(promptRes);
            checkBoxPromptChecked = checked;
            checkBoxPromptListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
