/*
 * Serializable per-class summary of non-payers, enrollment and total due, the total kept as text.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NonPayerClassCountDto(
    val classId: Long,
    val className: String,
    val nonPayers: Long,
    val enrolled: Long,
    val totalDue: String,
)
