/*
 * Decoded certificate preview: number, snapshot, rendered HTML and dues state.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Dues fields have defaults, so payloads that omit them still decode.
 */
@Serializable
data class CertificatePreviewDto(
    val certificateNoPreview: String,
    val snapshot: CertificateSnapshotDto,
    val html: String,
    val duesBalance: String? = null,
    val duesBlocked: Boolean = false,
)
