/*
 * Loads a contract signing page in a WebView and closes once the page reports that signing
 * succeeded. onCreate reads the customer id, owner id, contract id and sign URL from the intent,
 * sets the header and step view, configures the WebView, and exposes a CallJs object to the page
 * under the name android. It also registers for the ContractLessorSign broadcast. When the page
 * calls signSuccess, a background thread calls the owner or customer DAO. The UI thread then shows
 * a toast, broadcasts ContractLessorSign and finishes, and that broadcast also reaches the preview
 * screen's receiver, which closes it too.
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
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseFragmentActivity;
import brivario.project.rentalhouse.app.dao.CustomerDao;
import brivario.project.rentalhouse.app.dao.OwnerDao;
import brivario.project.rentalhouse.app.utils.Tools;
import brivario.project.rentalhouse.app.widgets.ViewLeaseContractStep;

/**
 * 合同签名页面
 */
@ContentView(R.layout.activity_lease_contract_sign)
public class LeaseContractSignActivity extends BaseFragmentActivity {
    @ViewInject(R.id.wv_preview)
    WebView mWebView;

    @ViewInject(R.id.progressBar)
    ProgressBar mProgressBar;
    @ViewInject(R.id.view_step)
    ViewLeaseContractStep view_step;
    String customerId;
    int ownerId, leaseContractId;
    String signUrl;
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        customerId = getIntent().getStringExtra("customerId");
        // ownerId defaults to 0, and this value is the test used throughout: nonzero means the
        // signer is an owner, while 0 means a customer identified by customerId.
        ownerId = getIntent().getIntExtra("ownerId", 0);
        leaseContractId = getIntent().getIntExtra("leaseContractId", 0);
        signUrl = getIntent().getStringExtra("signUrl");
        initHead();
        initView();
        registerReceiver();
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("签署合同");
    }

    private void initView() {
        // Passes true for an ownerId such as 12, and false for the default 0.
        view_step.changeValueByOwner(ownerId != 0);
        initWebView();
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
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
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
                // As in the preview screen, tel: links go to the system, and every other URL stays
                // in this WebView.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the load, so the sign page does not open over an
                // invalid certificate.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // The bridge is added before loadUrl, so the sign page loaded next can call
        // window.android.signSuccess.
        mWebView.addJavascriptInterface(new CallJs(), "android");
        mWebView.loadUrl(signUrl);
    }

    @Event({R.id.ll_head_left})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head_left:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            super.unregisterReceiver(receiver);
    }

    Receiver receiver = null;

    //注册广播接收
    private void registerReceiver() {
        receiver = new Receiver();
        // Only ContractLessorSign is watched. signSuccess sends that same broadcast, so the screen
        // also closes when signing finishes here.
        super.registerReceiver(receiver, "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign");
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                //签署完成后退出
                case "brivario.project.rentalhouse.app.common.Constants.ContractLessorSign":
                    finish();
                    break;

            }
        }
    }


    //是否已回调过签署成功
    private boolean isCall = false;

    /**
     * js控制
     */
    public class CallJs {

        /**
         * Page script calls this on a WebView background thread, not the UI thread, which is why
         * the UI work is posted with runOnUiThread. The isCall flag lets only the first call
         * through, so a page that reports success twice causes one DAO call, one toast and one
         * broadcast. The data argument is not read.
         */
        @JavascriptInterface
        public void signSuccess(String data) {
            if (!isCall) {
                isCall = true;
                new Thread(() -> {
                    // The DAO call runs off the UI thread and follows the ownerId rule: ownerId 0
                    // calls CustomerDao with customerId, and any other value calls OwnerDao with
                    // ownerId.
                    if (ownerId == 0)
                        CustomerDao.SingleEC(customerId);
                    else
                        OwnerDao.SingleEC(ownerId);
                    // Toast, broadcast and finish run only after the DAO call returns, so
                    // listeners such as the preview screen close after it completes.
                    runOnUiThread(() -> {
                        Tools.Toast_S("签署成功");
                        sendBroadcast("brivario.project.rentalhouse.app.common.Constants.ContractLessorSign");
                        finish();
                    });
                }).start();
            }

        }
    }

}
