/*
 * Lists sub-users grouped under role headings and opens SubUsersDetailActivity for the one tapped.
 * initData reads SubUsersDao on a worker thread into tempList. It then posts a message whose
 * handler copies tempList into the adapter's list on the main thread. Header rows are SubUsers
 * with type -1 and do nothing when tapped.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.SubUsersAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.dao.SubUsersDao;
import brivario.project.rentalhouse.app.entity.SubUsers;

public class SubUsersListActivity extends BaseActivity {
    private ListView listView;
    LinearLayout ll_content;
    LinearLayout ll_empty;
    private List<SubUsers> list;
    private List<SubUsers> tempList;
    private SubUsersAdapter adapter = null;

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch the adapter and views; it rebuilds from tempList whatever the message holds.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // list is the adapter's own backing list, so it is refilled in place rather than
            // replaced before the adapter is notified.
            list.clear();
            if (tempList != null)
                list.addAll(tempList);
            adapter.notifyDataSetChanged();
            // An empty result shows ll_empty and hides ll_content; otherwise the reverse.
            ll_empty.setVisibility(list.size() == 0?View.VISIBLE:View.GONE);
            ll_content.setVisibility(list.size() == 0?View.GONE:View.VISIBLE);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_subusers_list);

        initHead();
        initView();
        initData();
    }
    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_me_authority);
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(onClickListener);
    }

    void initView(){
        ll_content=(LinearLayout)findViewById(R.id.ll_content);
        ll_empty=(LinearLayout)findViewById(R.id.ll_empty);
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(itemClickListener);
        list = new ArrayList<>();

        adapter = new SubUsersAdapter(this, list);
        listView.setAdapter(adapter);
    }
    void initData(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Built fresh on each load, then read by the handler after the message is sent.
                tempList = new ArrayList<>();
                List<SubUsers> ts = SubUsersDao.getList();
                List<Integer> roles=new ArrayList<>();
                if (ts != null) {
                    for (SubUsers model : ts) {
                        // 每个角色前插入一个分组标题项
                        if(!roles.contains(model.getRoleId())) {
                            SubUsers house = new SubUsers();
                            // Type -1 marks the row as a header for the item click listener; the
                            // role name goes in the nick name field for display.
                            house.type = -1;
                            house.setNickName(model.getRoleName());
                            roles.add(model.getRoleId());
                            tempList.add(house);
                        }
                        tempList.add(model);
                    }
                }
                Message msg = handler.obtainMessage(4);
                AppApi.AppApiResponse appApiResponse = new AppApi.AppApiResponse("SUCCESS", null);
                msg.obj = appApiResponse;
                handler.sendMessage(msg);

            }
        });
        thread.start();

    }
    AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SubUsers model = list.get(position);
            // Header rows open nothing, so only real sub-users pass their id to the detail screen.
            if (model.type == -1)
                return;
            Intent intent=new Intent(SubUsersListActivity.this,SubUsersDetailActivity.class);
            intent.putExtra("subUserId",model.getSubUserId());
            startActivity(intent);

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
