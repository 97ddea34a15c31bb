/*
 * Lets the user mark a batch of pending bills as received in one step. On create it takes the bill
 * list from a static field on BillUnCollectActivity, shows the count and summed total, sets the
 * date to today, and loads receipt paths on a background thread. The last-used income path is
 * preselected. The head-right button runs toAccount on a worker thread, which stamps each bill
 * with the chosen path and date. Each bill then goes either down the bill route (rebuild context,
 * build a next-period bill and account books, call the remote API, then save locally) or the
 * account-book route. Every outcome becomes a BatchBillResult; the results, success count, path
 * and date go to the result screen, a broadcast is sent, and the activity finishes.
 */
package brivario.project.rentalhouse.app.activity.quick.bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.activity.quick.BillUnCollectActivity;
import brivario.project.rentalhouse.app.appapi.AbookApi;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.BillUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.dao.BillFeeDao;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.dao.RoomDao;
import brivario.project.rentalhouse.app.dao.SynchroDataDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.BatchBillResult;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.entity.Room;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;

/**
 * 批量到账界面
 */

public class BillBatchToAccountActivity extends BaseActivity{
    private Context context;
    private TextView tv_bill_count;//总单数、总金额
    private SuperTextView stv_receiptPath,//收入路径
            stv_date;//到账日期

    /**
     * Counts items whose remote call and local save both succeeded, across both routes; it is
     * incremented on the worker thread and passed to the result screen.
     */
    private int toAccountCount;//到账成功的单子数量
    private String lastReceiptPathName;//上一次使用的收入来源名字
    private String receiptPathName;//当前准备使用的收入来源名字
    /**
     * Filled on a background thread by loadReceiptPath and read by the path dialog, so it stays
     * null until that load has run.
     */
    private String[] receiptPaths;
    /**
     * Holds the same list object as the static field, so the path, date and other values toAccount
     * sets on each bill also show up in that shared list.
     */
    private List<Bill> bills;
    private List<BatchBillResult> results;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_batch_toaccount);
        this.context = this;
        // The static list must be set before this screen opens, because initView iterates it right
        // after this.
        this.bills = BillUnCollectActivity.bills;
        initHead();
        initView();
        loadReceiptPath();
        //注册接受广播
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setText(R.string.text_app_sure);
        tv_head_middle.setText("到账");
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void initView() {
        tv_bill_count = (TextView) findViewById(R.id.tv_bill_count);
        stv_receiptPath = (SuperTextView) findViewById(R.id.stv_receiptPath);
        stv_date = (SuperTextView) findViewById(R.id.stv_date);

        stv_date.setOnClickListener(onClickListener);
        stv_receiptPath.setOnClickListener(onClickListener);

        //到账日期默认为今天
        stv_date.setRightString(CalendarUtils.getCurrentDate());

        //上一次使用的到账方式
        lastReceiptPathName = Config.getLastReceiptPathName("income");

        //总单数、总金额
        double totalMoney = 0;
        // Sums with AccountUtils.add, starting from zero; two bills of 1200 and 300 give a total
        // of 1500 for the summary line.
        for (Bill bill:bills){
            totalMoney = AccountUtils.add(bill.getTotalMeoney(),totalMoney);
        }
        tv_bill_count.setText(bills.size() +"张账单，总金额"+ AppUtils.doble2Str2(totalMoney) +"元");
    }

    /**
     * After a load this holds the matched path index plus one, while the dialog callback stores
     * the raw position picked. With paths [A, B, C] and B last used, the scan finds 1, B is shown,
     * and the field becomes 2.
     */
    int selectPathIdx = 0;
    private void loadReceiptPath() {
        // Reset first so that, when no stored path matches, the first entry is shown and the field
        // ends at 1.
        selectPathIdx = 0;
        new Thread(()->{
            //显示到账方式
            receiptPaths = ReceiptPathDao.getAllPath();
            getSelectPathIdx();
            // Requires at least one path, because index 0 is read even when nothing matched.
            receiptPathName = receiptPaths[selectPathIdx];
            selectPathIdx=selectPathIdx+1;
            // The view may only be touched on the main thread, so the name is posted back.
            runOnUiThread(()-> stv_receiptPath.setRightString(receiptPathName));
        }).start();
    }

    /**
     * Linear scan where the first equal name wins; with no match the index is left as it was.
     */
    private void getSelectPathIdx(){
        for (int i=0;i<receiptPaths.length;i++){
            if (receiptPaths[i].equals(lastReceiptPathName)){
                selectPathIdx = i;
                break;
            }
        }
    }

    /**
     * Position -1 from the dialog opens the path management screen, and any other value is stored
     * as the selection.
     */
    DialogUtils.CallBack callBack = object -> {
        Integer position = (Integer) object;
        if (position == -1){
            actionReceiptPath();
        }else{
            //记录选择的收入来源
            selectPathIdx = position;
        }
    };

    // 跳转到收入来源界面，刷新数据
    private void actionReceiptPath() {
        ActivityResultCallback resultCallback = new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                // Reloads only when the management screen returns success, so newly added paths
                // appear and the last-used path is preselected again.
                loadReceiptPath();
            }
            @Override
            public void onCancel() {
            }
        };
        startActivityForResult(ReceiptPathsActivity.class,null,0,resultCallback);
    }

    //按钮点击事件定义
    View.OnClickListener onClickListener = v -> {
        int id = v.getId();
        if (id == R.id.btn_head_right) {//完成到账
            toAccount();

        } else if (id == R.id.ll_head_left) {
            finish();

        } else if (id == R.id.stv_receiptPath) {//到账方式
            // Passes 1 when the stored index is 0, and the stored value otherwise.
            DialogUtils.showToAccountDialog(context,"到账方式", selectPathIdx == 0? 1: selectPathIdx,
                    receiptPaths, stv_receiptPath.getRightView(), callBack);
        } else if (id == R.id.stv_date) {//到账日期
            DialogUtils.showDataDialog(context, stv_date.getRightView(),
                    R.string.text_abook_over_date, 0, null, null, null);
        }
    };

    /**
     * 执行到账操作
     */
    private void toAccount() {
        // A fresh list on each press, so results from an earlier press are not reused.
        results = new ArrayList<>();
        showProcessDialog(null);
        // Network and database calls run off the main thread while the progress dialog is shown.
        new Thread(()-> {
            for (Bill bill : bills) {
                BatchBillResult result = new BatchBillResult();
                //记录结果信息
                bill.setReceiptPathName(stv_receiptPath.getRightString());
                bill.setToAccountDate(stv_date.getRightString());
                // The flag picks the route: ordinary bills go through the bill API, and
                // account-book entries go through the account-book API.
                if (!bill.isAccountAbook) {//账单到账
                    billToAccount(bill,result);
                } else {//账簿到账
                    abookToAccount(bill,result);
                }
            }
            //显示到账结果
            runOnUiThread(()->{
                closeProcessDialog();
                Bundle bundle = new Bundle();
                // The cast works because results is always an ArrayList, which implements
                // Serializable.
                bundle.putSerializable("results", (Serializable) results);
                bundle.putInt("toAccountCount", toAccountCount);
                bundle.putString("toAccountPath", stv_receiptPath.getRightString());
                bundle.putString("toAccountDate", stv_date.getRightString());
                startActivity(BillBatchToAccountResultActivity.class, bundle);
                //广播账单到账事件
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillToAccount");
                finish();
            });
        }).start();
    }

    /**
     * 账单到账
     */
    private void billToAccount(Bill bill,BatchBillResult result) {
        // The customer, room and house are loaded in a chain by id, each lookup depending on the
        // previous one.
        Customer customer = CustomerDao.getById(bill.customer.getId());
        Room room = RoomDao.getById(customer.getRoomId());
        House house = HouseDao.getById(room.getHouseId());
        bill.setCustomerId(customer.getId());
        // The bill is always settled for its full total; partial payment is not offered here.
        bill.setPayAmount(bill.getTotalMeoney());

        //补上账单项目列表
        bill.billFeeList = BillFeeDao.getListByBillId(bill.getId(),customer);

        //账单生成（账单类型为2时不生成下期账单）
        Bill nextBill = null;
        // For bill type 2 nextBill stays null. It is then passed as null to the API and the DAO,
        // and the result gets no next-bill fields.
        if (bill.getBillType() != 2) {
            nextBill = BillUtils.getNewBill(house,customer, bill, bill.getBillCategory());

            //下个月（或者下一个日租周期开始时间）的租金时间
            if (customer.getPaymentPeriods().equals("月")){
                //若遇到2月，处理一下；
                nextBill.setRentENd(BillUtils.changeFebDate(
                        nextBill.getRentENd(),bill.getRentStart(), bill.getRentENd()));
                //账单类别为2时，收租日为下期结束时间提前若干天
                if (nextBill.getBillCategory() == 2) {
                    // The rent day is set the customer's advance days before the new period end,
                    // so 5 advance days put it 5 days before that end.
                    nextBill.setRentDay(CalendarUtils.addDay(nextBill.getRentENd(), -customer.getCostAdvanceDays()));
                }
            }
        }

        List<AccountBook> accountBooks = AbookUtils.getAccountBooks(house,room,customer,bill);
        //账单到账
        AppApi.AppApiResponse response = BillApi.toAccount(bill, nextBill,accountBooks,null,
                SynchroDataDao.getVersionByModelId(501));
        // Only the exact code SUCCESS continues; any other code takes the error branch, which
        // reads the message from the response.
        if ("SUCCESS".equals(response.resultCode)) {
            //处理云端传回的生成的收费项目ID
            BillApi.BillApiResult apiResult = BillApi.parseToAccount(response.content.toString());
            //处理下月账单ID
            if (nextBill != null)
                nextBill.setId(apiResult.billId);

            //处理账簿ID
            List<String> idList = apiResult.idList;
            if (idList != null && idList.size()>0)
                for (int i = 0; i < idList.size(); i++) {
                    // Server ids are matched to account books by position, so the i-th id goes to
                    // the i-th book built above.
                    accountBooks.get(i).setId(idList.get(i));
                }

            //流水化操作，数据库存储
            if (!BillDao.toAccount(bill, nextBill, accountBooks,house,room,apiResult.feeTemplateList)) {
                response.resultCode = "DbException";
                result.setToAccount(false);
                result.setErrCode("DBERROR");
            }else{
                result.setToAccount(true);//到账成功
                toAccountCount = toAccountCount + 1;
                //记住最后一次使用的账单收入方式
                Config.setLastReceiptPathName(bill.getReceiptPathName(),"income");
            }
        }else{
            // On server failure the error code is taken from the Result field of the response
            // content.
            result.setErrCode(AppUtils.getStrByJson(response.content,"Result"));
            result.setToAccount(false);
        }
        // A result is recorded for every bill, whether it succeeded or failed.
        getBatchBillResults(result,bill,nextBill,house,room,customer);
    }

    //记录账单结果信息
    private void getBatchBillResults(BatchBillResult result, Bill bill, Bill nextBill,
                                     House house, Room room, Customer customer){
        result.setHouseId(house.getId());
        result.setHouseName(house.getHouseName());
        result.setRoomName(room.getRoomName());
        result.setCustomerName(customer.getName());
        result.setCustomerId(customer.getId());
        result.setLeaseTime(customer.getLeaseTime());
        result.setRent(bill.getRent());
        result.setBillId(bill.getId());
        result.setBillCategory(bill.getBillCategory());
        result.setTotalMoney(bill.getTotalMeoney());
        result.setRentDay(bill.getRentDay());
        result.setAccountAbook(false);
        // Expiry, next bill id and rent fields are filled only when a next-period bill was built.
        if (nextBill != null) {
            result.setExpire(BillUtils.checkLeaseExpire(bill, customer));
            result.setNextBillId(nextBill.getId());
            result.setRentIP(BillUtils.getRentIP(nextBill,customer));
        }
        result.setRefresh();
        results.add(result);
    }

    /**
     * 账簿到账
     */
    private void abookToAccount(Bill bill,BatchBillResult result) {
        // For account-book entries the bill's id is the account book id.
        AccountBook accountBook = AbookDao.getAbookById(bill.getId());
        accountBook.setToAccountDate(bill.getToAccountDate());
        accountBook.setReceiptPathName(bill.getReceiptPathName());
        // The next account book may be null; the id assignment below checks for that.
        AccountBook nextAccountBook = AbookUtils.getNewAbook(accountBook);
        //账簿到账
        AppApi.AppApiResponse response = AbookApi.abookToAccount(accountBook,nextAccountBook,
                SynchroDataDao.getVersionByModelId(101));
        if ("SUCCESS".equals(response.resultCode)) {
            //set下期账簿ID
            if (nextAccountBook != null)
                nextAccountBook.setId(AppUtils.getStrByJson(response.content, "FeeId"));
            //流水化操作，数据库存储
            if (!AbookDao.toAccount(accountBook,nextAccountBook)){
                result.setToAccount(false);
                result.setErrCode("DBERROR");
                response.resultCode = "DbException";
            }else{
                // Type 0 updates the last income path and type 2 updates the last expense path;
                // other types leave both unchanged.
                if (accountBook.getType() == 0) {
                    Config.setLastReceiptPathName(accountBook.getReceiptPathName(),"income");
                } else if (accountBook.getType() == 2) {
                    Config.setLastReceiptPathName(accountBook.getReceiptPathName(),"expend");
                }
                result.setToAccount(true);
                toAccountCount = toAccountCount + 1;
            }
        }else{
            result.setErrCode(AppUtils.getStrByJson(response.content,"Result"));
            result.setToAccount(false);
        }
        // Like the bill route, this records a result regardless of success.
        getBatchAbookResults(result,bill);
    }

    //记录结果信息
    private void getBatchAbookResults(BatchBillResult result, Bill bill){
        // Reads the house and room through the bill's nested customer objects instead of the DAOs,
        // so those links must be filled in on the bill.
        result.setHouseId(bill.customer.room.house.getId());
        result.setHouseName(bill.customer.room.house.getHouseName());
        result.setRoomName(bill.customer.room.getRoomName());
        result.setCustomerName(bill.customer.getName());
        result.setCustomerId(bill.customer.getId());
        result.setBillId(bill.getId());
        result.setTotalMoney(bill.getTotalMeoney());
        result.setRentDay(bill.getRentDay());
        result.setAccountAbook(true);
        // Marked as an arrears entry whenever the bill carries an arrears book.
        result.setArrearsBook(bill.getArrearsBook()!=null);
        result.setRefresh();
        results.add(result);
    }

    Receiver receiver = null;
    /**
     * 注册接受广播
     */
    private void registerReceiver() {
        receiver = new Receiver();
        // Registers for the customer relet action through the base class helper.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.CustomerRelet");
    }

    /**
     * 本类使用的广播接收类
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.CustomerRelet":
                    break;
            }
        }
    }

}
