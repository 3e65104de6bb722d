/*
 * Keeps the status code, a copy of the headers and the body bytes of a Volley NetworkResponse;
 * null headers become an empty map.
 */
package app.property;

import com.android.volley.NetworkResponse;

import java.util.HashMap;
import java.util.Map;

public class NetResponse {
    private final Map<String,String> headers ;
    private final byte[] body;
    private final int statusCode ;

    NetResponse (NetworkResponse raw){
        headers  = raw.headers != null ? new HashMap<String, String>(raw.headers) : new HashMap<String, String>();
        body     = raw.data ;
        statusCode = raw.statusCode ;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
