/*
 * Turns a raw NetworkResponse into a typed value outside Volley's delivery.
 */
package app.property;

import com.android.volley.NetworkResponse;

interface ResponseParser<TResponse> {
    TResponse parse(NetworkResponse raw) ;
}
