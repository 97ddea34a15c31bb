/*
 * Lets the user pick one of the locally stored houses, then start smart-meter reading for that
 * house or open an explanatory web page. onActivityCreated runs initView, loadHouse and
 * registerReceiver in that order. loadHouse reads the houses on a worker thread and posts them to
 * the handler, which refills houses, preselects the first one and switches between the start and
 * info buttons and the empty view. selHouse is shared by the handler, the selection dialog
 * callback and the start action. Meter add, update and delete broadcasts rerun loadHouse, and
 * onDestroy unregisters the receiver.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterSmartReadingActivity;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.MeterReadingDialogUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

@ContentView(R.layout.fragment_meter_smart)
public class MeterSmartFragment extends BaseFragment {

    @ViewInject(R.id.esv_empty)
    EmptyStatusView esv_empty;
    @ViewInject(R.id.ll_house_select)
    SingleSelectItem ll_house_select;
    @ViewInject(R.id.tv_start)
    TextView tv_start;
    @ViewInject(R.id.tv_understand)
    TextView tv_understand;

    /**
     * Saved in onAttach; used later by the selection dialog and when building the web page intent.
     */
    Context context;
    /**
     * Set to the first house on each load that finds any, and replaced by the dialog choice. A
     * reload that finds no houses leaves it unchanged.
     */
    private KeyValueInfo selHouse;

    /**
     * The handler clears and refills this list in place with what loadHouse's worker thread
     * loaded, and the selection dialog is given the same instance.
     */
    List<KeyValueInfo> houses = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView, fills the @ViewInject fields and wires
        // the @Event method.
        View view = x.view().inject(this, inflater, container);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        loadHouse();
        registerReceiver();
    }

    private void initView() {
    }

    private void loadHouse() {
        // The dialog opened here is closed by the handler when the worker thread's message
        // arrives.
        showProcessDialog(null);
        new Thread(() -> {
            List<House> houseList = HouseDao.getHouseList();
            // A fresh list is built on the worker thread so the shared houses list is only changed
            // on the handler's thread.
            List<KeyValueInfo> loaded = new ArrayList<>();
            for (House item : houseList) {
                KeyValueInfo keyValue = new KeyValueInfo(item.getId(), item.getHouseName());
                loaded.add(keyValue);
            }
            // Each house becomes a KeyValueInfo whose key is the house id and whose value is the
            // house name.
            Message msg = handler.obtainMessage(QUERY_HOUSE, loaded);
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The no-argument Handler runs handleMessage on the looper of the thread that constructs the
     * fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed for every message, before the message code is checked.
            closeProcessDialog();

            switch (msg.what) {
                case QUERY_HOUSE:
                    houses.clear();
                    houses.addAll((List<KeyValueInfo>) msg.obj);
                    // For example, with two houses the selector is enabled and shows the first
                    // name, the start and info buttons are visible and the empty view is hidden.
                    // With zero houses the selector is disabled with a hint, and only the empty
                    // view is shown.
                    ll_house_select.setEnable(houses.size() > 0);
                    if (houses.size() == 0) {
                        ll_house_select.setRightHint("暂无房产");
                    } else {
                        //默认选中第一个
                        selHouse = houses.get(0);
                        ll_house_select.setRightString(selHouse.value.toString());
                    }

                    tv_start.setVisibility(houses.size() > 0 ? View.VISIBLE : View.GONE);
                    tv_understand.setVisibility(houses.size() > 0 ? View.VISIBLE : View.GONE);
                    esv_empty.setVisibility(houses.size() == 0 ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Event({R.id.ll_house_select, 2131297045, R.id.tv_start, R.id.tv_understand})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_house_select:
                checkHouse();
                break;
            case R.id.tv_start:
                actionMeterSmartReadingActivity();
                break;
            case R.id.tv_understand:
                actionWeb();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog lists houses with the current selHouse marked, and its callback replaces selHouse
     * and the shown name.
     */
    private void checkHouse() {
        MeterReadingDialogUtils.showSmartHouseOrFeeCheck(context, R.string.text_selectHose, houses, selHouse,
                o -> {
                    selHouse = (KeyValueInfo) o;
                    ll_house_select.setRightString(selHouse.value.toString());
                });
    }

    /**
     * The selected house's key and value are passed as strings under houseId and houseName.
     */
    private void actionMeterSmartReadingActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("houseId", selHouse.key.toString());
        bundle.putString("houseName", selHouse.value.toString());
        startActivity(MeterSmartReadingActivity.class, bundle);
    }

    /**
     * Opens WebViewActivity, passing the page title and address as the title and webUrl extras.
     */
    private void actionWeb() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "了解智能表");
        intent.putExtra("webUrl", "http://web.landlord-app.example/feng/yunding/ad.html");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when registerReceiver never ran.
        if (receiver != null) {
            super.unregisterReceiver(receiver);
        }
    }

    Receiver receiver = null;

    private void registerReceiver() {
        receiver = new Receiver();
        // The BaseFragment helper registers the receiver for five actions, and onReceive acts on
        // three of them.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd",
                "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd",
                "brivario.project.rentalhouse.app.common.Constants.MeterSmartDel",
                "brivario.project.rentalhouse.app.common.Constants.SYN_REFRESH",
                "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only add, update and delete trigger a reload. SYN_REFRESH and SYNCHRODATA fall
            // through to default.
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartAdd":
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartUpd":
                case "brivario.project.rentalhouse.app.common.Constants.MeterSmartDel":
                    loadHouse();
                    break;
                default:
                    break;

            }

        }
    }

    /**
     * The message code loadHouse sends and the handler matches.
     */
    private static final int QUERY_HOUSE = 0;
}
