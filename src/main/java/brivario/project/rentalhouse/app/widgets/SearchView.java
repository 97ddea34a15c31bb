/*
 * Search input widget that wraps an EditText from the searchview layout with a clear icon and an
 * empty-state placeholder row. Text changes pass through the internal watcher, which toggles the
 * clear icon and the placeholder and then forwards the change to at most one external watcher.
 * Both the keyboard search action and clearing the text report the query to the single
 * SearchListener. initView must run before anything touches et_contents, because every other
 * method reads the views it looks up.
 */
package brivario.project.rentalhouse.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * 自定义组合控件，一个带清除按钮的EditText
 *
 */
public class SearchView extends LinearLayout {
	private ImageView iv_close;
	private EditText et_contents;
	private int decimalLimit = -1;

	LinearLayout ll_empty,ll_content;
	public SearchView(Context context) {
		super(context);
		// Only this constructor applies the wrapper background; the XML constructor leaves the
		// background to the layout attributes.
		setBackgroundResource(R.drawable.wrapbackgroud);
		initView(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Views must be inflated before the attribute loop, because each recognised attribute is
		// applied straight to et_contents.
		initView(context);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CleanEditTextView);

		// 按CleanEditTextView中的属性下标读取
		int N = mTypedArray.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = mTypedArray.getIndex(i);
			// Only indices 0, 2, 3, 4 and 6 are acted on; any other attribute present is passed
			// over without effect.
			if (attr == 2) {
				int input_type = mTypedArray.getInt(2, 0);
				et_contents.setInputType(input_type);
			}else if(attr == 0){
				int input_type_decimal = mTypedArray.getInt(0, 0);
				// Index 0 forces a decimal numeric keyboard and keeps the attribute value in
				// decimalLimit. If index 2 is also present, whichever of the two is processed last
				// decides the input type.
				et_contents.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				decimalLimit = mTypedArray.getInt(0, 0);
			} else if (attr == 3) {
				int max_length = mTypedArray.getInt(3, 0);
				// Replaces any existing filters, so a max length set here is lost if setFilters is
				// called later.
				et_contents.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max_length) });
			} else if (attr == 4) {
				int color = mTypedArray.getColor(4, 0);
				et_contents.setTextColor(color);
			}else if (attr == 6) {
				// Falls back to 15 pixels; the value is already in pixels, hence COMPLEX_UNIT_PX.
				float size = mTypedArray.getDimensionPixelOffset(6, 15);
				et_contents.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
			}
		}
		mTypedArray.recycle();
	}

	void initView(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.searchview, this, true);
		
		et_contents = (EditText) findViewById(R.id.et_content);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		ll_content=(LinearLayout)findViewById(R.id.ll_content);
		ll_empty=(LinearLayout)findViewById(R.id.ll_empty);
		et_contents.addTextChangedListener(tv);
		et_contents.setOnFocusChangeListener(onFocusChangeListener);
		iv_close.setOnClickListener(onClickListener);
		ll_empty.setOnClickListener(onClickListener);
		// On the keyboard search action, a blank or whitespace-only query shows the hint as a
		// toast and is consumed without reaching the listener. Otherwise the untrimmed text is
		// passed on and the keyboard is hidden. Other actions return false so default handling
		// continues.
		et_contents.setOnEditorActionListener((v, actionId, event)->{
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(et_contents.getText().toString()
                        .trim())) {
                    Tools.Toast_S(et_contents.getHint().toString());
                    return true;
                }
                if (et_contents != null && searchListener!=null) {
                    searchListener.search(et_contents.getText().toString());
                }
                Tools.hideInput(context, v);
                return true;
            }
            return false;
        });
	}

	OnFocusChangeListener onFocusChangeListener=new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear icon shows on focus only when text is present, and it always hides once
			// focus leaves.
			if(hasFocus){
				String s=et_contents.getText().toString();
				if(!StringUtils.isEmpty(s))
					iv_close.setVisibility(View.VISIBLE);
			}else{
				iv_close.setVisibility(View.GONE);
			}
		}
	};
	
	OnClickListener onClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			InputMethodManager inputMethodManager=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Setting null text fires afterTextChanged with an empty value, which hides the icon
			// and sends an empty query to the SearchListener.
			if(v == iv_close){
				et_contents.setText(null);
				inputMethodManager.hideSoftInputFromWindow(et_contents.getWindowToken(), 0);
			}else if(v == ll_empty){
				ll_content.setVisibility(View.VISIBLE);
				ll_empty.setVisibility(View.GONE);
				et_contents.requestFocus();
				inputMethodManager.showSoftInput(et_contents,InputMethodManager.SHOW_FORCED);
			}
		}
	};
	
	public void et_requestFocus(){
		et_contents.requestFocus();
		// Places the cursor after the last character.
		Selection.setSelection(et_contents.getText(),
				et_contents.length());
	}

	/*
	 * 将输入框的文本变化转发给外部设置的监听
	 */
	android.text.TextWatcher tv = new android.text.TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only the platform TextWatcher receives beforeTextChanged and onTextChanged; the
			// custom TextWatcher has no such callbacks.
			if(textWatcher!=null)
				textWatcher.onTextChanged(s, start, before, count);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(textWatcher!=null)
				textWatcher.beforeTextChanged(s, start, count, after);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both branches end with the input row visible and the placeholder gone, so once the
			// text changes the placeholder does not come back here.
			if(s.length()>0){
				iv_close.setVisibility(View.VISIBLE);
				ll_content.setVisibility(View.VISIBLE);
				ll_empty.setVisibility(View.GONE);
			}else{
				iv_close.setVisibility(View.GONE);
				ll_content.setVisibility(View.VISIBLE);
				ll_empty.setVisibility(View.GONE);
				// An emptied field sends "" to the SearchListener, unlike the search action, which
				// refuses blank input.
				if(searchListener!=null)
					searchListener.search(s.toString());
			}
			// afterTextChanged goes to the custom watcher when one is set, and to the platform
			// watcher only when it is not.
			if(myTextWatcher!=null)
				myTextWatcher.afterTextChanged(s);
			else if(textWatcher!=null)
				textWatcher.afterTextChanged(s);
			
		}
	};

	public void setText(String s) {
		et_contents.setText(s);
		Selection.setSelection(et_contents.getText(),
				et_contents.length());
		// Text set here shows the clear icon even when the field has no focus.
		if(!StringUtils.isEmpty(s))
			iv_close.setVisibility(View.VISIBLE);
	}

	public void setHint(String s) {
		et_contents.setHint(s);
	}
	
	public String getText(){
		return et_contents.getText().toString();
	}

	android.text.TextWatcher textWatcher;
	public void addTextChangedListener(android.text.TextWatcher textWatcher){
		// Holds a single watcher; a later call replaces the earlier one instead of adding to it.
		this.textWatcher=textWatcher;
	}
	
	public TextWatcher myTextWatcher;
	public void addTextChangedListener(TextWatcher myTextWatcher){
		this.myTextWatcher=myTextWatcher;
	}
	
	public void setSelection(int position){
		et_contents.setSelection(position);
	}
	
	public void setFilters(InputFilter[] filters){
		et_contents.setFilters(filters);
	}
	
	public void setTextColor(int color){
		et_contents.setTextColor(color);
	}
	
	public interface TextWatcher{
		public void afterTextChanged(Editable s);
	}

	public SearchListener searchListener;
	public void addSearchListener(SearchListener searchListener) {
		// Only one listener is kept; it is called both for the search action and whenever the text
		// becomes empty.
		this.searchListener = searchListener;
	}

	public interface SearchListener{
		public void search(String s);
	}
	
}
