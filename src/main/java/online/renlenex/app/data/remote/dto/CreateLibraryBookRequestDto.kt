/*
 * Holds the data sent to create a library book; only title is required and every other field
 * defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Whether the null defaults appear in the encoded JSON depends on the encodeDefaults setting of
 * the Json instance used.
 */
@Serializable
data class CreateLibraryBookRequestDto(
    val title: String,
    val author: String? = null,
    val publisher: String? = null,
    val isbn: String? = null,
    val subject: String? = null,
    val shelf: String? = null,
    val notes: String? = null,
    val copies: Int? = null,
    val accessionNumbers: List<String>? = null,
    val price: String? = null,
    val acquiredOn: String? = null,
    val campusId: Long? = null,
)
