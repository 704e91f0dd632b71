/*
 * Serializable per-class cancel summary: className, invoices and amount must be present, amount
 * kept as text.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelRunClassResultDto(
    val classId: Long? = null,
    val className: String,
    val section: String? = null,
    val invoices: Int,
    val amount: String,
)
