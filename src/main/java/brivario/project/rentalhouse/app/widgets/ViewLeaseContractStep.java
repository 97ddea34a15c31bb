/*
 * Shows the five steps of a lease contract and highlights the leading ones in the main color, each
 * with a blue right arrow. The number of highlighted steps comes from styleable index 0 (default
 * 1) when built from XML; setStep can highlight more later. changeValueByOwner relabels steps
 * three and four for the owner or the tenant side.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class ViewLeaseContractStep extends LinearLayout {

    private TextView tv_step1;
    private TextView tv_step2;
    private TextView tv_step3;
    private TextView tv_step4;
    private TextView tv_step5;
    /**
     * Kept in display order, so index i is step i+1.
     */
    private List<TextView> steps = new ArrayList<>();
    /**
     * Count of leading steps to highlight. It stays 1 when the view is built in code.
     */
    private int step = 1;

    private Context context;

    public ViewLeaseContractStep(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ViewLeaseContractStep(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeaseContractStep);
        step = a.getInt(0, 1);
        a.recycle();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.view_lease_contract_step, this, true);
        tv_step1 = findViewById(R.id.tv_step1);
        tv_step2 = findViewById(R.id.tv_step2);
        tv_step3 = findViewById(R.id.tv_step3);
        tv_step4 = findViewById(R.id.tv_step4);
        tv_step5 = findViewById(R.id.tv_step5);

        steps.add(tv_step1);
        steps.add(tv_step2);
        steps.add(tv_step3);
        steps.add(tv_step4);
        steps.add(tv_step5);
        // Highlights labels 0 to step-1. A step above five makes steps.get go out of bounds.
        for (int i = 0; i < step; i++) {
            setTvStatus(steps.get(i), i);
        }
    }

    private void setTvStatus(TextView textView, int i) {
        textView.setTextColor(CommonUtils.getColor(R.color.main_color));
        Drawable arrow = CommonUtils.getDrawable(R.drawable.blue_right_arrow);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the drawable's minimum size.
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        textView.setCompoundDrawables(null, null, arrow, null);
    }

    /**
     * This only adds the highlight. Labels that were highlighted before stay highlighted even when
     * a smaller step is passed.
     */
    public void setStep(int step) {
        for (int i = 0; i < step; i++) {
            setTvStatus(steps.get(i), i);
        }
    }

    public void changeValueByOwner(boolean isOwner) {
        // Sets "notify owner" and "owner signs" when isOwner is true, and "notify tenant" and
        // "tenant signs" when it is false.
        tv_step3.setText(isOwner ? "通知业主" : "通知租客");
        tv_step4.setText(isOwner ? "业主签" : "租客签");
    }
}
