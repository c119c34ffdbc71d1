/*
 * Holds four nullable setting values; categoriesPrice is a Double, unlike Category's BigDecimal
 * price.
 */
package `in`.nortavan.deafenabled.beans

data class Setting(val categoriesPrice: Double? = null,
                   val createdTime: String? = null,
                   val modifiedTime: String? = null,
                   val settingId: Long? = null)
