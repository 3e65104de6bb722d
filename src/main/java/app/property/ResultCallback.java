package app.property;

/**
 * Callback for {@link Result}
 */
public interface ResultCallback {
  /**
   * Single method, so it can be given as a lambda or anonymous class.
   */
  void onResult(Result result);
}
