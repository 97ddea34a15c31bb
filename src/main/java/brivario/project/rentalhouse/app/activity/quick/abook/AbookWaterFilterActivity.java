/*
 * Lets the user pick one receipt path as a filter and returns it to the caller. The current choice
 * arrives as the receiptPathName extra. loadReceiptPaths reads the paths from AbookDao on a worker
 * thread, marks the one equal to that name and shows them in a three-column grid. Tapping an item
 * leaves only that item checked, reset clears all checks and the name, and confirm sends the
 * chosen name back with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.FilterInfo;

public class AbookWaterFilterActivity extends BaseFragmentActivity {
    /**
     * Holds the name returned on confirm: the incoming extra, blanked by reset, or replaced by the
     * checked item.
     */
    private String receiptPathName;
    private Context mContext;
    private RecyclerView rv_receipt_path;
    List<FilterInfo> receiptPaths;
    BaseMultiSelectAdapter pathAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        setContentView(R.layout.activity_abook_water_filter);
        receiptPathName = getIntent().getStringExtra("receiptPathName");
        initHead();
        initView();
        loadReceiptPaths();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("筛选");
        ll_head_left.setOnClickListener(view->finish());
    }


    private void initView() {
        initPaths();
        findViewById(R.id.tv_reset).setOnClickListener(view->{
            // Blanking the name too means confirming with nothing checked returns an empty string
            // instead of the original filter.
            pathAdapter.checkAll(false);
            receiptPathName="";
        });
        findViewById(R.id.tv_sure).setOnClickListener(view->{
            // With nothing checked the name is left as it was, so confirming without touching the
            // grid returns the value passed in.
            if (pathAdapter.getSelectsEnable().size()>0){
                receiptPathName=((FilterInfo) pathAdapter.getSelectsEnable().get(0)).getFilterName();
            }
            Intent intent = new Intent();
            intent.putExtra("receiptPathName", receiptPathName);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private void initPaths() {
        rv_receipt_path = (RecyclerView) findViewById(R.id.rv_receipt_path);
        rv_receipt_path.setLayoutManager(new GridLayoutManager(mContext, 3));
        receiptPaths=new ArrayList<>();
        pathAdapter = new BaseMultiSelectAdapter(mContext, receiptPaths, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder holder, Object o) {
                FilterInfo filterInfo=(FilterInfo)o;
                holder.setText(R.id.tv_name, filterInfo.getFilterName());
                holder.setSelect(R.id.ll_content,filterInfo.isChecked());
                holder.setSelect(R.id.tv_name,filterInfo.isChecked());
                holder.setVisible(R.id.iv_status,false);
                ((TextView)holder.getView(R.id.tv_name)).setGravity(Gravity.CENTER);
            }
        };
        pathAdapter.setOnItemClickListener((view, holder, pos) -> {
            // Clearing every check before setting the tapped one keeps the selection to a single
            // path.
            pathAdapter.checkAll(false);
            pathAdapter.checkSingle(pos);
        });
        rv_receipt_path.setAdapter(pathAdapter);
    }

    private void loadReceiptPaths(){
        new Thread(()->{
            String[] paths=AbookDao.getAllPath();
            List<FilterInfo> loaded=new ArrayList<>();
            // The loop index is the entry's first constructor argument, so entries keep their DAO
            // array position even after the first is dropped.
            for (int i = 0; i < paths.length; i++) {
                FilterInfo filterInfo=new FilterInfo(i,paths[i]);
                // Exact, case-sensitive match against the incoming name; with no match nothing
                // starts checked.
                if (receiptPathName.equals(paths[i])){
                    filterInfo.setChecked(true);
                }
                loaded.add(filterInfo);
            }
            // Drops the first path before display: for paths {A, B, C} the grid shows B and C,
            // built with indexes 1 and 2.
            loaded.remove(0);
            // The entries are built on a worker thread, so the list is filled and the adapter
            // notified on the UI thread.
            runOnUiThread(()->{
                receiptPaths.addAll(loaded);
                pathAdapter.notifyDataSetChanged();
            });
        }).start();
    }
}
