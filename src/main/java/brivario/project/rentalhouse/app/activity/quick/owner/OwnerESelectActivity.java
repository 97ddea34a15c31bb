/*
 * Lets the user pick an owner from a searchable list and returns the chosen name and mobile number
 * with RESULT_OK. Each search runs OwnerDao.searchOwners on a new thread and posts the result to
 * the handler as message 4, tagged with a generation number. The handler refills the list behind
 * the SimpleAdapter only when that number matches the newest search, so an older, slower query
 * can't overwrite a newer one. The initial empty-string search and every text edit both go through
 * loadList.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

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
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.dao.OwnerDao;

public class OwnerESelectActivity extends BaseActivity {

    private LinearLayout ll_loading;

    private ListView lv_owner_house;
    private EditText et_address_name;
    private SimpleAdapter adapter;
    /**
     * Backing list of the adapter; it is cleared and refilled in place rather than replaced,
     * because the adapter keeps this same list object.
     */
    private List<Map<String, String>> lists;
    private List<Map<String, String>> tempList;
    /**
     * Incremented on the UI thread for each search; the handler compares it with a message's arg1
     * to reject results from older searches.
     */
    private int searchGeneration;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 4 is posted by loadList with the search result, so the refill happens on
            // the UI thread. Only the result of the latest search is shown.
            if (msg.what == 4 && msg.arg1 == searchGeneration) {
                tempList = (List<Map<String, String>>) msg.obj;
                lists.clear();
                // A null or empty result leaves the list cleared, so the screen shows no owners.
                if(tempList!=null&&tempList.size()!=0) {
                    lists.addAll(tempList);
                }
                ll_loading.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_eselect);

        initHead();
        initView();
        loadList("");
    }

    public void initHead() {
        super.initHead();

        ll_head_left.setOnClickListener(onClickListener);

        tv_head_middle.setText(R.string.text_owner_select_title);

        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

        lv_owner_house = (ListView) findViewById(R.id.lv_owner_house);
        et_address_name = (EditText) findViewById(R.id.et_address_name);

        lists = new ArrayList<>();
        // Each row binds the map keys ownerName and mobleNumber to the two text views; the click
        // handler reads the same keys back.
        adapter = new SimpleAdapter(this, lists, R.layout.item_owner_contact, new String[]{"ownerName", "mobleNumber"}, new int[]{R.id.tv_owner_name, R.id.tv_owner_phone});
        lv_owner_house.setAdapter(adapter);

        lv_owner_house.setOnItemClickListener(onItemClickListener);

        et_address_name.addTextChangedListener(textWatcher);
    }

    private void loadList(String ownerName) {
        // Captured before the thread starts: the initial load gets 1, and typing "a" then "ab"
        // gives 2 and 3, so if the result for 2 arrives after the one for 3 it is dropped.
        final int generation = ++searchGeneration;
        new Thread(() -> {
            //获取所有的业主列表信息
            List<Map<String, String>> result = OwnerDao.searchOwners(ownerName);
            Message msg = handler.obtainMessage(4, generation, 0, result);
            handler.sendMessage(msg);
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
            // Every edit, including clearing the field to an empty string, starts a new search.
            loadList(s.toString());

            try {
                // Pauses the calling thread, which here is the UI thread, for 200 ms after each
                // search is started.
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
                    finish();
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes lists directly, which matches the rows shown because the adapter
            // renders this same list.
            Map<String, String> map = lists.get(position);
            String ownerName = map.get("ownerName");
            String mobleNumber = map.get("mobleNumber");
            Intent intent = new Intent();
            intent.putExtra("ownerName", ownerName);
            intent.putExtra("mobleNumber", mobleNumber);
            setResult(RESULT_OK,intent);
            finish();
        }
    };
}
