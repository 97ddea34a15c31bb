/*
 * Manages how a landlord receives rent: a QR payment-code image, a list of bank accounts, an
 * Alipay binding and a phone-verification switch for online rent. onCreate starts worker threads
 * that load the online-pay status from the server, the stored user and the locally stored bank
 * accounts. Results return to the UI thread either through runOnUiThread or through the Handler,
 * whose message codes pick the update: 2 QR code saved, 3 account deleted, 4 accounts loaded, 7
 * Alipay unbound. A receiver registered in onCreate and unregistered in onDestroy drives the image
 * pick and upload steps and refreshes accounts and Alipay state on the actions it listens for.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fangliju.enterprise.gallerypick.config.GalleryConfig;
import com.fangliju.enterprise.gallerypick.config.GalleryPick;
import com.fangliju.enterprise.gallerypick.inter.IHandlerCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.WebViewActivity;
import brivario.project.rentalhouse.app.activity.me.onlineRent.BindAlipayActivity;
import brivario.project.rentalhouse.app.adapter.BankAdapter;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.UserApi;
import brivario.project.rentalhouse.app.callBack.ActivityResultCallback;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.dao.UserDao;
import brivario.project.rentalhouse.app.entity.AlipayInfo;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.entity.Picture;
import brivario.project.rentalhouse.app.entity.UserInfo;
import brivario.project.rentalhouse.app.entity.UserInfoEntity;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.PermissionUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.utils.glide.ShowImageUtils;
import brivario.project.rentalhouse.app.widgets.EmptyStatusView;
import brivario.project.rentalhouse.app.widgets.RecyclerViewLinearLayoutManager;
import brivario.project.rentalhouse.app.widgets.RvSwipeItemLayout;
import brivario.project.rentalhouse.app.widgets.dialog.CustomAlertDialog;
import brivario.project.rentalhouse.app.widgets.wxyt.WanXiangUtils;

/**
 * 收款方式
 */
@ContentView(R.layout.activity_qr_code)
public class PayMethodActivity extends BaseActivity {

    /**
     * Path list handed to the gallery picker config in initGallery.
     */
    private List<String> images = new ArrayList<>();
    private CustomAlertDialog dialog;
    private Context context;
    /**
     * Holds the picked local path, then the uploaded image's URL, or an empty string when the code
     * is being removed; message 2 stores whatever it holds as the user's QR code.
     */
    private String picPath;
    private IHandlerCallBack iHandlerCallBack;
    private GalleryConfig galleryConfig;
    private UserInfo userInfo;
    @ViewInject(R.id.iv_code)
    ImageView iv_code;
    @ViewInject(R.id.esv_empty)
    EmptyStatusView esv_empty;
    @ViewInject(R.id.rv_accounts)
    RecyclerView rv_accounts;
    @ViewInject(R.id.iv_alipay)
    ImageView iv_alipay;
    @ViewInject(R.id.tv_open_ol_rents)
    TextView tv_open_ol_rents;
    @ViewInject(R.id.tv_online_account)
    TextView tv_online_account;
    @ViewInject(R.id.sw_verify)
    Switch sw_verify;
    @ViewInject(R.id.tv_verify_label)
    TextView tv_verify_label;
    /**
     * Picture of the upload in progress; the UploadSucceed branch of the receiver reads its URL,
     * so upLoadWxyt must have set it first.
     */
    Picture pic;
    /**
     * Local copy of the server's phone-verification flag; updateIsVerifyAccount sends its negation
     * and flips it only after a SUCCESS reply.
     */
    private boolean isVerifyAccount;
    private int bankType;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views; the progress
     * dialog is closed for every message, including message 4, which opens none.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final android.os.Message msg) {
            closeProcessDialog();
            AppApi.AppApiResponse response = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(response.resultCode)) {
                switch (msg.what) {
                    // Copies temps into the list the adapter already holds rather than replacing
                    // it, then shows the empty view only when zero accounts were loaded.
                    case 4:
                        bankAccounts.clear();
                        bankAccounts.addAll(temps);
                        bankAdapter.notifyDataSetChanged();
                        esv_empty.setVisibility(temps.size() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 2:
                        if (TextUtils.isEmpty(picPath)) {
                            Tools.Toast_S("收款码删除成功");
                        } else {
                            if (!TextUtils.isEmpty(userInfo.getWXPayQRCode())) {
                                Tools.Toast_S("收款码更换成功");
                            } else {
                                Tools.Toast_S("收款码添加成功");
                            }
                        }
                        userInfo.setWXPayQRCode(picPath);
                        UserDao.update(userInfo);
                        setQrImage();
                        break;
                    case 3:
                        // The account is already gone from the local store, so reloading from it
                        // refreshes the list.
                        loadAccounts();
                        break;
                    case 7:
                        // Setting status 0 makes setAlipayInfo show the unbound text and the open
                        // button.
                        alipayInfo.setStatus(0);
                        setAlipayInfo();
                        break;
                }
            } else {
                handleError(response);
            }
        }
    };
    /**
     * Starts as an empty object and is replaced once loadAliPay gets a SUCCESS reply.
     */
    private AlipayInfo alipayInfo = new AlipayInfo();

    /**
     * Status 1 shows the avatar and nickname; any other status hides the avatar. The button reads
     * open only for status 0, so any status other than 0 and 1 shows no avatar but the close
     * label.
     */
    private void setAlipayInfo() {
        if (null == alipayInfo) {
            return;
        }
        if (alipayInfo.getStatus() == 1) {
            ShowImageUtils.showImageViewToCircle(context, alipayInfo.getAvatar(), iv_alipay, R.drawable.ic_buy_alipay, 10);
            iv_alipay.setVisibility(View.VISIBLE);
            tv_online_account.setText(alipayInfo.getNickName());
            // The wider left padding, 70dp against 16dp in the unbound case, moves the nickname
            // right while the avatar is visible.
            tv_online_account.setPadding(Tools.dip2px(context, 70), 0, 0, 0);
        } else {
            iv_alipay.setVisibility(View.GONE);
            tv_online_account.setText("通过支付宝收款、账单自动到账");
            tv_online_account.setPadding(Tools.dip2px(context, 16), 0, 0, 0);
        }
        tv_open_ol_rents.setText(alipayInfo.getStatus() == 0 ? "开通" : "关闭");
    }

    /**
     * The list created here is shared with BankAdapter, so later updates must change it in place
     * for notifyDataSetChanged to show them.
     */
    private void initAdapter() {
        bankAccounts = new ArrayList<>();
        bankAdapter = new BankAdapter(context, bankAccounts, null, true);
        rv_accounts.setAdapter(bankAdapter);
        bankAdapter.setOnItemChildClickListener(itemViewClick);
        rv_accounts.setNestedScrollingEnabled(false);
    }

    private BankAdapter bankAdapter;
    List<BankAccount> bankAccounts;

    /**
     * Views are injected before anything touches them and context is set before initView uses it.
     * loadAliPay may finish the screen at once when there is no network; the receiver is
     * registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        context = this;
        initHead();
        initView();

        loadAliPay(false);
        loadUserInfo();
        initGallery();
        loadAccounts();
        registReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("收款方式");
        btn_head_right.setText("说明");
    }

    private void initView() {
        rv_accounts.setLayoutManager(new RecyclerViewLinearLayoutManager(context));
        rv_accounts.addOnItemTouchListener(new RvSwipeItemLayout.OnSwipeItemTouchListener(context));
        // When verification is off, the bound phone is checked before turning it on; when on,
        // turning it off needs confirmation first.
        tv_verify_label.setOnClickListener((v) -> {
            if (!isVerifyAccount) {
                getBindPone();
            } else {
                new MaterialDialog.Builder(context)
                        .title("关闭在线支付")
                        .content("关闭之后租客将无法在线支付房租\n关闭后支持再次打开")
                        .positiveText(R.string.close)
                        .onPositive(((dialog, which) -> updateIsVerifyAccount()))
                        .negativeText(R.string.dlg_bt_cancel)
                        .show();
            }
        });
        initAdapter();
    }

    /**
     * Fetches the user from the server off the main thread, strips the +86 prefix and trims; an
     * empty number leads to the bind-phone dialog, any other turns verification on.
     */
    private void getBindPone() {
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.getUserInfo();
            this.runOnUiThread(() -> {
                if ("SUCCESS".equals(response.resultCode)) {
                    UserInfoEntity infoEntity = UserInfoEntity.objectFromData(AppUtils.getStrByJson(response.content, "UserInfo"));
                    mobileNumber = infoEntity.getMobileNumber().replace("+86", "").trim();
                    if (TextUtils.isEmpty(mobileNumber)) {
                        showBindPhone();
                    } else {
                        updateIsVerifyAccount();
                    }
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    /**
     * The dialog cannot be dismissed by tapping outside, and cancelling closes the whole screen,
     * so the user either binds a phone or leaves.
     */
    private void showBindPhone() {
        new MaterialDialog.Builder(context)
                .title("绑定手机号")
                .content("先绑定手机号才能打开手机验证")
                .positiveText(R.string.text_bind_phone_now)
                .onPositive((dialog, which) -> {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("turnSetPass", false);
                    startActivity(PhoneBindActivity.class, bundle);
                })
                .negativeText(R.string.dlg_bt_cancel).onNegative((dialog, which) -> finish())
                .cancelable(false)
                .show();
    }

    /**
     * isForce true skips the phone verification screen; the BindAlipay branch of the receiver
     * passes true. Without network the screen finishes before any request.
     */
    private void loadAliPay(boolean isForce) {
        if (!PatternUtils.NetWork(this)) {
            Tools.Toast_S("网络异常！请稍后再试");
            finish();
            return;
        }
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.getOnlinePayInfo();
            runOnUiThread(() -> {
                if (response.resultCode.equals("SUCCESS")) {
                    isVerifyAccount = AppUtils.getIdByJson(response.content, "IsVerifyAccount") == 1;
                    alipayInfo = AlipayInfo.objectFromData(AppUtils.getStrByJson(response.content, "AlipayInfo"));
                    sw_verify.setChecked(isVerifyAccount);
                    // The verification screen opens only when verification is on, the load is not
                    // forced and the Config check returns true; cancelling it closes this screen,
                    // success leaves it open.
                    if (isVerifyAccount && !isForce && Config.olRentVerifyTimeLessThan24()) {
                        startActivityForResult(OlRentsPhoneActivity.class, null, 0, new ActivityResultCallback() {
                            @Override
                            public void onSuccess(Intent data) {
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                    }
                    // Runs whether or not the verification screen was started, so the Alipay row
                    // is filled behind it.
                    setAlipayInfo();
                } else {
                    handleError(response);
                    finish();
                }
            });
        }).start();
    }

    /**
     * Sends the opposite of the current flag and flips the local copy and the switch only after a
     * SUCCESS reply; turning it off also clears Config's stored verify time.
     */
    private void updateIsVerifyAccount() {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.updateIsVerifyAccount(!isVerifyAccount);
            runOnUiThread(() -> {
                closeProcessDialog();
                if (response.resultCode.equals("SUCCESS")) {
                    isVerifyAccount = !isVerifyAccount;
                    sw_verify.setChecked(isVerifyAccount);
                    if (!isVerifyAccount) {
                        Config.cleanOlRentVerifyTime();
                        Tools.Toast_S("已关闭手机验证");
                    } else {
                        Tools.Toast_S("已开启手机验证");
                    }
                } else {
                    handleError(response);
                }
            });
        }).start();
    }

    /**
     * Reads the stored user on a worker thread; when none is stored the screen finishes, so
     * setQrImage never sees a null user on this path.
     */
    private void loadUserInfo() {
        new Thread(() -> {
            userInfo = UserDao.getUser();
            runOnUiThread(() -> {
                if (null == userInfo) {
                    finish();
                    return;
                }
                setQrImage();
            });
        }).start();
    }

    /**
     * An empty stored code hides the image, leaving the background view as the place to tap for
     * adding one.
     */
    private void setQrImage() {
        if (TextUtils.isEmpty(userInfo.getWXPayQRCode())) {
            iv_code.setVisibility(View.GONE);
        } else {
            iv_code.setVisibility(View.VISIBLE);
            ShowImageUtils.showImageViewToCircle(context, userInfo.getWXPayQRCode(), iv_code, R.drawable.ic_pic_add_def, 8);
        }
    }

    /**
     * Single selection without camera; onSuccess takes only the first path and starts the upload
     * at once, so a pick alone changes nothing on the server.
     */
    private void initGallery() {
        iHandlerCallBack = new IHandlerCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> photoList) {
                picPath = photoList.get(0);
                upLoadWxyt();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }
        };
        galleryConfig = GalleryPick.getInstance()
                .getGalleryConfig()
                .getBuilder()
                .iHandlerCallBack(iHandlerCallBack)
                .pathList(images)
                .isOpenCamera(false)
                .multiSelect(false)
                .build();
    }

    /**
     * Reads the local accounts on a worker thread and posts message 4 with a SUCCESS response
     * built here, so the handler's success branch always runs for it.
     */
    private void loadAccounts() {
        new Thread(() -> {
            temps = UserDao.getBanks();
            android.os.Message m = handler.obtainMessage(4);
            m.obj = new AppApi.AppApiResponse("SUCCESS", null);
            handler.sendMessage(m);
        }).start();
    }


    private List<BankAccount> temps = new ArrayList<>();

    /**
     * Bound by xUtils to the listed view ids.
     */
    @Event({R.id.v_qr_bg, R.id.btn_head_right, R.id.iv_add_account, R.id.ll_head_left, R.id.tv_open_ol_rents})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
            case R.id.v_qr_bg:
                // With no code yet, a permission request starts the pick, and the receiver's
                // storage action opens the gallery; with a code, a menu offers replacing or
                // removing it.
                if (TextUtils.isEmpty(userInfo.getWXPayQRCode())) {
                    PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
                } else {
                    showUpLoadDialog();
                }
                break;
            case R.id.btn_head_right:
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "说明");
                intent.putExtra("webUrl", "https://help.example/pay-online.html");
                startActivity(intent);
                break;
            case R.id.iv_add_account:
                selectBankType();
                break;
            case R.id.tv_open_ol_rents:
                if (alipayInfo.getStatus() == 0) {
                    startActivity(BindAlipayActivity.class);
                } else {
                    // The dialog callback's value is parsed as an integer and only 0 leads to
                    // unbinding.
                    DialogUtils.showSureOrCancelDialog(this, "关闭在线支付", "关闭之后租客将无法在线支付房租\n关闭后支持再次打开", R.string.text_mark_sure_close, new DialogUtils.CallBack() {
                        @Override
                        public void callBack(Object obj) {
                            if (Integer.parseInt(obj.toString()) == 0) {
                                unbindAlipay();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Sends the server reply to the handler as message 7, which resets the Alipay row on success
     * or reports the error.
     */
    private void unbindAlipay() {
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.UnBindAlipay();
            android.os.Message m = handler.obtainMessage(7);
            m.obj = response;
            handler.sendMessage(m);
        }).start();
    }

    /**
     * Menu tag 0 starts a new pick; any other tag clears picPath and saves the empty code, which
     * message 2 reports as a removal.
     */
    private void showUpLoadDialog() {
        dialog = new CustomAlertDialog.Builder(context)
                .addMenus(R.array.upload_code, view -> {
                    if (Integer.valueOf(view.getTag().toString()) == 0) {
                        PermissionUtils.checkAndRequestPermission(context, PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE);
                    } else {
                        picPath = "";
                        setQrCode();
                    }
                    // The dialog field is assigned before the menu can be tapped, so it is set
                    // when this dismiss runs after either choice.
                    dialog.dismiss();
                }).create();
        dialog.show();
    }

    /**
     * Each upload gets a random UUID id and the current time as order number. This screen learns
     * the result only through the receiver's UploadSucceed and UploadFailed actions, and the
     * progress dialog stays up until one of them or message 2 closes it.
     */
    public void upLoadWxyt() {
        showProcessDialog("正在上传...");
        pic = new Picture();
        pic.setId(UUID.randomUUID().toString());
        pic.setPath(picPath);
        pic.setOrderNum(System.currentTimeMillis());
        new Thread(() -> new WanXiangUtils(null, pic, context).upLoad()).start();
    }

    private void setQrCode() {
        // The image and the stored code change only when message 2 comes back with SUCCESS, so a
        // failed save keeps the old code on show.
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.setPayQRCode(picPath);
            android.os.Message m = handler.obtainMessage(2);
            m.obj = response;
            handler.sendMessage(m);
        }).start();
    }

    /**
     * The picked index is 0-based and shifted by one, with 4 mapped to 0: the first item gives 1,
     * the fourth gives 4 and so type 0. A null account with isEdit true opens the add screen
     * empty.
     */
    private void selectBankType() {
        DialogUtils.showItemSelect(context, R.string.text_receipt_path,
                getResources().getStringArray(R.array.bank_account_type),
                which -> {
                    int type = (int) which + 1;
                    bankType = type == 4 ? 0 : type;
                    Intent intent = new Intent(context, BankAccountAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bankAccount", null);
                    intent.putExtras(bundle);
                    intent.putExtra("bankType", bankType);
                    intent.putExtra("isEdit", true);
                    startActivity(intent);
                });
    }

    /**
     * Opens the same screen as adding, but with the account last tapped in the list.
     */
    private void actionDetail() {
        Intent intent = new Intent(context, BankAccountAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bankAccount", bankAccount);
        intent.putExtras(bundle);
        intent.putExtra("isEdit", true);
        startActivity(intent);
    }

    /**
     * Last tapped row, set by itemViewClick before the delete dialog or detail screen uses it.
     */
    BankAccount bankAccount = null;

    /**
     * The delete button asks for confirmation first; a tap on the row body opens the detail.
     */
    BaseQuickAdapter.OnItemChildClickListener itemViewClick = (adapter, view, position) -> {
        bankAccount = bankAccounts.get(position);
        switch (view.getId()) {
            case R.id.btn_del:
                DialogUtils.showDelDialog(context, getString(R.string.dlg_title_cancel), getString(R.string.dlg_delte_bank_account_desrict),
                        obj -> deleteBankAccount(bankAccount, false));
                break;
            case R.id.fl_content:
                actionDetail();
                break;
        }
    };

    /**
     * Deletes on the server first and then from the local store; if the local delete fails the
     * reply is marked DbException, so the handler reports an error instead of reloading.
     */
    private void deleteBankAccount(BankAccount bankAccount, final boolean isDouble) {
        showProcessDialog(null);
        new Thread(() -> {
            AppApi.AppApiResponse response = UserApi.deleteBankAccount(bankAccount, isDouble, "", "");
            if ("SUCCESS".equals(response.resultCode)) {
                if (!UserDao.delete(bankAccount)) {
                    response.resultCode = "DbException";
                }
            }
            android.os.Message m = handler.obtainMessage(3);
            m.obj = response;
            handler.sendMessage(m);
        }).start();
    }

    /**
     * Kept so onDestroy can unregister it; it stays null when registReceiver never ran.
     */
    Receiver receiver = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * BaseActivity's overload registers one receiver for every listed action.
     */
    private void registReceiver() {
        receiver = new Receiver();
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE",
                "brivario.project.rentalhouse.app.common.Constants.UploadSucceed",
                "brivario.project.rentalhouse.app.common.Constants.UploadFailed",
                "brivario.project.rentalhouse.app.common.Constants.BankAccountUpdate",
                "brivario.project.rentalhouse.app.common.Constants.BankaccountAdd",
                "brivario.project.rentalhouse.app.common.Constants.BankaccountDelete",
                "brivario.project.rentalhouse.app.common.Constants.AliPayVerifyPhone",
                "brivario.project.rentalhouse.app.common.Constants.BindAlipay");
    }


    private String mobileNumber;

    /**
     * Runs on the main thread, so it can touch views and dialogs directly.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mcontext, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.utils.WRITE_EXTERNAL_STORAGE":
                    // The gallery config is rebuilt with cropping each time the storage action
                    // arrives, then the picker opens on this screen.
                    galleryConfig.getBuilder()
                            .isOpenCamera(false)
                            .crop(true)
                            .build();
                    GalleryPick.getInstance().setGalleryConfig(galleryConfig).open((Activity) context);
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadSucceed":
                    // The local path is replaced by the uploaded image's URL before the save, so
                    // the server stores the URL.
                    picPath = pic.getWxutUrl();
                    setQrCode();
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.UploadFailed":
                    closeProcessDialog();
                    Tools.Toast_S("上传失败");
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.AliPayVerifyPhone":
                    // Verification was completed on another screen, so only the local flag and
                    // switch are updated, with no server call.
                    isVerifyAccount = true;
                    sw_verify.setChecked(isVerifyAccount);
                    break;
                case "brivario.project.rentalhouse.app.common.Constants.BindAlipay":
                    loadAliPay(true);
                    break;
                default:
                    // The remaining actions, bank account update, add and delete, all reload the
                    // local account list.
                    loadAccounts();
                    break;
            }
        }

    }
}
