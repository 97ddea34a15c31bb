/*
 * Shows a lease contract's preview page in a WebView and uses the contract's status and flags to
 * decide which step indicator, header button and bottom actions appear. onCreate reads the
 * LeaseContractItem extra into inherited fields (owner or customer id, contract id, preview and
 * download URLs) and into local state. It then builds the header and views, loads the preview URL
 * and registers a broadcast receiver. Clicks hand off to actions inherited from
 * LeaseContractOpView. Broadcasts from other screens close this screen, reload the preview, or
 * refetch the contract under a new id, and the receiver is unregistered in onDestroy.
 */
package brivario.project.rentalhouse.app.activity.house.tenants;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.entity.LeaseContractItem;
import brivario.project.rentalhouse.app.widgets.ViewLeaseContractStep;

/**
 * 预览合同
 */
@ContentView(R.layout.activity_lease_contract_preview)
public class LeaseContractPreviewActivity extends LeaseContractOpView {

    @ViewInject(R.id.wv_preview)
    WebView mWebView;

    @ViewInject(R.id.view_step)
    ViewLeaseContractStep view_step;
    @ViewInject(R.id.progressBar)
    ProgressBar mProgressBar;
    @ViewInject(R.id.ll_bottom)
    LinearLayoutCompat ll_bottom;

    @ViewInject(R.id.ll_content)
    LinearLayout ll_content;
    @ViewInject(R.id.tv_notice)
    TextView tv_notice;
    @ViewInject(R.id.tv_cancel)
    TextView tv_cancel;
    @ViewInject(R.id.tv_send)
    TextView tv_send;
    @ViewInject(R.id.tv_edit)
    TextView tv_edit;
    @ViewInject(R.id.tv_sign)
    TextView tv_sign;
    @ViewInject(R.id.tv_obsolete)
    TextView tv_obsolete;
    /**
     * isFromEdit marks the screen as opened from the editing flow: it hides the bottom bar and
     * turns the header button into a next step. isShowStep is true only for status 1 or 2.
     */
    boolean isFromEdit, isShowStep;
    LeaseContractItem contract;
    /**
     * Contract status copied from the item. In the shown code, 0 shows the void notice, 1 the edit
     * and header buttons, 2 the cancel button, and 3 the send button; 1 and 2 also show the step
     * view.
     */
    int status;
    String cancelTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Must run first, because every later call reads contract, status or the preview URL that
        // it sets.
        getParameters(getIntent());
        initHead();
        initView();
        loadWeb();
        registerReceiver();
    }

    private void getParameters(Intent intent) {
        // The extra is required: if it is missing, contract is null and the getIsOwner call below
        // throws.
        contract = (LeaseContractItem) intent.getSerializableExtra("leaseContractItem");
        isFromEdit = intent.getBooleanExtra("isFromEdit", false);

        isOwner = contract.getIsOwner();
        // For an owner, the tenant id string is parsed into the inherited int ownerId, so a
        // non-numeric id throws NumberFormatException. For a customer, the id is kept as a string
        // in customerId.
        if (isOwner)
            ownerId = Integer.parseInt(contract.getTenantId());
        else
            customerId = contract.getTenantId();

        leaseContractId = contract.getLeaseContractId();
        viewPDDUrl = contract.getViewPDFUrl();
        downloadPdfUrl = contract.getDownloadPDFUrl();
        status = contract.getStatus();
        cancelTime = contract.getCancelTime();
        isShowStep = status == 1 ||
                status == 2;
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("预览合同");
        // The header button shows only for status 1. Its label is next step when coming from edit
        // and delete otherwise, matching the two branches in onClick.
        btn_head_right.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        btn_head_right.setText(isFromEdit ? "下一步" : "删除");
    }

    private void initView() {
        view_step.setVisibility(isShowStep ? View.VISIBLE : View.GONE);
        view_step.changeValueByOwner(contract.getIsOwner());
        // For status 2 the step depends on whether the tenant has signed: a non-empty
        // tenantSignTime sets step 4, and null or empty sets step 3. Status 1 shows the view
        // without calling setStep.
        if (status == 2) {
            if (!TextUtils.isEmpty(contract.getTenantSignTime()))
                view_step.setStep(4);
            else
                view_step.setStep(3);
        }
        initWebView();
        initBottom();
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);
        // The preview is never served from the WebView cache, so each load fetches the document
        // again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+, compatibility mode lets an HTTPS page load some insecure subresources
            // instead of blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar. Any other value, for example 40, makes the bar
                // visible if needed and sets it to 40.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.VISIBLE != mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the system through ACTION_VIEW instead of being loaded;
                // returning true tells the WebView the URL has been handled.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                }
                // Every other URL loads in this same WebView, so links never leave the screen for
                // an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the request, so a page with an invalid certificate
                // does not load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void loadWeb() {
        mWebView.loadUrl(viewPDDUrl);
    }

    private void initBottom() {
        // The whole bar hides when coming from edit. Otherwise each button below is toggled on its
        // own by status or contract flags, so several can show at once.
        ll_bottom.setVisibility(isFromEdit ? View.GONE : View.VISIBLE);
        //草稿
        tv_edit.setVisibility(status == 1 &&
                contract.getTenantAuthentication() == 0 ? View.VISIBLE : View.GONE);
        //通知签约
        tv_notice.setVisibility(contract.isNoticeTenant() ? View.VISIBLE : View.GONE);
        // An owner contract gets the notify-owner label; any other contract gets notify-tenant.
        tv_notice.setText(contract.getIsOwner() ? "通知业主" : "通知租客");
        //取消合同
        tv_cancel.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        //我方签约
        tv_sign.setVisibility(contract.isLandLordSign() ? View.VISIBLE : View.GONE);
        //发送给租客
        tv_send.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        //作废合同
        tv_obsolete.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        tv_obsolete.setText("作废时间：" + cancelTime);
    }

    @Event({R.id.tv_notice, R.id.ll_head_left, R.id.tv_sign, R.id.tv_send, R.id.btn_head_right, R.id.tv_edit, R.id.tv_cancel, R.id.tv_sign})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;

            case R.id.btn_head_right:
                // From edit, the button runs the inherited notice action, closes the screen and
                // broadcasts ContractPreNext. finish only schedules the close, so the broadcast
                // after it is still sent.
                if (isFromEdit) {
                    actionNotice();
                    finish();
                    sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ContractPreNext");
                } else
                    showDialogDel();
                break;

            case R.id.tv_edit:
                actionDraft();
                break;
            case R.id.tv_notice:
                actionNotice();
                break;

            case R.id.tv_sign:
                path = 0;
                getSignUrl();
                break;

            case R.id.tv_cancel:
                showDialogCancel();
                break;

            case R.id.tv_send:
                showPopSend(v);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null only if registerReceiver never ran, so nothing unregistered is passed
        // to unregisterReceiver.
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    /**
     * Created in registerReceiver during onCreate and released in onDestroy.
     */
    Receiver receiver = null;

    //注册广播接收
    private void registerReceiver() {
        receiver = new Receiver();
        // Uses the inherited overload that takes a receiver followed by action strings. Each
        // action listed here has a matching case in Receiver.onReceive.
        super.registerReceiver(receiver,
                "brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.ContractCustomerSign",
                "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign",
                "brivario.project.rentalhouse.app.common.Constants.DelLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.ModifyLeaseContract",
                "brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn",
                "brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain"
        );
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign":
                case "brivario.project.rentalhouse.app.common.Constants.ContractCustomerSign":
                case "brivario.project.rentalhouse.app.common.Constants.CancelLeaseContract": //退出
                case "brivario.project.rentalhouse.app.common.Constants.DelLeaseContract"://删除了直接退出
                case "brivario.project.rentalhouse.app.common.Constants.ContractChangeAgain"://继续变更合同 退出
                    finish();
                    break;

                case "brivario.project.rentalhouse.app.common.Constants.ModifyLeaseContract": //修改合同了，重新设置合同预览Url
                    // The new URL also replaces the inherited viewPDDUrl field, so later uses of
                    // it see the modified contract.
                    viewPDDUrl = intent.getStringExtra("viewPDDUrl");
                    mWebView.loadUrl(viewPDDUrl);
                    break;

                case "brivario.project.rentalhouse.app.common.Constants.ContractChangeSyn"://合同变更后按新的合同id重新获取，没有id时退出
                    // The -1 default marks a missing id. An intent without leaseContractId ends
                    // the screen, while an id of 57 replaces the inherited leaseContractId, and
                    // getContractById refetches under it.
                    leaseContractId = intent.getIntExtra("leaseContractId", -1);
                    if (leaseContractId == -1)
                        finish();
                    else
                        getContractById();
                    break;
            }
        }
    }


}
