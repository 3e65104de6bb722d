/*
 * Callbacks for a parsed success with its raw snapshot, or a failed Result.
 */
package app.property;

public interface ResponseListener<TResponse> {
    void onResponse(TResponse response , NetResponse raw) ;
    void onError(Result<TResponse> result) ;
}
