package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A student whose guardians no message can reach, and why. */
@Serializable
data class UnreachableStudentDto(
    val studentId: Long,
    val studentName: String,
    val className: String? = null,
    val guardianName: String? = null,
    val reason: String,
)
