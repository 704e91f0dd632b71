package online.renlenex.app.domain.model

/**
 * A student listed on the defaulter report. The balance is kept as a decimal string.
 */
data class DefaulterEntry(
    val studentId: Long,
    val admissionNo: String,
    val name: String,
    val balance: String,
    val photoUrl: String? = null,
)
