/*
 * Serializable payload with a class id, academic year, period label and billing frequency, plus
 * optional period bounds and campus.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The last three fields default to null, so callers may leave them out.
 */
@Serializable
data class GenerateInvoicesRequestDto(
    val classId: Long,
    val academicYear: String,
    val periodLabel: String,
    val billingFrequency: String,
    val periodStart: String? = null,
    val periodEnd: String? = null,
    val campusId: Long? = null,
)
