package `in`.nortavan.deafenabled.beans

import java.io.Serializable

/**
 * Being Serializable, a list of contents can be put in a Bundle.
 */
data class Content(
        val contentId: Long? = null,
        val contentTitle: String? = null,
        val imageId: Long? = null,
        val categoryId: Long? = null,
        val videoFileId: Long? = null) : Serializable
