/*
 * Serializable enrollment input carrying no id, result or status; rollNo defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EnrollmentInputDto(
    val classId: Long,
    val academicYear: String,
    val rollNo: String? = null,
)
