package app.property;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

class JsonRequest<T> extends PendingRequest<T>
{
    private HttpClient parser ;
    private final Map<String, String> headers ;
    private final Class<T> responseClass ;
    private final Response.Listener<T> listener ;

    public JsonRequest(int method, String url, Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = new HashMap<>();
        this.responseClass = responseClass;
        this.listener = listener;
        // Every JSON request asks for JSON; the caller's request headers are merged over this.
        this.headers.put("Accept","application/json");
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so changes made through it persist.
        return this.headers ;
    }

    @Override
    protected void deliverResponse(T response) {
        this.listener.onResponse(response);
    }

    public void setParser(HttpClient parser) {
        this.parser = parser;
    }

    /**
     * Falls back to a default HttpClient when no parser was set, or null was set.
     */
    private HttpClient getOrCreateParser(){
        if (this.parser == null) this.parser = new HttpClient() ;
        return this.parser ;
    }

    @Override
    protected Response<T> parseNetworkResponse(RawResponse response) {
        try {
            // Decodes the body with the charset taken from the response headers.
            String json = new String(response.body, HeaderParser.parseCharset(response.headers));
            return Response.success(getOrCreateParser().fromJson(json, this.responseClass), HeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Decoding and JSON failures both become an error response, never a thrown exception.
            return Response.error(new ResponseParseError(e));
        } catch (JsonException e) {
            return Response.error(new ResponseParseError(e));
        }
    }

}
