package online.renlenex.app.domain.model

/**
 * A non-fee charge line on a [NewFamilyPayment], booked against the child given by [studentId].
 * [store] optionally carries a store sale.
 */
data class NewFamilyChargeLine(
    val studentId: Long,
    val chargeItemId: Long?,
    val name: String,
    val amount: String,
    val note: String?,
    val store: StoreSale? = null,
)
