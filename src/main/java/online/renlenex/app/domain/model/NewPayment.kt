/*
 * Describes one student payment; paidOn defaults to null and charges to an empty list.
 */
package online.renlenex.app.domain.model

data class NewPayment(
    val studentId: Long,
    val amount: String,
    val mode: PaymentMode,
    val paidOn: String? = null,
    val charges: List<NewChargeLine> = emptyList(),
)
