/*
 * Serializable reply with the student id and status; withdrawnEnrollmentId becomes null when the
 * field is absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkStudentLeftResponseDto(
    val studentId: Long,
    val status: String,
    val withdrawnEnrollmentId: Long? = null,
)
