/*
 * Receives a Volley request's outcome: either the parsed result with its request type, or an
 * error.
 */
package `in`.nortavan.rest

interface VolleyResultCallBack {
    fun onVolleyResultListener(response: Any, requestType: String)
    fun onVolleyErrorListener(response: Any)
}
