/*
 * Holds a kotlinx.serialization response that summarises an invoice publishing run for one period,
 * with results per class and overall totals; totalAmount is kept as a string.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults must appear in the JSON or decoding fails; if classes, lateFee,
 * withdrawn or transportSkipped are missing, they take their defaults.
 */
@Serializable
data class PublishInvoicesResponseDto(
    val periodLabel: String,
    val academicYear: String,
    val billingFrequency: String,
    val dryRun: Boolean,
    val classes: List<PublishClassResultDto> = emptyList(),
    val totalInvoices: Int,
    val totalSkipped: Int,
    val totalAmount: String,
    val lateFee: LateFeeSummaryDto = LateFeeSummaryDto(),
    val withdrawn: WithdrawnRunInfoDto? = null,
    val transportSkipped: Boolean = false,
)
