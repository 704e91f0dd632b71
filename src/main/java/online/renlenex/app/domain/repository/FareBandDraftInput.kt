package online.renlenex.app.domain.repository

/** A draft fare band. */
data class FareBandDraftInput(
    val id: Long?,
    val label: String,
    val amount: String,
    val billingFrequency: String,
)
