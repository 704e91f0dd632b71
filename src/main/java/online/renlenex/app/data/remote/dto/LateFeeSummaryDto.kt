package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Number of invoices charged a late fee and their total, kept as decimal text. */
@Serializable
data class LateFeeSummaryDto(
    val invoicesCharged: Int = 0,
    val totalAmount: String = "0.00",
)
