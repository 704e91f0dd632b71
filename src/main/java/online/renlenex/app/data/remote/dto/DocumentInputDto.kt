/*
 * Serializable document payload without id or update details; file name defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DocumentInputDto(
    val docType: String,
    val fileUrl: String,
    val fileName: String? = null
)
