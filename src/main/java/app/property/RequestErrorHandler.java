package app.property;

/**
 * The RequestErrorHandler class details the Error callbacks
 * performed on a request fail
 */
class RequestErrorHandler implements ErrorCallback {
  final SearchMapActivity host;
  RequestErrorHandler(SearchMapActivity host) {
    this.host = host;
  }

  /**
   * To be called when a request has failed.
   *
   * A toast is shown unless the error carries the status code 400.
   *
   * @param result This is the reference for the failed result
   */
  @Override
  public void onError(Result result) {
    // Only a 400 status stays silent; a null result or one without an error still shows the toast.
    if (result == null || result.getError() == null ||
      result.getError().getStatusCode() != 400) {

      UiUtils.showToast(host, R.string.map_fail_to_load_listing);
    }
  }
}
