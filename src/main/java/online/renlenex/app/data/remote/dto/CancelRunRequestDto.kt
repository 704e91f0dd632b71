/*
 * Serializable payload with a required period label and optional year, campus and reason.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only periodLabel must be supplied; the other fields default to null.
 */
@Serializable
data class CancelRunRequestDto(
    val periodLabel: String,
    val academicYear: String? = null,
    val campusId: Long? = null,
    val reason: String? = null,
)
