package online.renlenex.app.domain.model

/** A class's share of the non-paid list. */
data class NonPayerClass(
    val classId: Long,
    val className: String,
    val nonPayers: Long,
    val enrolled: Long,
    val totalDue: String,
)
