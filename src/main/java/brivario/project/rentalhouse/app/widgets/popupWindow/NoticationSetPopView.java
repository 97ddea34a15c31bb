/*
 * Full-screen popup built in code: a dimming mask with a centred white box holding a title, an
 * explanation and two buttons. Unlike the BasePopViewCustom panels, it handles its own clicks.
 * Both buttons dismiss it, and the open button then sends the user to the system settings for this
 * app. The Activity is kept because starting the settings screen needs it.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * Asks the user to allow notifications, so bill and lease reminders are seen. "Open" leads to the
 * app's notification settings; "Not now" closes the prompt.
 */
public class NoticationSetPopView extends PopupWindow {

    /**
     * Supplies the package name and starts the settings screen after the popup has closed.
     */
    private final Activity activity;

    public NoticationSetPopView(Activity activity) {
        super(activity);
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        // The mask covers the whole screen, so there is no outside area to touch; only the two
        // buttons, or Back, close the popup.
        FrameLayout mask = new FrameLayout(activity);
        mask.setBackgroundColor(Color.parseColor("#80000000"));
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText("开启通知");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(ContextCompat.getColor(activity, R.color.text_item_color));
        box.addView(title);

        TextView content = new TextView(activity);
        content.setText("开启通知后，收租、到期等提醒会及时通知您。");
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setTextColor(ContextCompat.getColor(activity, R.color.text_item_subtitle_color));
        content.setPadding(0, pad / 2, 0, pad / 2);
        box.addView(content);

        TextView open = new TextView(activity);
        open.setText("去开启");
        open.setGravity(Gravity.CENTER);
        open.setTextColor(Color.WHITE);
        open.setBackgroundColor(ContextCompat.getColor(activity, R.color.main_color));
        open.setMinHeight((int) (44 * density));
        open.setOnClickListener(v -> {
            // Dismisses first and then leaves for settings, so the prompt is already gone when the
            // user returns.
            dismiss();
            openSettings();
        });
        box.addView(open);

        TextView later = new TextView(activity);
        later.setText("暂不开启");
        later.setGravity(Gravity.CENTER);
        later.setTextColor(ContextCompat.getColor(activity, R.color.text_item_subtitle_color));
        later.setMinHeight((int) (44 * density));
        later.setOnClickListener(v -> dismiss());
        box.addView(later);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // 40dp on each side: with MATCH_PARENT width the box spans the screen minus 80dp, and the
        // gravity centres it vertically.
        lp.leftMargin = lp.rightMargin = (int) (40 * density);
        mask.addView(box, lp);

        setContentView(mask);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Focusable so it receives key input, which lets Back close it like the later button does.
        setFocusable(true);
    }

    private void openSettings() {
        Intent intent;
        // From Android 8.0 (API 26) a direct notification settings page exists and is addressed by
        // the package extra. Older versions open the app's details page, addressed by a package
        // URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Launched from the Activity itself, so no new-task flag is needed.
        activity.startActivity(intent);
    }
}
