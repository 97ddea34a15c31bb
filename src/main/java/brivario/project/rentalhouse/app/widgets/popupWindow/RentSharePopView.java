/*
 * A share panel view that inflates its layout into itself and recolours the tail of its labels
 * with spans starting at fixed character indexes. setData changes the city label and adds a
 * leading icon when the rent's publish platform is 0. Clicks on the share row and the close text
 * are forwarded to an optional listener as view ids.
 */
package brivario.project.rentalhouse.app.widgets.popupWindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.ForRent;
import brivario.project.rentalhouse.app.utils.CommonUtils;

public class RentSharePopView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private TextView tv_city, tv_close;
    private LinearLayout ll_share_wxf;
    private TextView tv_wjz;

    public RentSharePopView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }


    public RentSharePopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_rent_share, this, true);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_wjz = findViewById(R.id.tv_wjz);
        ll_share_wxf = findViewById(R.id.ll_share_wxf);
        tv_close = findViewById(R.id.tv_close);

        ll_share_wxf.setOnClickListener(this);
        tv_close.setOnClickListener(this);

        // Recolours from character 3 to the end; the label must have at least 3 characters or
        // setSpan throws.
        changeTextColor(tv_wjz, 3);
    }

    public void setData(ForRent forRent){
        if(forRent.getPublishPlatform() == 0){
            tv_city.setText("招租平台（所在城市暂未开通，敬请期待）");
            // Index 4 falls just after the four-character heading, so the parenthetical part is
            // recoloured.
            changeTextColor(tv_city, 4);
            Drawable drawable = CommonUtils.getDrawable(R.drawable.ic_rent_not_open);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its minimum size.
            drawable.setBounds(0 ,0 , drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_city.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void changeTextColor(TextView textView, int index){
        String text = textView.getText().toString();
        SpannableString ss = new SpannableString(text);
        // INCLUSIVE_EXCLUSIVE lets text inserted at the start index take the same colour; index
        // must not exceed the text length.
        ss.setSpan(new ForegroundColorSpan(CommonUtils.getColor(R.color.text_item_date_color)), index, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    @Override
    public void onClick(View view) {
        // Forwards the id of the share row or close text; with no listener the click is ignored.
        if(itemClickListener!=null)
            itemClickListener.itemClick(view.getId());
    }

    public ItemClickListener itemClickListener;
    public interface ItemClickListener{
        void itemClick(int id);
    }

    public void addItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
