/*
 * Carries one student's rollback outcome; either enrollment id may be null.
 */
package online.renlenex.app.domain.model

data class RollbackResult(
    val studentId: Long,
    val removedEnrollmentId: Long?,
    val reactivatedEnrollmentId: Long?,
    val studentStatus: String,
)
