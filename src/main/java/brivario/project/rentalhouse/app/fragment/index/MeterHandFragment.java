/*
 * Lets the user pick a house, a meter fee template and a reading date, then opens
 * MeterHandReadingActivity with them. Loading is chained. loadHouses queries houses on a worker
 * thread and posts QUERY_HOUSE to the handler. The handler builds houseFilter, preselects the
 * first house and calls loadFees, whose worker thread posts QUERY_FEE. The handler then builds
 * feeFilter and preselects the first fee. The two dialog pickers and actionReading all work from
 * the shared selHouse and selFee fields and the houseList and feeList those loads fill in.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.example.supertextview.SuperTextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterHandReadingActivity;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

@ContentView(R.layout.fragment_meter_hand)
public class MeterHandFragment extends BaseFragment{
    /**
     * Message codes the handler switches on; each tells which background query has just replaced
     * its list.
     */
    private static final int QUERY_FEE = 1;
    private static final int QUERY_HOUSE = 0;
    Context context;
    @ViewInject(R.id.ll_house_select)
    SingleSelectItem ll_house_select;
    @ViewInject(R.id.ll_type_select)
    SingleSelectItem ll_type_select;
    @ViewInject(R.id.ll_date_select)
    SingleSelectItem ll_date_select;
    @ViewInject(R.id.stv_reading_smart)
    SuperTextView stv_reading_smart;

    /**
     * Both lists are replaced as a whole by the worker threads, not filled in place, so a finished
     * query swaps in a new list.
     */
    List<House> houseList=new ArrayList<>();
    List<FeeTemplate> feeList=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // those fields are usable only after this returns.
        return x.view().inject(this,inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both selectors are disabled before any query starts; getHouseFilter and getFeeFilter
        // enable each one only when its list is non-empty.
        initView();
        loadHouses();
    }

    private void initView(){
        ll_house_select.setEnable(false);
        ll_type_select.setEnable(false);
        // The date text view starts at today's date; the date dialog edits it and actionReading
        // reads it back as the reading date.
        ll_date_select.setRightString(CalendarUtils.getCurrentDate());
    }

    private void loadHouses(){
        // No close call appears here; the handler closes the dialog when any message arrives.
        showProcessDialog(null);
        new Thread(()->{
            houseList=HouseDao.getListFormeterReading();
            Message msg=handler.obtainMessage(QUERY_HOUSE);
            handler.sendMessage(msg);
        }).start();
    }

    private void loadFees(){
        // Stays null when no house was loaded, because getHouseFilter assigns selHouse only for a
        // non-empty list.
        if(selHouse==null){
            return;
        }
        new Thread(()->{
            // The query uses the id of the house selected at the time the thread runs.
            feeList=FeeTemplateDao.getFeeTemplateByHouse(selHouse.key.toString(),true);
            Message msg=handler.obtainMessage(QUERY_FEE);
            handler.sendMessage(msg);
        }).start();
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProcessDialog();
            switch (msg.what){
                case QUERY_HOUSE:
                    // getHouseFilter must run first, because it sets the selHouse that loadFees
                    // needs.
                    getHouseFilter();
                    loadFees();
                    break;
                case QUERY_FEE:
                    getFeeFilter();
                default:break;
            }
        }
    };

    private List<KeyValueInfo> houseFilter=new ArrayList<>();

    /**
     * Each House becomes a key/value pair of its id and name. The first house is preselected, and
     * a previous selHouse is kept if the new list is empty.
     */
    private void getHouseFilter(){
        houseFilter.clear();
        for(House house:houseList){
            KeyValueInfo info=new KeyValueInfo<>(house.getId(),house.getHouseName());
            houseFilter.add(info);
        }
        ll_house_select.setEnable(houseList.size()>0);
        if(houseFilter.size()>0){
            selHouse=houseFilter.get(0);
            ll_house_select.setRightString(selHouse.value.toString());
        }
    }

    private List<KeyValueInfo> feeFilter=new ArrayList<>();
    /**
     * selFee is cleared when no templates come back, so a stale fee from the last house can't be
     * used.
     */
    private void getFeeFilter(){
        feeFilter.clear();
        ll_type_select.setEnable(feeList.size()>0);
        for(FeeTemplate feeTemplate:feeList){
            KeyValueInfo info=new KeyValueInfo<>(feeTemplate.getFeeTempId(),feeTemplate.getFeeTempName());
            feeFilter.add(info);
        }
        if(feeFilter.size()>0){
            selFee=feeFilter.get(0);
            ll_type_select.setRightString(selFee.value.toString());
        }else{
            selFee=null;
            ll_type_select.setRightString("");
        }
    }

    /**
     * Hold the chosen pickers' entries; the key is the id and the value is the display name.
     */
    private KeyValueInfo selHouse,selFee;

    @Event({R.id.ll_house_select,
        R.id.ll_type_select,
        R.id.ll_date_select,
        R.id.tv_start})
    private void onClick(View view){
        switch(view.getId()){
            case R.id.ll_house_select:
                actionHouse();
                break;
            case R.id.ll_type_select:
                actionType();
                break;
            case R.id.ll_date_select:
                // The date dialog writes into the right-hand text view directly, so no listener is
                // needed here.
                DialogUtils.showDataDialog(context,ll_date_select.getTvRight(),"抄表日期",0,null,null,null);
                break;
            case R.id.tv_start:
                actionReading();
                break;
        }
    }

    private void actionHouse(){
        getResHouseFilter();
        // The callback stores the picked entry and reloads fees, so the fee choice always follows
        // the current house.
        DialogUtils.showKeyValueSelect(context,"选择房产","只能选择有未收账单的房产",houseFilter,(t)->{
            selHouse=(KeyValueInfo) t;
            ll_house_select.setRightString(selHouse.value.toString());
            loadFees();
        });
    }

    private void getResHouseFilter(){
        // Marks only the entry whose key matches selHouse as checked. For an empty list the loop
        // never reads selHouse.
        for(KeyValueInfo info:houseFilter){
            info.setChecked(false);
            if(info.key.toString().equals(selHouse.key.toString())){
                info.setChecked(true);
            }
        }
    }

    private void actionType(){
        getResFeeFilter();
        DialogUtils.showKeyValueSelect(context,"选择抄表费用","",feeFilter,(t)->{
            selFee=(KeyValueInfo)t;
            ll_type_select.setRightString(selFee.value.toString());
        });
    }

    private void getResFeeFilter(){
        for(KeyValueInfo info:feeFilter){
            info.setChecked(false);
            // Fees are matched by display name, not by id.
            if(info.value.toString().equals(selFee.value.toString())){
                info.setChecked(true);
            }
        }
    }

    private void actionReading(){
        // Both guards stop the action with a short toast when nothing has been picked.
        if(selHouse==null){
            Tools.Toast_S("请选择房产");
            return;
        }
        if(selFee==null){
            Tools.Toast_S("请选择表类型");
            return;
        }
        String house=selHouse.key.toString();
        String fee=selFee.value.toString();
        House readingHouse=new House();
        // The loop doesn't break, so when ids repeat the last match wins. With no match an empty
        // House is sent.
        for(House house1:houseList){
            if(house1.getId().equals(house)){
                readingHouse=house1;
            }
        }
        FeeTemplate readingFee=new FeeTemplate();
        for(FeeTemplate feeTemplate:feeList){
            // Matching is by template name. For example, two templates both named "Water" resolve
            // to the later one in feeList.
            if(feeTemplate.getFeeTempName().equals(fee)){
                readingFee=feeTemplate;
            }
        }
        Intent intent=new Intent(context, MeterHandReadingActivity.class);
        intent.putExtra("house",readingHouse);
        intent.putExtra("feeTemplate",readingFee);
        // The date is sent as the text shown, and readingSmart as the switch's current checked
        // state.
        intent.putExtra("readingDate",ll_date_select.getTvRight().getText().toString());
        intent.putExtra("readingSmart",stv_reading_smart.getSwitchIsChecked());
        startActivity(intent);
    }
}
