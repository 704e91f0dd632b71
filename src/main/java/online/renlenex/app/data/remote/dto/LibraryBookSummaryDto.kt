/*
 * Carries one library book's summary as serializable data; the optional catalog fields default to
 * null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Input missing id, title, copies or available fails to decode, since those fields have no
 * defaults.
 */
@Serializable
data class LibraryBookSummaryDto(
    val id: Long,
    val title: String,
    val author: String? = null,
    val subject: String? = null,
    val shelf: String? = null,
    val isbn: String? = null,
    val copies: Int,
    val available: Int,
)
