/*
 * Bridges the io.dcloud engine to one ViewGroup: it initialises the SDK when the core is ready and
 * launches the "/apps/LandlordCollection" web app into rootView. The app starts only when both
 * events have happened, whichever comes second: onCoreInitEnd when a root is already set, or
 * setRootView when the core has already finished init. startWeb stops any running app first, adds
 * the app's main view invisibly when the webview is ready and shows it when the page reports
 * loaded. stopWeb and the app's onStop callback undo the launch.
 */
package brivario.project.rentalhouse.app.fragment.landlordCollection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView
{
	View splashView = null;
	IApp app = null;
	ProgressDialog pd = null;
	ViewGroup rootView;
	Activity activity;
	/**
	 * Set only by onCoreInitEnd; setRootView reads it to decide whether it must start the app
	 * itself.
	 */
	private boolean inited = false;
	
	public WebappModeListener(Activity act , ViewGroup root)
	{
		activity = act;
		rootView =root;
			
	}
	@Override
	public void onCoreInitEnd(ICore core) {
		// SDK引擎初始化完成回调
		inited = true;
		// A null root means setRootView has not run yet; that call will then start the app.
		if(rootView!=null){
			startWeb(null, "/apps/LandlordCollection");
		}
	}
	@Override
	public boolean onCoreStop()
	{
		return true;
	}
	@Override
	public void onCoreReady(ICore core){

		// Runs before init end; the SDK and all its features are set up before any web app is
		// started.
		SDK.initSDK(core);

		SDK.requestAllFeature();
	}

	@Override
	public Object onCreateSplash(Context arg0)
	{
		return null;
	}
	@Override
	public void onCloseSplash()
	{

	}
	public void setRootView(ViewGroup root){
		rootView = root;
		if(inited){
			startWeb(null, "/apps/LandlordCollection");
		}
	}
	public void startWeb(ViewGroup extroView, String url) {
		// Stopping the previous app first keeps at most one app tracked in app.
		if(app!=null)
			SDK.stopWebApp(app);
		app = SDK.startWebApp(activity, url, "{url:'http://www.baidu.com'}", new IWebviewStateListener(){
			@Override
			public Object onCallBack(int pType, Object pArgs) {
				switch (pType) {
					// Placed at index 0 and kept INVISIBLE so it sits under any existing children
					// until the page-loaded callback shows it.
					case -1: // webview ready: attach the hidden main view
								IWebview pWebview = (IWebview)pArgs;
								View a = pWebview.obtainApp().obtainWebAppRootView().obtainMainView();
								a.setVisibility(View.INVISIBLE);
								rootView.addView(a, 0);

						break;
					case 3: // loading progress
							if(pd != null){
								pd.setMessage(pArgs + "/100");
							}
						break;
					case 1: // page loaded: show the main view
							if(pd != null){
								pd.dismiss();
								pd = null;
							}
							if(app != null){
								// Reads the view through app rather than the callback's webview,
								// so it does nothing after stopWeb has cleared app.
								app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
							}

							Log.i(">>>>",Integer.toString(rootView.getWidth()));
							Log.i(">>>>",Integer.toString(rootView.getHeight()));
							Log.i(">>>>",Integer.toString(rootView.getChildCount()));
						break;
				}
				return null;
			}
		}, this);
		app.setIAppStatusListener(new IApp.IAppStatusListener() {
			@Override
			public void onPause(IApp pApp, IApp pNewApp) {

			}

			@Override
			public boolean onStop() {
				// Removes the app's main view from rootView when the SDK stops the app, and
				// returns false.
				rootView.removeView(app.obtainWebAppRootView().obtainMainView());
				return false;
			}

			@Override
			public String onStoped(boolean pMerge, String pArgs) {
				return "";
			}

			@Override
			public void onStart() {

			}
		});
	}

	public void stopWeb(){
		if(app!=null){
			SDK.stopWebApp(app);
			// Clearing app keeps a later startWeb from stopping the same app twice.
			app	= null;
		}
	}
}
