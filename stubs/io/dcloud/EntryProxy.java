// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * The engine's entry for a host activity. onCreate reports the engine ready and initialised at
 * once; the activity's system events are not taken (onActivityExecute answers false).
 */
public class EntryProxy {
    private static EntryProxy instance;
    private final ICore.ICoreStatusListener listener;
    private final ICore core = new ICore() {
    };
    private boolean destroyed;

    private EntryProxy(ICore.ICoreStatusListener listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        instance = new EntryProxy(listener);
        return instance;
    }

    /** The proxy made by the last init, or null. */
    public static EntryProxy getInstnace() {
        return instance;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splash) {
        if (listener != null) {
            listener.onCoreReady(core);
            listener.onCoreInitEnd(core);
        }
    }

    public void destroy(Activity activity) {
        if (!destroyed) {
            destroyed = true;
            if (listener != null) {
                listener.onCoreStop();
            }
        }
    }

    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        return false;
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }
}
