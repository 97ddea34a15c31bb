// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.view.View;

/** The page that calls a plug-in; the host hands it in with each call. */
public interface IWebview {
    Activity getActivity();

    View obtainWebview();

    IApp obtainApp();
}
