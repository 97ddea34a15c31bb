// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.DHInterface;

/**
 * Base of a plug-in: the page calls its public methods by name with (IWebview, JSONArray args);
 * they answer through JSUtil.execCallback or their return value.
 */
public class StandardFeature {
}
