/*
 * Shows the web page named by the "url" intent extra in a WebView, and keeps link navigation
 * inside that view. The header title comes from the "type" extra. A link starting with "tel:" is
 * handed to the system through an ACTION_VIEW intent; any other link loads in the same WebView.
 * The header's left button and the hardware back key both step back through the WebView history
 * first, and close the activity only when there is no earlier page.
 */
package brivario.project.rentalhouse.app.activity.find;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;

public class SupportingServiceActivity extends BaseActivity implements View.OnClickListener {

    private String url;
    private WebView wv_system_notice;
    private WebSettings settings;
    private int type;
    /**
     * Compared with the "type" extra, which defaults to 0 when absent, so a caller that omits it
     * gets the shop title rather than the help title.
     */
    public static int ONLINE_HELP = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register_agreement);
        url = getIntent().getStringExtra("url");
        type = getIntent().getIntExtra("type", 0);
        initHead();
        initView();
    }

    @Override
    public void initHead() {
        super.initHead();
        if (type == ONLINE_HELP)
            tv_head_middle.setText(getString(R.string.text_app_help));
        else
            tv_head_middle.setText(getString(R.string.text_fragment_find_shop_title));
        // This activity is the click listener, so a header-left tap goes through onClick and the
        // in-WebView back logic rather than finishing straight away.
        ll_head_left.setOnClickListener(this);
        btn_head_right.setVisibility(View.GONE);
    }

    private void initView() {

        wv_system_notice = (WebView) findViewById(R.id.wv_system_notice);
        settings = wv_system_notice.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        wv_system_notice.loadUrl(url);
        wv_system_notice.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //进行重写url拦截
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView that the URL was dealt with here, so it does
                // not also load a tel: link itself.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        //WebView栈内返回（如果前面已经进行了横跳，要返回到上一层）
        if (wv_system_notice.canGoBack())
            wv_system_notice.goBack();
        else
            finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //WebView栈内返回（如果前面已经进行了横跳，要返回到上一层）
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_system_notice.canGoBack()) {
            wv_system_notice.goBack();
            return true;
        }
        // Other keys, and back with no page to return to, get the default handling, which finishes
        // the activity on back.
        return super.onKeyDown(keyCode, event);
    }


}
