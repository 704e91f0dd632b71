package online.renlenex.app.domain.model

/** One line of a salary structure. */
data class SalaryLine(
    val componentId: Long,
    val name: String,
    val kind: SalaryKind,
    val amount: String,
)
