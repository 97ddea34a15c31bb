/*
 * Opens the authentication URL from the intent in an embedded WebView with JavaScript and DOM
 * storage enabled, and keeps all navigation inside it. The head's back area closes the screen at
 * once, while the system back key first walks the page history.
 */
package brivario.project.rentalhouse.app.activity.me.shop.ElecContract;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

/**
 * The e-contract provider's authentication page (extra "authUrl"; "authType" 0 is the
 * landlord's own authentication). The screen that opened it polls the authentication state
 * meanwhile, so this page only shows the web flow; back leaves it.
 */
public class ECWebAuthActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_agreement);
        initHead();
        webView = (WebView) findViewById(R.id.wv_system_notice);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Returning true after loading keeps each followed link in this view rather than handing
        // it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String authUrl = getIntent().getStringExtra("authUrl");
        // Without "authUrl" the page stays blank.
        if (authUrl != null) {
            webView.loadUrl(authUrl);
        }
    }

    @Override
    public void initHead() {
        super.initHead();
        tv_head_middle.setText("实名认证");
        btn_head_right.setVisibility(View.GONE);
        // Unlike the back key, this leaves straight away, whatever page the flow has reached.
        ll_head_left.setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
