/*
 * Shows the idle-rate breakdown for one house and period, with a header line and an expandable
 * list of houses and their rooms. onCreate reads the RoomIdle, year, house id and house name
 * extras, fills the header, then calls loadRateDetail. That method calls ReportApi.getIdleRate on
 * a worker thread, parses the "houses" JSON array into `temps` and posts the response to `handler`
 * as message 4. On the main thread the handler closes the progress dialog, then either regroups
 * `temps` into the adapter's list and expands it, or passes the failed response to handleError.
 */
package brivario.project.rentalhouse.app.activity.quick.idleRoom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.adapter.HouseIdleRateAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.HouseIdleDetail;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;

@ContentView(R.layout.activity_idle_rate_detail)
public class IdleRateDetailActivity extends BaseFragmentActivity {
    private Context context = this;
    /**
     * Replaced again in initView before the adapter is built; after that, groupList only mutates
     * it in place because the adapter holds this list.
     */
    private List<MultiItemEntity> houseIdleDetails = new ArrayList<>();
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_house_name)
    private TextView tv_house_name;
    @ViewInject(R.id.tv_idle_rate)
    private TextView tv_idle_rate;
    @ViewInject(R.id.rv_rate_details)
    private RecyclerView rv_rate_details;
    private HouseIdleRateAdapter adapter;
    private RoomIdle roomIdle;
    private String houseId;
    private String houseName;
    /**
     * Written on the worker thread and read by groupList only after message 4 arrives, and only
     * when the call succeeded.
     */
    private List<HouseIdleDetail> temps;
    //闲置率 年 月
    private int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        roomIdle = getIntent().getParcelableExtra("idleRoom");
        // -1 means the extra was absent; initView and getIdleRate both receive this value.
        year = getIntent().getIntExtra("year", -1);
        houseId = getIntent().getStringExtra("houseId");
        houseName = getIntent().getStringExtra("houseName");
        initHead();
        initView();
        loadRateDetail();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("闲置率详情");
        ll_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {
        // The conditional binds before the concatenation, so year -1 shows roomIdle's year alone,
        // while any other year shows that year, the character 年 and roomIdle's month.
        tv_date.setText(year == -1 ? roomIdle.getYear() : year + "年" + roomIdle.getMonth());
        tv_house_name.setText(houseName);
        tv_idle_rate.setText(roomIdle.getIdle_rt());

        // Must exist before the adapter is created, since HouseIdleRateAdapter is given this exact
        // list.
        houseIdleDetails = new ArrayList<>();
        adapter = new HouseIdleRateAdapter(houseIdleDetails);
        rv_rate_details.setLayoutManager(new LinearLayoutManager(context));
        rv_rate_details.addItemDecoration(new RecycleViewDivider(context, false));
        rv_rate_details.setAdapter(adapter);
    }

    private void loadRateDetail() {
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; `temps` is filled only on SUCCESS, and the response is
                // posted either way so the dialog is always closed.
                AppApi.AppApiResponse response = ReportApi.getIdleRate(houseId, year, roomIdle);
                if ("SUCCESS".equals(response.resultCode)) {
                    String houses = AppUtils.getStrByJson(response.content, "houses");
                    Gson gson = new Gson();
                    temps = (List<HouseIdleDetail>) gson.fromJson(houses, new TypeToken<List<HouseIdleDetail>>() {
                    }.getType());
                }
                // Code 4 is the only `what` value the handler acts on; any other code would only
                // close the dialog.
                Message msg = handler.obtainMessage(4);
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Each HouseIdleDetail becomes one header, labelled with its house name, whose sub-items are
     * that house's rooms. Clearing first keeps a repeated load from duplicating groups.
     */
    private void groupList() {
        houseIdleDetails.clear();
        for (HouseIdleDetail detail : temps) {
            GroupInfo groupInfo = new GroupInfo(detail.getHouse_name());
            groupInfo.getSubItems().addAll(detail.getRooms());
            houseIdleDetails.add(groupInfo);
        }

    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and can
     * touch the views and adapter.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                if (msg.what == 4) {
                    groupList();
                    // Expanding after grouping is what makes the room rows visible under each
                    // house header.
                    adapter.expandAll();
                }
            } else {
                handleError(response);
            }
        }
    };
}
