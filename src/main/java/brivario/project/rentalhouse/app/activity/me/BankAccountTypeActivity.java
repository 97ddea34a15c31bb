/*
 * Lists four account types, highlights the type passed in the "bankType" extra, and returns the
 * tapped position as "bankType" with RESULT_OK. The back button closes the screen without setting
 * a result.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.SelectTypeAdapter;

public class BankAccountTypeActivity extends BaseActivity {

    private Context mContext = this;

    private ListView lv_bank_account_type;

    private SelectTypeAdapter adapter;

    private int bankType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_type);
        initHead();

        // A missing extra defaults to 0, which highlights the first entry.
        bankType = this.getIntent().getIntExtra("bankType", 0);

        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bank_account_type);
        ll_head_left.setOnClickListener(onClickListener);
    }

    private void initView() {
        lv_bank_account_type = findViewById(R.id.lv_bank_account_type);
        adapter = new SelectTypeAdapter(mContext, getData(), R.layout.item_select_type);
        adapter.setSelectIdx(bankType);
        lv_bank_account_type.setAdapter(adapter);
        lv_bank_account_type.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The order of this list defines the returned codes: 0 is bank, 1 WeChat, 2 Alipay and 3
     * other. Reordering it changes what callers receive.
     */
    private List<String> getData() {
        List<String> data = new ArrayList<>();
        data.add(this.getString(R.string.text_bank_account_bank));
        data.add(this.getString(R.string.text_bank_account_wechat));
        data.add(this.getString(R.string.text_bank_account_alipay));
        data.add(this.getString(R.string.text_bank_account_other));
        return data;
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //选中转的绑定账户类型
            bankType = position;
            Intent intent = new Intent();
            intent.putExtra("bankType", bankType);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };
}
