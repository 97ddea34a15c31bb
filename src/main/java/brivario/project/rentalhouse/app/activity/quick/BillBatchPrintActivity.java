/*
 * Prints bills on a Bluetooth printer picked from a device list that BluetoothService fills. The
 * intent supplies a ready-made message, its title and one bill. A static bill list shared from
 * BillUnCollectActivity decides between two modes: if it is empty, that message is printed the
 * chosen number of times; otherwise a text is built for each copy of each listed bill. After
 * printing, the bills are marked printed and sent to BillApi, the local DAO is updated on success,
 * and a broadcast is sent. messageStr, messageTitle and printMsgArr are shared state, so getMsgArr
 * must run after each messageStr change and before printMsg.
 */
package brivario.project.rentalhouse.app.activity.quick;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.shop.GoodsShowActivity;
import brivario.project.rentalhouse.app.appapi.BillApi;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PrintUtils;
import brivario.project.rentalhouse.app.dao.AbookDao;
import brivario.project.rentalhouse.app.dao.BillDao;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.service.BluetoothService;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.AddAndSubtractView;

public class BillBatchPrintActivity extends BaseActivity implements View.OnClickListener {

    private boolean isPrint;
    private LinearLayout ll_print;
    private TextView tv_empty;
    private ListView lv_bluetooths;
    private AddAndSubtractView asv_print_num;
    private TextView txtBuy;
    private BluetoothService bluetoothService = null;
    /**
     * Lines of messageStr split on newlines; printMsg sends them one by one.
     */
    private String[] printMsgArr;
    private String messageStr;
    private String messageTitle;
    private Bill bill;
    private boolean isSinglePrint;
    private List<Bill> oldBills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_batch_print);
        // Holds a reference to another screen's static list rather than an intent extra; whether
        // it is empty selects the print mode in sendMessage.
        oldBills = BillUnCollectActivity.bills;
        messageStr = getIntent().getStringExtra("Message");
        messageTitle = getIntent().getStringExtra("messageTitle");
        bill = (Bill) getIntent().getSerializableExtra("bill");
        getMsgArr();
        initHead();
        initView();
    }

    /**
     * For example "A\nB" becomes ["A", "B"]; an empty or null messageStr leaves the previous array
     * in place.
     */
    private void getMsgArr() {
        if (!TextUtils.isEmpty(messageStr)) {
            printMsgArr = messageStr.split("\n");
        }
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bill_batch_print_set_title);
        btn_head_right.setText("重新查找");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setOnClickListener(this);
    }

    private void initView() {
        ll_print = (LinearLayout) findViewById(R.id.ll_print);
        lv_bluetooths = (ListView) findViewById(R.id.lv_bluetooths);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        asv_print_num = (AddAndSubtractView) findViewById(R.id.asv_print_num);
        txtBuy = (TextView) findViewById(R.id.txt_buy);
        lv_bluetooths.setEmptyView(tv_empty);
        bluetoothService = new BluetoothService(this, this, lv_bluetooths);
        ll_print.setOnClickListener(this);
        txtBuy.setOnClickListener(this);
        // The last used copy count is restored, and the widget keeps it between 1 and 9.
        asv_print_num.setValue(Config.getPrintNo());
        asv_print_num.setMinValue(1);
        asv_print_num.setMaxValue(9);
        checkBlueToothState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 reloads the bonded devices; other results
        // are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            bluetoothService.initBondDevices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // printMsg reads a local copy of this field and returns when it is null, so a print thread
        // still running after destroy stops sending.
        bluetoothService.disconnect();
        bluetoothService = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                // The broadcast lets listeners refresh print state before the screen closes.
                sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillPrint");
                finish();
                break;
            case R.id.ll_print:
                sendMessage();
                break;
            case R.id.txt_buy:
                Intent intent = new Intent(this, GoodsShowActivity.class);
                intent.putExtra("productId", 1);
                intent.putExtra("productName", getString(R.string.text_me_bluetooth));
                startActivity(intent);
                break;
            case R.id.btn_head_right:
                if (bluetoothService.isOpen()) {   //判断手机蓝牙是否开启
                    bluetoothService.searchDevices();
                } else {
                    bluetoothService.openBluetooth(this);
                }
                break;
        }
    }

    private void sendMessage() {
        if (!bluetoothService.getIsConnection()) {
            Tools.Toast_S("设备未连接，请重新连接！");
            return;
        }
        // The chosen count is saved so the next print starts from it.
        Config.setPrintNo(asv_print_num.getValue());
        showProcessDialog("打印中");
        List<Bill> list = new ArrayList<>();
        if (oldBills.size() == 0) {
            new Thread(() -> {
                for (int i = 0; i < asv_print_num.getValue(); i++) {
                    printMsg();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Only the bill from the intent is reported; with no bill, neither the API call
                // nor its broadcast happens.
                if (bill != null) {
                    bill.setPrintStatus(1);
                    list.add(bill);
                    printApi(list);
                }
                runOnUiThread(() -> closeProcessDialog());
            }).start();
        } else {
            // Each bill is expanded into copies of its DAO-loaded version, so 3 bills with a count
            // of 2 give 6 entries, printed in the order bill1, bill1, bill2, bill2, bill3, bill3.
            new Thread(() -> {
                for (Bill bill : oldBills) {
                    Bill billByBill = BillDao.getBillByBill(bill);
                    for (int i = 0; i < asv_print_num.getValue(); i++) {
                        list.add(billByBill);
                    }
                }
                for (Bill bill : list) {
                    try {
                        // Account-book bills print with no title, in the account-book format
                        // fetched by the bill's id; other bills get a house, room and customer
                        // heading.
                        if (bill.isAccountAbook) {
                            messageTitle = "";
                            messageStr = PrintUtils.getPrintAbookStr(this, AbookDao.getAbookById(bill.getId()), null, getString(R.string.text_receivable), true);
                        } else {
                            messageTitle = getMessageTitle(bill);
                            messageStr = PrintUtils.getPrintStr(bill, bill.bankAccounts, false, true, bill.customer.room.house, bill.customer.room, bill.customer);
                        }
                        // printMsg reads printMsgArr, not messageStr, so the array must be rebuilt
                        // for each bill.
                        getMsgArr();
                        printMsg();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Copies share the same bill object, so its status is set once per copy and
                    // the list sent to the API contains duplicates.
                    bill.setPrintStatus(1);
                }
                printApi(list);
                runOnUiThread(() -> closeProcessDialog());
            }).start();
        }

    }


    /**
     * The title and each line marked with "/B" are sent with mode 4, other lines with -1. A marked
     * line loses its first two characters, so "/BTotal" prints "Total"; a line such as "x/B" would
     * lose "x/" instead.
     */
    private void printMsg() {
        BluetoothService service = bluetoothService;
        if (service == null) {
            return;
        }
        if (!TextUtils.isEmpty(messageTitle)) {
            service.send(messageTitle, 4);
            LogUtil.e(messageTitle);
        }
        for (String str : printMsgArr) {
            if (str.indexOf("/B") != -1) {
                String substring = str.substring(2);//把B去掉
                service.send(substring + "\n", 4);
                LogUtil.e(substring);
            } else {
                service.send(str + "\n", -1);
                LogUtil.e(str);
            }
        }
    }


    /**
     * The network call runs off the UI thread. The DAO is updated only for a "SUCCESS" result, but
     * the broadcast is sent from the UI thread either way.
     */
    private void printApi(List<Bill> bills) {
        new Thread(() -> {
            if (BillApi.printBill(bills).resultCode.equals("SUCCESS")) {
                BillDao.updatePrintStatus(bills);
            }
            runOnUiThread(() -> sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BillPrint"));
        }).start();
    }

    /**
     * Builds "House  Room  Name" followed by two newlines, which leaves a blank line before the
     * bill body.
     */
    private String getMessageTitle(Bill bill) {
        return new StringBuffer().append(bill.customer.room.getHouseName()).append("  ")
                .append(bill.customer.room.getRoomName()).append("  ")
                .append(bill.customer.getName())
                .append("\n").append("\n").toString();
    }

    /**
     * Runs when the view is set up, so the device list loads at once or Bluetooth is asked to turn
     * on.
     */
    private void checkBlueToothState() {
        if (!bluetoothService.isOpen()) {
            bluetoothService.openBluetooth(this);
        } else {
            bluetoothService.initBondDevices();
        }
    }
}
