/*
 * Holds four nullable values, each defaulting to null, compared field by field.
 */
package `in`.nortavan.deafenabled.beans

data class Purchase(
    val readyState: Int? = null,
    val status: Int? = null,
    val responseText: String? = null,
    val statusText: String? = null
)
