package app.property;

public class Result<TResponse> {
	private final NetResponse error;
	private final String errorMessage;
	private TResponse data;

	Result(RequestException ex) {
		// error is null when the failure carried no response. data stays null unless setData is
		// called.
		error = ex.response!=null? new NetResponse(ex.response) : null;
		errorMessage = ex.getMessage();
	}

	public NetResponse getError() {
		return error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	void setData(TResponse data) {
		this.data = data;
	}
}
