/*
 * Shows one news item in a WebView and lets the user share it through the Weixin and QQ share
 * managers. onCreate reads the intent extras, where the "id" extra is the page URL: initView loads
 * it, and both share paths send it as the shared link together with the title, description and
 * image. The header share button opens a popup whose buttons route back through the same click
 * listener. The Weixin path fetches a thumbnail on a worker thread and hands off to the
 * main-thread handler, which shares and closes the popup. The popView and thumb fields carry state
 * between those steps.
 */
package brivario.project.rentalhouse.app.activity.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.appapi.OperationLogApi;
import brivario.project.rentalhouse.app.share.QQShareManager;
import brivario.project.rentalhouse.app.share.WeixinShareManager;
import brivario.project.rentalhouse.app.utils.ImageUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * 资讯详情页
 */
public class DetailActivity extends BaseActivity {

	private String id;
	private String title;
	private String description;
	private String imageUrl;
	/**
	 * Defaults to true when the extra is absent; false hides the share button in initHead.
	 */
	private boolean isShare;
	private WebView mWebView;
	private ProgressBar bar;
	/**
	 * The popup currently shown, or null; closePopView and the popup's touch listener dismiss it
	 * and reset this to null.
	 */
	private PopupWindow popView;
	private WeixinShareManager wsm;
	private QQShareManager qsm;
	public ImageView iv_head_right;
	/**
	 * Written by the worker thread in sendWx or by the handler's fallback and read by the handler;
	 * once non-null it stays set for later shares from this screen.
	 */
	private Bitmap thumb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		description = getIntent().getStringExtra("description");
		imageUrl = getIntent().getStringExtra("imageUrl");
		isShare = getIntent().getBooleanExtra("isShare", true);

		// initHead relies on isShare already being read from the intent, and both calls need the
		// layout set above to find their views.
		initHead();
		initView();
	}

	/**
	 * Must run after setContentView and after isShare is read, because it looks up the header
	 * views and hides the share icon when sharing is off.
	 */
	@Override
	public void initHead() {
		super.initHead();
		tv_head_middle.setText("详情");
		iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
		ll_head_left.setOnClickListener(onClicklistener);
		iv_head_right.setOnClickListener(onClicklistener);
		if (!isShare) {
			iv_head_right.setVisibility(View.GONE);
		}

	}

	
	@SuppressWarnings("deprecation")
	private void initView() {

		wsm = WeixinShareManager.getInstance(this);
		qsm = QQShareManager.getInstance(this);
		mWebView = (WebView) findViewById(R.id.webview);
		bar = (ProgressBar) findViewById(R.id.detail_progressBar);
		WebSettings settings = mWebView.getSettings();
		// JavaScript is on, and wide viewport with overview mode fits the page to the screen
		// width, with pinch zoom allowed.
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		// Mixed-content mode exists only from Lollipop on; compatibility mode lets an HTTPS page
		// load some HTTP subresources such as images.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100; the bar is shown again on any value below 100, so a
				// new navigation after a finished load brings it back.
				if (newProgress == 100) {
					// 网页加载完成
					bar.setVisibility(View.INVISIBLE);
				} else {
					// 加载中
					if (View.INVISIBLE == bar.getVisibility())
						bar.setVisibility(View.VISIBLE);
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // tel: links are handed to a dialer through ACTION_VIEW, and every other URL is
			    // loaded in this same WebView; returning true in both cases stops the WebView's
			    // default handling.
			    if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else{
                    view.loadUrl(url);
                }
			    return  true;
            }

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling on any SSL error stops the load, so a page with a certificate problem
				// is not shown.
				handler.cancel();
			}
		});
		mWebView.setDownloadListener(new MyDownloadStart());
		// The id extra is treated as the URL to open; it is also the link passed to both share
		// paths.
		mWebView.loadUrl(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history and falls through to super only once there is no
		// page to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnClickListener onClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The header back button mirrors onKeyDown: step back in web history if possible, else
			// finish.
			case R.id.ll_head_left: {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
				else{
					DetailActivity.this.finish();
				}
				break;
			}
			case R.id.iv_head_right:

				createPopView(v);
				break;

			case R.id.tv_send_wxf:// 微信朋友圈
				sendWx(1);
				break;
			case R.id.tv_send_wx: // 微信
				sendWx(0);
				break;
			case R.id.tv_send_qq: // 腾讯QQ好友
				sendQQ();
				break;
			case R.id.tv_cancel:
				closePopView();
			default:
				break;
			}

		}

	};
	/**
	 * QQ 微信分享
	 */
	private PopupWindow createPopView(View parent) {
		PopupWindow pop = null;
		View mView = new View(this);
		View view = getLayoutInflater().inflate(R.layout.popview_bill_send,
				null, false);
		// A full-screen focusable popup; its root view's touch listener returns false, so it
		// dismisses the popup without consuming the touch.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popView = pop;
		pop.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup on older
		// Android versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popView != null && popView.isShowing()) {
					popView.dismiss();
					popView = null;
				}
				return false;
			}

		});
		// The popup is shown before its child views are configured, so the texts and listeners
		// below are set on the live content.
		pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 10);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_wx_send = (TextView) view.findViewById(R.id.tv_send_wx);
		TextView tv_qq_send = (TextView) view.findViewById(R.id.tv_send_qq);
		TextView tv_wxf_send = (TextView) view.findViewById(R.id.tv_send_wxf);
		TextView tv_sms_send = (TextView) view.findViewById(R.id.tv_send_sms);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_wx_send.setVisibility(View.VISIBLE);
		tv_qq_send.setVisibility(View.VISIBLE);
		tv_wxf_send.setVisibility(View.VISIBLE);
		// SMS is hidden, leaving three share targets plus cancel, all of which route back into
		// onClicklistener.
		tv_sms_send.setVisibility(View.GONE);
		tv_title.setText("分享");
		tv_wx_send.setText("微信分享");
		tv_qq_send.setText("QQ分享");
		tv_wxf_send.setOnClickListener(onClicklistener);
		tv_wx_send.setOnClickListener(onClicklistener);
		tv_qq_send.setOnClickListener(onClicklistener);
		tv_cancel.setOnClickListener(onClicklistener);
		// Returns the same popup that was stored in popView.
		return popView;
	}

	/**
	 * 微信发送
	 * 
	 * @param scene 0 为微信好友，1 为朋友圈
	 */
	private void sendWx(final int scene) {
		// The thumbnail download runs off the main thread; the result goes back through a handler
		// message with the scene in arg1, and the handler does the actual share.
		showProcessDialog("正在分享...");
		new Thread(new Runnable() {

			@Override
			public void run() {

				// With no image URL, thumb keeps its previous value, which may be null, so the
				// handler falls back to the launcher icon.
				if (!StringUtils.isEmpty(imageUrl)) {
					thumb = ImageUtils.shareWxImage(imageUrl);
				}
				Message msg = handler.obtainMessage(2);
				msg.arg1 = scene;
				handler.sendMessage(msg);
				closeProcessDialog();
			}
		}).start();

	}

	/** 配置交易订单号 */
	private String buildTransaction(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
						: type + System.currentTimeMillis();
	}

	/**
	 * 微信分享
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Without a thumbnail the launcher icon is used: its bitmap is stored in thumb while
			// the share itself is given the drawable resource id. Because thumb is then non-null,
			// a later share from this screen takes the bitmap branch.
			if (thumb == null) {
				thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				wsm.shareByWeixin(wsm.new ShareContentWebpage(title,description,id,R.drawable.ic_launcher), msg.arg1);
			}else{
				wsm.shareByWeixin(wsm.new ShareContentWebpage(title,description,id,thumb), msg.arg1);
			}
			// arg1 carries the scene from sendWx, which chooses both the share target and the log
			// entry text.
			if(msg.arg1 == 0){
				OperationLogApi.AddLog("微信分享资讯",null);
			}else {
				OperationLogApi.AddLog("微信朋友圈分享资讯",null);
			}
			closePopView();
		}
	};

	/**
	 * 发送QQ好友
	 */
	private void sendQQ() {
		// Falls back to a fixed logo image URL when the item has no image; unlike the Weixin path,
		// no thumbnail is downloaded here and the image URL is passed on directly.
		qsm.shareByQQ(this, qsm.new ShareContentWebpage(title,description,id,StringUtils.isEmpty(imageUrl)?"https://www.rental.example/images/Logo186.jpg":imageUrl), 1);
		OperationLogApi.AddLog("QQ分享资讯",null);
		closePopView();
	}
	/**
	 * Does nothing when no popup is showing; after a dismiss popView is null, so a second call is
	 * a no-op.
	 */
	private void closePopView() {
		if (popView != null && popView.isShowing()) {
			popView.dismiss();
			popView = null;
		}
	}


	/**
	 * Any download the page starts is handed to another app through ACTION_VIEW on the download
	 * URL instead of being saved here.
	 */
	class MyDownloadStart implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
									long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		// Reloads the page each time the screen pauses, for example when a share target or the
		// dialer opens on top.
		mWebView.reload();
		super.onPause();
	}

}
