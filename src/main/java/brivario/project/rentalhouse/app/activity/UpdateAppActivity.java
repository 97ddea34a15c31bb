/*
 * Shows a fixed web page inside the app and keeps navigation within it. Web links load in the same
 * WebView, file links are ignored, and any other scheme is handed to the system as a view intent;
 * the back key walks the WebView's history before leaving the screen.
 */
package brivario.project.rentalhouse.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brivario.project.rentalhouse.app.R;

/*
    APP内部显示网页界面
 */
public class UpdateAppActivity extends Activity {

    private WebView wv_version_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_page);
        Init();
    }

    private void Init(){
        wv_version_update = (WebView) findViewById(R.id.wv_version_update);
        // Without this client, tapped links would leave the app; webViewClient decides every link
        // below.
        wv_version_update.setWebViewClient(new webViewClient());
        wv_version_update.loadUrl("http://m.app-update.example/");

        wv_version_update.getSettings().setJavaScriptEnabled(true);
        // Local file access is switched off, in line with the client refusing file links.
        wv_version_update.getSettings().setAllowFileAccess(false);

        wv_version_update.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key press with history to return to is consumed; returning false
                // lets the activity handle back normally and close.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_version_update.canGoBack()) {
                        wv_version_update.goBack(); // goBack()表示返回WebView的上一页面
                        return true;
                    }
                }
                return false;
            }
        });
    }

    class webViewClient extends WebViewClient{
        //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //如果不需要其他对点击链接事件的处理返回true，否则返回false
            if(url.toLowerCase().startsWith("http")||url.toLowerCase().startsWith("https")){
                view.loadUrl(url);
            }
            else if(url.toLowerCase().startsWith("file")){
                // 网页中的本地文件链接不打开
            }
            else{
                // Other schemes, for example a "tel:" link, go to whichever app handles a VIEW
                // intent for that URI; a failure such as no such app is caught and the tap does
                // nothing.
                try {
                    String text = url;
                    Uri uri = Uri.parse(text);
                    Intent    intent = new Intent("android.intent.action.VIEW", uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
            // Always true, so the WebView never loads a URL by itself; web links were already
            // loaded explicitly above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
