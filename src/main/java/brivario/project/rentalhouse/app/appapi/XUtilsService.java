/*
 * Sends HTTP requests through the xUtils http module in two forms: blocking calls (postSync,
 * getSync), which both go through netRequest, and callback calls (post, get, downloadImagesByUrl).
 * The four API calls each add a fixed Version parameter and, when Config holds one, the
 * Access_Token. Alongside each request they build a readable log text in which the token is masked
 * as ***. The blocking path checks connectivity, reads Result and ReturnCode from the JSON reply,
 * and sends a local NETERROR broadcast on failure. The callback path reports failures through the
 * same onSuccess method, with a null raw body. Callers get the one shared instance from
 * getInstance.
 */
package brivario.project.rentalhouse.app.appapi;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import brivario.project.rentalhouse.app.activity.RentalHouseApplication;
import brivario.project.rentalhouse.app.common.AppUtils;
import brivario.project.rentalhouse.app.common.Config;
import brivario.project.rentalhouse.app.login.PatternUtils;
import brivario.project.rentalhouse.app.utils.CommonUtils;
import brivario.project.rentalhouse.app.utils.LogUtils;
import brivario.project.rentalhouse.app.utils.StringUtils;

public class XUtilsService {

    /**
     * volatile lets the double-checked lock in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile XUtilsService instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private static String REQUEST_TAG = "REQUEST:=====================================\n";
    private static String RESPONSE_TAG = "RESPONSE:=====================================\n";
    /**
     * Not used by async post/get, which keep their request text in locals captured by their callbacks.
     */
    String paramsStr = "";

    private XUtilsService() {
    }

    /**
     * The first check skips locking once the instance exists; the second check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static XUtilsService getInstance() {
        if (instance == null) {
            synchronized (XUtilsService.class) {
                if (instance == null) {
                    instance = new XUtilsService();
                }
            }
        }
        return instance;
    }


    /**
     * postSync(同步)请求
     *
     * @param url
     * @param params
     * @return
     */
    public AppApi.AppApiResponse postSync(String url, Map<String, Object> params) {
        String requestStr = "";
        // This local shadows the field of the same name, so each call builds its own log text.
        String paramsStr = "";
        final RequestParams requestParams = new RequestParams(url);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values that StringUtils.isEmpty reports as empty are sent as "" instead of
                // having toString called on them.
                if (StringUtils.isEmpty(entry.getValue())) {
                    requestParams.addBodyParameter(entry.getKey(), "");
                } else {
                    requestParams.addBodyParameter(entry.getKey(), entry.getValue().toString());
                }
                paramsStr += entry.getKey() + ":" + entry.getValue() + "\n";
            }
            // Version is written into the caller's map, which is changed by this call, so that the
            // GET_CODE signature below covers it; this only happens when the map was non-empty.
            params.put("Version", "9.8.4");
        }
        //添加访问属性token，提供接口识别是否登录(一般用作登录后操作时候验证登录)
        requestParams.addBodyParameter("Version", "9.8.4");
        paramsStr += "Version:" + "9.8.4" + "\n";
        if (!StringUtils.isEmpty(Config.getAccessToken())) {
            requestParams.addBodyParameter("Access_Token", Config.getAccessToken());
            paramsStr += "Access_Token: " + "***" + "\n";
        }
        //获取Code接口需要签名
        if (url.equals(AppApi.GET_CODE)) {
            // For GET_CODE the token is also put into params, and the signature is the upper-cased
            // digest of the key-sorted map. For {b=2, a=1} the signed text is
            // "Version=9.8.4&a=1&b=2&key=…" because uppercase 'V' sorts before lowercase letters.
            if (!StringUtils.isEmpty(Config.getAccessToken())) {
                params.put("Access_Token", Config.getAccessToken());
            }
            String secret = getSecretkey(sortMapByKey(params)).toUpperCase();
            requestParams.addBodyParameter("sign", secret);
            paramsStr += "sign:" + secret;
        }
        requestStr =
                REQUEST_TAG + url + "\n" + paramsStr;
        //发起请求
        return netRequest(requestParams, 0, requestStr);
    }

    //Map排序
    public Map<String, Object> sortMapByKey(Map<String, Object> map) {
        // Null or empty input gives null, not an empty map.
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The TreeMap keeps keys in comparator order; the entries come from a map, so no key
        // appears twice.
        Map<String, Object> sortMap = new TreeMap<String, Object>(
                new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * Gives the same order as String.compareTo, which compares UTF-16 code units; keys must be
     * non-null.
     */
    class MapKeyComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            return str1.compareTo(str2);
        }
    }

    /**
     * Joins entries as "k=v&" in the map's own iteration order, so callers pass the sorted map to
     * get a stable signature, then appends the key field and hashes with StringUtils.MD5.
     */
    private static String getSecretkey(Map<String, Object> params) {

        String requestStr = "";
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            requestStr += entry.getKey() + "=" + entry.getValue() + "&";
        }
        requestStr += "key=YOUR_SIGN_KEY";
        return StringUtils.MD5(requestStr);
    }

    /**
     * getSync(同步)请求
     *
     * @param url
     * @param params
     * @return
     */
    public AppApi.AppApiResponse getSync(String url, Map<String, Object> params) {
        // Same flow as postSync, but parameters go into the query string, there is no empty-value
        // handling and there is no signing.
        String requestStr = "";
        final RequestParams requestParams = new RequestParams(url);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value must be non-null, since toString is called on it directly.
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue().toString());
                requestStr += entry.getKey() + " = " + entry.getValue() + "\n";
            }
        }

        //添加访问属性token，提供接口识别是否登录(一般用作登录后操作时候验证登录)
        requestParams.addQueryStringParameter("Version", "9.8.4");
        requestStr += "Version = " + "9.8.4" + "\n";
        if (!StringUtils.isEmpty(Config.getAccessToken())) {
            requestParams.addQueryStringParameter("Access_Token", Config.getAccessToken());
            requestStr += "Access_Token = " + "***" + "\n";
        }
        String requestBaseStr =
                REQUEST_TAG + url + "\n" + requestStr;
        //发起请求
        return netRequest(requestParams, 1, requestBaseStr);
    }

    /**
     * 网络请求（postSync，getSync）
     *
     * @param requestParams
     * @param type
     * @param requestStr
     * @return
     */
    private AppApi.AppApiResponse netRequest(RequestParams requestParams, int type, String requestStr) {
        // type 0 sends a POST; any other value sends a GET.
        String result = "";
        AppApi.AppApiResponse appApiResponse = null;
        // When offline, this sends the NETERROR broadcast and returns a response carrying that
        // action string, without attempting the request or logging.
        if (!PatternUtils.NetWork(CommonUtils.getContext())) {
            Intent mIntent = new Intent("brivario.project.rentalhouse.app.common.Constants.NETERROR");
            LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance()).sendBroadcast(mIntent);
            appApiResponse = new AppApi.AppApiResponse("brivario.project.rentalhouse.app.common.Constants.NETERROR", null);
            return appApiResponse;
        }
        // 30-second read timeout, with up to 3 retries handled by xUtils.
        requestParams.setReadTimeout(30 * 1000);
        requestParams.setMaxRetryCount(3);
        try {
            if (type == 0) {
                result = x.http().postSync(requestParams, String.class);
            } else {
                result = x.http().getSync(requestParams, String.class);
            }
            // The raw body is handed to AppApi.CheckDbVersion before it is parsed.
            AppApi.CheckDbVersion(result);
            JSONObject jo = new JSONObject(result);
            String serverResult = "";
            // retCode stays 0 when ReturnCode is absent, so such a reply counts as success. For
            // example, {"Result":"ok"} gives ("ok", raw), while {"ReturnCode":3} goes to the code
            // constructor with the raw body.
            int retCode = 0;
            if (jo.has("Result"))
                serverResult = jo.getString("Result");
            if (jo.has("ReturnCode")) {
                retCode = jo.getInt("ReturnCode");
            }
            if (retCode != 0) {
                appApiResponse = new AppApi.AppApiResponse(retCode, result);
            } else {
                appApiResponse = new AppApi.AppApiResponse(serverResult, result);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = e.getMessage();
            Intent mIntent = new Intent("brivario.project.rentalhouse.app.common.Constants.NETERROR");
            LocalBroadcastManager.getInstance(RentalHouseApplication.getInstance()).sendBroadcast(mIntent);
            appApiResponse = new AppApi.AppApiResponse(e.getMessage() + "", null);
        }
        // This runs on both the success and failure paths; result then holds either the reply or
        // the exception message.
        LogUtils.e(StringUtils.formatJson(requestStr + RESPONSE_TAG + result));
        return appApiResponse;
    }

    /**
     * 回调
     */
    public interface XCallBack {
        /**
         * One method receives both outcomes; on an error the raw body is null and the first
         * argument holds the exception message.
         */
        void onSuccess(AppApi.AppApiResponse appApiResponse);
    }

    /**
     * 下载回调
     */
    public interface XDownLoadCallBack extends XCallBack {
        /**
         * Progress hooks for downloads; downloadImagesByUrl only ever calls onSuccess(null) on its
         * callback.
         */
        void onLoading(long total, long current, boolean isDownloading);

        void onResponse(File result);

        void onFinished();
    }

    /**
     * Post请求
     *
     * @param url
     * @param params
     */
    public void post(String url, Map<String, Object> params, XCallBack callBack) {
        // Asynchronous POST; the log text is copied into the final logParams so the callback can
        // use it after this method returns.
        String paramsStr = "";
        final RequestParams requestParams = new RequestParams(url);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue().toString());
                paramsStr += entry.getKey() + " = " + entry.getValue() + "\n";
            }
        }

        requestParams.addBodyParameter("Version", "9.8.4");
        paramsStr += "Version = " + "9.8.4" + "\n";
        if (!StringUtils.isEmpty(Config.getAccessToken())) {
            requestParams.addBodyParameter("Access_Token", Config.getAccessToken());
            paramsStr += "Access_Token = " + "***" + "\n";
        }
        final String logParams = paramsStr;
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only Result is extracted, via AppUtils.getStrByJson. Unlike netRequest,
                // ReturnCode is not checked, connectivity is not tested, and no broadcast is sent.
                String data = AppUtils.getStrByJson(result, "Result");
                AppApi.AppApiResponse appApiResponse = new AppApi.AppApiResponse(data, result);
                LogUtils.e(REQUEST_TAG + url + "\n" + logParams + RESPONSE_TAG + result);
                if (callBack != null) {
                    callBack.onSuccess(appApiResponse);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callBack != null) {
                    // Failures are delivered through onSuccess with the message and a null raw
                    // body.
                    callBack.onSuccess(new AppApi.AppApiResponse(ex.getMessage() + "", null));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * get请求
     *
     * @param url
     * @param params
     */
    public void get(String url, Map<String, Object> params, XCallBack callBack) {
        String paramsStr = "";
        // Asynchronous GET built like post, with parameters in the query string.
        RequestParams requestParams = new RequestParams(url);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue().toString());
                paramsStr += entry.getKey() + " = " + entry.getValue() + "\n";
            }
        }

        requestParams.addQueryStringParameter("Version", "9.8.4");
        paramsStr += "Version = " + "9.8.4" + "\n";
        if (!StringUtils.isEmpty(Config.getAccessToken())) {
            requestParams.addQueryStringParameter("Access_Token", Config.getAccessToken());
            paramsStr += "Access_Token = " + "***" + "\n";
        }
        final String logParams = paramsStr;
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String data = AppUtils.getStrByJson(result, "Result");
                AppApi.AppApiResponse appApiResponse = new AppApi.AppApiResponse(data, result);
                if (callBack != null) {
                    callBack.onSuccess(appApiResponse);
                }
                // The version-check and log-upload URLs are left out of the log, and logging
                // happens after the callback runs.
                if (!url.equals(UserApi.URL_USER_GETNEWVERSION) && !url.equals(UserApi.URL_ADD_LOG)) {
                    LogUtils.e(REQUEST_TAG + url + "\n" + logParams + RESPONSE_TAG + result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (callBack != null) {
                    callBack.onSuccess(new AppApi.AppApiResponse(ex.getMessage() + "", null));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 下载图片
     *
     * @param url
     * @param callBack
     */
    public void downloadImagesByUrl(String zipFile, String url, XCallBack callBack) {
        RequestParams params = new RequestParams(url);
        // The response body is written to the file path given in zipFile.
        params.setSaveFilePath(zipFile);
        //正常图片下载
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                if (callBack != null) {
                    // The callback gets null, which only signals completion; errors and
                    // cancellations never reach it.
                    callBack.onSuccess(null);
                }
            }

            public void onCancelled(CancelledException arg0) {
            }

            public void onError(Throwable arg0, boolean arg1) {
            }

            public void onFinished() {
            }
        });
    }
}
