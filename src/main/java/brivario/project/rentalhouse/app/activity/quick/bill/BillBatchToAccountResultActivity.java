/*
 * Shows the outcome of a batch "to account" run and lets the user act on each result. onCreate
 * reads a serialized list of BatchBillResult from the intent, along with the success count,
 * receipt path and date. groupList sorts the results into expandable groups and changeCount writes
 * the summary. Row buttons start a retry, a refresh, a lease-expiry popup or a rent-increase
 * popup. Each network-and-database action runs on a worker thread, records its outcome on
 * currResult, then posts a Message to handler, which closes the progress dialog on the main thread
 * and continues the flow or reports the error.
 */
package brivario.project.rentalhouse.app.activity.quick.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerReletActivity;
import brivario.project.rentalhouse.app.adapter.BillBatchToAccountResultAdapter;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.appapi.CustomerApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.SynchroDataUtil;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BatchBillResult;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.FeeTemplate;
import brivario.project.rentalhouse.app.entity.GroupInfo;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.HouseBillTemplate;
import brivario.project.rentalhouse.app.entity.RentIP;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.popupWindow.BasePopViewCustom;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillExpireView;
import brivario.project.rentalhouse.app.widgets.popupWindow.BillRentIpView;

public class BillBatchToAccountResultActivity extends BaseActivity {

    /**
     * Results passed in through the intent; groupList, opExpireOrRentIp and the sync receiver read
     * and change these entries in place.
     */
    private List<BatchBillResult> bills;
    /**
     * Flat list behind the adapter, holding GroupInfo headers with results as their sub items;
     * groupList clears and rebuilds it.
     */
    List<MultiItemEntity> datas = new ArrayList<>();
    private TextView tv_count;
    private TextView tv_description;
    private RecyclerView rv_datas;

    private Context context;
    /**
     * Starts from the intent extra and is incremented by each successful retry; groupList does not
     * recompute it, unlike the three counters below.
     */
    private int toAccountCount;


    /**
     * Recomputed from bills on every groupList call.
     */
    private int expireCount;
    private int untoAccountCount;
    private int rentChangeCount;
    /**
     * Row whose button was last clicked; every popup action, worker thread and handler case reads
     * this field when it runs.
     */
    BatchBillResult currResult;
    BillBatchToAccountResultAdapter mAdapter;
    BillExpireView billExpireView;
    public BillRentIpView billRentIpView;
    /**
     * Set by createRentIpView and read by rentIP(int) to detect whether the user edited the
     * proposed rent.
     */
    private RentIP rentIP ;
    private double raiseRent;
    Bill cleanBill;
    private String toAccountDate;
    private String toAccountPath;
    /**
     * Message codes posted to handler by the worker threads; rentIp marks raise-rent results.
     */
    static final int hand_addCleanBill = 100;
    static final int hand_delBill = 101;
    static final int hand_billToAccount = 102;
    static final int rentIp = 103;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_batch_toaccount_result);
        bills = (List<BatchBillResult>) getIntent().getSerializableExtra("results");
        toAccountCount = getIntent().getIntExtra("toAccountCount",0);
        toAccountCount = getIntent().getIntExtra("toAccountCount",0);
        toAccountPath = getIntent().getStringExtra("toAccountPath");
        toAccountDate = getIntent().getStringExtra("toAccountDate");
        this.context = this;
        // initView must run before groupList, because groupList calls mAdapter.expandAll and
        // changeCount writes into tv_count.
        initHead();
        initView();
        groupList();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        // The left header button is hidden, so the finish button on the right is the header's way
        // out.
        ll_head_left.setVisibility(View.INVISIBLE);
        tv_head_middle.setText("到账结果");
        btn_head_right.setText(R.string.head_title_finish);
        btn_head_right.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = v -> {
        if (v.getId() == R.id.btn_head_right){
            finish();
        }
    };

    private void initView() {
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_description = (TextView) findViewById(R.id.tv_description);
        rv_datas = (RecyclerView)findViewById(R.id.rv_datas);
        mAdapter = new BillBatchToAccountResultAdapter(context,datas);
        rv_datas.setLayoutManager(new LinearLayoutManager(context));
        rv_datas.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The cast assumes the clicked position holds a BatchBillResult, not a GroupInfo
            // header.
            currResult = (BatchBillResult) datas.get(position);
            switch (view.getId()){
                case R.id.tv_check:
                    // A result that is both expired and due a rent change appears in the rent
                    // group as a clone with expire cleared, so checking it there opens the rent
                    // popup instead.
                    if(currResult.isExpire()){
                        createBillExpireView();
                    }
                    else{
                        createRentIpView();
                    }
                    break;
                case R.id.tv_toaccount:
                    toAccount();
                    break;
                case R.id.tv_refresh:
                    // This dialog stays open until the SYNCHRODATA broadcast is handled by
                    // Receiver, which closes it after reloading.
                    showProcessDialog(null);
                   SynchroDataUtil.SynchroData();
                    break;
            }
        });
    }

    /**
     * isAccountAbook selects the account-book path or the bill path; both post hand_billToAccount
     * when done.
     */
    private void toAccount() {
        showProcessDialog(null);
        new Thread(() -> {
            if (!currResult.isAccountAbook()){
                billToAccount();
            }
            else{
                abookToAccount();
            }
        }).start();
    }

    //执行到账
    private void billToAccount() {
        // The bill is settled in full: the paid amount is set to the bill total, and the receipt
        // path and date come from the intent.
        Bill oldBill = BillDao.getBillById(currResult.getBillId());
        oldBill.setReceiptPathName(toAccountPath);
        oldBill.setToAccountDate(toAccountDate);
        oldBill.setPayAmount(oldBill.getTotalMeoney());
        Customer customer = CustomerDao.getById(currResult.getCustomerId());
        Room room = RoomDao.getById(customer.getRoomId());
        House house = HouseDao.getById(room.getHouseId());

        oldBill.setCustomerId(customer.getId());
        oldBill.billFeeList = BillFeeDao.getListByBillId(oldBill.getId(),customer);
        //生成下期账单
        Bill newBill = null;
        // Type 2 bills, the kind createCleanBill keeps as cleanBill, get no follow-up bill, so
        // newBill stays null and the next-bill steps below are skipped.
        if(oldBill.getBillType() != 2){
            newBill = BillUtils.getNewBill(house, customer, oldBill, oldBill.getBillCategory());
            //计算账单时间
            if (customer.getPaymentPeriods().equals("月")){
                // For monthly periods the new end date is adjusted by changeFebDate using the old
                // bill's start and end.
                newBill.setRentENd(BillUtils.changeFebDate(newBill.getRentENd(),oldBill.getRentStart(),oldBill.getRentENd()));

                if (newBill.getBillCategory() == 2) {
                    // For category 2, the rent day is the new end date minus the customer's
                    // advance days; for example, 5 advance days puts it five days before the end.
                    newBill.setRentDay(CalendarUtils.addDay(newBill.getRentENd(), -customer.getCostAdvanceDays()));
                }
            }

        }
        //生成收支数据
        List<AccountBook> accountBooks = AbookUtils.getAccountBooks(house, room, customer, oldBill);
        // The local version for model 501 is sent with the request.
        String version = SynchroDataDao.getVersionByModelId(501);
        AppApi.AppApiResponse response = BillApi.toAccount(oldBill, newBill,  accountBooks,null, version);

        if("SUCCESS".equals(response.resultCode)){
            BillApi.BillApiResult billApiResult = BillApi.parseToAccount(response.content.toString());
            if(newBill != null) newBill.setId(billApiResult.billId);
            // The server returns ids for the generated account books in the same order as
            // accountBooks, so index j pairs each id with its book.
            List<String> idList = billApiResult.idList;
            if (idList != null && idList.size() > 0){
                for (int j = 0; j < idList.size(); j++){
                    accountBooks.get(j).setId(idList.get(j));
                }
            }
            // Local storage must also succeed; if it fails, resultCode is changed to DbException
            // so the handler reports an error even though the server call succeeded.
            if(BillDao.toAccount(oldBill, newBill,  accountBooks,house,room, billApiResult.feeTemplateList)){
                currResult.setToAccount(true);
                toAccountCount++;
                Config.setLastReceiptPathName(oldBill.getReceiptPathName(), "income");
            }
            else{
                response.resultCode = "DbException";
                currResult.setToAccount(false);
                currResult.setErrCode("DBERROR");
            }
        }
        else{
            // On server failure, the error code is taken from the "Result" field of the response
            // content.
            currResult.setErrCode(AppUtils.getStrByJson(response.content,"Result"));
            currResult.setToAccount(false);
        }
        // Only a generated next bill yields a next bill id, expiry flag and rent change; these
        // decide the groups in groupList and are used later by the popups.
        if (newBill != null) {
            currResult.setNextBillId(newBill.getId());
            currResult.setExpire(BillUtils.checkLeaseExpire(oldBill,customer));
            currResult.setRentIP(BillUtils.getRentIP(newBill,customer));
        }
        // Flags the result so the next SYNCHRODATA broadcast reloads it, unless it is already
        // marked as to account.
        currResult.setRefresh();
        Message message = handler.obtainMessage(hand_billToAccount);
        message.obj = response;
        handler.sendMessage(message);
    }

    private void abookToAccount() {

        // For account-book results, the billId field holds the account book's id.
        AccountBook oldAbook = AbookDao.getAbookById(currResult.getBillId());
        oldAbook.setReceiptPathName(toAccountPath);
        oldAbook.setToAccountDate(toAccountDate);
        AccountBook newAbook = AbookUtils.getNewAbook(oldAbook);

        // The local version for model 101 is sent with the request.
        AppApi.AppApiResponse response = AbookApi.abookToAccount(oldAbook,newAbook, SynchroDataDao.getVersionByModelId(101));

        if("SUCCESS".equals(response.resultCode)){
            if (newAbook != null){
                // The server returns the new record's id under "FeeId"; this step is skipped when
                // getNewAbook produced no follow-up record.
                newAbook.setId(AppUtils.getStrByJson(response.content,"FeeId"));
            }
            if (AbookDao.toAccount(oldAbook, newAbook)) {
                // Type 0 stores the receipt path as the last income path and type 2 as the last
                // expense path; other types leave both unchanged.
                if (oldAbook.getType() == 0){
                    Config.setLastReceiptPathName(oldAbook.getReceiptPathName(),"income");
                }else if (oldAbook.getType() == 2){
                    Config.setLastReceiptPathName(oldAbook.getReceiptPathName(),"expend");
                }
                currResult.setToAccount(true);
                toAccountCount++;
            }
            else{
                currResult.setToAccount(false);
                currResult.setErrCode("DBERROR");
                response.resultCode = "DbException";
            }
        }
        else{
            currResult.setErrCode(AppUtils.getStrByJson(response.content,"Result"));
            currResult.setToAccount(false);
        }
        currResult.setRefresh();
        Message message = handler.obtainMessage(hand_billToAccount);
        message.obj = response;
        handler.sendMessage(message);
    }

    /**
     * Rebuilds datas and the counters from bills. Failed results go only into the failure group. A
     * successful result can go into both the expiry group and the rent group. For example, one
     * failed result, one expired result with a rent change and one plain success give three
     * groups, with untoAccountCount, expireCount and rentChangeCount each 1.
     */
    private void groupList(){

        rentChangeCount = 0;
        expireCount = 0;
        untoAccountCount = 0;
        datas.clear();
        GroupInfo financial = new GroupInfo("到账失败","");
        GroupInfo expireList = new GroupInfo("租约到期","");
        GroupInfo rentList = new GroupInfo("租金调整","");

        for (BatchBillResult result:bills
             ) {
            if(!result.isToAccount()){
                untoAccountCount ++;
                financial.addSubItem(result);
            }else {
                if (result.isExpire()){
                    expireCount ++;
                    expireList.addSubItem(result);
                }

                if (result.getRentIP() != null){
                    rentChangeCount ++;
                    if (result.isExpire()){
                        // The clone keeps the original's expiry flag intact while the rent-group
                        // copy reports not expired, so tv_check opens the correct popup for each
                        // group.
                        BatchBillResult temp = result.clone();
                        temp.setExpire(false);
                        rentList.addSubItem(temp);
                    }
                    else{
                        rentList.addSubItem(result);
                    }
                }
            }
        }
        // Empty groups are left out, so datas holds between zero and three headers.
        if (financial.hasSubItem()) datas.add(financial);
        if (expireList.hasSubItem()) datas.add(expireList);
        if (rentList.hasSubItem()) datas.add(rentList);
        mAdapter.expandAll();
        changeCount();
    }


    /**
     * Builds the summary line; for example, 4 succeeded, 1 failed, 0 expired and 2 rent changes
     * give "4个账单到账成功,1个账单到账失败", a newline, then "2个账单需要租金调整".
     */
    private void changeCount(){
        String desc = toAccountCount + "个账单到账成功";
        if (untoAccountCount != 0){
            desc += ","+ untoAccountCount + "个账单到账失败";
        }
        if (expireCount != 0 || rentChangeCount != 0) desc += "\n";
        if (expireCount != 0){
            desc += expireCount + "个租客到期";
        }
        if (rentChangeCount != 0){
            desc += (expireCount != 0 ? "," : "") + rentChangeCount + "个账单需要租金调整";
        }
        tv_count.setText(desc);
        // The extra description is shown only when expired leases or rent changes exist.
        tv_description.setVisibility(expireCount > 0 || rentChangeCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void createRentIpView() {
        rentIP = currResult.getRentIP();
        raiseRent = currResult.getRent();
        // isScale 0 means iPMoney is a fixed amount; otherwise it is a percentage of the current
        // rent. For example, rent 1000 with 5 percent gives 1050, and a fixed 200 gives 1200.
        raiseRent += rentIP.getIsScale() == 0 ? rentIP.getiPMoney() : rentIP.getiPMoney() / 100.0 * currResult.getRent();
        // The popup is created once and reused; each call sets the new proposed rent before
        // showing it.
        if (billRentIpView == null) billRentIpView = new BillRentIpView(context);
        billRentIpView.setData(raiseRent);
        billRentIpView.showPopupWindow();
        billRentIpView.addViewClickListener(viewClickListener);
    }

    private void rentIP(int id) {
        if (id == R.id.tv_rentip_confirm ) {
            double rent = billRentIpView.getBillRentIp();
            // If the user changed the proposed rent, the increase is stored as a fixed amount. For
            // example, rent 1000, proposed 1050 and entered 1100 give isScale 0 and iPMoney 100.
            if (rent != raiseRent) {
                rentIP.setIsScale(0);
                double addRentIp = rent - currResult.getRent();
                rentIP.setiPMoney(addRentIp);
            }
            rentIP.setRent(rent);
        }
        showProcessDialog("请稍后");
        new Thread(() ->  {
            // The clicked id is passed to both the server and local storage, which tells a
            // confirmed raise apart from tv_rentip_next; for the latter, rentIP is sent without
            // the edits above.
            AppApi.AppApiResponse response = CustomerApi.raiseRent(currResult.getCustomerId(),currResult.getNextBillId(),rentIP,id);
            if("SUCCESS".equals(response.resultCode)){
                // A local storage failure after server success is reported to the handler as
                // DbException.
                if(!BillDao.raiseRent(currResult.getCustomerId(), currResult.getNextBillId(), rentIP,id)){
                    response.resultCode = "DbException";
                }
            }
            Message message = handler.obtainMessage(rentIp);
            message.obj = response;
            message.arg1 = id;
            handler.sendMessage(message);
        }).start();
    }



    private void createBillExpireView() {
        // Created once and then reused for later rows.
        if (billExpireView == null) billExpireView = new BillExpireView(context);
        billExpireView.showPopupWindow();
        billExpireView.addViewClickListener(viewClickListener);
    }

    /**
     * Shared by both popups; the clicked view id tells which popup and which choice.
     */
    BasePopViewCustom.ViewClickListener viewClickListener = id -> {

        switch (id) {
            case R.id.tv_rentip_confirm:
            case R.id.tv_rentip_next:
                rentIP(id);
                billRentIpView.dismiss();
                break;
            case R.id.tv_rentip_not:
                billRentIpView.dismiss();
                break;
            // Clears the expiry flag locally only; no server or database call is made.
            case R.id.tv_bill_not_sure:
                billExpireView.dismiss();
                opExpireOrRentIp(true);
                break;
            case R.id.tv_bill_unrelet:
                // If no clearing bill exists, createCleanBill makes one and the handler then
                // deletes the next bill. Otherwise the next bill is deleted directly. Both paths
                // end in hand_delBill, which clears the expiry flag.
                cleanBill = BillDao.getClearBill(currResult.getCustomerId());
                if(cleanBill == null){
                    createCleanBill();
                }
                else{
                    Tools.Toast_S("已生成清算账单");
                    delete(currResult.getNextBillId(),false);
                }
                billExpireView.dismiss();
                break;
            case R.id.tv_bill_relet:
                // The expiry popup stays open until the relet screen reports success.
                actionRent();
                break;
        }
    };


    public void actionRent(){
        Bundle bundle = new Bundle();
        bundle.putString("customerId",currResult.getCustomerId());
        bundle.putInt("from",1);
        // Request code 1. On success the popup closes and the expiry flag is cleared; on cancel
        // nothing changes.
        startActivityForResult(CustomerReletActivity.class, bundle, 1, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent intent) {
                if(billExpireView != null){
                    billExpireView.dismiss();
                }
                opExpireOrRentIp(true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void createCleanBill() {
        // Avoids opening a second dialog when one is already showing.
        if(!isShowProcess()) showProcessDialog(null);
        new Thread(() -> {

            Bill nextBill = BillDao.getBillById(currResult.getNextBillId());
            House house = HouseDao.getById(currResult.getHouseId());
            Customer customer = CustomerDao.getById(currResult.getCustomerId());
            if(nextBill == null){
                // If the next bill is not found locally, the customer's last settled bill is used
                // as the base for the clearing bill.
                nextBill = BillDao.getLastToAccountBillByCustomer(customer);
            }
            if(nextBill != null){
                nextBill.billFeeList = BillFeeDao.getListByBillId(nextBill.getId(),customer);
            }

            Bill cleanBill = BillUtils.getCleanBill(house, customer,nextBill);
            // The next bill id is sent along with the new clearing bill.
            AppApi.AppApiResponse response =  BillApi.addBill(cleanBill, currResult.getNextBillId());

            if("SUCCESS".equals(response.resultCode)){

                BillApi.BillApiResult billApiResult = BillApi.parseBill(response.content.toString(), true);
                cleanBill.setId(billApiResult.billId);
                List<FeeTemplate> feeTemplateList = billApiResult.feeTemplateList;
                List<HouseBillTemplate> houseBillTemplateList = billApiResult.houseBillTemplateList;
                // Both the local deletion of the next bill and the saving of the clearing bill
                // must succeed; otherwise the result is reported as DbException.
                boolean flag1 = BillDao.delete(currResult.getNextBillId(), false);
                boolean flag2 = BillDao.save(cleanBill, feeTemplateList, house, houseBillTemplateList);
                if(flag1 && flag2){
                    if (cleanBill.getBillType()==2){
                        this.cleanBill = cleanBill;
                    }
                }
                else{
                    response.resultCode = "DbException";
                }
            }
            Message m = handler.obtainMessage(hand_addCleanBill);
            m.obj = response;
            handler.sendMessage(m);
        }).start();
    }


    /**
     * Runs the deletion request off the main thread and reports it as hand_delBill.
     */
    private void delete(String billId,boolean  isEdit){
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = BillUtils.getDelBillRes(billId,isEdit);

            Message m = handler.obtainMessage(hand_delBill);
            m.obj = response;
            handler.sendMessage(m);
        }).start();


    }

    /***
     * 处理到期账单
     *
     * @param delete  true 删除到期账单
     *                false 删除涨租账单
     */
    private void opExpireOrRentIp(boolean delete){
        // Matches by bill id rather than by reference, because currResult may be a clone made in
        // groupList. Only the first match is changed and regrouped; with no match, nothing
        // happens.
        for (BatchBillResult result: bills
        ) {
            if(result.getBillId().equals(currResult.getBillId())){
                if(delete && result.isExpire()){
                    result.setExpire(false);
                }
                else if(!delete && result.getRentIP() != null){
                    result.setRentIP(null);
                }
                groupList();
                break;
            }
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs there. The
     * progress dialog is closed for every message before its result code is checked.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    case hand_addCleanBill:
                        Tools.Toast_S("已生成清算账单");
                        // Chains on: after the clearing bill is saved, the next bill is deleted,
                        // and that result comes back as hand_delBill.
                        delete(currResult.getNextBillId(),false);
                        break;
                    case hand_delBill:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillDelete");
                        opExpireOrRentIp(true);
                        break;
                    case hand_billToAccount:
                        // toAccountCount was already incremented on the worker thread, so
                        // regrouping shows the new totals.
                        groupList();
                        Tools.Toast_S("到账成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillToAccount");
                        break;
                    case rentIp:
                        // A confirmed raise is broadcast and announced as a success; either choice
                        // removes the rent change from the result.
                        if(msg.arg1 == R.id.tv_rentip_confirm) {
                            sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillAdd");
                            Tools.Toast_S("涨租成功");
                        }
                        opExpireOrRentIp(false);
                        break;
                }
            } else {
                // Any code other than SUCCESS, including the DbException set by the workers, goes
                // to handleError.
                handleError(response);
            }
        }
    };

    Receiver receiver = null;
    private void registerReceiver(){
        receiver = new Receiver();
        // Registered through the BaseActivity helper for the sync-finished action.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA");
    }
    class Receiver extends BroadcastReceiver {

        private Receiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "brivario.project.rentalhouse.app.common.Constants.SYNCHRODATA":
                    new Thread(() ->{
                        // Reloads only results still not to account that are flagged for refresh,
                        // off the main thread.
                        for (BatchBillResult tempResult: bills) {
                            if(tempResult.isToAccount() || !tempResult.isRefresh()) continue;
                            if (tempResult.isAccountAbook()){
                                AccountBook abook = AbookDao.getAbookById(tempResult.getBillId());
                                if (abook != null){
                                    // Account-book rows update amount, date and names but not the
                                    // to-account status; bill rows below also update that status.
                                    tempResult.setTotalMoney(StringUtils.toDouble(abook.getMoney()));
                                    tempResult.setRentDay(abook.getPayDate(0));
                                    tempResult.setHouseName(abook.getHouseName());
                                    tempResult.setRoomName(abook.getRoomName());
                                    tempResult.setCustomerName(abook.getTenantName());
                                }
                            }
                            else{
                               Bill bill = BillDao.getBillAndFeeById(tempResult.getBillId());
                                if (bill != null){
                                    tempResult.setToAccount(bill.getToAccount());
                                    tempResult.setTotalMoney(bill.getTotalMeoney());
                                    tempResult.setRentDay(bill.getRentDay());
                                }
                            }
                            // Called after every result that gets past the skip check, even when
                            // its record was not found.
                            tempResult.changeRefresh();
                        }
                        // Regrouping and closing the dialog started by the refresh button must run
                        // on the UI thread.
                        runOnUiThread(() ->{
                            closeProcessDialog();
                            groupList();
                        });
                    }).start();
                    break;
            }
        }
    }
}
