package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Family payment submission payload for one guardian, with one line
 * per student paid for.
 */
@Serializable
data class FamilyPaymentRequestDto(
    val guardianId: Long,
    val mode: String,
    val lines: List<FamilyPaymentLineDto>,
    val paidOn: String? = null,
    /**
     * Optional extra charges to book with the payment. Empty by default.
     */
    val charges: List<FamilyChargeInputDto> = emptyList(),
)
