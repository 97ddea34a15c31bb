/*
 * Confirms a payment against one of three records passed in the intent: a tenant bill, an
 * account-book entry or an owner bill. The confirmed record is returned through setResult.
 * Whichever extra is non-null picks the title, the labels and the starting amount, and decides
 * whether the amount can be edited. Editing the amount recomputes arrearsMoney and shows a
 * shortfall or surplus with arrears-handling options. The option chosen (arrearsHandleType) later
 * decides in toAccount whether an exempt fee, an arrears book or an arrear entry is attached.
 * Receipt paths load on a background thread and preselect the last name used for income or
 * expense.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.supertextview.SuperTextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AbookUtils;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.entity.Bill;
import brivario.project.rentalhouse.app.entity.BillFee;
import brivario.project.rentalhouse.app.entity.OwnerBill;
import brivario.project.rentalhouse.app.utils.AccountUtils;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

/**
 * 租客已支付金额, 默认金额为总金额
 */
public class BillToAccountActivity extends BaseActivity {
    /**
     * These are the labels for bill mode; setLabel overwrites them for owner bills and
     * account-book entries. path is also the title passed to the receipt-path dialog.
     */
    String dateLabel = "到账日期";
    String moneyLabel = "实到金额";
    String path = "到账方式";
    private TextView tv_money_label;
    Context context;
    //应收弹窗
    private Bill bill;
    private AccountBook accountBook;

    private TextView tv_balance;
    /**
     * Holds the index chosen in the arrears-handling dialog. It stays 0 until the user picks, and
     * in receivable mode 0 already selects the branch that shows tv_rent_date and builds an arrear
     * entry.
     */
    private int arrearsHandleType;
    /**
     * True only for an account-book entry of type 0. It switches the watcher, the arrears option
     * list and setAbookArreark to receivable behaviour.
     */
    private boolean isABookArrear;


    //业主账单管理弹窗
    private OwnerBill ownerBill;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_toaccount_payamount);
        context = this;
        bill = (Bill) getIntent().getSerializableExtra("bill");
        accountBook = (AccountBook) getIntent().getSerializableExtra("accountBook");
        ownerBill = (OwnerBill) getIntent().getSerializableExtra("ownerBill");
        // initHead must run before loadReceiptPath because getMidTitle sets lastReceiptPathName,
        // which the background lookup matches against.
        initHead();
        initView();
        loadReceiptPath();
    }

    @Override
    public void initHead() {
        super.initHead();
        btn_head_right.setText(R.string.text_app_sure);
        tv_head_middle.setText(getMidTitle());
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    /**
     * Besides the title, picks the remembered path key: expend for owner bills and non-zero-type
     * entries, income for receivables and tenant bills.
     */
    private String getMidTitle() {
        String midTitle = "到账";
        if (ownerBill != null) {
            midTitle = "交租";
            lastReceiptPathName = Config.getLastReceiptPathName("expend");
        } else if (accountBook != null) {
            if (accountBook.getType() == 0) {
                midTitle = "应收账";
                lastReceiptPathName = Config.getLastReceiptPathName("income");
            } else {
                midTitle = "应付账";
                lastReceiptPathName = Config.getLastReceiptPathName("expend");
            }
        } else {
            lastReceiptPathName = Config.getLastReceiptPathName("income");
        }
        return midTitle;
    }

    private void initView() {
        tv_money_label = findViewById(R.id.tv_money_label);
        tv_receiptPath = findViewById(R.id.tv_receiptPath);
        tv_Arrears = findViewById(R.id.tv_Arrears);
        stv_date = findViewById(R.id.stv_date);
        tv_rent_date = findViewById(R.id.tv_rent_date);
        et_bill_rent = findViewById(R.id.et_bill_rent);
        tv_balance = findViewById(R.id.tv_balance);
        stv_date.setOnClickListener(onClickListener);
        tv_receiptPath.setOnClickListener(onClickListener);
        tv_Arrears.setOnClickListener(onClickListener);
        tv_rent_date.setOnClickListener(onClickListener);
        // Both dates default to today; the date dialogs write straight into these right-hand
        // views, and toAccount reads them back from there.
        stv_date.setRightString(CalendarUtils.getCurrentDate());
        tv_rent_date.setRightString(CalendarUtils.getCurrentDate());
        isABookArrear = accountBook != null && accountBook.getType() == 0;
        tv_Arrears.setRightString(isABookArrear? "重新约定收款日": "并入下期一起收");
        // Set before the watcher is attached, so the prefilled amount does not fire onTextChanged
        // and arrearsMoney stays 0 until the user edits.
        et_bill_rent.setText(getMoney());
        // Only tenant bills and receivable entries get an editable amount; payables and owner
        // bills keep the prefilled total disabled.
        if (bill != null || isABookArrear) {
            et_bill_rent.addTextChangedListener1(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Entered amount minus the full total: with a total of 1000, typing 800 gives
                    // -200 (shortfall) and typing 1200 gives +200 (surplus).
                    arrearsMoney = StringUtils.toDouble(s.toString()) - (bill != null? bill.getTotalMeoney() :
                            StringUtils.toDouble(accountBook.getMoney()).doubleValue());
                    int visibility = View.GONE;
                    // A matching or empty amount hides every arrears widget.
                    if (arrearsMoney == 0 || s.toString().equals("")) {
                        tv_balance.setVisibility(visibility);
                        tv_Arrears.setVisibility(visibility);
                        tv_rent_date.setVisibility(visibility);
                    } else {
                        tv_Arrears.setVisibility(arrearsMoney < 0 ?
                                View.VISIBLE : visibility);
                        tv_balance.setVisibility(View.VISIBLE);
                        if (arrearsMoney < 0) {
                            tv_balance.setText("欠款 " + AppUtils.doble2Str2(Math.abs(arrearsMoney)));
                            // The date row appears only for the option that creates a follow-up
                            // entry: index 1 for bills and index 0 for receivables, the same test
                            // as in showArrearsDo.
                            if (!isABookArrear && arrearsHandleType == 1 || isABookArrear && arrearsHandleType == 0) {
                                tv_rent_date.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (isABookArrear) {
                                //应收账最大金额为表单金额
                                et_bill_rent.setText(accountBook.getMoney());
                                et_bill_rent.setSelection(accountBook.getMoney().length());
                            } else {
                                // For the +200 example this shows 200.00将并入下期账单.
                                tv_balance.setText(AppUtils.doble2Str2(arrearsMoney) + "将并入下期账单");
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            et_bill_rent.setEnabled(false);
            et_bill_rent.setTextColor(CommonUtils.getColor(R.color.text_item_color));
        }
        setLabel();
    }

    private String getMoney() {
        String money = "";
        if (bill != null) {
            // A negative bill total is clamped to 0 before formatting to two decimals.
            money = AppUtils.doble2Str2(bill.getTotalMeoney() > 0 ? bill.getTotalMeoney() : 0);//总金额
        } else if (accountBook != null) {
            money = accountBook.getMoney();
            // When the money string contains a minus sign, its first character is dropped, so
            // "-50" prefills as "50".
            if (money.contains("-")) {
                money = money.substring(1);
            }
        } else if (ownerBill != null) {
            money = AppUtils.doble2Str2(ownerBill.totalMeoney);
        }
        return money;
    }

    private void setLabel() {
        if (ownerBill != null) {
            dateLabel = "交租日期";
            moneyLabel = "实交金额";
            path = "交租方式";
        } else if (accountBook != null) {
            if (accountBook.getType() == 0) {
                dateLabel = "收款日期";
                moneyLabel = "收款金额";
                path = "收款方式";
            } else {
                dateLabel = "付款日期";
                moneyLabel = "付款金额";
                path = "付款方式";
            }
        }
        tv_money_label.setText(moneyLabel);
        tv_receiptPath.setLeftString(path);
        stv_date.setLeftString(dateLabel);
    }


    String[] receiptPaths;
    String[] arrearsHandle = CommonUtils.getStringArray(R.array.arrears_handle);
    int selectPathIdx = 0;
    String receiptPathName;
    String lastReceiptPathName;
    private double arrearsMoney;

    private void loadReceiptPath() {
        // Reset so that a reload after path editing falls back to the first entry if the last-used
        // name is gone.
        selectPathIdx = 0;
        new Thread(() -> {
            //查询列表
            receiptPaths = ReceiptPathDao.getAllPath();
            getSelectPathIdx();
            //选中上次使用的方式，默认第一个
            receiptPathName = receiptPaths[selectPathIdx];
            // Advanced after the name is read, so selectPathIdx ends one past the array position
            // found; a match at 2 stores 3 for showToAccountDialog. The dialog callback later
            // overwrites it with its own index.
            selectPathIdx++;
            runOnUiThread(() -> tv_receiptPath.setRightString(receiptPathName));
        }).start();
    }

    /**
     * The first exact match wins; with no match selectPathIdx keeps 0, so the first path is shown.
     */
    private void getSelectPathIdx() {
        for (int i = 0; i < receiptPaths.length; i++) {
            if (receiptPaths[i].equals(lastReceiptPathName)) {
                selectPathIdx = i;
                return;
            }
        }
    }


    /**
     * An index of -1 from the path dialog opens ReceiptPathsActivity; any other index is stored as
     * the current selection.
     */
    DialogUtils.CallBack callBack = data -> {
        int idx = (Integer) data;
        if (idx == -1) actionReceiptPath();
        else selectPathIdx = idx;
    };

    private void actionReceiptPath() {
        startActivityForResult(ReceiptPathsActivity.class, null, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent intent) {
                // Reloads the list after the user edits paths, so the next dialog shows the new
                // entries.
                loadReceiptPath();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private SuperTextView tv_receiptPath;
    private SuperTextView tv_Arrears;
    private SuperTextView stv_date;
    private SuperTextView tv_rent_date;
    private DecimalLimit2EditText et_bill_rent;

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.ll_head_left:
                this.finish();
                break;
            case R.id.btn_head_right:
                toAccount();
                break;
            case R.id.stv_date:
                DialogUtils.showDataDialog(context, stv_date.getRightView(), R.string.text_abook_over_date,
                        0, null, null,null);
                break;
            case R.id.tv_receiptPath:
                // selectPathIdx is 0 only before the background load finishes or after the dialog
                // reports index 0; both cases are sent as 1.
                DialogUtils.showToAccountDialog(context, path, selectPathIdx == 0? 1 : selectPathIdx, receiptPaths,
                        tv_receiptPath.getRightView(), callBack);
                break;
            case R.id.tv_Arrears:
                showArrearsDo();
                break;
            case R.id.tv_rent_date:
                showArrearsDate();
                break;
        }
    };

    private void showArrearsDo() {
        if (isABookArrear) {
            // Swaps in the account-book option list. arrearsHandleType indexes whichever array is
            // shown, and the watcher, setArrearsBook and setAbookArreark test that same index.
            arrearsHandle = CommonUtils.getStringArray(R.array.abook_arrears_handle);
        }
        DialogUtils.showItemSelect(context, R.string.arrears_handle, arrearsHandle, o -> {
            arrearsHandleType = (Integer) o;
            tv_rent_date.setVisibility(
                    (!isABookArrear && arrearsHandleType == 1) ||
                    (isABookArrear && arrearsHandleType == 0)?
                    View.VISIBLE : View.GONE);
            tv_Arrears.setRightString(arrearsHandle[arrearsHandleType]);
        });
    }

    private void showArrearsDate() {
        DialogUtils.showDataDialog(context, tv_rent_date.getRightView(), R.string.new_rent_date,
                0, null, null,null);

    }

    /**
     * 支付
     */
    private void toAccount() {
        // Amount, path and date are read from the widgets rather than fields, so choices made in
        // the dialogs are picked up.
        double payMoney = AppUtils.str2Float2(et_bill_rent.getEditeText().toString());
        receiptPathName = tv_receiptPath.getRightString();
        String toAccountDate = stv_date.getRightString();
        if (bill != null) {
            bill.setToAccountDate(toAccountDate);
            bill.setPayAmount(payMoney);
            bill.setReceiptPathName(receiptPathName);
            // Option 2 waives the shortfall: a total of 1000 with 800 paid gives exemptValue
            // 200.00, rounded to two places and added as an exempt BillFee.
            if (arrearsHandleType == 2 && bill.getPayAmount() < bill.getTotalMeoney()) {
                bill.exemptValue = AccountUtils.sub(bill.getTotalMeoney(), bill.getPayAmount(), 2);
                bill.billFeeList.add(getExemptFee(bill.exemptValue));
            }
        } else if (accountBook != null) {
            accountBook.setPayMoney(payMoney);
            accountBook.setToAccountDate(toAccountDate);
            accountBook.setReceiptPathName(receiptPathName);
            setAbookArreark();
        } else if (ownerBill != null) {
            ownerBill.setPayDate(toAccountDate);
            ownerBill.setReceiptPathName(receiptPathName);
        }
        if (bill != null) {
            setArrearsBook();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // All three keys are returned, with null for the two that were not passed in, so the
        // caller reads back the key it sent.
        bundle.putSerializable("bill", bill);
        bundle.putSerializable("accountBook", accountBook);
        bundle.putSerializable("ownerBill", ownerBill);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds fee type 3, flagged exempt and tied to the current bill's id; it is only called when
     * bill is non-null.
     */
    private BillFee getExemptFee(Double money) {
        BillFee billFee = new BillFee();
        billFee.setBillId(bill.getId());
        billFee.setFeeTempType(3);
        billFee.setFeeTempName("免收");
        billFee.setFeeTempValue(money);
        billFee.setExemptFee(true);
        return billFee;
    }

    private void setArrearsBook() {
        // Only an option-1 shortfall produces an arrears book, due on the date in tv_rent_date.
        // Its amount is the absolute shortfall, so -200 gives 200.
        if (arrearsHandleType != 1 || arrearsMoney >= 0) return;
        //欠款转欠款账
        bill.setArrearsBook(AbookUtils.newArrearsBook(bill, tv_rent_date.getRightString(), Math.abs(arrearsMoney)));

    }

    private void setAbookArreark() {
        // Skipped for payables and when the amount was never edited or matches the total. Any
        // stored value is negative, because the watcher resets surpluses.
        if (!isABookArrear || arrearsMoney == 0) return;
        accountBook.setArrearsMoney(arrearsMoney);
        // Option 1 marks the remainder as free; option 0 instead attaches a new arrear entry for
        // the shortfall, due on the chosen date.
        accountBook.setFree(arrearsHandleType == 1);
        if (arrearsHandleType == 0) {
            accountBook.setArrearBook(AbookUtils.getArrearAbook(accountBook,
                    tv_rent_date.getRightString(),
                    Math.abs(arrearsMoney)));
        }

    }


}
