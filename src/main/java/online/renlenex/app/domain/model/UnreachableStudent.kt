package online.renlenex.app.domain.model

/**
 * A student the parent-app invite cannot reach yet, with the guardian's name
 * (if any) and the [UnreachableReason] that explains the gap.
 */
data class UnreachableStudent(
    val studentId: Long,
    val studentName: String,
    val className: String?,
    val guardianName: String?,
    val reason: UnreachableReason,
)
