// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.DHInterface;

/** The web app engine handed to ICoreStatusListener. */
public interface ICore {
    interface ICoreStatusListener {
        void onCoreInitEnd(ICore core);

        void onCoreReady(ICore core);

        boolean onCoreStop();
    }
}
