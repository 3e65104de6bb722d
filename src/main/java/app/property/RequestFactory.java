/*
 * Builds Volley requests from an HttpRequest and returns each as a pair whose two members are the
 * same object: the request to queue and a ResponseParser that can reparse raw responses. Both
 * builders map the configured HTTP method to Volley's code, use the URL as the logging tag, and
 * apply the timeout and retry settings. The static log helpers, called by the body request
 * classes, forward to the RequestSender logger only when debugging is enabled.
 */
package app.property;

import com.google.gson.Gson;

import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

class RequestFactory {
    static Pair<Request<String>,ResponseParser<String>> newStringRequest(String url , HttpRequest request ,
                                                                                Response.Listener<String> listener ,
                                                                                Response.ErrorListener errorListener ,
                                                                                ResponseInterceptor interceptor ){
        int method = toMethodCode(request.getConfig().getMethod()) ;
        BodyStringRequest stringRequest = new BodyStringRequest(method,url,listener,
                errorListener,request,url,interceptor);
        applyRequestInfo(stringRequest,request.getConfig());
        // Returning one object twice lets a caller queue it and also use it to parse an error
        // response body.
        return new Pair<Request<String>,ResponseParser<String>>(stringRequest ,stringRequest);
    }

    static <TResponse>  Pair<Request<TResponse> ,ResponseParser<TResponse>> newJsonRequest(String url ,
                                                                       HttpRequest request ,
                                                                       Response.Listener<TResponse> listener ,
                                                                       Response.ErrorListener errorListener ,
                                                                       ResponseInterceptor interceptor ,
                                                                       Class<TResponse> clazz ,
                                                                       Gson parser ){
        int method = toMethodCode(request.getConfig().getMethod()) ;
        GsonRequest gsonRequest = new BodyJsonRequest(method, url, clazz, listener,
                errorListener, request, url, interceptor);
        // A null parser makes JsonRequest create a default Gson on first parse.
        gsonRequest.setParser(parser);
        applyRequestInfo(gsonRequest,request.getConfig());
        return new Pair<Request<TResponse>,ResponseParser<TResponse>>(gsonRequest ,gsonRequest);
    }

    static void logResponse(String tag, NetworkResponse response) {
        if (!RequestSender.isDebugEnabled() || response == null) return;
        RequestSender.getLogger().logResponse(tag, response.headers, response.data, response.statusCode);
    }

    static void logRequest(String tag, Map<String, String> headers, byte[] body) {
        if (!RequestSender.isDebugEnabled()) return;
        RequestSender.getLogger().logRequest(tag, headers, body);
    }

    private static void applyRequestInfo(Request<?> request , HttpConfig info){
        // With a null config the request keeps Volley's default retry policy.
        if (request == null || info == null) return ;
        // The policy takes the initial timeout in milliseconds, the maximum number of retries, and
        // the factor that grows the timeout on each retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(info.getTimeoutMs(),info.getRetryCount(),info.getBackoffMultiplier()) ;
        request.setRetryPolicy(policy);
    }

    private static int toMethodCode(HttpConfig.HttpMethod method){
        // The method must not be null, since switching on a null enum throws NullPointerException.
        switch (method){
            case GET:
                return Request.Method.GET ;
            case POST:
                return Request.Method.POST ;
            case PUT:
                return Request.Method.PUT ;
            case DELETE:
                return Request.Method.DELETE ;
            case HEAD:
                return Request.Method.HEAD ;
            case OPTIONS:
                return Request.Method.OPTIONS ;
            case TRACE:
                return Request.Method.TRACE ;
            case PATCH:
                return Request.Method.PATCH ;
            // Any constant not listed above falls back to GET.
            default:
                return Request.Method.GET ;
        }
    }

    /**
     * Through parse, the JSON request can decode an error response body the same way as a success.
     * parse runs the subclass's parseNetworkResponse, so on a BodyJsonRequest it also calls the
     * interceptor and logs the response again.
     */
    static class GsonRequest<TResponse> extends JsonRequest<TResponse> implements ResponseParser<TResponse>{
        @Override
        public TResponse parse(NetworkResponse raw) {
            // result is null when parsing produced a ParseError, so parse returns null instead of
            // throwing.
            return parseNetworkResponse(raw).result ;
        }

        public GsonRequest(int method, String url, Class<TResponse> clazz ,
                           Response.Listener<TResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, clazz, listener, errorListener);
        }
    }

    static class StringRequestImpl extends StringRequest implements ResponseParser<String>{
        public String parse(NetworkResponse raw){
            return parseString(raw);
        }
        public StringRequestImpl(int method, String url ,  Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url,  listener, errorListener);
        }

        // Volley's own getHeaders may throw AuthFailureError; no request here authenticates.
        @Override
        public Map<String, String> getHeaders() {
            // A fresh empty map on each call, so BodyStringRequest's merge starts with no base
            // headers.
            return new java.util.HashMap<String, String>();
        }

        public String parseString(NetworkResponse raw){
            // Decodes with the charset from the response headers, as the inherited StringRequest
            // does.
            return parseNetworkResponse(raw).result ;
        }
    }
}
