/*
 * Response body with a code, a message and an appLinkId, all defaulted.
 */
package `in`.nortavan.rest

data class CommonResponse(
        var code: Int = 0,
        var message: String? = null,
        var appLinkId: String? = null)
