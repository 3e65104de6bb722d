/*
 * Receives the URL, headers and raw body of each request, plus the status code for responses, so
 * they can be logged.
 */
package app.property;

import java.util.Map;

public interface HttpLogger {
	void logRequest(String url, Map<String, String> headers, byte[] data);
	void logResponse(String url, Map<String,String> headers, byte[] data, int statusCode);
}
