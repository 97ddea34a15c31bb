/*
 * Two-segment toggle whose text colours come from a ColorStateList keyed on each TextView's
 * selected state, so setLeftChecked alone updates both the look and the state. A tap on the
 * unselected side flips the selection and reports the new index from getSegSelect: 0 for left, 1
 * for right.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class SegmentView extends LinearLayout implements View.OnClickListener {
	private TextView tv_left;
	private TextView tv_right;
	private Context mContext;
	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	public SegmentView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	private void init() {
		 tv_left = new TextView(getContext());
		 tv_right = new TextView(getContext());
		 
		 tv_left.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		 tv_right.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		 tv_left.setGravity(Gravity.CENTER);
		 tv_right.setGravity(Gravity.CENTER);
		 tv_left.setBackgroundResource(R.drawable.seg_left);
		 tv_right.setBackgroundResource(R.drawable.seg_right);
		 ColorStateList csl=getResources().getColorStateList(R.color.seg_tv_color);
		 tv_left.setTextColor(csl);
		 tv_right.setTextColor(csl);
		setSegmentTextSize(14);
		// Left starts selected, so getSegSelect returns 0 until something changes it.
		setLeftChecked(true);
		removeAllViews();
		addView(tv_left);
		addView(tv_right);
		invalidate();
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == tv_left) {
			if (tv_left.isSelected()) {
				return;
			}
		} else if (v == tv_right) {
			if (tv_right.isSelected()) {
				return;
			}
		}
		// Reached only when the tapped side was unselected, so flipping the left flag always
		// selects the tapped side.
		setLeftChecked(!tv_left.isSelected());
		// The callback is optional; without one, the selection still changes.
		if(itemViewClick!=null)
		itemViewClick.viewOnclick(getSegSelect());
	}

	ItemViewClick itemViewClick;
	public void setItemViewClick(ItemViewClick itemViewClick){
		this.itemViewClick=itemViewClick;
	}
	
	public void setSegmentTextSize(int textSize){
		tv_left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		tv_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}
	
	public void setText(String leftText, String rightText) {
		tv_left.setText(leftText);
		tv_right.setText(rightText);
	}
	public void setLeftChecked(boolean b){
		// Keeps exactly one segment selected at a time.
		tv_left.setSelected(b);
		tv_right.setSelected(!b);
	}
	public int getSegSelect(){
		// Reads only the left flag, relying on setLeftChecked keeping exactly one segment
		// selected.
		return tv_left.isSelected()?0:1;
	}
	public interface ItemViewClick{
		public void viewOnclick(int id);
	}
}
