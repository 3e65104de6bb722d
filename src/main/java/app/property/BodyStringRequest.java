/*
 * String counterpart of the JSON body request: the HttpRequest supplies headers, body and content
 * type, debug logging wraps the body and the response, and an optional interceptor receives the
 * raw response before Volley decodes it as text.
 */
package app.property;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

final class BodyStringRequest extends RequestFactory.StringRequestImpl {
    final HttpRequest body ;
    final String tag ;
    final ResponseInterceptor interceptor ;

    BodyStringRequest(int method, String url,  Response.Listener listener, Response.ErrorListener errorListener,
                      HttpRequest body , String tag , ResponseInterceptor interceptor)
    {
        super(method, url, listener, errorListener);
        this.body = body ;
        this.tag = tag ;
        this.interceptor = interceptor ;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base StringRequestImpl returns an empty map, so the result holds only the body's
        // headers.
        Map<String,String> headers = new HashMap<String, String>() ;
        if (super.getHeaders() != null) {
            headers.putAll(super.getHeaders());
        }
        if (body.getHeaders() != null) {
            headers.putAll(body.getHeaders());
        }
        return headers ;
    }

    @Override
    public byte[] getBody() {
        byte[] b = body.getBody() ;
        RequestFactory.logRequest(tag, getHeaders(), b);
        return b ;
    }

    public String getBodyContentType() {
        return body.getBodyContentType();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Runs before logResponse and the base decoding, so the interceptor sees every response
        // that reaches parsing.
        if (interceptor != null) {
            interceptor.onNetworkResponse(response);
        }
        RequestFactory.logResponse(tag, response);
        return super.parseNetworkResponse(response);
    }

}
