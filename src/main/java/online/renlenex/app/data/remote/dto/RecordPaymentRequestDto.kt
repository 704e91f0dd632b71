/*
 * Serializable record of a student payment; amount stays a string, and paidOn and charges default
 * to null and an empty list.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecordPaymentRequestDto(
    val studentId: Long,
    val amount: String,
    val mode: String,
    val paidOn: String? = null,
    val charges: List<ChargeLineInputDto> = emptyList(),
)
