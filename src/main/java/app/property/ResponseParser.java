package app.property;

/**
 * Turns a raw response into a typed value, which may be null.
 */
interface ResponseParser<TResponse> {
    TResponse parse(RawResponse raw) ;
}
