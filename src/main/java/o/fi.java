package o;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.property.ApiClient;
import app.property.GetRequest;
import app.property.HttpConfig;
import app.property.HttpRequest;
import app.property.PrefUtils;

/**
 * The app's registry: the shared API client, the requests it sends and the headers every call
 * carries. Reached by reflection under these names; set up once with the application context.
 */
public class fi {
    /** Header naming the account the user picked; purchases and their sections are per account. */
    public static final String ACCOUNT_HEADER = "X-Account";

    public static final fi ˊ = new fi();

    private Context context;
    private ApiClient client;

    protected fi() {
    }

    public void ˊ(Context context) {
        this.context = context.getApplicationContext();
        if (client == null) {
            client = new ApiClient(this.context);
        }
    }

    public ApiClient ˎ() {
        return client;
    }

    /** A new request for the method, carrying the core headers. */
    public static HttpRequest ˊ(HttpConfig.HttpMethod method) {
        return ˊ(new GetRequest(method));
    }

    /** Adds the core headers to the request and returns it. */
    public static <T extends HttpRequest> T ˊ(T request) {
        for (Map.Entry<String, String> header : ˏ().entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        return request;
    }

    /** The headers every call to the API carries: the account, once one is picked. */
    public static Map<String, String> ˏ() {
        Map<String, String> headers = new HashMap<String, String>();
        String email = ˊ.context != null ? PrefUtils.getEmail(ˊ.context) : null;
        if (email != null) {
            headers.put(ACCOUNT_HEADER, email);
        }
        return headers;
    }
}
