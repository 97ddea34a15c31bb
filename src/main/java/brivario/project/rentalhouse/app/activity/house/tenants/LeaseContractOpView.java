/*
 * Base activity for acting on one electronic lease contract picked from a list. A child-click
 * listener records the tapped contract and routes to preview, signing notice, share, delete, edit,
 * cancel or sign. ElecContractApi calls run on plain background threads and post their
 * AppApiResponse to one Handler, tagged by code: 2 cancel, 3 delete, 4 sign link, 99 send sign
 * message, 100 contract detail. The handler closes the progress dialog, then acts per code on a
 * SUCCESS result or passes the response to handleError. The actions read the contract fields set
 * by the listener or the detail lookup, so these must be set before any action runs.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.house.CustomerRequestBindActivity;
import brivario.project.rentalhouse.app.appapi.AppApi;
import brivario.project.rentalhouse.app.appapi.ElecContractApi;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.entity.Customer;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.entity.Owner;
import brivario.project.rentalhouse.app.utils.DialogUtils;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.popupWindow.ShareFunctionPopView;

public class LeaseContractOpView extends BaseActivity {
    /**
     * Message code for the contract detail lookup; it must stay equal to the handler's case 100.
     */
    private static final int getContractDetail = 100;
    public String customerId;
    public int ownerId;
    public boolean isOwner;
    public Context mContext = this;
    /**
     * Indexed by adapter position in the click listener, so it must hold the same items in the
     * same order as the adapter's data.
     */
    public List<LeaseContractItem> contracts = new ArrayList<>();
    public int leaseContractId;
    public String downloadPdfUrl;
    public String viewPDDUrl;
    public LinearLayout ll_content;
    LeaseContractItem item;

    /**
     * Copies the tapped contract's id and PDF URLs into fields before the switch, so every action
     * below works on that contract.
     */
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = (adapter, view, position) -> {
        item = contracts.get(position);
        leaseContractId = item.getLeaseContractId();
        viewPDDUrl = item.getViewPDFUrl();
        downloadPdfUrl = item.getDownloadPDFUrl();
        switch (view.getId()) {
            //预览
            case R.id.cl_content:
                actionPreView();
                break;
            //通知签署
            case R.id.tv_notice:
                actionNotice();
                break;
            //分享
            case R.id.tv_send:
                showPopSend(view);
                break;
            //删除
            case R.id.tv_del:
                showDialogDel();
                break;
            //编辑
            case R.id.tv_edit:
                actionDraft();
                break;
            //作废
            case R.id.tv_cancel:
                showDialogCancel();
                break;
            //签署
            case R.id.tv_sign:
                // path 0 tells the sign-link reply to open the signing screen; it is also sent to
                // the server with the request.
                path = 0;
                getSignUrl();
                break;
            default:
                break;

        }
    };

    /**
     * 预览
     */
    private void actionPreView() {
        // Passes the whole item as a Serializable, so it must be set first, by a click or by the
        // detail reply.
        Bundle bundle = new Bundle();
        bundle.putSerializable("leaseContractItem", item);
        startActivity(LeaseContractPreviewActivity.class, bundle);
    }

    /**
     * 删除
     */
    public void showDialogDel() {
        // The delete runs only from the dialog callback; the progress dialog stays up until the
        // handler's code 3 reply closes it.
        DialogUtils.showDelDialog(mContext, "提醒", "是否删除", aBoolean -> {
            showProcessDialog(null);
            new Thread(() -> {
                AppApi.AppApiResponse response = ElecContractApi.delDraft(leaseContractId);
                Message message = handler.obtainMessage(3);
                message.obj = response;
                handler.sendMessage(message);
            }).start();
        });
    }

    public void showDialogCancel() {
        // Same flow as delete, but the reply uses code 2, which on success only signals
        // CancelLeaseContract and shows no toast.
        DialogUtils.showDelDialog(mContext, "作废合同", "作废后电子合同无法再进行签署，已经使用的合同份数不退回", aBoolean -> {
            showProcessDialog(null);
            new Thread(() -> {
                AppApi.AppApiResponse response = ElecContractApi.cancelLeaseContract(leaseContractId);
                Message message = handler.obtainMessage(2);
                message.obj = response;
                handler.sendMessage(message);
            }).start();
        });
    }

    /**
     * 通知签署
     */
    public void actionNotice() {
        // Sends both customerId and ownerId, unlike actionDraft, which sends only one of them.
        Intent intent = new Intent(mContext, NoticeCustomerSignActivity.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("ownerId", ownerId);
        intent.putExtra("leaseContractId", leaseContractId);
        startActivity(intent);
    }

    /**
     * Popup, customer and owner are kept as fields because the worker thread writes customer and
     * owner and the UI-thread runnable then reads them.
     */
    private ShareFunctionPopView sharePopView;
    Customer customer = null;
    Owner owner = null;

    /**
     * 发送
     */
    public void showPopSend(View view) {
        // Built on the calling thread, so it uses downloadPdfUrl as the listener set it for this
        // tap.
        String content = "在线签署成功，点击" + downloadPdfUrl + "查看合同";

        // Only one of the two is loaded: the customer when customerId is non-empty, otherwise the
        // owner by ownerId.
        new Thread(() -> {
            if (!TextUtils.isEmpty(customerId)) {
                customer = CustomerDao.getById(customerId);
            } else {
                owner = OwnerDao.getOwnerById(ownerId);
            }
            runOnUiThread(() -> {
                // A customerId with no stored customer closes this screen instead of opening the
                // popup.
                if (!TextUtils.isEmpty(customerId) && customer == null) {
                    Tools.Toast_S("未找到当前租客，请刷新后再试");
                    finish();
                    return;
                } else if (ownerId != 0 && owner == null) {
                    Tools.Toast_S("未找到当前业主，请刷新后再试");
                    finish();
                    return;
                }

                // The customer wins when loaded; for example, a customer named Li gives the title
                // "Li-电子合同".
                String title = customer != null ? customer.getName() : owner.getOwnerName();
                title += "-电子合同";
                String phone = customer != null ? customer.getPhone() : owner.getMobleNumber();
                // A missing phone becomes an empty string before it is handed to the SMS content.
                phone = TextUtils.isEmpty(phone) ? "" : phone;

                sharePopView = new ShareFunctionPopView(this, title, "房东利器");
                sharePopView.setWXContent(title, "在线签署成功，点击查看合同。", downloadPdfUrl, null, "");
                sharePopView.setQQContent(title, "在线签署成功，点击查看合同。", downloadPdfUrl,
                        "https://rentalapp.example/images/Logo186.jpg",
                        "");
                sharePopView.setSmsContent(phone, content, "");
                sharePopView.showItem(false, true, true, false, true);
                // The extra item shows only when there is no owner, and its click sends the
                // signing message through sendWJZ.
                if (ownerId == 0) {
                    sharePopView.showWjz();
                    sharePopView.setItemViewClick(view1 -> sendWJZ());
                }
                sharePopView.showPopupWindow(view, 0, 10);
            });
        }).start();
    }

    /**
     * Created as a field, so it runs its messages on the looper of the thread that built the
     * activity, where UI calls are allowed.
     */
    Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            // Closes the progress dialog for every reply, including replies to requests that never
            // opened one.
            closeProcessDialog();
            AppApi.AppApiResponse _res = (AppApi.AppApiResponse) msg.obj;
            if ("SUCCESS".equals(_res.resultCode)) {
                switch (msg.what) {
                    // Cancel and delete signal their action names through the BaseActivity
                    // sendBroadcast helper.
                    case 2:
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract");
                        break;
                    case 3:
                        Tools.Toast_S("删除成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.DelLeaseContract");
                        break;
                    case 4:
                        // signUrl is stored in a field because actionSign reads it from there.
                        signUrl = AppUtils.getStrByJson(_res.content, "signUrl");
                        // Any other path keeps the link but does not open the signing screen.
                        if (path == 0) {
                            actionSign();
                        }
                        break;
                    case 99:
                        // An empty qrCodeUrl means the message was sent; otherwise MSG and the QR
                        // link go to the bind-customer dialog.
                        String msg2 = AppUtils.getStrByJson(_res.content.toString(), "MSG");
                        String qrCodeUrl = AppUtils.getStrByJson(_res.content.toString(), "qrCodeUrl");
                        if (TextUtils.isEmpty(qrCodeUrl)) {
                            Tools.Toast_S("发送成功");
                        } else {
                            bindCustomer(msg2, qrCodeUrl);
                        }
                        break;
                    case 100:
                        // Rebuilds item from the "LeaseContract" JSON, previews it, then closes
                        // this screen.
                        item = LeaseContractItem.objectFromData(AppUtils.getStrByJson(_res.content,
                                "LeaseContract"));
                        actionPreView();
                        finish();
                        break;
                }
            } else {
                // A failed sign-link reply closes the screen unless its Status is 1; either way
                // handleError still runs.
                if (msg.what == 4 && (AppUtils.getIdByJson(_res.content, "Status") != 1)) {
                    finish();
                }
                handleError(_res);
            }
        }
    };
    /**
     * Sign-link mode, sent with the request and checked when the reply arrives; the click listener
     * sets it to 0.
     */
    int path;
    String signUrl;

    /**
     * 获取签署链接
     */
    public void getSignUrl() {
        new Thread(() -> {
            // The reply is handled under code 4; unlike delete and cancel, no progress dialog is
            // shown here.
            AppApi.AppApiResponse response = ElecContractApi.getContractExiSign(leaseContractId, path);
            Message message = handler.obtainMessage(4);
            message.obj = response;
            handler.sendMessage(message);
        }).start();

    }

    /**
     * 签署
     */
    private void actionSign() {
        Intent intent = new Intent(mContext, LeaseContractSignActivity.class);
        intent.putExtra("customerId", customerId);
        intent.putExtra("ownerId", ownerId);
        intent.putExtra("leaseContractId", leaseContractId);
        intent.putExtra("signUrl", signUrl);
        startActivity(intent);
    }

    /**
     * 编辑
     */
    public void actionDraft() {
        Intent intent = new Intent(mContext, LeaseContractDraftActivity.class);
        // The draft screen gets only the customerId when it is non-empty, otherwise only the
        // ownerId.
        if (!TextUtils.isEmpty(customerId)) {
            intent.putExtra("customerId", customerId);
        } else {
            intent.putExtra("ownerId", ownerId);
        }
        intent.putExtra("leaseContractId", leaseContractId);
        startActivity(intent);
    }

    private void sendWJZ() {
        showProcessDialog(null);
        new Thread(() -> {
            // Sends an empty string as the second argument; the reply goes to code 99.
            AppApi.AppApiResponse response = ElecContractApi.sendSignMessage(leaseContractId, "");
            Message message = handler.obtainMessage(99);
            message.obj = response;
            handler.sendMessage(message);
        }).start();
    }

    public void getContractById() {
        new Thread(() -> {
            AppApi.AppApiResponse response = ElecContractApi.getContractById(leaseContractId);
            // Uses the current leaseContractId, so it must be set before the call; the reply
            // replaces item and opens the preview.
            Message message = handler.obtainMessage(getContractDetail);
            message.obj = response;
            handler.sendMessage(message);
        }).start();

    }

    private void bindCustomer(String msg2, String qrCodeUrl) {
        // The callback ignores its Boolean and opens the bind screen with the current customerId
        // and the QR link.
        DialogUtils.showBindCustomer(mContext, "提醒", msg2, aBoolean -> {
            Bundle bundle = new Bundle();
            bundle.putString("customerId", customerId);
            bundle.putString("qrCodeUrl", qrCodeUrl);
            startActivity(CustomerRequestBindActivity.class, bundle);
        });
    }
}
