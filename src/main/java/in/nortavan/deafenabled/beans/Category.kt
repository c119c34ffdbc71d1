/*
 * Holds one category record; every field is nullable and defaults to null, so a partial instance
 * can be built from any subset.
 */
package `in`.nortavan.deafenabled.beans

import java.math.BigDecimal

/**
 * Data-class equality compares price as a BigDecimal, so 1.0 and 1.00 count as different.
 */
data class Category(
        val categoryId: Long? = null,
        val categoryTitle: String? = null,
        val imageId: Long? = null,
        val price: BigDecimal? = null,
        val deleted: Int? = null,
        val createdTime: String? = null,
        val modifiedTime: String? = null,
        val type: Int? = null,
        val subtype: Int? = null,
        val status: Boolean? = null)
