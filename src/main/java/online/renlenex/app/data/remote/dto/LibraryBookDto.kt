package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A catalogue title with its copies. */
@Serializable
data class LibraryBookDto(
    val id: Long,
    val title: String,
    val author: String? = null,
    val publisher: String? = null,
    val isbn: String? = null,
    val subject: String? = null,
    val shelf: String? = null,
    val notes: String? = null,
    val copies: List<LibraryCopyDto> = emptyList(),
)
