/*
 * Calls a SOAP 1.1 web method on a background thread and reports the outcome on the thread that
 * created this object. WebService stores the callback, builds a request from the parameter map,
 * and runs the call in a new thread. The result or error text is packed into a Message and handed
 * to the handler. The handler then calls onSuccess or onFailure on the stored callback.
 */
package brivario.project.rentalhouse.app.fragment.find;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import brivario.project.rentalhouse.app.serialization.SoapObject;
import brivario.project.rentalhouse.app.serialization.SoapSerializationEnvelope;
import brivario.project.rentalhouse.app.transport.HttpTransportSE;
import brivario.project.rentalhouse.app.utils.StringUtils;

/**
 * WebService工具类
 * 相同方法类型的回调方法
 * 1.onSuccess
 * 2.onFailure
 */

public class WebServiceUtil {
    /**
     * Holds only the callback of the latest call, and the handler reads it when a result arrives.
     * A call made before an earlier one finishes therefore receives both results.
     */
    private WebServiceCallBack webServiceCallBack;

    public interface WebServiceCallBack {
        void onSuccess(Object result);
        void onFailure(String msg);
    }

    /**
     * 初始化WebService请求
     *
     * @param URL
     *            服务地址
     * @param MethodName
     *            方法名称
     * @param Params
     *            方法参数
     */
    public void WebService(final String URL,final String MethodName, final HashMap<String, Object> Params,
                           final WebServiceCallBack webServiceCallBack) {
        this.webServiceCallBack = webServiceCallBack;
        // Each call gets its own thread, so the network request never runs on the caller's thread.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    SoapObject soapObject = new SoapObject("http://tempuri.org/",MethodName);
                    for (Map.Entry<String, Object> entry : Params.entrySet()) {
                        // Any key or value that StringUtils.isEmpty flags is sent as an empty
                        // string.
                        soapObject.addProperty(
                                StringUtils.isEmpty(entry.getKey()) ? "" : entry.getKey(),
                                StringUtils.isEmpty(entry.getValue()) ? "" : entry.getValue());
                    }
                    // SOAP 1.1
                    SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(110);
                    soapSerializationEnvelope.dotNet = true;
                    soapSerializationEnvelope.setOutputSoapObject(soapObject);
                    HttpTransportSE httpTransportSE = new HttpTransportSE(URL);
                    httpTransportSE.call("http://tempuri.org/" + MethodName, soapSerializationEnvelope);
                    Object data = soapSerializationEnvelope.getResponse();
                    // what is 1 on success, with the response object; it is -1 on any exception,
                    // including a null Params map, with the error text.
                    msg.what = 1;
                    msg.obj = data;
                } catch (Exception e) {
                    msg.what = -1;
                    msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                } finally {
                    // Sent from finally, so each call posts exactly one message whether or not the
                    // request succeeded.
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * that thread must have one; callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any value other than 1 counts as a failure.
            if (msg.what == 1) {
                webServiceCallBack.onSuccess(msg.obj);
            }
            else {
                // A failure whose exception message is null is reported with the exception text.
                if (msg.obj != null) {
                    webServiceCallBack.onFailure(msg.obj.toString());
                }
            }
        }
    };
}
