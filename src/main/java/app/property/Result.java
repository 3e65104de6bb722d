package app.property;

import com.android.volley.VolleyError;

public class Result<TResponse> {
	private final NetResponse error;
	private final String errorMessage;
	private TResponse data;

	Result(VolleyError ex) {
		// error is null when the failure carried no response. data stays null unless setData is
		// called.
		error = ex.networkResponse!=null? new NetResponse(ex.networkResponse) : null;
		errorMessage = ex.getMessage();
	}

	public NetResponse getError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The error body parsed by the request's parser, or null when there was none.
	 */
	public TResponse getData() {
		return data;
	}

	void setData(TResponse data) {
		this.data = data;
	}
}
