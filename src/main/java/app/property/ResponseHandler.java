/*
 * Adapts Volley's success, error and interceptor callbacks to one ResponseListener. The
 * interceptor call stores a snapshot of the raw response during parsing, which precedes delivery,
 * so onResponse can pass that snapshot alongside the parsed value. On error it wraps the
 * VolleyError in a Result and tries to parse the error body with the parser set through setParser.
 */
package app.property;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class ResponseHandler<TResponse>
        implements Response.Listener<TResponse> , Response.ErrorListener,ResponseInterceptor {
    private final ResponseListener<TResponse> listener ;
    private NetResponse lastResponse ;
    private ResponseParser<TResponse> parser ;

    public ResponseHandler(ResponseListener<TResponse> listener){
        this.listener = listener ;
    }

    @Override
    public void onResponse(TResponse response) {
        if (listener != null) listener.onResponse(response ,lastResponse);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            Result<TResponse>  result = new Result<TResponse>(error) ;
            // networkResponse is null when no response arrived, and parseResponse then yields null
            // data.
            result.setData(parseResponse(error.networkResponse));
            listener.onError(result);
        }
    }

    @Override
    public void onNetworkResponse(NetworkResponse response) {
        lastResponse = response != null ? new NetResponse(response) : null ;
    }

    void setParser(ResponseParser<TResponse> parser) {
        this.parser = parser;
    }

    private TResponse parseResponse(NetworkResponse raw){
        if (parser == null || raw == null || raw.data == null) return null ;
        try {
            return parser.parse(raw) ;
        }catch (Exception ex){
            ex.printStackTrace();
            return null ;
        }
    }
}
