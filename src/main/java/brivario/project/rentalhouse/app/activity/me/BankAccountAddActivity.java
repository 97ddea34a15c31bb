/*
 * Provides the screen that adds, edits or deletes one payment account of four kinds (other, bank
 * card, WeChat, Alipay), chosen by an integer type. onCreate reads the intent, fills the form from
 * an existing account if one was passed, and registers a receiver that handles pasted card
 * numbers, typed card numbers and the camera scan. Saving and deleting run the server call and
 * then the local database write on a background thread, then post a message to the handler on the
 * main thread, which broadcasts the change and closes the screen. Online accounts first pass
 * through a verification-code popup whose callback decides whether to save or delete.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fangliju.enterprise.cardscan.activity.BankScanActivity;
import com.yunmai.cc.bank.card.vo.BankCardInfo;

import java.io.Serializable;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.HouseDao;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.BankCode;
import brivario.project.rentalhouse.app.entity.House;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ContentWithSpaceEditText;
import brivario.project.rentalhouse.app.widgets.dialog.CustomDialog;
import brivario.project.rentalhouse.app.widgets.popupWindow.VerifyCodePopView;

/**
 * Holds the form state in fields shared by the click handlers, the background threads and the
 * handler. A null bankAccount means add mode; a non-null one means edit mode, where the delete
 * button is shown.
 */
public class BankAccountAddActivity extends BaseActivity {

    /**
     * Set when the field is initialised, so the listener and receiver objects can use this
     * activity as their Context.
     */
    private Context mContext = this;
    /**
     * Stays null when no account is passed in; getBankAccount copies its id and sort number so an
     * update targets the same record.
     */
    private BankAccount bankAccount; // 原银行卡
    /**
     * Image path returned by the card scanner; it is sent as the card image URL and stays null
     * when no scan was done.
     */
    private String bankCardPath;

    /**
     * Empty until the verification popup returns a code, so saves and deletes that skip
     * verification send an empty code.
     */
    private String verifyCode = "";

    private EditText etBankAccountOwner, etBankAccountBankName, etBankAccountBankBranchName, etBankAccountAlipay, etBankAccountWechat, etBankAccountRemark;
    private ImageView iv_bank, iv_bank_scan;
    private ContentWithSpaceEditText etBankAccountNum;
    private TextView tv_about_house, tvDelete;
    private ToggleButton tb_online;
    private LinearLayout ll_online, ll_about_house, ll_about_house_layout, llBank, llWechat, llAlipay;
    private FrameLayout frContent;

    /**
     * Houses linked to this account, loaded from the database in edit mode or returned by the
     * house picker, and attached to the saved account.
     */
    private List<House> currHouses;
    /**
     * isEdit only decides whether the house-link section is shown; isOnline comes from the intent
     * and both controls the online row for bank cards and is passed to the add and update calls;
     * aboutAll is exchanged with the house picker.
     */
    private boolean isEdit, isOnline, aboutAll;

    /**
     * Starts as the number from the intent and is replaced by the number the user confirms in the
     * verification popup.
     */
    private String mobileNum = "";
    // 0: other, 1: bank card, 2: WeChat, 3: Alipay
    private int bankType;
    /**
     * Request codes for startActivityForResult, distinguished again in onActivityResult: 0 for the
     * house picker, 1 for the card scanner.
     */
    public static final int result_house = 0;
    public static final int result_scan = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must fill the views before loadHouse writes the linked-house
        // text, and the receiver is registered last, once the card-number field exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_add);
        Intent extras = getIntent();
        bankAccount = extras.getExtras().getParcelable("bankAccount");
        // Defaults to 1 (bank card) when the intent has no type; initView overwrites it with the
        // type of an existing account.
        bankType = extras.getIntExtra("bankType", 1);
        isEdit = extras.getBooleanExtra("isEdit", false);
        isOnline = extras.getBooleanExtra("isOnline", isOnline);
        mobileNum = extras.getStringExtra("mobileNum");
        initHead();
        initView();
        loadHouse();
        registeReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText(R.string.text_bank_add);
        btn_head_right.setText(R.string.save);
        ll_head_left.setOnClickListener(onClickListener);
        btn_head_right.setOnClickListener(onClickListener);
    }

    private void loadHouse() {
        // Only in edit mode; the text is built by appending "name, " for each house, e.g. houses A
        // and B give "A, B, " before StringUtils.toStr formats it.
        if (bankAccount != null) {
            currHouses = HouseDao.getHouseListByBankId(bankAccount.getBankId());
            if (currHouses != null) {
                if (currHouses.size() > 0) {
                    String houName = "";
                    for (House house : currHouses) {
                        houName += house.getHouseName() + ", ";
                    }
                    tv_about_house.setText(StringUtils.toStr(houName));
                }
            }
        }
    }

    private void initView() {
        frContent = (FrameLayout) findViewById(R.id.fr_content);
        llBank = (LinearLayout) findViewById(R.id.ll_bank);
        etBankAccountOwner = (EditText) findViewById(R.id.et_bank_account_owner);
        etBankAccountNum = (ContentWithSpaceEditText) findViewById(R.id.et_bank_account_num);
        etBankAccountBankName = (EditText) findViewById(R.id.et_bank_account_bank_name);
        etBankAccountBankBranchName = (EditText) findViewById(R.id.et_bank_account_bank_branch_name);
        llWechat = (LinearLayout) findViewById(R.id.ll_wechat);
        etBankAccountWechat = (EditText) findViewById(R.id.et_bank_account_wechat);
        llAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        etBankAccountAlipay = (EditText) findViewById(R.id.et_bank_account_alipay);
        etBankAccountRemark = (EditText) findViewById(R.id.et_bank_account_remark);
        ll_about_house_layout = (LinearLayout) findViewById(R.id.ll_about_house_layout);
        ll_about_house = (LinearLayout) findViewById(R.id.ll_about_house);
        ll_online = (LinearLayout) findViewById(R.id.ll_online);
        tv_about_house = (TextView) findViewById(R.id.tv_about_house);
        tb_online = (ToggleButton) findViewById(R.id.tb_online);
        iv_bank = (ImageView) findViewById(R.id.iv_bank);
        iv_bank_scan = (ImageView) findViewById(R.id.iv_bank_scan);
        tvDelete = (TextView) findViewById(R.id.tv_delete);

        // The house-link section appears only when the caller passed isEdit=true, independent of
        // whether an account was passed in.
        if (!isEdit) {
            ll_about_house_layout.setVisibility(View.GONE);
        } else {
            ll_about_house_layout.setVisibility(View.VISIBLE);
        }
        ll_about_house.setOnClickListener(onClickListener);
        if (bankAccount != null) {
            // The stored account type wins over the intent extra, so the form and visibility below
            // match the record being edited.
            bankType = bankAccount.getBankType();
            etBankAccountRemark.setText(bankAccount.getRemark());
            switch (bankType) {
                case 1:
                    etBankAccountOwner.setText(bankAccount.getPayee());
                    // The stored number is passed through StringUtils.formatBankNum before
                    // display; getBankAccount later strips spaces before saving.
                    etBankAccountNum.setText(StringUtils.formatBankNum(bankAccount.getBankAccount()));
                    etBankAccountBankName.setText(bankAccount.getBankName());
                    etBankAccountBankBranchName.setText(bankAccount.getBranchName());
                    break;
                case 2:
                    etBankAccountWechat.setText(bankAccount.getBankAccount());
                    break;
                case 3:
                    etBankAccountAlipay.setText(bankAccount.getBankAccount());
                    break;
            }
            // The toggle is only ever turned on here; an account with any other isOnline value
            // leaves it in its default state.
            if (bankAccount.getIsOnline() == 1) {
                tb_online.setChecked(true);
            }
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setOnClickListener(onClickListener);
            tv_head_middle.setText(R.string.text_bank_update);
        } else {
            tvDelete.setVisibility(View.GONE);
            tvDelete.setOnClickListener(null);
        }
        iv_bank_scan.setOnClickListener(onClickListener);
        // Runs after bankType is final so the shown sections match the account type.
        setViweVisable();
    }


    /**
     * One listener serves back, scan, save, delete and house-link clicks, told apart by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_head_left:
                    finish();
                    break;
                case R.id.iv_bank_scan: // 点击输入银行卡号处智能识别银行卡
                    // Only requests the camera permission here; the scanner itself is started by
                    // the receiver when the CAMERA action arrives.
                    PermissionUtils.checkAndRequestPermission(mContext, result_scan);
                    break;
                case R.id.btn_head_right:
                    checkData();
                    break;
                case R.id.tv_delete:
                    // Deleting an online account needs a verification code, so the popup is opened
                    // with true and its callback later performs the delete; offline accounts only
                    // need a confirmation dialog.
                    if (bankAccount != null && bankAccount.getIsOnline() == 1) {
                        verifyCodePopView = new VerifyCodePopView(mContext, mobileNum, true);
                        verifyCodePopView.showAtLocation(tv_head_middle, Gravity.CENTER, 0, 0);
                        verifyCodePopView.setItemViewClick(verifyClick);
                    } else {
                        String tip = getString(R.string.dlg_delte_bank_account_desrict);
                        new CustomDialog.Builder(mContext).setTitle(R.string.dlg_title_cancel).setMessage(tip)
                                .setNegativeButton(R.string.dlg_delete_right, null)
                                .setPositiveButton(R.string.dlg_delete_left, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The offline path calls the delete with isOnlineDel=false
                                        // and whatever mobileNum and verifyCode the fields
                                        // currently hold.
                                        deleteBankAccount(bankAccount, false);
                                    }
                                }).create().show();
                    }
                    break;
                case R.id.ll_about_house:
                    Intent intent = new Intent(mContext, BankAboutHouseActivity.class);
                    // The current list and aboutAll are passed to the picker so it can show the
                    // existing selection; the result comes back under result_house.
                    intent.putExtra("houses", (Serializable) currHouses);
                    intent.putExtra("aboutAll", aboutAll);
                    startActivityForResult(intent, result_house);
                    break;
            }

        }
    };


    private VerifyCodePopView verifyCodePopView;
    /**
     * The popup reports the confirmed number and code; boo mirrors the flag the popup was created
     * with, true from the delete button and false from the save path.
     */
    VerifyCodePopView.VerifyClick verifyClick = new VerifyCodePopView.VerifyClick() {
        @Override
        public void viweOnclick(String number, String verify_code, boolean boo) {
            mobileNum = number;
            verifyCode = verify_code;
            if (boo) {
                deleteBankAccount(bankAccount, true);
            } else {
                saveOrUpdate();
            }

        }
    };

    //删除银行账号
    private void deleteBankAccount(final BankAccount ba, final boolean isOnlineDel) {
        // The progress dialog opened here is closed by the handler when message 3 arrives,
        // whatever the result.
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse res = UserApi.deleteBankAccount(ba, isOnlineDel, mobileNum, verifyCode);
                // The local row is removed only after the server reports SUCCESS; if the local
                // delete fails the result is rewritten to DbException so the handler treats it as
                // an error.
                if ("SUCCESS".equals(res.resultCode)) {
                    if (!UserDao.delete(ba)) {
                        res.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(3);
                msg.obj = res;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 保存或者更新数据之前做验证
     */
    private void checkData() {
        // --------------------不能重复点击----------------------------
        if (AppUtils.isFastDoubleClick())
            return;
        // validate shows its own message and focuses the missing field, so nothing further is done
        // here on failure.
        if (!validate()) // 验证错误时返回
            return;
        // For example, a new account with the toggle off saves directly, while an existing account
        // that is already online always needs a code, even if the toggle was switched off.
        if ((bankAccount == null && tb_online.isChecked()) || (bankAccount != null && (bankAccount.getIsOnline() == 1 || tb_online.isChecked()))) {// 新增上线或者更改线上信息
            verifyCodePopView = new VerifyCodePopView(mContext, mobileNum, false);
            verifyCodePopView.showAtLocation(tv_head_middle, Gravity.CENTER, 0, 0);
            verifyCodePopView.setItemViewClick(verifyClick);
        } else {
            saveOrUpdate();
        }
    }

    /**
     * The choice depends only on whether an account was passed in, not on isEdit.
     */
    private void saveOrUpdate() {
        if (bankAccount == null) {
            addBankAccount();
        } else {
            updateBankAccount();
        }
    }

    private void addBankAccount() {
        // The account is built on the main thread from the views before the background thread
        // starts, so the thread never reads the views.
        final BankAccount newBA = getBankAccount();
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse res = UserApi.addBankAccount(newBA, isOnline, mobileNum, verifyCode);
                if ("SUCCESS".equals(res.resultCode)) {
                    // The server response supplies BankId and SortNo, and they are set before the
                    // local insert so the local record carries the server's id.
                    int id = AppUtils.getIdByJson(res.content, "BankId");
                    int sort = AppUtils.getIdByJson(res.content, "SortNo");
                    newBA.setBankId(id);
                    newBA.setSortNo(sort);
                    if (!UserDao.addBankAccount(newBA)) {
                        res.resultCode = "DbException";
                    }
                }
                // Message 1 marks an add; it is always sent, so the handler closes the progress
                // dialog even when the call failed.
                Message msg = handler.obtainMessage(1);
                msg.obj = res;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void updateBankAccount() {
        // Built from the current form, keeping the original id and sort number copied in
        // getBankAccount.
        final BankAccount newBA = getBankAccount();
        showProcessDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppApi.AppApiResponse res = UserApi.updateBankAccount(newBA, isOnline, mobileNum, verifyCode);
                if ("SUCCESS".equals(res.resultCode)) {
                    // As with add and delete, a local write failure after server success turns the
                    // result into DbException.
                    if (!UserDao.updateBankAccount(newBA)) {
                        res.resultCode = "DbException";
                    }
                }
                Message msg = handler.obtainMessage(2);
                msg.obj = res;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch views. The what codes are 1 for add, 2 for update and 3 for delete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closed first so the progress dialog disappears on both success and error.
            closeProcessDialog();
            AppApi.AppApiResponse res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(res.resultCode)) {
                switch (msg.what) {
                    case 1:
                        // Broadcasts the matching action so other screens listening for it can
                        // refresh before this one finishes.
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BankaccountAdd");
                        finish();
                        break;
                    case 2:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BankAccountUpdate");
                        finish();
                        break;
                    case 3:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.BankaccountDelete");
                        finish();
                        break;
                }
                // The verification popup is dismissed only on success, so after an error it stays
                // open for another attempt.
                if (verifyCodePopView != null) verifyCodePopView.dismiss();
            } else {
                // Every non-SUCCESS code, including DbException set by the worker threads, goes to
                // the BaseActivity error handler.
                handleError(res);
            }
        }
    };

    /**
     * Builds a new account from the form rather than changing the original. Account number, payee
     * and branch start empty and are filled only for the types that use them, so a WeChat account,
     * for example, saves an empty payee and branch.
     */
    private BankAccount getBankAccount() {
        BankAccount ba = new BankAccount();
        if (bankAccount != null) {
            ba.setBankId(bankAccount.getBankId());
            ba.setSortNo(bankAccount.getSortNo());
        }
        ba.setBankType(bankType);
        ba.setBankAccount("");
        ba.setPayee("");
        ba.setBranchName("");
        // The online flag comes from the toggle, so an account saved while the online row is
        // hidden keeps whatever state the toggle holds.
        ba.setIsOnline(tb_online.isChecked() ? 1 : 0);
        switch (bankType) {
            case 0:
                ba.setBankName(getString(R.string.text_bank_account_other));
                break;
            case 1:
                ba.setBankName(etBankAccountBankName.getText().toString());
                // Spaces added by the display format are removed, e.g. "6222 0212 3456" is saved
                // as "622202123456".
                ba.setBankAccount(etBankAccountNum.getText().toString().replace(" ", ""));
                ba.setPayee(etBankAccountOwner.getText().toString().trim());
                ba.setBranchName(etBankAccountBankBranchName.getText().toString());
                break;
            case 2:
                ba.setBankName(getString(R.string.text_bank_account_wechat));
                ba.setBankAccount(etBankAccountWechat.getText().toString());
                break;
            case 3:
                ba.setBankName(getString(R.string.text_bank_account_alipay));
                ba.setBankAccount(etBankAccountAlipay.getText().toString());
                break;
        }
        ba.setHouses(currHouses);
        ba.setRemark(etBankAccountRemark.getText().toString());
        ba.setBankCardUrl(bankCardPath);
        return ba;
    }

    /**
     * Checks the required fields for the current type in order and stops at the first empty one; a
     * type outside 0 to 3 passes without checks.
     */
    boolean validate() {
        switch (bankType) {
            case 0:
                // The "other" type has no account field, so the remark is its only required input.
                if (StringUtils.isEmpty(etBankAccountRemark.getText().toString())) {
                    showMessgeDialog(0, R.string.error_bank_account_remark_empty);
                    etBankAccountRemark.requestFocus();
                    return false;
                }
                break;
            case 1:
                // For bank cards the order is holder name, then number, then bank name; the branch
                // name is optional.
                if (StringUtils.isEmpty(etBankAccountOwner.getText().toString())) {
                    showMessgeDialog(0, R.string.error_bank_account_owner_empty);
                    etBankAccountOwner.requestFocus();
                    return false;
                }
                if (StringUtils.isEmpty(etBankAccountNum.getText().toString())) {
                    showMessgeDialog(0, R.string.error_bank_account_num_empty);
                    etBankAccountNum.requestFocus();
                    return false;
                }
                if (StringUtils.isEmpty(etBankAccountBankName.getText().toString())) {
                    showMessgeDialog(0, R.string.error_bank_account_bank_name_empty);
                    etBankAccountBankName.requestFocus();
                    return false;
                }
                break;
            case 2:
                if (StringUtils.isEmpty(etBankAccountWechat.getText().toString())) {
                    showMessgeDialog(0, R.string.error_bank_account_wechat_empty);
                    etBankAccountWechat.requestFocus();
                    return false;
                }
                break;
            case 3:
                if (StringUtils.isEmpty(etBankAccountAlipay.getText().toString())) {
                    showMessgeDialog(0, R.string.error_bank_account_alipay_empty);
                    etBankAccountAlipay.requestFocus();
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Shows only the input group for the current type. The online row appears only for bank cards
     * and only when the caller passed isOnline=true.
     */
    private void setViweVisable() {
        switch (bankType) {
            case 0:
                // For type 0 the whole content frame is hidden, leaving only the remark and common
                // rows.
                frContent.setVisibility(View.GONE);
                ll_online.setVisibility(View.GONE);
                break;

            case 1:
                frContent.setVisibility(View.VISIBLE);
                llBank.setVisibility(View.VISIBLE);
                if (isOnline) {
                    ll_online.setVisibility(View.VISIBLE);
                } else {
                    ll_online.setVisibility(View.GONE);
                }
                llWechat.setVisibility(View.GONE);
                llAlipay.setVisibility(View.GONE);
                break;
            case 2:
                frContent.setVisibility(View.VISIBLE);
                llBank.setVisibility(View.GONE);
                ll_online.setVisibility(View.GONE);
                llWechat.setVisibility(View.VISIBLE);
                llAlipay.setVisibility(View.GONE);
                break;
            case 3:
                frContent.setVisibility(View.VISIBLE);
                llBank.setVisibility(View.GONE);
                ll_online.setVisibility(View.GONE);
                llWechat.setVisibility(View.GONE);
                llAlipay.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous house list and card number stay
        // as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case result_house:
                    // Both the list and aboutAll are replaced; if the picker returns a null list,
                    // the old label text is left on screen while currHouses becomes null.
                    currHouses = (List<House>) data.getSerializableExtra("houses");
                    aboutAll = data.getBooleanExtra("aboutAll", false);
                    if (currHouses != null) {
                        String houName = "";
                        for (House house : currHouses) {
                            houName += house.getHouseName() + ", ";
                        }
                        tv_about_house.setText(StringUtils.toStr(houName));
                    }
                    break;
                case result_scan:
                    // The card preview is hidden first and shown again only after a crop succeeds.
                    iv_bank.setVisibility(View.GONE);
                    if (data != null) {
                        BankCardInfo mCardResult = (BankCardInfo) data.getSerializableExtra("bankcardinfo");
                        if (mCardResult != null) {
                            try {
                                String num = mCardResult.getNum();
                                bankCardPath = mCardResult.getImgPath();
                                // The field is flagged with setIsSend(true) before the scanned
                                // number is written, while the paste path in the receiver sets it
                                // to false.
                                etBankAccountNum.setIsSend(true);
                                etBankAccountNum.setText(StringUtils.formatBankNum(num));
                                if (!StringUtils.isEmpty(bankCardPath)) {
                                    // Any bitmap left from an earlier scan is recycled before
                                    // decoding the new image, and the full image is recycled again
                                    // once the crop has been made.
                                    if (bmp != null) {
                                        bmp.recycle();
                                        bmp = null;
                                    }
                                    bmp = BitmapFactory.decodeFile(mCardResult.getImgPath());
                                    // rect holds left, top, width and bottom: the crop height is
                                    // rect[3]-rect[1]. The width is clipped to the image, e.g.
                                    // with an image 1000 wide, left 100 and width 950, 100+950
                                    // exceeds 1000, so the width becomes 900.
                                    int[] rect = mCardResult.getNumRect();
                                    if (rect[0] + rect[2] > bmp.getWidth()) {
                                        rect[2] = bmp.getWidth() - rect[0];
                                    }
                                    Bitmap bitmapNew = Bitmap.createBitmap(bmp, rect[0], rect[1], rect[2], rect[3] - rect[1]);
                                    iv_bank.setImageBitmap(bitmapNew);
                                    iv_bank.setVisibility(View.VISIBLE);
                                    if (bmp != null) {
                                        bmp.recycle();
                                        bmp = null;
                                    }
                                } else {
                                    iv_bank.setImageURI(null);
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            Tools.Toast_S(mContext, "图片对比度低或背景复杂，请重拍!");
                        }
                    } else {
                        Tools.Toast_S(mContext, "图片对比度低或背景复杂，请重拍!");
                    }
                    break;
            }
        }
    }

    /**
     * Full scan image kept only between decoding and cropping; it is set back to null after use so
     * a later scan does not reuse it.
     */
    private Bitmap bmp = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is created in onCreate, so this check only matters if the activity is
        // destroyed before registration happens.
        if (addReceiver != null)
            super.unregisterReceiver(addReceiver);
    }

    AddReceiver addReceiver = null;

    /**
     * Looks up a bank by number prefix and writes its name into the bank-name field. It returns
     * true when nothing was filled (no match or a blank name), which tells the caller to keep
     * searching, and false once the name is set.
     */
    private boolean getBankCode(String num) {
        boolean resetT = true;
        BankCode bankCode = UserDao.getBankNameByBin(num);
        if (bankCode == null) {
            return resetT;
        }
        if (!StringUtils.isEmpty(bankCode.getBankName())) {
            etBankAccountBankName.setText(bankCode.getBankName());
            resetT = false;
        }
        return resetT;
    }

    private void registeReceiver() {
        addReceiver = new AddReceiver();
        // Listens for three actions handled by AddReceiver: a pasted or bulk-entered number, a
        // number typed in the field, and the camera request.
        super.registerReceiver(addReceiver, "brivario.project.rentalhouse.app.common.Constants.BankaccountNumUpdate",
                "brivario.project.rentalhouse.app.common.Constants.BankaccountNumCopy",
                "brivario.project.rentalhouse.app.utils.CAMERA");
    }

    private class AddReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The number arrives in the "bin" extra for both number actions; the camera action
            // does not use it.
            String num = intent.getStringExtra("bin");
            switch (action) {
                case "brivario.project.rentalhouse.app.common.Constants.BankaccountNumCopy": //银行卡号粘贴，或者块输入
                    try {
                        if (StringUtils.isEmpty(num)) return;
                        etBankAccountNum.setIsSend(false);
                        // Numbers shorter than 5 characters are neither formatted nor looked up.
                        if (num.length() < 5) return;
                        etBankAccountNum.setText(StringUtils.formatBankNum(num));
                        // The lookup starts with at most 10 characters and drops one each round
                        // until a bank name is found, e.g. a 16-digit number tries its first 10
                        // digits, then 9, then 8, and so on.
                        int substrl = num.length() >= 10 ? 10 : num.length();
                        boolean resetT = true;
                        // shorten the prefix until a known bank BIN matches
                        while (resetT) {
                            num = num.substring(0, substrl);
                            substrl--;
                            resetT = getBankCode(num);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.BankaccountNumUpdate": //银行卡号编辑输入
                    // Typed input is looked up once with the value as received, without
                    // shortening.
                    getBankCode(num);
                    break;
                case "brivario.project.rentalhouse.app.utils.CAMERA":
                    // Reached through this broadcast rather than straight from the scan icon; the
                    // scanner's result returns to onActivityResult as result_scan.
                    Intent scanIntent = new Intent(mContext, BankScanActivity.class);
                    startActivityForResult(scanIntent, result_scan);
                    break;
            }

        }
    }

}
