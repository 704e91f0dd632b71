/*
 * Serializable request body with a file URL and optional file name.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Omitting fileName when constructing or decoding leaves it null.
 */
@Serializable
data class StudentDocumentRequestDto(
    val fileUrl: String,
    val fileName: String? = null
)
