package brivario.project.rentalhouse.app.transport;

import java.io.IOException;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;
import org.xutils.x;

import brivario.project.rentalhouse.app.serialization.SoapSerializationEnvelope;

/**
 * Posts a SOAP envelope over HTTP (through x.http()) and hands the answer back to the envelope.
 * Blocking: call it off the main thread.
 */
public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        RequestParams params = new RequestParams(url);
        params.setHeader("SOAPAction", "\"" + soapAction + "\"");
        StringBody body = new StringBody(envelope.toXml(), "UTF-8");
        body.setContentType("text/xml; charset=utf-8");
        params.setRequestBody(body);
        String answer;
        try {
            answer = x.http().requestSync(HttpMethod.POST, params, String.class);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e.getMessage(), e);
        }
        envelope.parse(answer);
    }
}
