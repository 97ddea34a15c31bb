/*
 * Shows the user's contract templates fetched from the server and works in two modes chosen by the
 * "itemId" intent extra. With 0 it is a management list: tapping a row or "ll_add" opens
 * ElecTemplateAddActivity to edit or add. With a nonzero id it is a picker: rows show checkboxes,
 * the matching template is pre-checked after loading, and tapping a row returns that template's id
 * to the caller and closes. Loading runs on a background thread and comes back through the
 * handler. A broadcast receiver reloads the list whenever templates change elsewhere.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.ContractTemplate;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

public class ElecContractTemplatesActivity extends BaseActivity {
    private Context context;
    private RecyclerView rv_templates;
    private LinearLayout ll_add;
    /**
     * This same list instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned; a new list would leave the adapter showing stale data.
     */
    private List<ContractTemplate> templates = new ArrayList<ContractTemplate>();
    private BaseQuickAdapter mAdapter;
    /**
     * 0, which is also the default when the extra is absent, means management mode; any other
     * value is the id of the currently chosen template in picker mode.
     */
    private int itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elec_contract_templates);
        // Read before initView, because the adapter's row binding and the footer and swipe setup
        // all branch on it.
        itemId = getIntent().getIntExtra("itemId", 0);
        context = this;
        initHead();
        initView();
        loadData();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("其他约定模板");
        btn_head_right.setText("合同范本");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * Shared by the header back button, the header right button and "ll_add"; the add button
     * passes null so the edit screen opens in add mode.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.btn_head_right:
                    actionIntroductionTemp();
                    break;
                case R.id.ll_add:
                    actionAddOrUpd(null);
                    break;
            }
        }
    };

    void initView() {
        rv_templates = findViewById(R.id.rv_templates);
        ll_add = findViewById(R.id.ll_add);
        ll_add.setOnClickListener(onClickListener);
        rv_templates.setLayoutManager(new LinearLayoutManager(this));
        RecycleViewDivider recycleViewDivider = new RecycleViewDivider(this, false);
        recycleViewDivider.hideLastLine();
        rv_templates.addItemDecoration(recycleViewDivider);
        // The checkbox is shown and the right arrow hidden only in picker mode, and the reverse in
        // management mode; clicks on "main" and "tv_edit" go to the child-click listener below.
        mAdapter = new BaseQuickAdapter<ContractTemplate, BaseViewHolder>(R.layout.item_contract_template, templates) {
            @Override
            protected void convert(BaseViewHolder helper, ContractTemplate item) {
                helper.setGone(R.id.cb_check, itemId != 0);
                helper.setVisible(R.id.iv_right, itemId == 0);
                helper.setText(R.id.tv_name, item.getUsage());
                helper.setChecked(R.id.cb_check, item.isCheck());
                helper.addOnClickListener(R.id.main);
                helper.addOnClickListener(R.id.tv_edit);
            }
        };
        rv_templates.setAdapter(mAdapter);
        // The swipe touch handling and the footer hint are attached only in picker mode.
        if (itemId != 0) {
            rv_templates.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
            mAdapter.addFooterView(getFooterView());
        }
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.main:
                        // Management mode: tapping a row opens that template for editing.
                        if (itemId == 0) {
                            actionAddOrUpd(templates.get(position));
                        } else {
                            // Picker mode clears every check, checks the tapped row and returns
                            // its id with RESULT_OK; e.g. rows with ids 3 and 7, opened with
                            // itemId 3, tapping 7 returns itemId 7.
                            ContractTemplate contractTemplate = templates.get(position);
                            for (ContractTemplate item : templates) {
                                item.setCheck(false);
                            }
                            contractTemplate.setCheck(true);
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent();
                            intent.putExtra("itemId", contractTemplate.getItemId());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                    // Editing is reachable in both modes and opens the edit screen with the tapped
                    // template.
                    case R.id.tv_edit:
                        actionAddOrUpd(templates.get(position));
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    private TextView getFooterView() {
        TextView tv = new TextView(context);
        tv.setText("左滑模板可进行修改");
        tv.setPadding(20, 16, 0, 0);
        return tv;
    }

    private void actionIntroductionTemp() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "合同范本");
        intent.putExtra("webUrl", "https://www.rental-app.example/ec/demo.html");
        startActivity(intent);
    }

    /**
     * A null template tells ElecTemplateAddActivity to add a new template rather than edit one.
     */
    private void actionAddOrUpd(ContractTemplate template) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("template", template);
        startActivity(ElecTemplateAddActivity.class, bundle);
    }

    /**
     * The request runs off the UI thread; its response goes back as message 4 to the handler,
     * which runs on the main thread where this activity created it.
     */
    void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse response = ElecContractApi.getContractTemplates();
                Message msg = handler.obtainMessage(4);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * On SUCCESS the result is dispatched on msg.what; any other result code goes to handleError
     * and the list is left unchanged.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse result = (AppApi.AppApiResponse) msg.obj;
            // 如果请求成功
            if ("SUCCESS".equals(result.resultCode)) {
                Gson gsonList = new Gson();
                switch (msg.what) {
                    case 4:
                        // The "List" field of the response content is parsed as a JSON array of
                        // ContractTemplate and replaces the old entries in place.
                        templates.clear();
                        templates.addAll(gsonList.fromJson(AppUtils.getStrByJson(result.content, "List"), new TypeToken<List<ContractTemplate>>() {
                        }.getType()));
                        // Pre-checks the entry whose id equals the one passed in; if none matches,
                        // nothing is checked.
                        if (itemId != 0) {
                            for (ContractTemplate item : templates) {
                                if (itemId == item.getItemId()) {
                                    item.setCheck(true);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            } else// 请求报错
                handleError(result);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerReceiver ran, pairing with its call in onCreate.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    /**
     * 注册广播
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // Any of these four actions reloads the list, including the update and delete broadcasts
        // sent by ElecTemplateAddActivity, so changes show on return.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.ContractTemplateDel",
                "brivario.project.rentalhouse.app.common.Constants.ContractTemplateUpd");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    }
}
