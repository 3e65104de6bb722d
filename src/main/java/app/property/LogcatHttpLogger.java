/*
 * A single-instance HttpLogger that writes each request or response as one debug log entry under
 * RequestSender's tag. The entry holds a direction line, the URL (and the status for responses),
 * the headers, the body and a dashed closing line.
 */
package app.property;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public enum LogcatHttpLogger implements HttpLogger {
	INSTANCE;

	@Override
	public void logRequest(String url, Map<String, String> headers, byte[] data) {
		StringBuilder builder = new StringBuilder();
		builder.append("<-- Request\r\n").append("Url: ").append(url).append("\r\n");
		appendDetails(builder, headers, data);
	}

	@Override
	public void logResponse(String url, Map<String, String> headers, byte[] data, int statusCode) {
		StringBuilder builder = new StringBuilder();
		builder.append("--> Response\r\n").append("Url: ").append(url).append("\r\n").append("Status: ").append(statusCode).append("\r\n");
		appendDetails(builder, headers, data);
	}

	/**
	 * The headers section is left out when the map is null or empty, and the data section when the
	 * formatted body is empty.
	 */
	private static void appendDetails(StringBuilder builder, Map<String, String> headers, byte[] data) {
		if(headers!=null && headers.size()>0) {
			builder.append("Headers:\r\n");
			for(String key : headers.keySet()) {
				builder.append("\t").append(key).append(" -> ").append(headers.get(key)).append("\r\n");
			}
		}

		String body = formatBody(data);

		if(!TextUtils.isEmpty(body)) {
			builder.append("\r\nData:\r\n").append(body);
		}

		builder.append("\r\n-------------------------------------------------");
		Log.d(RequestSender.TAG, builder.toString());
	}

	/**
	 * The bytes are decoded as UTF-8 and re-serialized with pretty printing when they parse as
	 * JSON. Text that fails to parse is logged unchanged, and null data yields "", which skips the
	 * data section.
	 */
	private static String formatBody(byte[] data) {
		String body = "";

		if(data!=null) {
			Gson serializer = Serializers.createDefaultSerializer();

			try {
				String text = new String(data, "UTF-8");

				try {
					body = serializer.toJson(new JsonParser().parse(text));
				} catch (JsonParseException ignored) {
					body = text;
				}
			} catch (UnsupportedEncodingException ignored) {
			}
		}

		return body;
	}
}
