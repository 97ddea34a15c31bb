/*
 * Collects the check-out details for a tenant's room and returns them to the caller as an activity
 * result. The result holds the chosen date, three star ratings with free text, and the receipt
 * path name. It reads the phone number, customer id and creation time from the launching intent.
 * User, identity and receipt path data load on worker threads, and views are updated back through
 * runOnUiThread. The confirm button stays disabled until the user and identity load finishes.
 * Confirming can also remove the tenant's phone number from the device contacts before the result
 * is set.
 */
package brivario.project.rentalhouse.app.activity.house.room;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import java.io.Serializable;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.dao.IdentityDao;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.Identity;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class RoomCheckOutSureActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_clear_time;
    private TextView tv_sure;
    private EditText et_evaluate;
    private Context mContext;
    RatingBar rb_1;
    RatingBar rb_2;
    RatingBar rb_3;
    RadioButton rb_no;
    RadioButton rb_yes;
    RadioGroup rg_rg;

    private LinearLayout ll_clear_time;
    private LinearLayout ll_evaluate;
    private LinearLayout ll_txt_type;
    private SuperTextView tv_receiptPath;
    private String currDate;
    private String customerId;
    private String phoneNum;
    private String createTime;
    private UserInfo userInfo;
    public List<Identity> identities;
    /**
     * Filled by loadReceiptPath on a worker thread and read by the path dialog on the main thread,
     * so it stays null until that load has run.
     */
    private String[] receiptPaths;
    private String receiptPathName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_check_out_sure);
        mContext = this;
        phoneNum = getIntent().getStringExtra("phoneNum");
        customerId = getIntent().getStringExtra("customerId");
        createTime = getIntent().getStringExtra("createTime");
        initHead();
        initView();
        initDate();
        loadReceiptPath();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("确认退租");
        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        ll_clear_time = findViewById(R.id.ll_clear_time);
        ll_evaluate = findViewById(R.id.ll_evaluate);
        tv_clear_time = findViewById(R.id.tv_clear_time);
        tv_sure = findViewById(R.id.tv_sure);
        et_evaluate = findViewById(R.id.et_evaluate);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        rb_3 = findViewById(R.id.rb_3);
        rg_rg = findViewById(R.id.rg_rg);
        rb_no = findViewById(R.id.rb_no);
        rb_yes = findViewById(R.id.rb_yes);
        tv_receiptPath = findViewById(R.id.tv_receiptPath);
        ll_txt_type = findViewById(R.id.ll_txt_type);

        // Enabled again only when initDate's background load completes, so the result cannot be
        // confirmed before the user and identity data are read.
        tv_sure.setEnabled(false);
        ll_clear_time.setOnClickListener(this);
        tv_receiptPath.setOnClickListener(this);
        currDate = CalendarUtils.getCurrentDate();
        tv_clear_time.setText(currDate);
        // The contact-removal choice row is shown only when the phone-import setting is 1, which
        // is the same condition deletePhone checks.
        ll_txt_type.setVisibility(Config.getImportPhone() == 1 ? View.VISIBLE : View.GONE);
    }

    private void initDate() {
        // Both DAO reads run off the main thread; the click listener is attached and the button
        // enabled on the UI thread only after both return.
        new Thread(() -> {
            userInfo = UserDao.getUser();
            identities = IdentityDao.getList(customerId);
            runOnUiThread(() -> {

                tv_sure.setOnClickListener(this);

                tv_sure.setEnabled(true);
            });
        }).start();
    }

    /**
     * Reset to 0 on every load, then set from the last-used path name and advanced by one, so it
     * ends one past the shown entry: a match at index 2 leaves 3.
     */
    int selectPathIdx = 0;
    private void loadReceiptPath() {
        selectPathIdx = 0;
        new Thread(() -> {
            receiptPaths = ReceiptPathDao.getAllPath();
            // Stays at entry 0 when no path equals the last-used income path name.
            getSelectPathIdx();
            receiptPathName = receiptPaths[selectPathIdx];
            selectPathIdx++;
            runOnUiThread(() -> {
                tv_receiptPath.setRightString(receiptPathName);
            });
        }).start();
    }

    /**
     * Linear scan for the first path equal to the saved income path name; the index is left
     * unchanged when nothing matches.
     */
    private void getSelectPathIdx() {
        String lastName = Config.getLastReceiptPathName("income");
        for(int i = 0; i < receiptPaths.length; i++){
            if(receiptPaths[i].equals(lastName)){
                selectPathIdx = i;
                break;
            }
        }
    }


    /**
     * Keeps the date picked in the dialog; this is the date the result carries, starting from
     * today's date set in initView.
     */
    DialogUtils.CallBack dateCb = result -> {
        currDate = result.toString();
    };

    private void actionReceiptPath(){
        startActivityForResult(ReceiptPathsActivity.class, null, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                // Reloading re-reads the list and resets the index, so changes made on the path
                // screen appear in the label.
                loadReceiptPath();
            }

            @Override
            public void onCancel() {

            }
        });
    }
    /**
     * Position -1 from the path dialog opens path management; any other position becomes the
     * selected index.
     */
    DialogUtils.CallBack callBack = result -> {
        int pos = (int) result;
        if(pos == -1){
            actionReceiptPath();
        } else {
            selectPathIdx = pos;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clear_time:
                DialogUtils.showDataDialog(mContext, tv_clear_time, R.string.text_bill_real_toaccount_day, 0, null, null, dateCb);
                break;
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.tv_receiptPath:
                // Passes 1 as the initial selection when the stored index is 0, otherwise the
                // stored index.
                DialogUtils.showToAccountDialog(mContext, getString(R.string.text_receipt_path_name), selectPathIdx == 0 ? 1 : selectPathIdx, receiptPaths, tv_receiptPath.getRightView(), callBack);
                break;
            case R.id.tv_sure:
                Intent intent = new Intent();
                intent.putExtra("currDate", currDate);
                // Contact removal runs before the result is built and does not change what is
                // returned.
                if(rb_yes.isChecked()){
                    deletePhone();
                }
                TenantEvaluation evaluation = new TenantEvaluation();
                evaluation.Description = et_evaluate.getText().toString();
                // getRating returns a float, so the cast truncates: 3.5 stars becomes 3.
                evaluation.PayRent_Rate = (int) rb_1.getRating();
                evaluation.Clean_Rate = (int) rb_2.getRating();
                evaluation.Friendly_Rate = (int) rb_3.getRating();
                intent.putExtra("evaluation", evaluation);
                // Taken from the label's current text rather than from receiptPathName.
                intent.putExtra("receiptPathName", tv_receiptPath.getRightString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 从通讯录删除本租客联系方式
     */
    private void deletePhone(){
        // Acts only when the import setting is 1 and a phone number was passed in, and deletes
        // only when the list returned for the two contact permissions is empty.
        if(Config.getImportPhone() == 1 && !StringUtils.isEmpty(phoneNum)){
            List<String> permission = PermissionUtils.checkMorePermissions(mContext, new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
            });
            if(permission.size() == 0) {
                PhoneAddressUtils.deleteCustomerContact(this, phoneNum);
            }
        }
    }

    /**
     * Serializable so it can travel as an intent extra; each rate holds whole stars from one of
     * the three rating bars.
     */
    public static class TenantEvaluation implements Serializable {
        public String Description;
        public int PayRent_Rate;
        public int Clean_Rate;
        public int Friendly_Rate;
    }

}
