/*
 * Extends HttpConfig with a Gson instance that getClient builds through
 * Serializers.createSerializer on first call and then reuses.
 */
package app.property;

import com.google.gson.Gson;

public class CachedHttpConfig extends HttpConfig{
    private Gson client;

    public CachedHttpConfig(HttpMethod method) {
        super(method);
    }

    Gson getClient() {
        if (client == null) {
            client = Serializers.createSerializer();
        }
        return client;
    }
}
