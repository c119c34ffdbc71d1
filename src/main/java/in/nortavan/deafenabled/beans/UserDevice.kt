/*
 * Serializable record of one device tied to a user; every field defaults to zero or null.
 */
package `in`.nortavan.deafenabled.beans

import java.io.Serializable

data class UserDevice (

var deviceId: Long = 0,
var userId: Long = 0,
var platformId: Int = 0,
var pushRegId: String? = null,
var imei: String? = null,
var createdTime: String? = null,
var modifiedTime: String? = null
): Serializable
