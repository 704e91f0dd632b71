package online.renlenex.app.domain.model

/**
 * The "unassigned → riders" smart picker row: a student without a bus,
 * with their tier and amount shown alongside.
 */
data class UnplacedRider(
    val studentId: Long,
    val name: String,
    val admissionNo: String,
    val className: String?,
    val tierLabel: String,
    val amount: String,
)
