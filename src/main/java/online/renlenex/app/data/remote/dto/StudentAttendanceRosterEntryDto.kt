/*
 * Holds one student's attendance roster row, decoded by kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null may be absent when decoding, but an absent required field makes
 * decoding throw.
 */
@Serializable
data class StudentAttendanceRosterEntryDto(
    val studentId: Long,
    val enrollmentId: Long,
    val admissionNo: String,
    val rollNo: String? = null,
    val firstName: String,
    val lastName: String? = null,
    val photoUrl: String? = null,
    val status: String? = null,
    val remark: String? = null,
)
