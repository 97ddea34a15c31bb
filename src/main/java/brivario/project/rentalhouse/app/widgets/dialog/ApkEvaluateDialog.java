package brivario.project.rentalhouse.app.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.MarketUtils;

/**
 * Asks a user who has marked many bills as paid to rate the app. "Rate" opens the app's store
 * page and records that the user has rated, so the dialog is not offered again; "Recommend"
 * hands the tap to the ItemViewClick (the share panel); "Later" starts the count of bills again.
 */
public class ApkEvaluateDialog extends Dialog {

    private final Activity activity;
    private ItemViewClick itemViewClick;

    public ApkEvaluateDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (20 * density);
        root.setPadding(pad, pad, pad, pad);
        TextView tvTitle = text("喜欢这款应用吗？", R.color.text_item_color, 18);
        TextView tvContent = text("给我们一个好评，或者推荐给您的朋友吧！", R.color.text_item_subtitle_color, 14);
        TextView tvRate = button("去评价", R.color.main_color);
        TextView tvShare = button("推荐给朋友", R.color.main_color);
        TextView tvLater = button("以后再说", R.color.text_item_subtitle_color);
        root.addView(tvTitle);
        root.addView(tvContent);
        root.addView(tvRate);
        root.addView(tvShare);
        root.addView(tvLater);
        setContentView(root);

        tvRate.setOnClickListener(v -> {
            Config.ApkEvaluate evaluate = Config.getApkEvaluate();
            evaluate.apkEvaluateStatus = true;
            Config.setApkEvaluate(evaluate);
            MarketUtils.launchAppDetail(this.activity.getPackageName(), null);
            dismiss();
        });
        tvShare.setOnClickListener(v -> {
            dismiss();
            // The share panel is anchored to the screen behind, as this dialog is gone.
            if (itemViewClick != null) {
                itemViewClick.itemViewClick(this.activity.findViewById(android.R.id.content));
            }
        });
        tvLater.setOnClickListener(v -> {
            Config.ApkEvaluate evaluate = Config.getApkEvaluate();
            evaluate.apkToaccountNum = 0;
            Config.setApkEvaluate(evaluate);
            dismiss();
        });
    }

    private TextView text(String s, int colorRes, int sp) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ContextCompat.getColor(activity, colorRes));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setPadding(0, 0, 0, (int) (12 * activity.getResources().getDisplayMetrics().density));
        return tv;
    }

    private TextView button(String s, int colorRes) {
        TextView tv = text(s, colorRes, 16);
        tv.setMinHeight((int) (44 * activity.getResources().getDisplayMetrics().density));
        return tv;
    }

    public void setItemViewClick(ItemViewClick itemViewClick) {
        this.itemViewClick = itemViewClick;
    }

    /** Told about a tap on "Recommend", with the activity's content view as anchor. */
    public interface ItemViewClick {
        void itemViewClick(View v);
    }
}
