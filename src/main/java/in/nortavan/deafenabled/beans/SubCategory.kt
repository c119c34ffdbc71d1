/*
 * Holds one sub-category record linked to a category and content by id, all fields nullable.
 */
package `in`.nortavan.deafenabled.beans

import java.io.Serializable

/**
 * Serializable works here because every property is a Long, Int or String.
 */
data class SubCategory(
        val subCategoryId: Long? = null,
        val categoryId: Long? = null,
        val contentId: Long? = null,
        val subCategoryTitle: String? = null,
        val imageId: Long? = null,
        val deleted: Int? = null,
        val createdTime: String? = null,
        val modifiedTime: String? = null) : Serializable
