/*
 * A LinearLayout showing an empty-state image above two text lines, inflated from
 * empty_status_view. Both constructors inflate the layout and look up the three children; the
 * attribute constructor then fills them from XML attributes, and the public setters change them
 * later.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class EmptyStatusView extends LinearLayout {

    private TextView tvEmptyTop;
    private TextView tvEmptyBottom;
    private ImageView ivEmpty;

    public EmptyStatusView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        // Only attributes actually set in XML are visited by the index loop; the array is recycled
        // afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyStatusView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.EmptyStatusView_iv_empty:
                    // A missing resource id yields 0 as the value passed to the decoder.
                    ivEmpty.setImageBitmap(BitmapFactory.decodeResource(getResources(), typedArray.getResourceId(attr,0)));
                    break;
                case R.styleable.EmptyStatusView_tv_empty_bottom:
                    tvEmptyBottom.setText(typedArray.getString(attr));
                    break;
                case R.styleable.EmptyStatusView_tv_empty_top:
                    tvEmptyTop.setText(typedArray.getString(attr));
                    break;
            }
        }
        typedArray.recycle();
    }

    private void initView(Context context){
        // attachToRoot is true, so the inflated children are added to this layout before
        // findViewById looks them up.
        LayoutInflater.from(context).inflate(R.layout.empty_status_view, this, true);
        ivEmpty = (ImageView)findViewById(R.id.iv_empty);
        tvEmptyTop = (TextView)findViewById(R.id.tv_empty_top);
        tvEmptyBottom = (TextView)findViewById(R.id.tv_empty_bottom);
    }

    public void setIvEmpty(int bitmap) {
        // A resource id of 0 hides the image instead of decoding anything; any other id makes it
        // visible again.
        if (bitmap == 0) {
            ivEmpty.setVisibility(View.GONE);
        }
        else {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setImageBitmap(BitmapFactory.decodeResource(getResources(), bitmap));
        }
    }

    public void setTvEmptyTop(String text) {
        tvEmptyTop.setText(text);
    }

    public void setTvEmptyBottom(String text) {
        tvEmptyBottom.setText(text);
    }

}
