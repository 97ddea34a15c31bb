// Stand-in for the DCloud 5+ SDK runtime (a web app host engine) as this app calls it: plain stand-in; written from the callers.
package io.dcloud.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import io.dcloud.common.DHInterface.IWebview;

/**
 * How a plug-in answers the page. With no script engine here, the last answer is kept so that
 * the caller of a plug-in method can read it back (getLastCallback).
 */
public class JSUtil {
    public static final int OK = 1;

    /** One answer: the page, the callback id, the message text, the status and the flags. */
    public static final class Callback {
        public final IWebview webview;
        public final String callbackId;
        public final String message;
        public final int status;
        public final boolean isJson;
        public final boolean keepCallback;

        Callback(IWebview webview, String callbackId, String message, int status, boolean isJson, boolean keepCallback) {
            this.webview = webview;
            this.callbackId = callbackId;
            this.message = message;
            this.status = status;
            this.isJson = isJson;
            this.keepCallback = keepCallback;
        }
    }

    private static volatile Callback lastCallback;

    /** The last answer given through execCallback, or null. */
    public static Callback getLastCallback() {
        return lastCallback;
    }

    /** The value a synchronous plug-in method returns to the page: the JSON text. */
    public static String wrapJsVar(JSONObject value) {
        return value == null ? "null" : value.toString();
    }

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean isJson, boolean keepCallback) {
        lastCallback = new Callback(webview, callbackId, message, status, isJson, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean isJson) {
        execCallback(webview, callbackId, message, status, isJson, false);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, String.valueOf(message), status, true, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, String.valueOf(message), status, true, keepCallback);
    }
}
