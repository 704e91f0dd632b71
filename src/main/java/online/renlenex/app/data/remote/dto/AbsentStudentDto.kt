/*
 * Carries one absent student's record from a remote source, decoded and encoded with
 * kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with a null default may be missing from the input, but a missing field without a default
 * makes decoding throw.
 */
@Serializable
data class AbsentStudentDto(
    val studentId: Long,
    val admissionNo: String,
    val rollNo: String? = null,
    val firstName: String,
    val lastName: String? = null,
    val photoUrl: String? = null,
    val classId: Long,
    val className: String,
    val section: String? = null,
    val status: String,
    val remark: String? = null,
)
