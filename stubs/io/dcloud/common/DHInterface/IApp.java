// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.DHInterface;

/** A running web app. */
public interface IApp {
    IWebAppRootView obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    interface IAppStatusListener {
        void onPause(IApp app, IApp newApp);

        boolean onStop();

        String onStoped(boolean merge, String args);

        void onStart();
    }
}
