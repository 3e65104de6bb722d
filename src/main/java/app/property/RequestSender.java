/*
 * Turns an HttpRequest into a Volley request that yields either the raw string or a Gson-parsed
 * object of a given class, and adds it to a queue. In each send, one ResponseHandler fills all
 * three listener slots of the factory and then receives the parser the factory returns. dispatch
 * then ties the HttpRequest's cancel callback to the queued request. The debug flag and logger are
 * static, so every sender shares them.
 */
package app.property;

import com.google.gson.Gson;

import android.content.Context;
import android.util.Pair;

import com.android.volley.Request;

public class RequestSender {
	public static final String TAG = RequestSender.class.getSimpleName();

	private static boolean debugEnabled = false;
	private static HttpLogger logger = null;

	private final ApiClient queue;

	public RequestSender(Context context) {
		this(fi.ˊ.ˎ());
	}

	public RequestSender(ApiClient queue) {
		this.queue = queue;
	}

	public void send(String url, HttpRequest data, ResponseListener<String> callback) {
		// The parser is set before dispatch, so it is in place before the queue can run the
		// request.
		ResponseHandler<String> response = new ResponseHandler<>(callback);
		Pair<Request<String>, ResponseParser<String>> request = RequestFactory.newStringRequest(url, data, response, response, response);

		response.setParser(request.second);
		dispatch(data, request.first);
	}

	public <TResponse> void sendTyped(String url, HttpRequest data, ResponseListener<TResponse> callback, Class<TResponse> responseClass) {
		// Uses a plain Gson with no pretty printing.
		sendWithSerializer(url, data, callback, responseClass, Serializers.createSerializer());
	}

	public <TResponse> void sendWithSerializer(String url, HttpRequest data, ResponseListener<TResponse> callback, Class<TResponse> responseClass, Gson client) {
		ResponseHandler<TResponse> response = new ResponseHandler<>(callback);
		Pair<Request<TResponse>, ResponseParser<TResponse>> request = RequestFactory.newJsonRequest(url, data, response, response, response, responseClass, client);

		response.setParser(request.second);
		dispatch(data, request.first);
	}

	private void dispatch(HttpRequest data, Request<?> request) {
		// An HttpRequest that was already cancelled is dropped without being queued.
		if(data.isCancelled()) return;

		// CancelHandle cancels the queued Volley request whenever its onCancelled runs.
		data.setCallback(new CancelHandle(request));
		queue.add(request);
	}

	public static void setDebugEnabled(boolean debugEnabled) {
		RequestSender.debugEnabled = debugEnabled;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static HttpLogger getLogger() {
		// Returns the logcat logger while no other logger is set.
		return logger==null? LogcatHttpLogger.INSTANCE : logger;
	}

	static class CancelHandle implements HttpRequest.RequestCallback {
		private final Request<?> request;

		public CancelHandle(Request<?> request) {
			this.request = request;
		}

		@Override
		public void onCancelled() {
			request.cancel();
		}
	}
}
