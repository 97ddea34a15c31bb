/*
 * Shows a filter screen where the user picks one receipt path and one house, then returns both
 * names to the caller as result extras. onCreate reads the earlier choices from the launching
 * intent, builds two single-choice lists and fills each from AbookDao on its own background
 * thread. An entry whose name matches the incoming value starts checked. Reset clears the checks
 * and both names. Confirm copies the first checked item of each list over the stored name, so a
 * list with nothing checked returns the stored name, then sends RESULT_OK and closes.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.base.BaseMultiSelectAdapter;
import brivario.project.rentalhouse.app.adapter.base.BaseViewHolder;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.entity.FilterInfo;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;

public class BillToAccountFilterActivity extends BaseFragmentActivity {
    private Context mContext;
    private RecyclerView rv_receipt_path;
    private RecyclerView rv_houses;
    List<KeyValueInfo> houses;
    List<FilterInfo> receiptPaths;
    BaseMultiSelectAdapter pathAdapter;
    BaseMultiSelectAdapter houseAdapter;
    private String houseName;
    private String receiptPathName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bill_to_account_filter);
        // These extras carry the names chosen last time. They decide which items start checked,
        // and they are sent back unchanged if the user confirms without picking anything.
        receiptPathName = getIntent().getStringExtra("receiptPathName");
        houseName = getIntent().getStringExtra("houseName");
        initHead();
        initView();
        // Loading starts only after initView, because the threads' UI callbacks use pathAdapter
        // and houseAdapter, and the threads compare against the names read above.
        loadReceiptPaths();
        loadHouses();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("筛选");
        ll_head_left.setOnClickListener(v -> finish());
    }

    private void initView() {
        initPaths();
        initHouses();
        findViewById(R.id.tv_reset).setOnClickListener(v -> {
            pathAdapter.checkAll(false);
            // The names are cleared as well as the checks, so a confirm right after reset returns
            // empty strings rather than the incoming names.
            this.receiptPathName = "";
            houseAdapter.checkAll(false);
            this.houseName = "";
        });
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            // Only the first checked item is read. The click listeners clear all checks before
            // checking the tapped one, so normally at most one item is checked.
            if (pathAdapter.getSelectsEnable().size() > 0) {
                this.receiptPathName = ((FilterInfo)pathAdapter.getSelectsEnable().get(0)).getFilterName();
            }
            if (houseAdapter.getSelectsEnable().size() > 0) {
                // The value of each house item is the house name string passed in by loadHouses.
                this.houseName = ((KeyValueInfo)houseAdapter.getSelectsEnable().get(0)).value.toString();
            }
            Intent intent = new Intent();
            intent.putExtra("receiptPathName", receiptPathName);
            intent.putExtra("houseName", houseName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    private void initPaths() {
        rv_receipt_path = (RecyclerView) this.findViewById(R.id.rv_receipt_path);
        // Receipt paths are shown as short labels in a three-column grid, while houses use a
        // one-column list.
        rv_receipt_path.setLayoutManager(new GridLayoutManager(mContext, 3));
        receiptPaths = new ArrayList<>();
        pathAdapter = new BaseMultiSelectAdapter<FilterInfo>(mContext, receiptPaths, R.layout.item_bill_filter) {
            @Override
            public void convert(BaseViewHolder holder, FilterInfo item) {
                holder.setText(R.id.tv_name, item.getFilterName());
                holder.setSelect(R.id.ll_content, item.isChecked());
                holder.setSelect(R.id.tv_name, item.isChecked());
                holder.setVisible(R.id.iv_status, false);
                ((TextView)holder.getView(R.id.tv_name)).setGravity(Gravity.CENTER);
            }
        };
        // Clearing every check before checking the tapped position makes the multi-select adapter
        // behave as a single choice.
        pathAdapter.setOnItemClickListener((view, holder, position) -> {
            pathAdapter.checkAll(false);
            pathAdapter.checkSingle(position);
        });
        rv_receipt_path.setAdapter(pathAdapter);
    }

    private void loadReceiptPaths() {
        new Thread(() -> {
            String[] allPath = AbookDao.getAllPath();
            List<FilterInfo> loadedPaths = new ArrayList<>();

            for (int i = 0; i < allPath.length; i++) {
                FilterInfo filterInfo = new FilterInfo(i, allPath[i]);
                // A path starts checked only when its text equals the stored name exactly. For
                // example, a stored name of "cash" checks only an entry reading "cash".
                if (this.receiptPathName.equals(allPath[i])) {
                    filterInfo.setChecked(true);
                }
                loadedPaths.add(filterInfo);
            }
            // The first entry of the DAO result is dropped after the loop, and the rest keep their
            // original indexes as ids. For example, ["a","b","c"] yields b with id 1 and c with id
            // 2.
            loadedPaths.remove(0);
            // The items are built on the worker thread, but they are added to the adapter's list
            // and the adapter is told about the change only on the UI thread.
            runOnUiThread(() -> {
                this.receiptPaths.addAll(loadedPaths);
                pathAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void initHouses() {
        rv_houses = (RecyclerView) this.findViewById(R.id.rv_houses);
        rv_houses.setLayoutManager(new LinearLayoutManager(mContext));
        houses = new ArrayList<>();
        houseAdapter = new BaseMultiSelectAdapter<KeyValueInfo>(mContext, houses, R.layout.item_filter_base_line) {
            @Override
            public void convert(BaseViewHolder holder, KeyValueInfo info) {
                holder.setText(R.id.tv_title, info.value.toString());
                ImageView imageView = holder.getView(R.id.iv_selected);
                if (info.isChecked()){
                    holder.setTextColor(R.id.tv_title, R.color.main_color);
                    imageView.setBackgroundResource(R.drawable.pop_select);
                }else{
                    holder.setTextColor(R.id.tv_title, R.color.text_item_color);
                    imageView.setBackgroundResource(R.drawable.pop_un_select);
                }
            }
        };
        houseAdapter.setOnItemClickListener((view, holder, position) -> {
            houseAdapter.checkAll(false);
            houseAdapter.checkSingle(position);
        });
        rv_houses.setAdapter(houseAdapter);
    }

    private void loadHouses() {
        new Thread(() -> {
            List<KeyValueInfo> loadedHouses = new ArrayList<>();
            for (String hName: AbookDao.getToAccountHouses()) {
                KeyValueInfo info = new KeyValueInfo("house", hName);
                // Calling equals on the DAO string means a null houseName simply leaves every
                // house unchecked.
                if (hName.equals(this.houseName)) {
                    info.setChecked(true);
                }
                loadedHouses.add(info);
            }

            runOnUiThread(() -> {
                // New items go into the same list object the adapter was built with, so
                // notifyDataSetChanged is enough to redraw them.
                houses.addAll(loadedHouses);
                houseAdapter.notifyDataSetChanged();
            });
        }).start();
    }
}
