/*
 * Lets the user search customers by address and return the chosen one to the calling activity.
 * customerType, read from the intent with a default of 0, picks the title and is passed to every
 * query. Each text change calls loadList, which runs the query on its own thread and posts the
 * result to handler with a sequence number. The handler drops results from older searches, so
 * replies that arrive out of order cannot overwrite newer ones. Tapping a row finishes with
 * RESULT_OK, the customer and customerType.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.CustomerESelectAdapter;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;

public class CustomerESelectActivity extends BaseActivity {
    private ListView lv_customer;
    private EditText et_address_name;
    private List<Customer> lists;
    private List<Customer> tempList;
    private CustomerESelectAdapter adapter;
    private TextView tv_title;
    private LinearLayout ll_loading;
    /**
     * 0 shows the plain customer title and any other value shows the history title. The value is
     * also sent to CustomerDao.searchCustomers and back in the result.
     */
    private int customerType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_eselect);
        this.customerType = getIntent().getIntExtra("customerType",0);
        initHead();
        initView();
        // The first search uses an empty address string.
        loadList("");
    }

    /**
     * Message 4 comes from loadList. If it belongs to the latest search, its result is stored in
     * tempList and copied into the adapter's list on the main thread. A null result shows an empty list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 4) {
                // Example: typing "a" then "ab" starts loads 1 and 2. If load 1 answers last, arg1
                // is 1 while loadSeq is 2, so its result is dropped.
                if (msg.arg1 != loadSeq) {
                    return;
                }
                tempList = (List<Customer>) msg.obj;
                // The list is cleared and refilled rather than replaced, because the adapter keeps
                // a reference to this same list object.
                lists.clear();
                if (tempList != null) {
                    lists.addAll(tempList);
                }
                ll_loading.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void initHead() {
        super.initHead();
        this.ll_head_left.setOnClickListener(onClickListener);
        this.tv_head_middle.setText(R.string.text_select_notice_customer);
        this.btn_head_right.setVisibility(View.GONE);
    }
    private void initView() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        lv_customer = (ListView) findViewById(R.id.lv_owner_house);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        lists = new ArrayList<Customer>();
        adapter = new CustomerESelectAdapter(this,lists,R.layout.item_owner_contact);
        lv_customer.setAdapter(adapter);
        lv_customer.setOnItemClickListener(onItemClickListener);
        if(this.customerType == 0)
            tv_title.setText(R.string.text_customer_select_title);
        else
            tv_title.setText(R.string.text_customer_his_select_title);
        et_address_name.addTextChangedListener(textWatcher);
    }
    private boolean isLoading = false;
    /**
     * loadSeq is raised in loadList and compared in handleMessage, and both run on the main
     * thread.
     */
    private int loadSeq = 0;
    /**
     * Each call starts its own thread. Each posts message 4 carrying its result and its sequence number.
     */
    private void loadList(String addressName) {
        // The number is captured in a final local, so the worker thread reports the request it ran
        // and not a later value of loadSeq.
        final int seq = ++loadSeq;
        new Thread(()->{
            isLoading = true;
            List<Customer> result = CustomerDao.searchCustomers(customerType, addressName);
            // obtainMessage packs what = 4, arg1 = seq, arg2 = 0 and the result list as obj.
            Message message = handler.obtainMessage(4, seq, 0, result);
            handler.sendMessage(message);
        }).start();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Every edit, deletions included, starts a new search with the whole current text.
            loadList(s.toString());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    CustomerESelectActivity.this.finish();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // lists is the list the adapter displays, so the clicked position indexes it directly.
            Customer customer = lists.get(position);
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("customer",customer);
            intent.putExtras(b);
            // customerType goes back with the customer, so the caller can tell which kind of list
            // the pick came from.
            intent.putExtra("customerType",customerType);
            CustomerESelectActivity.this.setResult(Activity.RESULT_OK,intent);
            CustomerESelectActivity.this.finish();
        }
    };
}
