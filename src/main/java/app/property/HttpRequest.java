/*
 * Base for an HTTP request that carries its HttpConfig, a header map and a cancel flag. Subclasses
 * supply the body bytes and content type. cancel sets the flag and notifies the callback only if
 * setCallback has already registered one.
 */
package app.property;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest {

    private final HttpConfig config;
    private final Map<String, String> headers;
    private boolean cancelled;

    private RequestCallback callback;

    public HttpRequest(HttpConfig config) {
        this.config = config;
        this.headers = new HashMap<String, String>();
    }

    public HttpConfig getConfig() {
        return config;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A repeated name replaces the earlier value, because headers is a HashMap. Returns this for
     * chaining.
     */
    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public void cancel() {
        cancelled = true;

        if (callback != null) {
            callback.onCancelled();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public abstract String getBodyContentType();
    public abstract byte[] getBody();

    interface RequestCallback {
        void onCancelled();
    }
}
