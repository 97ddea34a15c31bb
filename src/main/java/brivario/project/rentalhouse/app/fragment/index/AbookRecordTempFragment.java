/*
 * Fragment form for recording or editing one account-book entry, prefilled from the AccountBook
 * passed in through newInstance. onCreate reads that entry, onCreateView binds the views and click
 * handlers with xUtils, and onActivityCreated fills the labels and fields and starts loading
 * receipt paths on a background thread. Clicks open date dialogs, customer and reason pickers
 * whose results return through onActivityResult, and a receipt-path dialog. Saving validates the
 * form, writes the values back into the same AccountBook instance and hands it to the hosting
 * AbookRecordTempActivity.
 */
package brivario.project.rentalhouse.app.fragment.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.supertextview.SuperTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookReasonActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookRecordTempActivity;
import brivario.project.rentalhouse.app.activity.quick.abook.AbookSearchCustomerActivity;
import brivario.project.rentalhouse.app.adapter.AbookAboutCustomerAdapter;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.entity.AccountBook;
import brivario.project.rentalhouse.app.fragment.BaseFragment;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.DecimalLimit2EditText;

/**
 * 快速记账
 * Use the {@link AbookRecordTempFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

@ContentView(R.layout.fragment_abook_temp_record)
public class AbookRecordTempFragment extends BaseFragment {


    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    public static final int ACTION_HOUSE = 0;
    public static final int ACTION_REASON = 1;
    public static final int ACTION_TO_ACCOUNT = 3;

    /**
     * Both are set in onAttach; the background loader uses activity to post its result to the UI
     * thread, and the cast requires the host to be an Activity.
     */
    Activity activity;
    Context context;
    @ViewInject(R.id.et_account)
    DecimalLimit2EditText et_account;

    @ViewInject(R.id.ll_bottom)
    LinearLayout ll_bottom;

    @ViewInject(R.id.stv_date)
    SuperTextView stv_date;

    @ViewInject(R.id.stv_receipt_path)
    SuperTextView stv_receipt_path;

    @ViewInject(R.id.et_remark)
    EditText et_remark;

    @ViewInject(R.id.tv_about_reason)
    TextView tv_about_reason;

    @ViewInject(R.id.stv_abook_cycle)
    SuperTextView stv_abook_cycle;

    @ViewInject(R.id.stv_start_date)
    SuperTextView stv_start_date;

    @ViewInject(R.id.stv_end_date)
    SuperTextView stv_end_date;


    /**
     * Read from the arguments in onCreate. getAbook updates this same object in place rather than
     * building a new entry.
     */
    private AccountBook accountBook;
    /**
     * Type 1 selects the receivable labels and a positive amount; other values select the pay
     * labels and a negative amount.
     */
    private int abookType;

    /**
     * The entry is stored under "accountBook" as a Serializable argument, which is the key
     * onCreate reads back.
     */
    public static AbookRecordTempFragment newInstance(AccountBook accountBook) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountBook",accountBook);
        AbookRecordTempFragment fragment = new AbookRecordTempFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if(getArguments()!=null){
            accountBook = (AccountBook)getArguments().getSerializable("accountBook");
            // abookType is cached here because labels, colors, sign handling and picker modes all
            // branch on it.
            abookType = accountBook.getType();
        }
        super.onCreate(savedInstanceState);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {

        // Inflates the layout named in @ContentView and binds the @ViewInject fields and @Event
        // handler to this instance.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity)context;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views exist only after onCreateView, so setup runs here: labels first, then field
        // values, then the asynchronous path load.
        initView();
        initData();
        loadReceiptPath();
    }

    private void initView() {
        stv_date.setLeftString(getString(abookType ==1?R.string.text_abook_receivable_date:R.string.text_abook_pay_date));
        stv_receipt_path.setLeftString(getString(abookType ==1?R.string.text_receipt_path:R.string.text_pay_path));
        // The listener only shows or hides the start and end date rows; initData also sets their
        // visibility directly from the entry.
        stv_abook_cycle.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                stv_start_date.setVisibility(isChecked?View.VISIBLE:View.GONE);
                stv_end_date.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
    }

    private void initData() {
        String money = accountBook.getMoney();
        // Stored amounts for non-type-1 entries carry a leading minus (see getAbook), which is
        // stripped for display, e.g. "-120.5" becomes "120.5" before formatting.
        String moneyStr = money.contains("-")?money.substring(1):money;
        et_account.setTextColorValue(CommonUtils.getColor(abookType == 1? R.color.text_state_color1:R.color.text_state_color2));
        et_account.setText(AppUtils.doble2Str2(Double.parseDouble(moneyStr)));
        // Focus is requested after 500 ms instead of immediately.
        et_account.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_account.requestFocus();
            }
        },500);
        tv_about_reason.setText(accountBook.getReason());
        setAboutHouse();
        stv_date.setRightString(accountBook.getPayDate(0));
        stv_start_date.setRightString(accountBook.getStartDate());
        stv_end_date.setRightString(accountBook.getEndDate());
        stv_abook_cycle.setSwitchIsChecked(accountBook.isCycleSwitch());
        stv_start_date.setVisibility(accountBook.isCycleSwitch()?View.VISIBLE:View.GONE);
        stv_end_date.setVisibility(accountBook.isCycleSwitch()?View.VISIBLE:View.GONE);
        et_remark.setText(accountBook.getRemark());

        // The bottom bar shows only when the entry has no id yet, i.e. a new entry; existing
        // entries hide it.
        ll_bottom.setVisibility(TextUtils.isEmpty(accountBook.getId())?View.VISIBLE:View.GONE);

    }

    /**
     * Joins the house name with the room and tenant names when present, e.g. house "A", room
     * "101", no tenant gives "A-101". validate rejects the form when this label is empty.
     */
    private void setAboutHouse() {
        String aboutHouse = accountBook.getHouseName();
        if(!TextUtils.isEmpty(accountBook.getRoomName())){
            aboutHouse = aboutHouse +"-"+accountBook.getRoomName();
        }
        if(!TextUtils.isEmpty(accountBook.getTenantName())){
            aboutHouse = aboutHouse +"-"+accountBook.getTenantName();
        }
        tv_about_house.setText(aboutHouse);
    }

    /**
     * receiptPaths and selectPathIdx are written by the loader thread and read by the path dialog
     * on the UI thread.
     */
    private String[] receiptPaths;
    private String receiptPathName;
    int selectPathIdx = 0;
    String lastReceiptPathName = "";

    /**
     * Resets the index, reads all paths from the DAO off the main thread, then posts the chosen
     * name back to the UI thread.
     */
    private void loadReceiptPath() {
        selectPathIdx = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                receiptPaths = ReceiptPathDao.getAllPath();
                // The entry's own stored path name is preferred; the saved "temp" name from Config
                // is used only when there is no entry.
                if(accountBook!=null){
                    lastReceiptPathName = accountBook.getReceiptPathName();
                }else{
                    lastReceiptPathName = Config.getLastReceiptPathName("temp");
                }
                // If nothing matches, selectPathIdx stays 0 and the first path is shown.
                getReceiptPathIndex();
                receiptPathName = receiptPaths[selectPathIdx];
                selectPathIdx ++;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stv_receipt_path.setRightString(receiptPathName);
                    }
                });
            }
        }).start();
    }

    /**
     * Linear scan using exact string equality; the first match wins, and without a match the index
     * keeps its current value.
     */
    public void getReceiptPathIndex(){
        for(int i=0;i<receiptPaths.length;i++){
            if(receiptPaths[i].equals(lastReceiptPathName)){
                selectPathIdx = i;
                break;
            }
        }
    }

    /**
     * Opens path management; an OK result leads onActivityResult to reload the path list.
     */
    private void actionReceiptPath() {
        Intent intent = new Intent();
        intent.setClass(context, ReceiptPathsActivity.class);
        startActivityForResult(intent,ACTION_TO_ACCOUNT);
    }

    @ViewInject(R.id.tv_about_house)
    TextView tv_about_house;

    /**
     * Receives the choice from the receipt-path dialog: -1 means the user asked to manage paths;
     * any other value is stored as the index passed to the dialog the next time it opens.
     */
    DialogUtils.CallBack callBack = new DialogUtils.CallBack() {
        @Override
        public void callBack(Object para) {
            Integer idx =(Integer)para;
            if(idx==-1){
                actionReceiptPath();
            }else{
                selectPathIdx = idx;
            }
        }
    };



    /**
     * xUtils routes clicks on every listed id to this private method.
     */
    @Event({R.id.ll_about_house,R.id.ll_about_reason,R.id.tv_save,R.id.tv_save_again,R.id.stv_date,R.id.stv_receipt_path,
            R.id.stv_start_date,R.id.stv_end_date})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.stv_start_date:
            case R.id.stv_end_date:
            case R.id.stv_date:
                showDateDialog(view);
                break;
            case R.id.ll_about_house:
                actionCustomer();
                break;
            case R.id.ll_about_reason:
                actionReason();
                break;
            case R.id.stv_receipt_path:
                DialogUtils.showToAccountDialog(context,getString(abookType ==1?R.string.text_receipt_path:R.string.text_pay_path),selectPathIdx,receiptPaths,
                        stv_receipt_path.getRightView(),callBack);
                break;
            case R.id.tv_save:
            case R.id.tv_save_again:
                // Both buttons share one save path; true marks the "save again" button so the host
                // activity can tell them apart.
                save(view.getId() == R.id.tv_save_again);
                break;
        }
    }


    private void actionCustomer() {
        Intent intent = new Intent(context, AbookSearchCustomerActivity.class);
        // The customer search gets the raw entry type.
        intent.putExtra("type",abookType);
        startActivityForResult(intent,ACTION_HOUSE);
    }

    private void actionReason() {
        Intent intent = new Intent(context, AbookReasonActivity.class);
        // The reason picker gets mode 1 only for entry type 3 and mode 0 otherwise.
        intent.putExtra("type",abookType ==3?1:0);
        startActivityForResult(intent,ACTION_REASON);
    }


    /**
     * All three date rows share this method. The start-date dialog is passed the current end date
     * and the end-date dialog the current start date, in separate argument positions, as the
     * opposite bound. The main date uses a receivable or pay title depending on type.
     */
    void showDateDialog(View view){

        SuperTextView superTextView = (SuperTextView)view;
        if(view == stv_start_date){
            DialogUtils.showDataDialog(context,superTextView.getRightView(), R.string.text_abook_cycle_begin, 0,null, stv_end_date.getRightString(), new DialogUtils.CallBack() {
                @Override
                public void callBack(Object para) {
                    stv_start_date.setRightString(para.toString());
                }
            });
        }else if(view == stv_end_date){
            DialogUtils.showDataDialog(context,superTextView.getRightView(), R.string.text_abook_cycle_end, 0,stv_start_date.getRightString(),null, new DialogUtils.CallBack() {
                @Override
                public void callBack(Object para) {
                    stv_end_date.setRightString(para.toString());
                }
            });
        }else{
            if(abookType ==1){
                DialogUtils.showDataDialog(context,superTextView.getRightView(), R.string.text_abook_receivable_date, 0,null,null, dateCb);
            }else{
                DialogUtils.showDataDialog(context,superTextView.getRightView(), R.string.text_abook_pay_date, 0,null,null, dateCb);
            }
        }
    }
    DialogUtils.CallBack dateCb = new DialogUtils.CallBack() {
        @Override
        public void callBack(Object para) {
            stv_date.setRightString(para.toString());
        }
    };

    /**
     * Quick repeated taps are ignored. A null from getAbook means validation failed and a toast
     * was already shown.
     */
    private void save(Boolean again) {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }

        AccountBook accountBook = getAbook();
        if(accountBook == null)
            return;
        if(getActivity()!=null){
            ((AbookRecordTempActivity)getActivity()).saveOrUpdateAbook(accountBook,again);
        }
    }


    /**
     * Writes form values into the fragment's own accountBook and returns it, or returns null after
     * a failed validation. The amount gets its sign from the type, e.g. input "50" becomes "50"
     * for type 1 and "-50" otherwise. Pay date and to-account date both combine the chosen day
     * with the current time. Alert fields are reset, the entry is marked as credited with
     * setToAccount(1), and period fields are cleared.
     */
    public AccountBook getAbook() {
        if (!validate())
            return null;

        if(abookType==1){
            accountBook.setMoney(et_account.getEditeText().toString());
        }else{
            accountBook.setMoney("-"+et_account.getEditeText().toString());
        }
        accountBook.setReason(tv_about_reason.getText().toString());
        accountBook.setRemark(et_remark.getText().toString());
        accountBook.setPayDate(stv_date.getRightString()+" "+ CalendarUtils.getCurrentHms());
        accountBook.setAlertDay(-1);
        accountBook.setAlertHour("0");
        accountBook.setAlertMinute("0");
        accountBook.setToAccount(1);
        accountBook.setToAccountDate(stv_date.getRightString()+" "+ CalendarUtils.getCurrentHms());
        accountBook.setPayPeriodsNumber("0");
        accountBook.setPayPeriodsUnit("");
        accountBook.setCycleSwitch(stv_abook_cycle.getSwitchIsChecked());
        accountBook.setStartDate(stv_start_date.getRightString());
        accountBook.setEndDate(stv_end_date.getRightString());
        accountBook.setReceiptPathName(stv_receipt_path.getRightString());

        return accountBook;
    }

    /**
     * 验证表单数据
     */
    private boolean validate() {
        // Guards against a save request arriving before the views were injected.
        if (et_account == null)
            return false;
        double money = StringUtils.toDouble(et_account.getEditeText().toString());
        // An empty or zero amount is rejected and resetData then clears both the amount and the
        // remark.
        if (StringUtils.isEmpty( et_account.getEditeText().toString()) || money == 0d) {
            Tools.Toast_S(getString(R.string.error_abook_moneyempty));
            resetData();
            return false;
        }

        if (TextUtils.isEmpty(tv_about_reason.getText().toString())) {
            Tools.Toast_S(getString(R.string.error_abook_reasonempty));
            return false;
        }

        if (StringUtils.isEmpty(tv_about_house.getText())) {
            // Type 3 gets the house-missing message; other types get the customer-missing message.
            Tools.Toast_S(getString(abookType==3?R.string.error_abook_houseempty:R.string.error_abook_costomerempty));
            return false;
        }

        // Compared only when the cycle switch is on; a result of 1 from compare is treated as
        // start after end.
        if(stv_abook_cycle.getSwitchIsChecked() && CalendarUtils.compare(stv_start_date.getRightString(),stv_end_date.getRightString()) == 1){
            Tools.Toast_S("起始时间不能大于结束时间");
            return false;
        }

        return true;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        // Results other than RESULT_OK are ignored; on OK the extras are read from data without a
        // null check.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_HOUSE://房间
                    AbookAboutCustomerAdapter.AbookAbout aboutCustomerBean = (AbookAboutCustomerAdapter.AbookAbout) data.getSerializableExtra("abookAbout");
                    // Copies the chosen customer's fields into the entry, then the house label is
                    // rebuilt from them.
                    accountBook.getABookByAboutBook(aboutCustomerBean);
                    setAboutHouse();
                    break;
                case ACTION_REASON://理由
                    String res = data.getStringExtra("reason");
                    tv_about_reason.setText(res);
                    break;
                case ACTION_TO_ACCOUNT:
                    // Reloads the list because the path management screen may have changed it.
                    loadReceiptPath();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Clears only the amount and remark; reason, house, dates and path are kept.
     */
    public void resetData(){
        et_account.clean();
        et_remark.setText("");
    }

    public void setFocus() {
        // The null check allows the host to call this before the views have been injected.
        if(et_account != null)et_account.requestFocus();
    }
}
