/*
 * Carries one invoice's detail as decoded by kotlinx.serialization, and only the summary field is
 * required.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent items decode as an empty list, and other absent fields decode as null.
 */
@Serializable
data class InvoiceDetailDto(
    val summary: InvoiceSummaryDto,
    val items: List<InvoiceItemDto> = emptyList(),
    val guardianName: String? = null,
    val guardianPhone: String? = null,
    val totalPayable: String? = null,
)
