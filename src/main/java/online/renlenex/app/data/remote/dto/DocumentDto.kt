/*
 * Serializable record of a stored document; file name and last-update details default to null when
 * absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DocumentDto(
    val id: Long,
    val docType: String,
    val fileUrl: String,
    val fileName: String? = null,
    val updatedAt: String? = null,
    val updatedByName: String? = null
)
