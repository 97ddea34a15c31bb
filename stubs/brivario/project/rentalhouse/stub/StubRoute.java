/*
 * Stand-in routing for tests and manual runs: an org.xutils.HttpManager that sends every request
 * of the app (whatever host its URL names) to the stand-in backend (StubServer), keeping path and
 * query, then hands it to the real x.http(). Installed with x.Ext.setHttpManager after the
 * Application is created.
 */
package brivario.project.rentalhouse.stub;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class StubRoute implements HttpManager {

    private final HttpManager http;
    private final String base;

    public StubRoute(HttpManager http, String base) {
        this.http = http;
        this.base = base;
    }

    /** http(s) URLs keep their path and query on the stand-in; local ones (file, assets) stay. */
    private RequestParams route(RequestParams p) {
        String uri = p.getUri().trim();
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            int slash = uri.indexOf('/', uri.indexOf("://") + 3);
            p.setUri(base + (slash < 0 ? "" : uri.substring(slash + 1)));
        }
        return p;
    }

    @Override
    public <T> Callback.Cancelable get(RequestParams p, Callback.CommonCallback<T> cb) {
        return http.get(route(p), cb);
    }

    @Override
    public <T> Callback.Cancelable post(RequestParams p, Callback.CommonCallback<T> cb) {
        return http.post(route(p), cb);
    }

    @Override
    public <T> Callback.Cancelable request(HttpMethod method, RequestParams p, Callback.CommonCallback<T> cb) {
        return http.request(method, route(p), cb);
    }

    @Override
    public <T> T getSync(RequestParams p, Class<T> type) throws Throwable {
        return http.getSync(route(p), type);
    }

    @Override
    public <T> T postSync(RequestParams p, Class<T> type) throws Throwable {
        return http.postSync(route(p), type);
    }

    @Override
    public <T> T requestSync(HttpMethod method, RequestParams p, Class<T> type) throws Throwable {
        return http.requestSync(method, route(p), type);
    }

    @Override
    public <T> T requestSync(HttpMethod method, RequestParams p, Callback.TypedCallback<T> cb) throws Throwable {
        return http.requestSync(method, route(p), cb);
    }
}
