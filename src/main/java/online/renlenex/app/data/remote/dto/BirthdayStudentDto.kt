/*
 * Describes one student's birthday record, decoded by kotlinx.serialization, with defaults filling
 * in any absent optional fields.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, only studentId and studentName must be present.
 */
@Serializable
data class BirthdayStudentDto(
    val studentId: Long,
    val studentName: String,
    val photoUrl: String? = null,
    val className: String? = null,
    val guardianName: String? = null,
    val reachable: Boolean = false,
    val alreadySent: Boolean = false,
)
