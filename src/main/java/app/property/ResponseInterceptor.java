/*
 * Hook that both body requests call with the raw response before parsing.
 */
package app.property;

import com.android.volley.NetworkResponse;

interface ResponseInterceptor {
    void onNetworkResponse(NetworkResponse response) ;
}
