// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/**
 * Starts and stops web apps. There is no web engine: a started app's root is an empty
 * FrameLayout, announced to the state listener (-1 with its IWebview, then 1 = loaded) after the
 * current message, as a real load would be.
 */
public class SDK {
    public enum IntegratedMode {
        WEBAPP
    }

    /**
     * Empty in this stub; the real SDK prepares its runtime with the given core before any app
     * starts.
     */
    public static void initSDK(ICore core) {
    }

    public static void requestAllFeature() {
    }

    /**
     * This stub ignores url and args, while the real SDK loads and runs the app found at url.
     */
    public static IApp startWebApp(final Activity activity, String url, String args,
                                   final IWebviewStateListener listener, final IOnCreateSplashView splash) {
        final WebApp app = new WebApp(activity);
        if (splash != null) {
            splash.onCreateSplash(activity);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (app.stopped) {
                return;
            }
            if (listener != null) {
                listener.onCallBack(-1, app.webview);
                listener.onCallBack(1, null);
            }
            if (splash != null) {
                splash.onCloseSplash();
            }
            if (app.statusListener != null) {
                app.statusListener.onStart();
            }
        });
        return app;
    }

    public static void stopWebApp(IApp app) {
        // Only apps made by startWebApp are stopped, and only once; a second call does nothing.
        if (app instanceof WebApp && !((WebApp) app).stopped) {
            WebApp webApp = (WebApp) app;
            webApp.stopped = true;
            if (webApp.statusListener != null) {
                webApp.statusListener.onStop();
                webApp.statusListener.onStoped(false, null);
            }
        }
    }

    private static final class WebApp implements IApp, IWebAppRootView {
        final FrameLayout root;
        final IWebview webview;
        IAppStatusListener statusListener;
        boolean stopped;

        WebApp(final Activity activity) {
            root = new FrameLayout(activity);
            root.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webview = new IWebview() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public View obtainWebview() {
                    return root;
                }

                @Override
                public IApp obtainApp() {
                    return WebApp.this;
                }
            };
        }

        @Override
        public IWebAppRootView obtainWebAppRootView() {
            return this;
        }

        @Override
        public View obtainMainView() {
            return root;
        }

        @Override
        public void setIAppStatusListener(IAppStatusListener listener) {
            statusListener = listener;
        }
    }
}
