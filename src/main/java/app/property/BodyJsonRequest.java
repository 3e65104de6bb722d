/*
 * Volley request for a JSON response whose headers, body bytes and content type all come from an
 * HttpRequest, with Gson parsing inherited from GsonRequest. It adds debug logging of the outgoing
 * body and the incoming response, and hands the raw response to an optional interceptor before
 * parsing.
 */
package app.property;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

final class BodyJsonRequest extends RequestFactory.GsonRequest {
    final HttpRequest body;
    final String tag;
    final ResponseInterceptor interceptor;

    BodyJsonRequest(int method, String url, Class responseClass, Response.Listener listener,
                    Response.ErrorListener errorListener, HttpRequest body, String tag, ResponseInterceptor interceptor) {
        super(method, url, responseClass, listener, errorListener);
        this.body = body;
        this.tag = tag;
        this.interceptor = interceptor;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Starts from the inherited headers, which include Accept: application/json, then adds the
        // body's headers, so on a duplicate key the body's value wins.
        Map headers = new HashMap();
        if (super.getHeaders() != null) {
            headers.putAll(super.getHeaders());
        }

        if (this.body.getHeaders() != null) {
            headers.putAll(this.body.getHeaders());
        }

        return headers;
    }

    @Override
    public byte[] getBody() {
        byte[] b = this.body.getBody();
        RequestFactory.logRequest(this.tag, this.getHeaders(), b);
        return b;
    }

    @Override
    public String getBodyContentType() {
        return this.body.getBodyContentType();
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        // The interceptor runs before logging and parsing, so it sees the raw response even when
        // Gson parsing then fails.
        if (this.interceptor != null) {
            this.interceptor.onNetworkResponse(response);
        }

        RequestFactory.logResponse(this.tag, response);
        return super.parseNetworkResponse(response);
    }
}
