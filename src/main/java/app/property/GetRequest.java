package app.property;

public class GetRequest extends HttpRequest {
	public GetRequest() {
		this(HttpConfig.HttpMethod.GET);
	}

	public GetRequest(HttpConfig.HttpMethod method) {
		this(new HttpConfig(method));
	}

	public GetRequest(HttpConfig config) {
		super(config);
	}

	@Override
	public String getUrl() {
		// This class supplies an empty URL.
		return "";
	}

	@Override
	public byte[] getBody() {
		// No body is sent.
		return null;
	}
}
