/*
 * Shows one of two agreement pages in a WebView, chosen by the "agreementType" extra. 0, the
 * default, shows the terms page from AppApi with its title; any other value shows the online
 * rent-collection agreement. Links tapped inside the page open in the same WebView, and tapping
 * the head's left area closes the screen.
 */
package brivario.project.rentalhouse.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.appapi.AppApi;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {
    private WebView wv_system_notice;
    private WebSettings settings;
    private String URL;
    private int agreementType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_agreement);
        agreementType = getIntent().getIntExtra("agreementType",0);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        if (agreementType == 0){
            tv_head_middle.setText("房东利器使用条款");
        } else {
            tv_head_middle.setText("在线收租协议");
        }
        ll_head_left.setOnClickListener(this);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {
        wv_system_notice = (WebView) findViewById(R.id.wv_system_notice);
        settings = wv_system_notice.getSettings();
        settings.setSupportZoom(true);
        // Cache-first loading: a stored copy is used when one exists, and the network only when
        // none does.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setTextSize(WebSettings.TextSize.SMALLER);
        settings.setLoadWithOverviewMode(true);
        if(agreementType == 0) {
            URL = AppApi.URL_USER_REGISTER_AGREEMENT;
        } else {
            // Adding the current time makes each URL unique, so the cache-first mode finds no
            // earlier copy of this page.
            URL = "https://interface57.rental.example/pay-online.html?" + System.currentTimeMillis();
        }
        wv_system_notice.loadUrl(URL);
        //在当前WebView中打开页面内的链接
        wv_system_notice.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link in this WebView keeps navigation inside
                // the app instead of handing it to another app.
                view.loadUrl(url); //使用当前WebView处理跳转
                return true;       //true表示此事件在此处被处理，不需要再广播
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only ll_head_left is given this listener, so any click here closes the screen.
        finish();
    }
}
