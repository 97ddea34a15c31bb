/*
 * Shows a web preview of a rental listing for the room id passed in the `roomId` extra. It uses a
 * `WebView` with JavaScript enabled and zoom disabled, and a progress bar follows page loading.
 * Links starting with "tel:" go to the system, and every other link loads in the same view. The
 * back key steps back through the web history before it closes the screen.
 */
package brivario.project.rentalhouse.app.activity.house;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

/**
 * 出租发布预览
 */
public class ForRentPerActivity extends BaseActivity {
    private Context mContext;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String roomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        roomId = getIntent().getStringExtra("roomId");
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        ll_head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_head_middle.setText("发布预览");
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebSettings settings = mWebView.getSettings();
        // The preview page needs JavaScript; `SINGLE_COLUMN` and overview mode fit the page to the
        // screen width, as zoom is turned off.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);

        // Mixed content mode exists only from API 21. It lets the https page load http images,
        // but no http scripts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden when loading completes and shown again as soon as a later load
                // reports progress below 100.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // 设置webView
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A "tel:" link cannot load in a `WebView`, so it is passed as an `ACTION_VIEW`
                // intent to whichever app handles phone numbers.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    // All other links load in this `WebView`, so a link never opens an outside
                    // browser.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels the load, and the page is not shown.
                handler.cancel();
            }
        });
        // The room id is added as a query parameter of the page route; if the extra is missing,
        // Java's string concatenation inserts the text "null".
        mWebView.loadUrl("https://pay.rentalapp.example/web/dist/index.html#/houseInfo?roomId=" + roomId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key first steps back through pages opened in the `WebView`, and it finishes
            // the activity only when there is no history left.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
