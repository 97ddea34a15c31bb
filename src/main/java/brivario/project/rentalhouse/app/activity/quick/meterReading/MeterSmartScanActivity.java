/*
 * Lets the user type the code printed under a barcode and returns it the way a scan result is
 * returned. The layout is built in code: a hint, a one-line input and a confirm button. returnCode
 * sends back result type 1 and the code with RESULT_OK, then closes.
 */
package brivario.project.rentalhouse.app.activity.quick.meterReading;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

/**
 * Code scanner of smart meters and licences. Stand-in for the camera scanner: no barcode decoder
 * is available to the app, so the code printed under the barcode is typed in. The result goes
 * back like a scan: extras "result_type" 1 and "result_string" with RESULT_OK.
 */
public class MeterSmartScanActivity extends BaseActivity {

    /**
     * Kept as a field so returnCode can read the text the user entered.
     */
    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        initHead();
        // Density turns the dp sizes into pixels, e.g. 15 dp padding at density 2 is 30 px.
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        TextView tv_tip = new TextView(this);
        tv_tip.setText("请输入条码下方的编号");
        tv_tip.setTextColor(ContextCompat.getColor(this, R.color.text_item_subtitle_color));
        body.addView(tv_tip);
        et_code = new EditText(this);
        et_code.setSingleLine(true);
        et_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        body.addView(et_code);
        TextView tv_sure = new TextView(this);
        tv_sure.setText("确定");
        tv_sure.setGravity(Gravity.CENTER);
        tv_sure.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_sure.setTextColor(ContextCompat.getColor(this, R.color.White));
        tv_sure.setBackgroundColor(ContextCompat.getColor(this, R.color.main_color));
        tv_sure.setMinHeight((int) (46 * density));
        tv_sure.setOnClickListener(v -> returnCode());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin reuses the body padding so the button sits one padding below the input.
        lp.topMargin = pad;
        body.addView(tv_sure, lp);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(body);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("扫一扫");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void returnCode() {
        // Whitespace is trimmed first, so a code of only spaces counts as empty.
        String code = et_code.getText().toString().trim();
        // An empty code does nothing: the screen stays open and no result is set.
        if (TextUtils.isEmpty(code)) return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the same two keys it reads from a real scan, so it treats typed and
        // scanned codes alike.
        bundle.putInt("result_type", 1);
        bundle.putString("result_string", code);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
