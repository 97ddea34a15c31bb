/*
 * Lets the user pick a house and one of its fee templates, then opens MeterPriceChangeActivity
 * with both. The flow matches the meter-reading screen: houses load on a worker thread, the
 * handler preselects the first house, and then fees load. The fee query, though, hands its result
 * back in the message and is tagged with a request number, so only the latest reply is applied. A
 * broadcast receiver, registered when the view is created, reloads the fees for the current house
 * whenever the price-update action arrives.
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

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.quick.meterReading.MeterPriceChangeActivity;
import brivario.project.rentalhouse.app.dao.FeeTemplateDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.KeyValueInfo;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.layout.SingleSelectItem;

@ContentView(R.layout.fragment_meter_price)
public class MeterPriceFragment extends BaseFragment {
    private static final int QUERY_FEE = 1;
    private static final int QUERY_HOUSE = 0;
    Context context;
    @ViewInject(R.id.ll_house_select)
    SingleSelectItem ll_house_select;

    @ViewInject(R.id.ll_fee_select)
    SingleSelectItem ll_fee_select;

    List<House> houseList=new ArrayList<>();
    List<FeeTemplate> feeList=new ArrayList<>();
    /**
     * Counts fee requests sent. Only a reply whose tag matches the latest count is applied.
     */
    private int feeRequest=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the views are injected, so a broadcast can arrive while selHouse is
        // still null. loadFees then just returns.
        registerReceiver();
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
        initView();
        loadHouses();
    }

    private void initView(){
        ll_house_select.setEnable(false);
        ll_fee_select.setEnable(false);
    }

    private void loadHouses(){
        showProcessDialog(null);
        new Thread(()->{
            houseList=HouseDao.getListFormeterReading();
            Message msg=handler.obtainMessage(QUERY_HOUSE);
            handler.sendMessage(msg);
        }).start();
    }

    private void loadFees(){
        if(selHouse==null){
            return;
        }
        // The house id and request number are captured on the calling thread, so a later
        // reselection can't change what this query asks for or how it is tagged.
        final String houseId=selHouse.key.toString();
        final int request=++feeRequest;
        new Thread(()->{
            List<FeeTemplate> fees=FeeTemplateDao.getFeeTemplateByHouse(houseId,false);
            Message msg=handler.obtainMessage(QUERY_FEE);
            msg.arg1=request;
            // The list travels in the message instead of being written to feeList from the worker
            // thread.
            msg.obj=fees;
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
                    getHouseFilter();
                    loadFees();
                    break;
                case QUERY_FEE:
                    // A reply from an older request is dropped. For example, if house A (request
                    // 1) is picked and then B (request 2), a late reply tagged 1 is ignored
                    // because feeRequest is 2.
                    if(msg.arg1!=feeRequest){
                        break;
                    }
                    feeList=(List<FeeTemplate>)msg.obj;
                    getFeeFilter();
                default:break;
            }
        }
    };

    private List<KeyValueInfo> houseFilter=new ArrayList<>();

    private void getHouseFilter(){
        houseFilter.clear();
        for(House house:houseList){
            KeyValueInfo info=new KeyValueInfo<>(house.getId(),house.getHouseName());
            houseFilter.add(info);
        }
        // Enabled only when at least one house was returned.
        ll_house_select.setEnable(houseList.size()>0);
        if(houseFilter.size()>0){
            selHouse=houseFilter.get(0);
            ll_house_select.setRightString(selHouse.value.toString());
        }
    }

    private List<KeyValueInfo> feeFilter=new ArrayList<>();

    /**
     * Indexed by getFeeTempType(), so the type must be 0 or 1.
     */
    String[] feeTypes= new String[]{"固定费用-","抄表费用-"};
    /**
     * Each label joins a type prefix to the name. A type-1 template gets feeTypes[1] put in front
     * of its name.
     */
    private void getFeeFilter(){
        feeFilter.clear();
        ll_fee_select.setEnable(feeList.size()>0);
        for(FeeTemplate feeTemplate:feeList){
            KeyValueInfo info=new KeyValueInfo<>(feeTemplate.getFeeTempId(),feeTypes[feeTemplate.getFeeTempType()]+feeTemplate.getFeeTempName());
            feeFilter.add(info);
        }
        if(feeFilter.size()>0){
            selFee=feeFilter.get(0);
            ll_fee_select.setRightString(selFee.value.toString());
        }else{
            selFee=null;
            ll_fee_select.setRightString("");
        }
    }

    /**
     * Hold the entries picked in the two selectors; actionReading resolves them back to full
     * objects.
     */
    private KeyValueInfo selHouse,selFee;

    @Event({R.id.ll_house_select,
            R.id.ll_fee_select,
            R.id.tv_start})
    private void onClick(View view){
        switch(view.getId()){
            case R.id.ll_house_select:
                actionHouse();
                break;
            case R.id.ll_fee_select:
                actionType();
                break;
            case R.id.tv_start:
                actionReading();
                break;
        }
    }

    private void actionHouse(){
        getResHouseFilter();
        DialogUtils.showKeyValueSelect(context,"选择房产","",houseFilter,(t)->{
            selHouse=(KeyValueInfo) t;
            ll_house_select.setRightString(selHouse.value.toString());
            // Each reselection raises feeRequest, so replies for the previously chosen house are
            // discarded.
            loadFees();
        });
    }

    private void getResHouseFilter(){
        for(KeyValueInfo info:houseFilter){
            info.setChecked(false);
            if(info.key.toString().equals(selHouse.key.toString())){
                info.setChecked(true);
            }
        }
    }

    private void actionType(){
        getResFeeFilter();
        DialogUtils.showKeyValueSelect(context,"选择费用","",feeFilter,(t)->{
            selFee=(KeyValueInfo)t;
            ll_fee_select.setRightString(selFee.value.toString());
        });
    }

    private void getResFeeFilter(){
        for(KeyValueInfo info:feeFilter){
            info.setChecked(false);
            // The check mark is matched on the full label, type prefix included, so two templates
            // with the same name but different types stay apart.
            if(info.value.toString().equals(selFee.value.toString())){
                info.setChecked(true);
            }
        }
    }

    private void actionReading(){
        if(selHouse==null){
            Tools.Toast_S("请选择房产");
            return;
        }
        if(selFee==null){
            Tools.Toast_S("请选择表类型");
            return;
        }
        String house=selHouse.key.toString();
        House readingHouse=new House();
        // The last house whose id matches is used. With no match an empty House is sent.
        for(House house1:houseList){
            if(house1.getId().equals(house)){
                readingHouse=house1;
            }
        }
        FeeTemplate readingFee=new FeeTemplate();
        for(FeeTemplate feeTemplate:feeList){
            // This compares the template id with the selected key. If nothing matches, an empty
            // FeeTemplate is sent.
            if(String.valueOf(feeTemplate.getFeeTempId()).equals(selFee.key.toString())){
                readingFee=feeTemplate;
            }
        }
        Intent intent=new Intent(context, MeterPriceChangeActivity.class);
        intent.putExtra("house",readingHouse);
        // Only the house and template are passed; this screen sends no date.
        intent.putExtra("feeTemplate",readingFee);
        startActivity(intent);
    }

    Receiver receiver=null;

    private void registerReceiver(){
        receiver=new Receiver();
        // The action string given here must equal the case in Receiver.onReceive, or updates won't
        // trigger a reload.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.MeterPriceUpd");
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "brivario.project.rentalhouse.app.common.Constants.MeterPriceUpd":
                    // Runs loadFees again for the current house with a new request number, so the
                    // list shows the changed template.
                    loadFees();
                    break;
                default:
                    break;
            }
        }
    }
}
