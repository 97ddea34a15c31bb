/*
 * Builds a menu dialog in code from a Builder: the setters and addMenus calls collect the title,
 * entries, listener, cancel text and gravities, and create turns them into one vertical column of
 * rows separated by one-pixel lines. create returns the dialog without showing it, so the caller
 * still calls show, and the dialog closes on a touch outside it.
 */
package brivario.project.rentalhouse.app.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;

/**
 * Menu dialog: an optional title, one row per menu entry and a cancel row, shown at the bottom of
 * the screen by default. Each menu row carries its position as tag (a String), which the click
 * listener reads with getTag().toString(); the listener dismisses the dialog itself. The cancel
 * row only dismisses it.
 */
public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /** One menu entry: its text and the colour resource of that text. */
    public static class MenuItem {
        public String value;
        /**
         * Entries added from strings or a string-array resource keep this default colour.
         */
        public int colorId = R.color.main_color;
    }

    public static class Builder {
        private final Context context;
        /**
         * An empty title means create adds no title row.
         */
        private String title = "";
        private final List<MenuItem> menus = new ArrayList<>();
        private View.OnClickListener menuClick;
        private String cancelText = "取消";
        private int gravity = Gravity.BOTTOM;
        private int titleGravity = Gravity.CENTER;
        private int itemGravity = Gravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            // Null is stored as an empty string, so create can test the length without a null
            // check.
            this.title = title == null ? "" : title;
            return this;
        }

        /** Menu entries from a string-array resource. */
        public Builder addMenus(int arrayRes, View.OnClickListener listener) {
            return addMenus(context.getResources().getStringArray(arrayRes), listener);
        }

        public Builder addMenus(String[] values, View.OnClickListener listener) {
            List<MenuItem> items = new ArrayList<>();
            // Each string becomes an entry with the default colour.
            for (String value : values) {
                MenuItem item = new MenuItem();
                item.value = value;
                items.add(item);
            }
            return addMenus(items, listener);
        }

        public Builder addMenus(List<MenuItem> items, View.OnClickListener listener) {
            // Entries accumulate over calls, but the listener is replaced, so every row built in
            // create gets the listener of the last addMenus call.
            menus.addAll(items);
            menuClick = listener;
            return this;
        }

        public Builder setCancelText(int textRes) {
            cancelText = context.getString(textRes);
            return this;
        }

        /** Where the dialog sits on the screen, e.g. Gravity.BOTTOM. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder setItemGravity(int gravity) {
            this.itemGravity = gravity;
            return this;
        }

        private TextView row(String text, int colorRes, int rowGravity) {
            float density = context.getResources().getDisplayMetrics().density;
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(ContextCompat.getColor(context, colorRes));
            // The caller chooses the horizontal alignment; the text is always centred vertically.
            tv.setGravity(rowGravity | Gravity.CENTER_VERTICAL);
            // Every row is at least 50 dp high, so short entries still give a full-height tap
            // target.
            tv.setMinHeight((int) (50 * density));
            int pad = (int) (16 * density);
            tv.setPadding(pad, 0, pad, 0);
            tv.setBackgroundColor(Color.WHITE);
            return tv;
        }

        private View line() {
            View v = new View(context);
            v.setBackgroundColor(ContextCompat.getColor(context, R.color.GrayLight2));
            // A height of 1 is one pixel, not one dp, at any density.
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return v;
        }

        public CustomAlertDialog create() {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(ContextCompat.getColor(context, R.color.BG));
            // The title row uses the same row layout, made smaller at 14 sp.
            if (title.length() > 0) {
                TextView tvTitle = row(title, R.color.text_item_subtitle_color, titleGravity);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                root.addView(tvTitle);
                root.addView(line());
            }
            for (int i = 0; i < menus.size(); i++) {
                MenuItem item = menus.get(i);
                TextView tv = row(item.value, item.colorId, itemGravity);
                // The tag is the entry's index in the string form the listener expects; the third
                // entry carries "2", counted over entries from all addMenus calls.
                tv.setTag(String.valueOf(i));
                tv.setOnClickListener(menuClick);
                root.addView(tv);
                root.addView(line());
            }
            TextView cancel = row(cancelText, R.color.text_item_color, Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // An 8 dp gap above the cancel row lets the BG colour of the column show as a
            // separator.
            lp.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
            cancel.setLayoutParams(lp);
            // The cancel row only closes the dialog; the menu listener is never called for it.
            cancel.setOnClickListener(v -> dialog.dismiss());
            root.addView(cancel);
            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            // getWindow can return null, so gravity and size are set only when a window exists.
            if (window != null) {
                window.setGravity(gravity);
                // The dialog spans the full width of the screen, with height fitted to its rows.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
