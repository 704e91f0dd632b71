package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** The editable details of a catalogue title. */
@Serializable
data class UpdateLibraryBookRequestDto(
    val title: String,
    val author: String? = null,
    val publisher: String? = null,
    val isbn: String? = null,
    val subject: String? = null,
    val shelf: String? = null,
    val notes: String? = null,
)
