/*
 * Lets the user pick a bank name for online rent collection on the same layout as the branch
 * picker. initView sets up the list, its filtering adapter and the search box, and initData then
 * loads every bank name from UserDao on a worker thread. The loaded names are handed to the list
 * on the UI thread. Typing narrows the rows. Tapping one returns the BankCode under the "bankCode"
 * extra with RESULT_OK; back or cancel closes with no result.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.BankCodeAdapter;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankCode;
import brivario.project.rentalhouse.app.widgets.SearchView;

/**
 * 在线交租中选择银行卡名称
 */
public class OlRentsBankSelectActivity extends BaseActivity {

    TextView tv_empty;

    private SearchView sh_serach;
    ListView lv_list;
    /**
     * Shared with the adapter and changed only on the UI thread.
     */
    private List<BankCode> list;
    /**
     * Set by the worker thread and read in the posted runnable; if it is null or empty, the list
     * stays empty.
     */
    private List<BankCode> tempList;
    private BankCodeAdapter adapter;

    private Context mContext;
    TextView tv_search_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as OlRentsBankBranchSelectActivity; this screen sets its own title string
        // and search hint on it.
        setContentView(R.layout.activity_oline_bank_branch);
        mContext = this;
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bank_account_name_bank);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);

    }

    private void initView(){
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        tv_search_cancel.setOnClickListener(onClickListener);
        //银行名称的搜索控件
        sh_serach = (SearchView) findViewById(R.id.sh_serach);
        sh_serach.setHint(getString(R.string.text_bank_account_name_bank_hint));

        lv_list = (ListView) findViewById(R.id.lv_list);
        list = new ArrayList<>();
        adapter = new BankCodeAdapter(this,list,tv_empty);
        //设置点击监听和适配器
        lv_list.setOnItemClickListener(onItemClickListener);
        lv_list.setAdapter(adapter);
        //对输入框中的内容进行监听
        sh_serach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the full list on every edit, so clearing the text brings back all banks.
                adapter.getFilter().filter(s);
            }
        });
    }

    //ListView的监听
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // Read through the adapter so that the chosen row matches the filtered display rather
            // than an index in list.
            intent.putExtra("bankCode",(BankCode) parent.getAdapter().getItem(position));
            setResult(RESULT_OK,intent);
            finish();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_head_left:
                case R.id.tv_search_cancel:
                    finish();
                    break;
            }
        }
    };

    private void initData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                tempList = UserDao.getBankName();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so that a repeated load cannot duplicate entries.
                        list.clear();
                        if (tempList != null && tempList.size() > 0){
                            list.addAll(tempList);
                        }
                        // An empty query after the refill makes the display follow the new list;
                        // text already typed is not reapplied.
                        adapter.getFilter().filter("");
                    }
                });
            }
        }).start();
    }
}
