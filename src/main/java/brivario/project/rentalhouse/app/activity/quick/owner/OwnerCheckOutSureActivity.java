/*
 * Confirms an owner check-out: it shows a settlement date that defaults to today, a receipt path
 * chosen from the stored list, and an option to remove the tenant's contact. Receipt paths load on
 * a background thread, the last-used "expend" path is preselected, and the label is updated on the
 * UI thread. The dialog callbacks update currDate and selectPathIdx, and the -1 choice opens the
 * path settings screen, which triggers a reload when it succeeds. Confirming may delete the
 * contact for the phoneNum extra, then returns currDate and the shown path name with RESULT_OK.
 */
package brivario.project.rentalhouse.app.activity.quick.owner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.ReceiptPathsActivity;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.common.PhoneAddressUtils;
import brivario.project.rentalhouse.app.dao.ReceiptPathDao;
import brivario.project.rentalhouse.app.utils.CalendarUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class OwnerCheckOutSureActivity extends BaseActivity implements View.OnClickListener {
    private String[] receiptPaths;
    private String receiptPathName;
    private TextView tv_clear_time,tv_sure;
    private LinearLayout ll_clear_time,ll_txt_type;
    private SuperTextView tv_receiptPath;
    private Context mContext;
    private int year, month, day;
    private String currDate;
    RadioButton rb_yes;
    //路径归档选项框回调
    DialogUtils.CallBack callBack = o -> {
        Integer which = (Integer) o;
        if(which == -1){
            actionReceiptPath();
        }else{
            selectPathIdx = which;
        }
    };
    //日期对话框的回调
    DialogUtils.CallBack dateCb = o -> {
        // Replaces the default of today's date; the confirm button returns this string, not the
        // text view's content.
        currDate = o.toString();
    };
    /**
     * After loadReceiptPath this holds the matched array position plus one, so position 2 is
     * stored as 3; after a dialog pick it holds the value the dialog reported.
     */
    int selectPathIdx = 0;
    private String phoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_quick_owner_check_out_sure);
        // Phone number of the contact that deletePhone may remove; when it is absent or empty no
        // deletion happens.
        phoneNum = getIntent().getStringExtra("phoneNum");
        initHead();
        initView();
        loadReceiptPath();
    }

    public void initHead() {
        super.initHead();

        tv_head_middle.setText("确认退租");

        btn_head_right.setVisibility(View.GONE);
        ll_head_left.setOnClickListener(this);
    }

    private void initView() {
        //结清日期
        ll_clear_time = (LinearLayout) findViewById(R.id.ll_clear_time);
        tv_clear_time = (TextView) findViewById(R.id.tv_clear_time);

        ll_txt_type = (LinearLayout) findViewById(R.id.ll_txt_type);

        //归档路径
        tv_receiptPath = (SuperTextView) findViewById(R.id.tv_receiptPath);

        tv_sure = findViewById(R.id.tv_sure);

        //获取当前日期
        currDate = CalendarUtils.getCurrentDate();
        tv_clear_time.setText(currDate);

        ll_clear_time.setOnClickListener(this);

        tv_sure.setOnClickListener(this);
        tv_receiptPath.setOnClickListener(this);

         rb_yes = (RadioButton) findViewById(R.id.rb_yes);
        // The delete-contact option is shown only when phone import is enabled, the same condition
        // deletePhone checks.
        ll_txt_type.setVisibility(Config.getImportPhone()==1?View.VISIBLE:View.GONE);

    }

    /**
     * 加载路径名称
     */
    private void loadReceiptPath() {
        // Reset first so that a reload after returning from path settings does not keep an old
        // index when the last-used name is no longer in the list.
        selectPathIdx = 0;
        new Thread(() -> {
            receiptPaths = ReceiptPathDao.getAllPath();
            getSelectPathIdx();
            //拿到路径名称
            receiptPathName = receiptPaths[selectPathIdx];
            selectPathIdx++;

            runOnUiThread(()->{
                // Views may only be changed on the UI thread, so the label update is posted back
                // to it.
                tv_receiptPath.setRightString(receiptPathName);

            });

        }).start();
    }

    private void getSelectPathIdx(){
        // Linear scan for the last-used path name under the "expend" key; the first equal entry
        // wins, and when none matches selectPathIdx keeps its current value.
        String receiptPathName = Config.getLastReceiptPathName("expend");
        for (int i = 0; i < receiptPaths.length; i++) {
            if(receiptPaths[i].equals(receiptPathName)){
                selectPathIdx = i;
                break;
            }
        }
    }

    /**
     * 点击列表之后，跳转到归档路径设置页面
     */
    private void actionReceiptPath() {
        startActivityForResult(ReceiptPathsActivity.class, null, 0, new ActivityResultCallback() {
            @Override
            public void onSuccess(Intent data) {
                //重新加载归档路径
                loadReceiptPath();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_clear_time:
                DialogUtils.showDataDialog(mContext, tv_clear_time, R.string.title_activity_real_clear_bill_date, 0, null, null, dateCb);
                break;
            case R.id.tv_receiptPath://归档路径
                // The stored index is the dialog's preselection, with 0 mapped to 1; the dialog
                // gets the right view of tv_receiptPath and reports the choice through callBack.
                DialogUtils.showToAccountDialog(mContext, getString(R.string.text_receipt_path_name), (selectPathIdx == 0 ? 1 : selectPathIdx), receiptPaths, tv_receiptPath.getRightView(), callBack);
                break;
            case R.id.tv_sure:
                //判断是否删除联系人
                deletePhone();

                //确定就是退租
                Intent intent = new Intent();
                intent.putExtra("currDate",currDate);
                // The path is read from the label, so it is whatever was last shown there rather
                // than an array lookup.
                intent.putExtra("receiptPathName",tv_receiptPath.getRightString());

                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    private void deletePhone() {
        // Each guard returns silently: deletion needs the option checked, phone import enabled, a
        // non-empty phone number and both contact permissions.
        if(!rb_yes.isChecked()){
            return ;
        }
        if(Config.getImportPhone() != 1){
            return ;
        }
        if(StringUtils.isEmpty(phoneNum)){
            return ;
        }

        String[] permisstins = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // Any entry in the returned list skips deletion; no permission request is made here.
        if (PermissionUtils.checkMorePermissions(mContext, permisstins).size() != 0) {
            return;
        }
        PhoneAddressUtils.deleteCustomerContact(this,phoneNum);
    }
}
