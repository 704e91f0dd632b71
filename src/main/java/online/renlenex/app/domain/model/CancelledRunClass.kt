package online.renlenex.app.domain.model

/** A cancelled run's per-class breakdown row. */
data class CancelledRunClass(
    val classId: Long?,
    val className: String,
    val section: String?,
    val invoices: Int,
    val amount: String,
) {
    /** "<class> <section>", or just the class name when the row has no section. */
    val label: String get() = if (section.isNullOrBlank()) className else "$className $section"
}
