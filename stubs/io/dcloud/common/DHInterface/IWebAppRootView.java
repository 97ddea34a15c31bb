// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.DHInterface;

import android.view.View;

/** Holds the view a running web app shows. */
public interface IWebAppRootView {
    View obtainMainView();
}
