/*
 * Mutable, serializable release record whose properties are all assigned after no-argument
 * construction.
 */
package `in`.nortavan.deafenabled.beans

import java.io.Serializable

class Release : Serializable {
    var id: Long? = null
    var platformId: Int? = null
    var currentVersionCode: Int? = null
    var mandatoryUpdateVersionCode: Int? = null
    var versionName: String? = null
    /**
     * The only non-null property; it starts false, so an unset flag reads as not mandatory.
     */
    var isMandatory: Boolean = false
    var status: Int? = null
    var description: String? = null
    var createdTime: String? = null
    var modifiedTime: String? = null

    /**
     * Lists every property, since a plain class gets no generated toString.
     */
    override fun toString(): String {
        return "Release(id=$id, platformId=$platformId, currentVersionCode=$currentVersionCode, mandatoryUpdateVersionCode=$mandatoryUpdateVersionCode, versionName=$versionName, isMandatory=$isMandatory, status=$status, description=$description, createdTime=$createdTime, modifiedTime=$modifiedTime)"
    }


}
