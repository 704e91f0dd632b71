package online.renlenex.app.domain.model

/** A manually entered salary item. */
data class ManualItem(
    val name: String,
    val kind: SalaryKind,
    val amount: String,
)
