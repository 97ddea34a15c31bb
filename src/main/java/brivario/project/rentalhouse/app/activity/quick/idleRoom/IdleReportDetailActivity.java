/*
 * Shows one idle room's summary, passed in through the intent, and loads that room's idle and
 * rental periods from the report API into a list. onCreate reads the RoomIdle extra, then runs
 * initHead, initView and loadRoomIdleDetail in that order. initView must come before the load
 * because it creates the list and adapter that the worker thread and the handler use. The load
 * fills the shared list on the UI thread, then sends message 4 to the handler, which closes the
 * progress dialog and either refreshes the list or reports the error. Tapping a row that has a
 * tenant looks up the tenant and opens the customer detail screen.
 */
package brivario.project.rentalhouse.app.activity.quick.idleRoom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.activity.house.tenants.CustomerDetailActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ReportApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.CustomerHistory;
import brivario.project.rentalhouse.app.entity.RoomIdle;
import brivario.project.rentalhouse.app.entity.RoomIdleDetail;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.RecycleViewDivider;

@ContentView(R.layout.activity_idle_room_report_detail)
public class IdleReportDetailActivity extends BaseFragmentActivity {
    private Context context;

    @ViewInject(R.id.idle_room_details)
    private RecyclerView idle_room_details;
    @ViewInject(R.id.tv_room_name)
    private TextView tv_room_name;
    @ViewInject(R.id.tv_idle_day)
    private TextView tv_idle_day;
    @ViewInject(R.id.tv_idle_total_day)
    private TextView tv_idle_total_day;
    @ViewInject(R.id.tv_idle_record_day)
    private TextView tv_idle_record_day;
    @ViewInject(R.id.tv_idle_percent)
    private TextView tv_idle_percent;

    private RoomIdle roomIdle;
    private List<RoomIdleDetail> roomIdleDetails;
    private BaseQuickAdapter adapter;

    public IdleReportDetailActivity() {
        context = this;
        roomIdleDetails = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // initView dereferences this extra straight away, so the caller must supply a RoomIdle
        // under "idleRoom".
        roomIdle = getIntent().getParcelableExtra("idleRoom");
        initHead();
        initView();
        loadRoomIdleDetail();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setVisibility(View.GONE);
        tv_head_middle.setText("闲/租情况");
        ll_head_left.setOnClickListener(view-> finish());
    }

    private void initView(){
        tv_room_name.setText(roomIdle.getRoom_name());
        // Appending a string turns the value into text, so a number is not taken as a string
        // resource id by setText.
        tv_idle_day.setText(roomIdle.getIdle_days()+"");
        tv_idle_total_day.setText(roomIdle.getTotal_idle_days()+"");
        tv_idle_record_day.setText(roomIdle.getCt_days()+"");
        tv_idle_percent.setText(roomIdle.getIdle_rt());

        idle_room_details.setLayoutManager(new LinearLayoutManager(context));
        idle_room_details.addItemDecoration(new RecycleViewDivider(context));
        // The adapter is bound to this list instance, so later updates clear and refill it rather
        // than assigning a new list.
        roomIdleDetails=new ArrayList<>();
        adapter = new BaseQuickAdapter<RoomIdleDetail,BaseViewHolder>(R.layout.item_idle_room_detail, roomIdleDetails) {
            @Override
            protected void convert(BaseViewHolder holder, RoomIdleDetail detail) {
                holder.setText(R.id.tv_room_name,detail.getTenantName());
                holder.setText(R.id.tv_idle_date,detail.getBeginDate()+" ~ "+detail.getEndDate());
                // A detail with 12 days shows as "12天".
                holder.setText(R.id.tv_idle_day,detail.getDays()+"天");
                // Entries without a tenant are shown dimmed and disabled
                holder.setEnable(R.id.ll_content,!TextUtils.isEmpty(detail.getTenantId()));
                holder.setAlpha(R.id.ll_content,TextUtils.isEmpty(detail.getTenantId())?0.5f:1f);
            }
        };
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The customer lookups hit the DAO on a new thread, and the result is handled back on
            // the UI thread.
            String customerId = roomIdleDetails.get(position).getTenantId();
            new Thread(() -> {
                Customer customer = CustomerDao.getById(customerId);
                CustomerHistory history = CustomerDao.getHistoryById(customerId);
                runOnUiThread(()->{
                    // If the tenant exists neither as a current customer nor in history, only a
                    // toast is shown. A current customer is preferred and passed by id. Otherwise
                    // the history record itself is passed as a Serializable.
                    if(customer==null&&history==null) {
                        Tools.Toast_S("租客已删除");
                    }else{
                        Bundle bundle = new Bundle();
                        if(customer!=null) {
                            bundle.putString("customerId", customerId);
                        }else{
                            bundle.putSerializable("customerHistory", history);
                        }
                        startActivity(CustomerDetailActivity.class, bundle);
                    }
                });
            }).start();

        });
        idle_room_details.setAdapter(adapter);
    }

    private void loadRoomIdleDetail(){
        showProcessDialog(null);
        new Thread(()-> {
            // Runs off the UI thread while the progress dialog is shown.
            AppApi.AppApiResponse result = ReportApi.getRoomIdleDetail(roomIdle.getRoom_id(),-1,-1);
            if("SUCCESS".equals(result.resultCode)){
                // The list sits under the "report" field of the response content, and Gson parses
                // that field as a JSON array of details.
                String content = AppUtils.getStrByJson(result.content,"report");
                Gson gson = new Gson();
                List<RoomIdleDetail> details = gson.fromJson(content,new TypeToken<List<RoomIdleDetail>>(){}.getType());
                // The list is changed only on the UI thread, where the adapter reads it. This
                // runnable is queued before the message below on the same main looper, so the list
                // is filled before notifyDataSetChanged runs.
                runOnUiThread(() -> {
                    roomIdleDetails.clear();
                    roomIdleDetails.addAll(details);
                });
            }
            // The message is sent on success and failure alike, so the handler always closes the
            // dialog. What 4 marks it as the result of this load.
            Message message = handler.obtainMessage(4);
            message.obj = result;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper, the same
     * queue that runOnUiThread posts to.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if("SUCCESS".equals(res.resultCode)) {
                // Only message 4 refreshes the adapter; any failed response goes to handleError
                // whatever its what code.
                if (msg.what == 4) {
                    adapter.notifyDataSetChanged();
                }
            }else
            {
                handleError(res);
            }
        }
    };
}
