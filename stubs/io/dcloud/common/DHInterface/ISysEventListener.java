// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.DHInterface;

/** System events the host activity passes on to the engine. */
public interface ISysEventListener {
    enum SysEventType {
        onActivityResult, onKeyUp
    }
}
