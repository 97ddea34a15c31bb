/*
 * Lets the user pick a bank branch for online rent collection, limited to the area and bank name
 * passed in the starting intent. initView wires the list, its filtering adapter and the search
 * box, and initData then loads matching branches on a worker thread. The loaded rows are copied
 * into the shared list on the UI thread. Typing narrows the rows through the adapter's filter.
 * Tapping a row returns that AreaBankCode to the caller with RESULT_OK and closes; back or cancel
 * closes without a result.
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
import brivario.project.rentalhouse.app.adapter.AreaBankCodeAdapter;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.AreaBankCode;
import brivario.project.rentalhouse.app.entity.OnlineRentsArea;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.SearchView;

/**
 * 在线交租中选择开户支行
 */
public class OlRentsBankBranchSelectActivity extends BaseActivity
{
    /**
     * Handed to the adapter rather than managed by this activity.
     */
    TextView tv_empty;

    private SearchView sh_serach;
    ListView lv_list;
    /**
     * Backing list shared with the adapter; changed only on the UI thread inside initData's posted
     * runnable.
     */
    List<AreaBankCode> list;
    /**
     * Raw query result written by the worker thread; if it is null or empty, list stays empty.
     */
    List<AreaBankCode> tempList;
    AreaBankCodeAdapter adapter;

    private Context mContext;
    TextView tv_search_cancel;
    OnlineRentsArea area;
    String bankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oline_bank_branch);
        mContext = this;
        // Both extras are only forwarded to the branch query; a missing one arrives as null.
        area = (OnlineRentsArea) getIntent().getSerializableExtra("area");
        bankName = getIntent().getStringExtra("bankName");
        initView();
        initData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bank_account_name_branch_bank);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);

    }

    private void initView(){
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        tv_search_cancel.setOnClickListener(onClickListener);
        //开户支行的搜索控件
        sh_serach = (SearchView) findViewById(R.id.sh_serach);
        sh_serach.setHint(getString(R.string.text_bank_account_name_branch_bank_hint));

        lv_list = (ListView) findViewById(R.id.lv_list);
        list = new ArrayList<>();
        // initView runs before initData, so the adapter and list already exist when loaded rows
        // arrive.
        adapter = new AreaBankCodeAdapter(this,list,tv_empty);
        lv_list.setOnItemClickListener(onItemClickListener);
        lv_list.setAdapter(adapter);
        //当搜索条变化时候
        sh_serach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the full list again, so deleting characters widens the shown
                // rows.
                adapter.getFilter().filter(s);
            }
        });
    }

    //开线程获取开户支行数据
    private void initData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                tempList = UserDao.getBranchBankCode(area,bankName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before refilling so that a repeated load does not duplicate
                        // rows.
                        list.clear();
                        if (tempList != null && tempList.size() > 0){
                            list.addAll(tempList);
                        }
                        // Runs the filter with an empty query after the refill, so the display
                        // follows the new list contents; text already typed in the search box is
                        // not reapplied here.
                        adapter.getFilter().filter("");
                    }
                });
            }
        }).start();
    }

    boolean validate()
    {
        if(StringUtils.isEmpty(""))
        {
            showMessgeDialog(0, R.string.error_bank_account_owner_empty);
            return false;
        }

        return true;
    }

    //ListView点击监听
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The row is read through the adapter, so the position refers to the rows currently
            // shown after filtering, not to an index in list.
            intent.putExtra("AreaBankCode",(AreaBankCode) parent.getAdapter().getItem(position));
            setResult(RESULT_OK,intent);
            finish();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_head_left:
                // The back arrow and search cancel both just close the screen, giving the caller
                // no result.
                case R.id.tv_search_cancel:
                    finish();
                    break;
            }
        }
    };

}
