package online.renlenex.app.domain.model

import online.renlenex.app.core.util.formatInrFull

/**
 * Amount stays a string; stops and students default to zero when omitted.
 */
data class FareBand(
    val id: Long,
    val label: String,
    val amount: String,
    val billingFrequency: BillingFrequency,
    val stops: Int = 0,
    val students: Int = 0,
) {
    /** The label followed by the amount formatted in full. */
    val display: String get() = "$label · ${formatInrFull(amount)}"
}
