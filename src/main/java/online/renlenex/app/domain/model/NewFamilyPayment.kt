package online.renlenex.app.domain.model

/**
 * A family-wide payment made by the guardian [guardianId]. [lines] hold the fee payment lines,
 * [paidOn] is an optional payment date and [charges] lists family-wide non-fee charges.
 */
data class NewFamilyPayment(
    val guardianId: Long,
    val mode: PaymentMode,
    val lines: List<FamilyPaymentLine>,
    val paidOn: String? = null,
    val charges: List<NewFamilyChargeLine> = emptyList(),
)
