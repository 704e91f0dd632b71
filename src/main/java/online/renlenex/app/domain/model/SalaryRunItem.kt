package online.renlenex.app.domain.model

/** One component row on a run line, [source] showing where the value came from. */
data class SalaryRunItem(
    val id: Long,
    val componentId: Long?,
    val name: String,
    val kind: SalaryKind,
    val amount: String,
    val source: SalaryItemSource,
)
