/*
 * Searches houses, rooms and tenants for the account book and returns the one the user taps. The
 * first load and each later search read flat rows from HouseDao on a background thread into
 * tempList, then post a message to handler. The handler rebuilds list as a three-level tree of
 * house, room and tenant nodes and expands it. Tapping an item sends the chosen row back to the
 * caller as the abookAbout extra with RESULT_OK and closes the screen.
 */
package brivario.project.rentalhouse.app.activity.quick.abook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter.AbookAbout;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.widgets.SearchView;

@ContentView(R.layout.activity_abook_search)
public class AbookSearchCustomerActivity extends BaseActivity {

    @ViewInject(R.id.sh_search) SearchView sh_search;
    @ViewInject(R.id.rv_about_customer) RecyclerView rv_about_customer;
    private Context mContext = this;
    /**
     * Top-level house groups shown by the adapter; they are refilled only inside the handler.
     */
    private List<AbookAbout> list = new ArrayList<>();
    /**
     * Raw search rows, written by the loader thread and read by the handler after its message
     * arrives.
     */
    private List<AbookAbout> tempList;
    private AbookAboutCustomerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        initView();
        OperationLogApi.AddLog("应收应付帐搜索",null);
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_abook_about_costomer);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView(){
        sh_search.setHint("请输入房产/房号/租客");
        sh_search.addSearchListener(s -> {
            loadList();
        });

        rv_about_customer.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new AbookAboutCustomerAdapter(this,list);
        adapter.setCanExpend(false);
        rv_about_customer.setAdapter(adapter);
        loadList();
        adapter.setOnItemClickListener((itemView, holder, position) -> {
            // The chosen item is taken from list at the position the adapter reports.
            AbookAbout abookAbout = list.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("abookAbout",abookAbout);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK,intent);
            finish();
        });
    }

    void loadList() {
        showProcessDialog(null);
        new Thread(() -> {
            // The current search box text is the query, and the first load uses it too.
            tempList = HouseDao.SearchAbookAbout(sh_search.getText());
            // No server call is made here; a SUCCESS response is built locally so the shared
            // handler path runs.
            AppApi.AppApiResponse response = new AppApi.AppApiResponse("SUCCESS",null);
            Message msg = handler.obtainMessage(4);
            msg.obj = response;
            handler.sendMessage(msg);
        }).start();

    }

    //树状数据分组，把一对多的数据分组
    private List<AbookAbout> groupList(List<AbookAbout> list) {

        // Each distinct houseId becomes one group, kept in first-seen order by the LinkedHashMap
        // and filled with its rooms and tenants, while later rows of the same house are skipped.
        // Example: rows (H1, R1, tenant A), (H1, R1, tenant B), (H1, R2, no tenant) and (H2, no
        // room) give H1 holding R1 with two tenants plus an empty R2, then H2 with no children.
        // Null input yields an empty list.
        List<AbookAbout> groupList = new ArrayList<>();
        Map<String, AbookAbout> map = new LinkedHashMap<>();
        if (list != null) {
            for (AbookAbout about : list) {
                AbookAbout house = map.get(about.houseId);
                if(house ==null){
                    AbookAbout houseGroup = new AbookAbout();
                    houseGroup.houseId = about.houseId;
                    houseGroup.houseName = about.houseName;
                    map.put(about.houseId,houseGroup);
                    findRoomChild(houseGroup,list);
                    groupList.add(houseGroup);
                }
            }
        }
        return groupList;
    }

    /**
     * Adds one room node (node id 1) for each distinct non-empty roomId among this house's rows
     * and fills it with its tenants; rows without a room add nothing. Every call rescans the whole
     * list, so grouping cost grows with the square of the row count.
     */
    private AbookAbout findRoomChild(AbookAbout about,List<AbookAbout> list) {

        Map<String, AbookAbout> map = new LinkedHashMap<>();
        for (AbookAbout roomAbout : list) {
            if (roomAbout.houseId.equals(about.houseId)) {
                if(!TextUtils.isEmpty(roomAbout.roomId)){
                    AbookAbout room = map.get(roomAbout.roomId);
                    if(room==null){
                        AbookAbout roomGroup = new AbookAbout();
                        roomGroup.setNodeId(1);
                        roomGroup.houseId = roomAbout.houseId;
                        roomGroup.houseName = roomAbout.houseName;
                        roomGroup.roomId = roomAbout.roomId;
                        roomGroup.roomName = roomAbout.roomName;
                        map.put(roomAbout.roomId,roomGroup);
                        about.getChildren().add(roomGroup);
                        findTenantChild(roomGroup,list);
                    }
                }
            }
        }
        return about;
    }

    /**
     * Adds a tenant node (node id 2) for every row with this room id and a non-empty customer
     * name. Rows are matched on roomId alone, not houseId, and are not de-duplicated, so repeated
     * rows give repeated tenants.
     */
    private AbookAbout findTenantChild(AbookAbout about,List<AbookAbout> list){

        for(AbookAbout tenantAbout:list){
            if(!TextUtils.isEmpty(tenantAbout.roomId) && tenantAbout.roomId.equals(about.roomId)){
                if(!TextUtils.isEmpty(tenantAbout.customerName)){
                    AbookAbout tenantGroup = new AbookAbout();
                    tenantGroup.setNodeId(2);
                    tenantGroup.houseId = tenantAbout.houseId;
                    tenantGroup.houseName = tenantAbout.houseName;
                    tenantGroup.roomId = tenantAbout.roomId;
                    tenantGroup.roomName = tenantAbout.roomName;
                    tenantGroup.tenantId = tenantAbout.tenantId;
                    tenantGroup.customerName = tenantAbout.customerName;
                    about.getChildren().add(tenantGroup);
                }
            }
        }
        return about;
    }

    @Event(value = {R.id.ll_head_left})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            closeProcessDialog();

            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                // Message 4 is the only one this screen sends; the old groups are cleared and the
                // adapter notified before the new tree is added and fully expanded.
                if (msg.what == 4) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    if(tempList!=null) list.addAll(groupList(tempList));
                    adapter.onExpandAll();
                }
            } else {
                handleError(response);
            }
        }
    };
}
