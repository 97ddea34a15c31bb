/*
 * Three-segment tab bar built from equal-weight TextViews in a horizontal row. Each segment's
 * selected flag marks the active one, and setState pairs that flag with the matching background
 * and text colour through setTextBg. A tap on an unselected segment moves the selection and
 * reports its index (0, 1 or 2) to the ItemViewClick callback. setChecked changes the selection
 * without reporting it.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;

public class SegmentOldView extends LinearLayout implements View.OnClickListener {
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	public SegmentOldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public SegmentOldView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		 textView1 = new TextView(getContext());
		 textView2 = new TextView(getContext());
		 textView3 = new TextView(getContext());
		 textView1.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		 textView2.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		 textView3.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		textView1.setGravity(Gravity.CENTER);
		textView2.setGravity(Gravity.CENTER);
		textView3.setGravity(Gravity.CENTER);
		setSegmentTextSize(14);
		// Styles the first segment as active, but no view is marked selected until setSegmentText
		// or setChecked runs. Until then a tap on any segment, including the first, is reported.
		setTextBg(textView1, textView2, textView3);
		removeAllViews();
		addView(textView1);
		addView(textView2);
		addView(textView3);
		invalidate();
		bindEvent(true);
	}
	
	private void bindEvent(boolean b){
		// Passing false removes the listeners, which is how setCanClick stops taps from changing
		// the selection.
		if (b) {
			textView1.setOnClickListener(this);
			textView2.setOnClickListener(this);
			textView3.setOnClickListener(this);
		}else{
			textView1.setOnClickListener(null);
			textView2.setOnClickListener(null);
			textView3.setOnClickListener(null);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == textView1) {
			// Tapping the segment that is already active does nothing and fires no callback.
			if (textView1.isSelected()) {
				return;
			}
			setState(true, false, false);
			// itemViewClick is called without a null check, so setItemViewClick must be called
			// before the user can tap an unselected segment.
			itemViewClick.viweOnclick(0);
		} else if (v == textView2) {
			if (textView2.isSelected()) {
				return;
			}
			setState(false, true, false);
			itemViewClick.viweOnclick(1);
		} else if (v == textView3) {
			if (textView3.isSelected()) {
				return;
			}
			setState(false, false, true);
			itemViewClick.viweOnclick(2);
		}
	}
	
	ItemViewClick itemViewClick;
	public void setItemViewClick(ItemViewClick itemViewClick){
		this.itemViewClick=itemViewClick;
	}
	
	public void setSegmentTextSize(int textSize){
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}
	
	private static int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel; for example, 10 dp at density
		// 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * scale + 0.5f);
	}
	public void setSegmentText(CharSequence text1, CharSequence text2, CharSequence text3,boolean multi) {
		textView1.setText(text1);
		textView2.setText(text2);
		textView3.setText(text3);
		// With multi false the third segment is hidden; with multi true its visibility is left
		// unchanged. Every call resets the selection to the first segment.
		if(!multi){
			textView3.setVisibility(View.GONE);
		}
		setState(true, false, false);
	}
	
	public void setText(String s,int position){
		// Positions other than 0 to 2 are ignored.
		switch (position) {
		case 0:
			textView1.setText(s);
			break;
		case 1:
			textView2.setText(s);
			break;
		case 2:
			textView3.setText(s);
			break;

		default:
			break;
		}
	}
	
	private void setState(boolean left, boolean mid, boolean right) {
		textView1.setSelected(left);
		textView2.setSelected(mid);
		textView3.setSelected(right);
		// Callers pass exactly one true flag; if more than one is true, the last matching
		// setTextBg call decides the styling.
		if (left) {
			setTextBg(textView1, textView2, textView3);
		}
		if (mid) {
			setTextBg(textView2, textView1, textView3);
		}
		if (right) {
			setTextBg(textView3, textView1, textView2);
		}
	}
	private void setTextBg(TextView a, TextView b, TextView c) {
		// The first argument gets the selected background and main colour, and the other two get
		// the unselected look.
		a.setBackgroundResource(R.drawable.tab_bg_select_layer);
		b.setBackgroundResource(R.drawable.tab_bg_unselect_layer);
		c.setBackgroundResource(R.drawable.tab_bg_unselect_layer);
		a.setTextColor(getResources().getColor(R.color.main_color));
		b.setTextColor(getResources().getColor(R.color.text_item_color));
		c.setTextColor(getResources().getColor(R.color.text_item_color));
	}
	public interface ItemViewClick{
		public void viweOnclick(int position);
	}
	public void setCanClick(boolean b) {
		bindEvent(b);
	}
	public void setChecked(int index) {
		// Changes the selection without calling ItemViewClick; indices outside 0 to 2 leave the
		// selection unchanged.
		if(index==0){
			setState(true, false, false);
		}else if(index==1){
			setState(false, true, false);
		}else if(index==2){
			setState(false, false, true);
		}
	}
}
