package app.property;

/**
 * Sees each raw response before it is parsed and logged.
 */
interface ResponseInterceptor {
    void onRawResponse(RawResponse response) ;
}
