/*
 * Serializable borrower record; a missing detail field decodes as null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LibraryBorrowerDto(
    val type: String,
    val id: Long,
    val name: String,
    val detail: String? = null,
)
