/*
 * Shows the account-book entries behind one category total of a report. onCreate reads the date
 * range, category, house, room, path, amount and type from the launching Intent, then sets up the
 * header and the amount line. loadList queries AbookDao on a worker thread and copies the rows
 * into the adapter's list on the main thread. Message 4 then reaches the handler, which hides the
 * loading view and refreshes the ListView.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookTotalDetailAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.AccountBook;

/**
 * 类目详情
 */
public class AbookTotalDetailActivity extends BaseActivity implements View.OnClickListener {

    private List<AccountBook> list;
    private AbookTotalDetailAdapter adapter;
    private TextView tv_reason, tv_account;
    private String startDate, endDate, reasonStr, houseStr, roomStr, money, pathStr;
    private int abookType;
    private LinearLayout ll_loading;
    private ListView lv_all_deatil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abook_total_detail);
        Intent intent = getIntent();
        startDate = intent.getStringExtra("startDate");
        endDate = intent.getStringExtra("endDate");
        reasonStr = intent.getStringExtra("reasonStr");
        houseStr = intent.getStringExtra("houseStr");
        money = intent.getStringExtra("money");
        roomStr = intent.getStringExtra("roomStr");
        pathStr = intent.getStringExtra("pathStr");
        // Defaults to 0 when the Intent carries no abookType extra, and is passed unchanged to the
        // DAO query.
        abookType = intent.getIntExtra("abookType", 0);
        initHead();
        initView();
        OperationLogApi.AddLog("查看统计报表详情", null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_left.setText("返回");
        tv_head_middle.setText("类目详情");
        btn_head_right.setVisibility(View.GONE);
        // Only the left header area gets this listener, so onClick needs no check of which view
        // was clicked.
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_account = (TextView) findViewById(R.id.tv_account);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        lv_all_deatil = (ListView) findViewById(R.id.lv_all_deatil);
        list = new ArrayList<AccountBook>();
        // The adapter is built over this list, and loadList refills the same instance rather than
        // assigning a new one, so notifyDataSetChanged later shows the loaded rows.
        adapter = new AbookTotalDetailAdapter(this, list);
        lv_all_deatil.setAdapter(adapter);
        tv_reason.setText(reasonStr);
        // A minus sign picks the second state colour and leaves the sign to the formatted text,
        // while other amounts get the first colour and an explicit plus: "-120.5" is shown in
        // colour 2 with no prefix, and "350" gets "+" before its formatted value.
        if (money.contains("-")) {
            tv_account.setTextColor(getResources().getColor(R.color.text_state_color2));
            tv_account.setText(AppUtils.doble2StrByFlot(Double.parseDouble(money)));
        } else {
            tv_account.setTextColor(getResources().getColor(R.color.text_state_color1));
            tv_account.setText("+" + AppUtils.doble2StrByFlot(Double.parseDouble(money)));
        }
        loadList();
    }

    public void loadList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking DAO call kept off the main thread; a null result leaves the list empty
                // once it is cleared.
                List<AccountBook> subList = AbookDao.getTotaAbookDetail(startDate, endDate, reasonStr, houseStr, roomStr, pathStr, abookType);
                // The adapter's list changes on the main thread, ahead of message 4.
                runOnUiThread(() -> {
                    list.clear();
                    if (subList != null) {
                        list.addAll(subList);
                    }
                });
                // Sent after the runOnUiThread post, and both go to the main-thread queue, so the
                // handler sees the refilled list. loadList always sends SUCCESS, so handleError is
                // not reached from here.
                Message message = handler.obtainMessage(4);
                message.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Made on the main thread with the default constructor, so it binds to the main looper and
     * handleMessage may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(result.resultCode)) {
                // Only message 4 has work; any other code with SUCCESS just closes the dialog.
                switch (msg.what) {
                    case 4:
                        ll_loading.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(result);
            }
        }
    };

    @Override
    public void onClick(View v) {
        finish();
    }
}
