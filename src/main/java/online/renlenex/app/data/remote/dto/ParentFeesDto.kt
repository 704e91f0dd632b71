/*
 * Holds one student's fee summary as serialized data, with the balance kept as text; an absent
 * invoice decodes as null and an absent unpaid count as zero.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ParentFeesDto(
    val studentId: Long,
    val balance: String,
    val isAdvance: Boolean,
    val latestInvoice: ParentInvoiceDto? = null,
    val unpaidInvoiceCount: Int = 0,
)
