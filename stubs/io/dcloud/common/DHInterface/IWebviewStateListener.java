// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.DHInterface;

/**
 * Told how a started web app's page goes: -1 with the IWebview when it is made, 3 with the load
 * progress, 1 when loaded.
 */
public interface IWebviewStateListener {
    Object onCallBack(int type, Object args);
}
