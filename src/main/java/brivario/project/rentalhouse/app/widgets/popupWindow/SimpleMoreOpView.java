/*
 * Small popup whose whole content is one delete label. A click reports R.id.tv_delete to the base
 * class's listener, which decides what happens next.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;

/**
 * "More" menu above a screen's bottom bar. It holds one action, delete (R.id.tv_delete).
 */
public class SimpleMoreOpView extends BasePopViewCustom {

    public SimpleMoreOpView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        TextView tv_delete = new TextView(context);
        tv_delete.setId(R.id.tv_delete);
        tv_delete.setText("删除");
        tv_delete.setGravity(Gravity.CENTER);
        tv_delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv_delete.setTextColor(ContextCompat.getColor(context, R.color.Red));
        tv_delete.setBackgroundColor(Color.WHITE);
        // At least 100dp by 44dp, so the single action is an easy touch target.
        tv_delete.setMinWidth((int) (100 * density));
        tv_delete.setMinHeight((int) (44 * density));
        tv_delete.setOnClickListener(this);
        setContentView(tv_delete);
        setPopupGravity(Gravity.TOP | Gravity.RIGHT);
        // Combined with TOP and RIGHT above, the panel opens above the anchor it is shown at, with
        // its right edge lined up with the anchor's right edge; it therefore needs an anchor view
        // when shown.
        setPopupGravityMode(GravityMode.ALIGN_TO_ANCHOR_SIDE, GravityMode.RELATIVE_TO_ANCHOR);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
