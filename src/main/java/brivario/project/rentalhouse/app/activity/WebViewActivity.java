/*
 * Loads one page from the intent into an embedded WebView whose settings allow JavaScript, DOM
 * storage, zoom and a wide viewport fitted to the screen. onCreate builds the head, configures the
 * view and starts the load, and onBackPressed and the head's back area then share one rule for
 * leaving.
 */
package brivario.project.rentalhouse.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivario.project.rentalhouse.app.R;

/**
 * Shows a web page inside the app: extras "title" (header text) and "webUrl". Links open in the
 * same view; back goes back in the page history first.
 */
public class WebViewActivity extends BaseActivity {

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
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Loading the URL here and returning true keeps every followed link in this WebView
        // instead of passing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra("webUrl");
        // Without a "webUrl" extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initHead() {
        super.initHead();
        String title = getIntent().getStringExtra("title");
        tv_head_middle.setText(title == null ? "" : title);
        btn_head_right.setVisibility(View.GONE);
        // Sends the head's back area through onBackPressed, so it also steps back through the page
        // history before closing.
        ll_head_left.setOnClickListener(v -> onBackPressed());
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
