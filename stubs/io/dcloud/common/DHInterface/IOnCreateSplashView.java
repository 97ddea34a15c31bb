// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.DHInterface;

import android.content.Context;

/** Makes and closes the splash shown while a web app loads. */
public interface IOnCreateSplashView {
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
