package app.property;

public class CachedHttpConfig extends HttpConfig{
    private HttpClient client;

    public CachedHttpConfig(HttpMethod method) {
        super(method);
    }

    /**
     * The client is created on the first call and reused afterwards.
     */
    HttpClient getClient() {
        if (client == null) {
            client = Serializers.createSerializer();
        }
        return client;
    }
}
