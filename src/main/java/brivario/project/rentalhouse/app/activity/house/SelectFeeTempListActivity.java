/*
 * Lists the fee templates stored in the local database so the user can pick one, or hide one after
 * confirming. Picking a row returns that template to the caller as the activity result and closes
 * the screen. loadList reads the templates on a worker thread and posts message 4, and the handler
 * then fills the adapter's list on the UI thread. delete calls the hide API, records the hidden
 * template locally and posts message 3, which reloads the list. tempList is the hand-off between
 * the worker threads and the handler.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.FeeTempAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.FeeTemplateApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.FeeUtils;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.SwipeListView;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;

/**
 * 描述：
 *  账单 - 选择账单模板
 */
public class SelectFeeTempListActivity extends BaseActivity {

    private SwipeListView lv_feeTemps;
    private EmptyStatusView esv_empty;

    private FeeTempAdapter adapter = null;
    /**
     * Backing list of the adapter; it is cleared and refilled in place, so the adapter keeps the
     * same reference and only needs notifyDataSetChanged.
     */
    private List<FeeTemplate> feeTemplates;
    /**
     * Written by the loadList worker thread and read only in the handler's case 4, after the
     * message is delivered.
     */
    private List<FeeTemplate> tempList;
    private Context mContext = this;
    /**
     * Name passed in by the caller; templates whose name equals it are pre-marked as checked when
     * the list loads.
     */
    private String itemName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feetemp_list);

        // Read before loadList starts, so the handler already has it when the first load result
        // arrives.
        itemName = getIntent().getStringExtra("itemName");
        initHead();
        initView();
        // Must follow initView, because the load result is copied into feeTemplates and shown in
        // views that initView creates.
        loadList();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.head_select_feetemp);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setVisibility(View.GONE);
    }

    void initView(){
        lv_feeTemps = findViewById(R.id.lv_feeTemps);
        esv_empty = findViewById(R.id.esv_empty);
        feeTemplates = new ArrayList<>();
        adapter = new FeeTempAdapter(this, feeTemplates, R.layout.item_feetemp);
        adapter.setItemViewClick(itemViewClick);
        lv_feeTemps.setAdapter(adapter);

        lv_feeTemps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes feeTemplates directly; the template is marked checked
                // before it is sent back under the "feeTemplate" extra with RESULT_OK.
                FeeTemplate template = feeTemplates.get(i);
                template.checked = true;
                Intent intent = new Intent();
                intent.putExtra("feeTemplate",template);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 从数据库取记录
     */
    void loadList(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database query runs off the UI thread; a made-up "SUCCESS" response is
                // attached so the handler's shared success check lets case 4 run.
                tempList = FeeTemplateDao.getListByName();
                Message msg = handler.obtainMessage(4);
                msg.obj = new AppApi.AppApiResponse("SUCCESS", null);
                handler.sendMessage(msg);
            }
        }).start();
    }

    void delete(final FeeTemplate ft){
        // The handler closes this dialog when message 3 arrives.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 调用接口隐藏账单项目
                AppApi.AppApiResponse response = FeeTemplateApi.hideFeeTemp(ft);
                // The hide is saved locally only if the server accepted it, using the
                // FeeTempHideId read from the response content and the template's name.
                if ("SUCCESS".equals(response.resultCode)) {

                    boolean flag = FeeTemplateDao.saveHideFeeTempLate(AppUtils.getIdByJson(response.content, "FeeTempHideId"),ft.getFeeTempName());
                    if (!flag) {
                        // A local save failure is reported as "DbException", so the handler sends
                        // it to handleError instead of reloading.
                        response.resultCode = "DbException";
                    }
                }

                Message msg = handler.obtainMessage(3);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    //处理Handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including plain loads where no progress dialog was opened.
            closeProcessDialog();
            AppApi.AppApiResponse resp = (AppApi.AppApiResponse) msg.obj;

            if ("SUCCESS".equals(resp.resultCode)) {
                switch (msg.what) {
                    case 3: //删除
                        // After a successful hide, the list is read again from the database
                        // instead of removing the row locally.
                        loadList();
                        break;
                    case 4:
                        // Cleared first, so an empty or null result leaves no old rows behind the
                        // empty view.
                        feeTemplates.clear();
                        if (tempList != null && tempList.size() > 0) {
                            FeeUtils.feeListSort(tempList);
                            feeTemplates.addAll(tempList);

                            if(!StringUtils.isEmpty(itemName)){
                                for (FeeTemplate template:feeTemplates) {
                                    // Exact, case-sensitive name match; if several templates share
                                    // the name, every one of them is checked.
                                    if(template.getFeeTempName().equals(itemName)){
                                        template.checked = true;
                                    }
                                }
                            }

                            esv_empty.setVisibility(View.GONE);
                            lv_feeTemps.setVisibility(View.VISIBLE);
                        } else {
                            esv_empty.setVisibility(View.VISIBLE);
                            lv_feeTemps.setVisibility(View.GONE);
                        }
                        // Called in both branches, so the list view always matches feeTemplates.
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {
                handleError(resp);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
            }
        }
    };

    FeeTempAdapter.ItemViewClick itemViewClick = new FeeTempAdapter.ItemViewClick() {
        @Override
        public void viweOnclick(View view, final int position) {
            final FeeTemplate ft = feeTemplates.get(position);
            switch (view.getId()){
                case R.id.btn_del:
                    // Confirmation dialog naming the template; only the positive button calls
                    // delete.
                    new CustomDialog.Builder(SelectFeeTempListActivity.this)
                            .setTitle(R.string.dlg_title_cancel)
                            .setMessage(String.format(getString(R.string.text_bill_templet_hide_hint),ft.getFeeTempName()))
                            .setNegativeButton(R.string.dlg_delete_right, null)
                            .setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delete(ft);
                                }
                            })
                            .create().show();
                    break;
            }
        }
    };


}
