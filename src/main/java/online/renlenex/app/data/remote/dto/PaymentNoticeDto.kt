/*
 * Serializable payment notice whose amount defaults to null when absent from input.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PaymentNoticeDto(
    val reference: String,
    val amount: String? = null,
)
