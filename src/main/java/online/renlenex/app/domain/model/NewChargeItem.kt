package online.renlenex.app.domain.model

/** Input for creating a charge item. `defaultAmount` is kept as text. */
data class NewChargeItem(
    val name: String,
    val defaultAmount: String?,
    val active: Boolean,
)
