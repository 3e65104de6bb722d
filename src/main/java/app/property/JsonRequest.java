/*
 * Generic Volley request that decodes the response body with Gson into a caller-given class and
 * passes the object to a success listener. Headers live in one map seeded with an Accept header. A
 * parser may be set before parsing; without one, a plain Gson is built on first use.
 */
package app.property;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

class JsonRequest<T> extends Request<T>
{
    private Gson parser ;
    private final Map<String, String> headers ;
    private final Class<T> responseClass ;
    private final Response.Listener<T> listener ;

    public JsonRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = new HashMap<>();
        this.responseClass = responseClass;
        this.listener = listener;
        this.headers.put("Accept","application/json");
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the same map on every call, so entries added through it by a subclass or caller
        // stay on the request.
        return this.headers ;
    }

    @Override
    protected void deliverResponse(T response) {
        this.listener.onResponse(response);
    }

    public void setParser(Gson parser) {
        this.parser = parser;
    }

    /**
     * Falls back to a default Gson when no parser was set, or null was set.
     */
    private Gson getOrCreateParser(){
        if (this.parser == null) this.parser = new Gson() ;
        return this.parser ;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header through Volley's HttpHeaderParser.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(getOrCreateParser().fromJson(json, this.responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds become a ParseError, which Volley hands to the error listener
            // instead of calling deliverResponse.
            return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

}
