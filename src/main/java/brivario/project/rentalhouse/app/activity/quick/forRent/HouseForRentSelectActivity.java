/*
 * Lists the locally stored houses so the user can pick one. Tapping a row returns that house to
 * the caller, while a row's edit button or the send button opens HouseEditActivity for an existing
 * or a new house. Houses are read from HouseDao on a worker thread and swapped into the adapter's
 * list on the UI thread. When the editor reports a new house, it is returned straight away as the
 * selection; after an edit the list is reloaded.
 */
package brivario.project.rentalhouse.app.activity.quick.forRent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;

@ContentView(R.layout.activity_house_for_rent_select)
public class HouseForRentSelectActivity extends BaseActivity {
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        x.view().inject(this);
        initHead();
        initView();
        loadData();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("选择房产");
    }
    /*********************************************** 房产选择部分 *********************************************/

    @ViewInject(R.id.rv_houses)
    private RecyclerView rv_houses;
    private BaseQuickAdapter adapter;
    /**
     * The adapter holds this same list, so loadData changes it in place rather than replacing it.
     */
    private List<House> houses = new ArrayList<>();

    private void initView() {
        rv_houses.setLayoutManager(new LinearLayoutManager(context));
        rv_houses.addItemDecoration(new RecycleViewDivider(context));
        adapter = new BaseQuickAdapter(R.layout.item_for_rent_house, houses) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                House house = (House) item;
                holder.setText(R.id.tv_house_name, house.getHouseName());
                // House types are stored one-based, so type 1 shows the first name from Config.
                holder.setText(R.id.tv_address, Config.getHouseTypeNames()[house.getHouseType() - 1]+"  " +house.getAddress());
                // The listeners are set again on each bind, so each one uses the house now bound
                // to that row.
                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectComplete(house);
                    }
                });
                holder.setOnClickListener(R.id.tv_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionHouse(house);
                    }
                });
            }
        };
        rv_houses.setAdapter(adapter);
        rv_houses.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
    }

    private void loadData() {
        // The database is read off the main thread. The list is updated and the adapter notified
        // back on the UI thread.
        new Thread(() -> {
            // Copies the result into a new list so that the shared list changes only on the UI
            // thread, together with the adapter notification.
            List<House> loaded = new ArrayList<>(HouseDao.getHouseList());
            runOnUiThread(() -> {
                houses.clear();
                houses.addAll(loaded);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Returns the house under the same "house" key that HouseEditActivity reads, then closes this
     * screen.
     */
    final void selectComplete(House house) {
        Intent intent = new Intent();
        intent.putExtras(bundle(house));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Event({R.id.ll_head_left, R.id.ll_send})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.ll_send:
                // A null house opens the editor in add mode.
                actionHouse(null);
                break;
            default:
                break;
        }
    }

    final void actionHouse(House house) {
        Intent intent = new Intent(context, HouseEditActivity.class);
        if (house != null) {
            intent.putExtras(bundle(house));
        }
        // Request code 0 is not checked on return, so every OK result from the editor goes through
        // the same branch.
        startActivityForResult(intent, 0);
    }

    private Bundle bundle(House house) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("house", house);
        return bundle;
    }
    /*********************************************** 回调部分 *********************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The editor sets isAdd to true only after a successful add. The new house is then
            // passed on as the chosen one instead of reloading.
            if (data.getBooleanExtra("isAdd", false)) {//增加成功后直接确定
                selectComplete((House) data.getSerializableExtra("house"));
                finish();
            } else {
                //更新成功刷新列表
                loadData();
            }
        }
    }
}
