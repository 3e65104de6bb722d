/*
 * A request with no body: it uses GET unless another method or a whole HttpConfig is given, has an
 * empty content type and returns a null body.
 */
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
	public String getBodyContentType() {
		// This class supplies an empty content type.
		return "";
	}

	@Override
	public byte[] getBody() {
		return null;
	}
}
