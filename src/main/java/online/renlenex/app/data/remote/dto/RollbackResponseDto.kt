/*
 * Carries a decoded rollback result: student id, status, and any removed or reactivated enrollment
 * ids.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent enrollment ids decode as null.
 */
@Serializable
data class RollbackResponseDto(
    val studentId: Long,
    val removedEnrollmentId: Long? = null,
    val reactivatedEnrollmentId: Long? = null,
    val studentStatus: String,
)
