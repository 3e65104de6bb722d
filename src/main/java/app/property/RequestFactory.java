package app.property;

import android.util.Pair;

import java.util.Map;

class RequestFactory {
    /**
     * Returns the request twice: once to send, once as the parser for error bodies. Parsing
     * through it also runs the interceptor and logging in parseNetworkResponse.
     */
    static Pair<PendingRequest<String>,ResponseParser<String>> newStringRequest(String url , HttpRequest request ,
                                                                                Response.Listener<String> listener ,
                                                                                Response.ErrorListener errorListener ,
                                                                                ResponseInterceptor interceptor ){
        int method = toMethodCode(request.getConfig().getMethod()) ;
        // The URL is passed again as the log tag.
        BodyStringRequest stringRequest = new BodyStringRequest(method,url,listener,
                errorListener,request,url,interceptor);
        applyRequestInfo(stringRequest,request.getConfig());
        return new Pair<PendingRequest<String>,ResponseParser<String>>(stringRequest ,stringRequest);
    }

    static <TResponse>  Pair<PendingRequest<TResponse> ,ResponseParser<TResponse>> newJsonRequest(String url ,
                                                                       HttpRequest request ,
                                                                       Response.Listener<TResponse> listener ,
                                                                       Response.ErrorListener errorListener ,
                                                                       ResponseInterceptor interceptor ,
                                                                       Class<TResponse> clazz ,
                                                                       HttpClient parser ){
        int method = toMethodCode(request.getConfig().getMethod()) ;
        request.getConfig();
        GsonRequest gsonRequest = new BodyJsonRequest(method, url, clazz, listener,
                errorListener, request, url, interceptor);
        // A null parser makes JsonRequest create a default HttpClient on first parse.
        gsonRequest.setParser(parser);
        applyRequestInfo(gsonRequest,request.getConfig());
        return new Pair<PendingRequest<TResponse>,ResponseParser<TResponse>>(gsonRequest ,gsonRequest);
    }

    static void logResponse(String tag, RawResponse response) {
        // Logs only in debug mode; a null response is skipped.
        if (!RequestSender.isDebugEnabled() || response == null) return;
        RequestSender.getLogger().log(tag, response.headers, response.body, response.statusCode);
    }

    static void logRequest(String tag, Map<String, String> headers, byte[] body) {
        if (!RequestSender.isDebugEnabled()) return;
        RequestSender.getLogger().log(tag, headers, body);
    }

    private static void applyRequestInfo(PendingRequest<?> request , HttpConfig info){
        if (request == null || info == null) return ;
        // Timeout, retry count and backoff all come from the request's config.
        RetryPolicy policy = new RetryPolicy(info.getTimeoutMs(),info.getRetryCount(),info.getBackoffMultiplier()) ;
        request.setRetryPolicy(policy);
    }

    /**
     * Maps the method enum to the integer codes given to the request constructors. Unlisted values
     * fall back to GET, 0; a null method throws NullPointerException in the switch.
     */
    private static int toMethodCode(HttpConfig.HttpMethod method){
        switch (method){
            case GET:
                return 0 ;
            case POST:
                return 1 ;
            case PUT:
                return 2 ;
            case DELETE:
                return 3 ;
            case HEAD:
                return 4 ;
            case OPTIONS:
                return 5 ;
            case TRACE:
                return 6 ;
            case PATCH:
                return 7 ;
            default:
                return 0 ;
        }
    }

    /**
     * Lets the same request object parse a raw body through its own parseNetworkResponse and hand
     * back only the result.
     */
    static class GsonRequest<TResponse> extends JsonRequest<TResponse> implements ResponseParser<TResponse>{
        @Override
        public TResponse parse(RawResponse raw) {
            return parseNetworkResponse(raw).result ;
        }

        public GsonRequest(int method, String url, Class<TResponse> clazz ,
                           Response.Listener<TResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, clazz, listener, errorListener);
        }
    }

    /**
     * String counterpart of GsonRequest; parse goes through parseNetworkResponse the same way.
     */
    static class StringRequestImpl extends BaseStringRequest implements ResponseParser<String>{
        public String parse(RawResponse raw){
            return parseString(raw);
        }
        public StringRequestImpl(int method, String url ,  Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url,  listener, errorListener);
        }

        public String parseString(RawResponse raw){
            return parseNetworkResponse(raw).result ;
        }
    }
}
