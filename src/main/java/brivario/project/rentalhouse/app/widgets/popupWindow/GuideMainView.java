/*
 * Full-screen popup that lays two click targets over views of the main screen. Each mark is a
 * TextView in a FrameLayout, hidden until setHouseImgPoint or setRentImgPoint places it at its
 * target's screen position and size. Clicks on a mark report its id through the base class's
 * listener; nothing in this class dismisses the guide.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * First-run guide over the main screen of a user without houses: a dimmed full-screen layer with
 * two marks placed over the "houses" tab (R.id.ic_home_house_guide, add a house) and over the
 * "for rent" entry (R.id.ic_home_rent_guide, publish a room). A mark whose target view is
 * missing stays hidden.
 */
public class GuideMainView extends BasePopViewCustom {

    private final FrameLayout root;
    private final TextView houseGuide;
    private final TextView rentGuide;

    public GuideMainView(Context context) {
        super(context);
        root = new FrameLayout(context);
        // A translucent black layer that dims the whole screen around the marks.
        root.setBackgroundColor(Color.parseColor("#99000000"));
        houseGuide = mark(context, R.id.ic_home_house_guide, "点这里添加房产");
        rentGuide = mark(context, R.id.ic_home_rent_guide, "点这里发布招租");
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundColor(Color.TRANSPARENT);
        setPopupGravity(Gravity.CENTER);
    }

    private TextView mark(Context context, int id, String text) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setId(id);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
        int pad = (int) (10 * density);
        tv.setPadding(pad, pad, pad, pad);
        // Hidden until placed, so an unplaced mark never shows at the layer's top-left corner.
        tv.setVisibility(View.GONE);
        tv.setOnClickListener(this);
        root.addView(tv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * Call only after the target has been laid out. Before that, its screen position and size are
     * 0 and the mark would land in the top-left corner.
     */
    private void placeOver(TextView mark, View target) {
        if (target == null) {
            mark.setVisibility(View.GONE);
            return;
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mark.getLayoutParams();
        // Screen coordinates become margins inside the full-screen layer, so the mark's top-left
        // corner matches the target's.
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        mark.setLayoutParams(lp);
        // These are minimum sizes only, so a target smaller than the mark's text leaves the mark
        // larger than the target.
        mark.setMinWidth(target.getWidth());
        mark.setMinHeight(target.getHeight());
        mark.setVisibility(View.VISIBLE);
    }

    public void setHouseImgPoint(View target) {
        placeOver(houseGuide, target);
    }

    public void setRentImgPoint(View target) {
        placeOver(rentGuide, target);
    }
}
