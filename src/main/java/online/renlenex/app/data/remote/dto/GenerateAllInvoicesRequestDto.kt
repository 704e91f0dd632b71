/*
 * Serializable request body with academic year, period label, billing frequency, and optional
 * period bounds and campus id.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoding accepts input that omits them.
 */
@Serializable
data class GenerateAllInvoicesRequestDto(
    val academicYear: String,
    val periodLabel: String,
    val billingFrequency: String,
    val periodStart: String? = null,
    val periodEnd: String? = null,
    val campusId: Long? = null
)
