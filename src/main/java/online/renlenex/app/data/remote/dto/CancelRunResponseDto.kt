/*
 * Decoded cancel-run result with invoice, student and paid-invoice counts, reversed and freed
 * amounts as strings, and per-class results.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Defaults let payloads without academicYear or classes still decode.
 */
@Serializable
data class CancelRunResponseDto(
    val periodLabel: String,
    val academicYear: String? = null,
    val dryRun: Boolean,
    val invoices: Int,
    val students: Int,
    val reversed: String,
    val paidInvoices: Int,
    val paymentsFreed: String,
    val classes: List<CancelRunClassResultDto> = emptyList(),
)
