/*
 * A text request body whose text is the payload serialized to JSON with the Gson from the config,
 * labelled as UTF-8 JSON.
 */
package app.property;

import com.google.gson.Gson;

public class JsonRequestBody<TPayload> extends TextRequestBody {
	public JsonRequestBody(TPayload data, CachedHttpConfig config) {
		super(serialize(data, config.getClient()), config);
	}

	/**
	 * This is static because it runs inside the super(...) call, before the instance exists.
	 */
	private static <T> String serialize(T data, Gson client) {
		return client.toJson(data);
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=UTF-8";
	}
}
