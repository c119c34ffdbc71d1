/*
 * Data holder for one sponsor, with every field nullable and defaulting to null.
 */
package `in`.nortavan.deafenabled.beans

import java.io.Serializable

class Sponsor(
    val sponsorId: Long? = null,
    val createdTime: String? = null,
    val modifiedTime: String? = null,
    val sponsorName: String? = null,
    val imageId: Long? = null,
    val deleted: Boolean? = null,
): Serializable
