/*
 * Shows the online rent payment agreement page in a WebView. When the user agrees, it opens
 * BindAlipayActivity and closes itself; the back area only closes it. The web settings favour
 * cached content, small text and overview-width layout.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.activity.me.onlineRent.BindAlipayActivity;

/**
 * 使用在线交租的协议
 */
public class OlRentsAgreement extends BaseActivity implements View.OnClickListener
{
    private WebView wv_system_notice;
    private WebSettings settings;
    private String URL;
    Button btn_agree;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ol_rents_agreement);
        mContext = this;
        initHead();
        initView();
    }

    @Override
    public void initHead()
    {
        super.initHead();
        tv_head_middle.setText("在线交租使用协议");
        ll_head_left.setOnClickListener(this);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView()
    {
        wv_system_notice = (WebView) findViewById(R.id.wv_system_notice);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_agree.setOnClickListener(this);
        settings = wv_system_notice.getSettings();
        settings.setSupportZoom(true); // 支持缩放
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
        settings.setTextSize(WebSettings.TextSize.SMALLER);// 设置webview字体大小
        settings.setLoadWithOverviewMode(true);// 自适应屏幕


        // The current time is appended as a query string so each visit requests a distinct URL,
        // which a cache entry from an earlier visit will not match despite
        // LOAD_CACHE_ELSE_NETWORK.
        URL = "https://api.rental.example/pay-online.html?" + System.currentTimeMillis();
        wv_system_notice.loadUrl(URL);

        wv_system_notice.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loads clicked links inside this WebView instead of leaving them to another app;
                // returning true marks the navigation as handled here.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_agree:
                // Finishing after starting the next screen removes the agreement from the back
                // stack, so going back from the bind screen skips it.
                startActivity(BindAlipayActivity.class);
                finish();
                break;
            case R.id.ll_head_left:
                finish();
                break;
        }

    }
}
