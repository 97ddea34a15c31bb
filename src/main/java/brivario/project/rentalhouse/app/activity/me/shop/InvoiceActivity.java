/*
 * Lets the user choose whether to request an invoice and, if so, enter the invoice header, tax
 * number, recipient, phone and delivery address, then returns the edited InvoiceInfo to the caller
 * as the activity result. The InvoiceInfo and a payment amount arrive as intent extras. The view
 * listeners and getInvoice copy the form into that object, and setData copies it back into any
 * empty fields. Selecting the paper option while the header is empty starts a background fetch of
 * saved invoice data. The region text comes back from AreaActivity through onActivityResult.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.AreaActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.Area;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.RegUtils;
import brivario.project.rentalhouse.app.utils.Tools;

public class InvoiceActivity extends BaseActivity {
    private RadioGroup rg_invoice_type;
    private RadioGroup rg_head_type;

    private LinearLayoutCompat ll_invoice_head;
    private LinearLayoutCompat ll_address;

    private EditText et_letter_head;
    private EditText et_tax_num;
    private EditText et_contact;
    private EditText et_recipients;
    private EditText et_address;

    private TextView tv_city;


    /**
     * Shared by every listener and read without a null check in initView, so the starting intent
     * has to carry it.
     */
    private InvoiceInfo invoiceInfo;
    /**
     * Defaults to 0 when the extra is absent, which is below the 200 threshold, so the postage tip
     * is shown.
     */
    private double payMoney;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        payMoney = getIntent().getDoubleExtra("payMoney", 0);
        invoiceInfo = (InvoiceInfo) getIntent().getSerializableExtra("invoiceInfo");
        context = this;
        initHead();
        initView();

    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("开票信息");
        btn_head_right.setText("确定");
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> {
            // Copies the form into invoiceInfo before branching, so even the no-invoice result
            // (invoice 0) carries the current field values, though that branch skips validation.
            getInvoice();
            if (invoiceInfo.getInvoice() == 0) {
                actionBack();
            } else {
                if (checkInvoice())
                    if (payMoney < 200) {
                        new DialogUtils();
                        DialogUtils.showTipDialog(context, "提醒", "支付金额小于200元时，发票需顺丰到付，邮寄费用由用户自行承担。", type -> {
                            actionBack();
                        });
                    } else
                        actionBack();

            }
        });

    }

    /**
     * Sends the object back under the same "invoiceInfo" key it arrived with. The left header
     * button finishes without setting any result.
     */
    private void actionBack() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("invoiceInfo", invoiceInfo);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        rg_invoice_type = findViewById(R.id.rg_invoice_type);
        ll_invoice_head = findViewById(R.id.ll_invoice_head);
        rg_head_type = findViewById(R.id.rg_head_type);
        et_letter_head = findViewById(R.id.et_letter_head);
        et_tax_num = findViewById(R.id.et_tax_num);
        ll_address = findViewById(R.id.ll_address);
        et_recipients = findViewById(R.id.et_recipients);
        et_contact = findViewById(R.id.et_contact);
        tv_city = findViewById(R.id.tv_city);
        et_address = findViewById(R.id.et_address);

        rg_invoice_type.setOnCheckedChangeListener((group, checkedId) -> {
            // The paper option shows the header and address sections, and any other option hides
            // both.
            ll_invoice_head.setVisibility(checkedId == R.id.rb_page ? View.VISIBLE : View.GONE);
            ll_address.setVisibility(checkedId == R.id.rb_page ? View.VISIBLE : View.GONE);
            // Fetches only when the header field is empty. setData also leaves filled fields
            // alone, so typed text survives the fetch.
            if(checkedId == R.id.rb_page && TextUtils.isEmpty(et_letter_head.getText().toString()))
                loadInvoiceInfo();
        });
        rg_head_type.setOnCheckedChangeListener((group, checkedId) -> {
            et_tax_num.setVisibility(checkedId == R.id.rb_company ? View.VISIBLE : View.GONE);
            // Writes invoiceType as soon as the choice changes, and getInvoice writes it again
            // when the user confirms.
            invoiceInfo.setInvoiceType(checkedId == R.id.rb_company ? 1 : 0);
        });
        // The listeners are attached before these check calls, so a change of selection here runs
        // them and sets visibility, and it may also start the fetch.
        rg_invoice_type.check(invoiceInfo.getInvoice() == 0 ? R.id.rb_no : R.id.rb_page);
        tv_city.setOnClickListener(v -> startActivityForResult(new Intent(context, AreaActivity.class), 0));
        rg_head_type.check(invoiceInfo.getInvoiceType() == 0 ? R.id.rb_single : R.id.rb_company);
        // Prefills from the passed-in object only when it already has a header. Otherwise a fetch
        // may fill the fields later.
        if (!TextUtils.isEmpty(invoiceInfo.getLetterhead()))
            setData();
    }

    /**
     * Fills only fields that are still empty, so a later fetch never overwrites what the user has
     * typed.
     */
    private void setData() {
        rg_head_type.check(invoiceInfo.getInvoiceType() == 0 ? R.id.rb_single : R.id.rb_company);
        if (TextUtils.isEmpty(et_letter_head.getText()))
            et_letter_head.setText(invoiceInfo.getLetterhead());
        if (TextUtils.isEmpty(et_tax_num.getText()))
            et_tax_num.setText(invoiceInfo.getTaxNumber());
        if (TextUtils.isEmpty(et_recipients.getText()))
            et_recipients.setText(invoiceInfo.getRecipients());
        if (TextUtils.isEmpty(et_contact.getText()))
            et_contact.setText(invoiceInfo.getContact());
        if(TextUtils.isEmpty(et_address.getText())){
            // Splits the stored address. The part returned by addressResolution goes into tv_city,
            // and the rest, with every occurrence of that part removed, goes into the detail
            // field. getInvoice joins the two again.
            String address = RegUtils.addressResolution(invoiceInfo.getDeliveryAdd());
            tv_city.setText(address);
            et_address.setText(invoiceInfo.getDeliveryAdd().replace(address,""));
        }
    }

    private void loadInvoiceInfo() {
        // Runs the network call on a plain thread and applies the result on the UI thread. Any
        // resultCode other than "SUCCESS" is ignored without a message.
        Thread thread = new Thread(() -> {
            AppApi.AppApiResponse res = ElecContractApi.getInvoiceInfo();
            if ("SUCCESS".equals(res.resultCode)) {
                InvoiceInfo invoiceInfo = InvoiceInfo.objectFromData(AppUtils.getStrByJson(res.content, "InvoiceInfo"));
                runOnUiThread(() -> {
                    if(!TextUtils.isEmpty(invoiceInfo.getLetterhead())){
                        // Replaces the whole object passed in, but only when the fetched data has
                        // a header.
                        this.invoiceInfo = invoiceInfo;
                        setData();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Checks the fields in order and stops at the first empty one, showing a toast built from that
     * field's hint. The tax number is required only for a company header.
     */
    private boolean checkInvoice() {
        if (TextUtils.isEmpty(et_letter_head.getText())) {
            Tools.Toast_S(context, "请填写" + et_letter_head.getHint());
            return false;
        }
        if (TextUtils.isEmpty(et_tax_num.getText()) && rg_head_type.getCheckedRadioButtonId() == R.id.rb_company) {

            Tools.Toast_S(context, "请填写" + et_tax_num.getHint());
            return false;
        }
        if (TextUtils.isEmpty(et_recipients.getText())) {
            Tools.Toast_S(context, "请填写" + et_recipients.getHint());
            return false;
        }
        if (TextUtils.isEmpty(et_contact.getText())) {
            Tools.Toast_S(context, "请填写" + et_contact.getHint());
            return false;
        }
        if (TextUtils.isEmpty(tv_city.getText()) || TextUtils.isEmpty(et_address.getText())) {
            Tools.Toast_S(context, "请填写收件地址");
            return false;
        }
        return true;
    }

    private void getInvoice() {
        // rb_no maps to 0 and any other selection to 1. Likewise rb_single maps to 0 and anything
        // else to 1.
        invoiceInfo.setInvoice(rg_invoice_type.getCheckedRadioButtonId() == R.id.rb_no ? 0 : 1);
        invoiceInfo.setInvoiceType(rg_head_type.getCheckedRadioButtonId() == R.id.rb_single ? 0 : 1);
        invoiceInfo.setLetterhead(et_letter_head.getText().toString());
        invoiceInfo.setTaxNumber(et_tax_num.getText().toString());
        invoiceInfo.setRecipients(et_recipients.getText().toString());
        invoiceInfo.setContact(et_contact.getText().toString());
        // Stored as the region text directly followed by the detail address, with no separator.
        invoiceInfo.setDeliveryAdd(tv_city.getText().toString() + et_address.getText().toString());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result is read as an Area from AreaActivity. Its
        // parts are saved separately and also shown joined in tv_city.
        if (resultCode == RESULT_OK) {
            Area area = (Area) data.getSerializableExtra("area");
            invoiceInfo.setProvince(area.getProvince());
            invoiceInfo.setCity(area.getCity());
            invoiceInfo.setDistrict(area.getDistrict());
            tv_city.setText(area.getProvince() + area.getCity() + area.getDistrict());
        }

    }
}
