/*
 * Receives the failed Result of a load when one is reported.
 */
package app.property;

public interface ErrorCallback<T> {
    void onError(Result<T> result);
}
