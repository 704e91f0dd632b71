/*
 * Serializable enrollment record from the remote side; a missing rollNo decodes as null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EnrollmentDto(
    val id: Long,
    val classId: Long,
    val academicYear: String,
    val rollNo: String? = null,
    val result: String,
    val status: String,
)
