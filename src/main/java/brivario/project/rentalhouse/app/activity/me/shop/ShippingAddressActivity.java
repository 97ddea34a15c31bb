/*
 * Collects three delivery fields and hands them back to the caller. onCreate builds one labelled
 * input per field through addInput, inside a ScrollView. save trims the texts and rejects the form
 * with a toast if any of them is empty. Otherwise it puts them into a new ProductPay that is
 * returned as the activity result.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.ProductPay;
import brivario.project.rentalhouse.app.utils.Tools;

/**
 * Delivery address of a shop order: recipient, phone and address. "Save" returns them in a
 * ProductPay as "productPay" with RESULT_OK; all three must be filled in.
 */
public class ShippingAddressActivity extends BaseActivity {

    private EditText et_name, et_phone, et_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_content);
        initHead();
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        // addInput returns each field's EditText, which save reads back.
        et_name = addInput(body, "收货人", InputType.TYPE_CLASS_TEXT);
        et_phone = addInput(body, "联系电话", InputType.TYPE_CLASS_PHONE);
        // The address field allows several lines.
        et_address = addInput(body, "收货地址", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(body);
        ((FrameLayout) findViewById(R.id.fl_content)).addView(scrollView);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("收货地址");
        btn_head_right.setText("保存");
        btn_head_right.setVisibility(View.VISIBLE);
        btn_head_right.setOnClickListener(v -> save());
        ll_head_left.setOnClickListener(v -> finish());
    }

    /**
     * Builds one white row of label and input and returns the input.
     */
    private EditText addInput(LinearLayout body, String label, int inputType) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) (50 * density));
        int pad = (int) (15 * density);
        row.setPadding(pad, 0, pad, 0);
        row.setBackgroundColor(ContextCompat.getColor(this, R.color.White));
        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(ContextCompat.getColor(this, R.color.text_item_color));
        // An 80 dp minimum label width lines the inputs up under each other, e.g. 240 px at
        // density 3.0.
        tv.setMinWidth((int) (80 * density));
        row.addView(tv);
        EditText et = new EditText(this);
        et.setInputType(inputType);
        et.setBackground(null);
        // The hint puts "请输入" before the label, so the first field reads "请输入收货人".
        et.setHint("请输入" + label);
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 lets the input fill the rest of the row.
        row.addView(et, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 1;
        body.addView(row, lp);
        return et;
    }

    private void save() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        // Trimming first makes a field of only spaces count as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            Tools.Toast_S(this, "请填写完整的收货信息");
            return;
        }
        // Only the recipient, contact and delivery address are set on the new ProductPay; its
        // other fields keep their defaults.
        ProductPay productPay = new ProductPay();
        productPay.setProductRecipients(name);
        productPay.setProductContact(phone);
        productPay.setProductDeliveryAdd(address);
        Intent intent = new Intent();
        intent.putExtra("productPay", productPay);
        // RESULT_OK is set only here. Leaving through the head's back area sets no result, so the
        // caller sees RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }
}
