/*
 * Holds per-request HTTP settings: a method fixed at construction, plus a timeout, a retry count
 * and a backoff multiplier. These default to 2500 ms, 1 and 1.0. Only the retry count can change,
 * and its setter returns this so calls can be chained.
 */
package app.property;

public class HttpConfig {
    private int timeoutMs = 2500;
    private int retryCount = 1;
    private float backoffMultiplier = 1.0f;

    private final HttpMethod method;

    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
    }

    public HttpConfig(HttpMethod method) {
        this.method = method;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public float getBackoffMultiplier() {
        return backoffMultiplier;
    }
}
