/*
 * Serializable response that holds the single url string returned after an upload.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UploadResponseDto(
    val url: String,
)
