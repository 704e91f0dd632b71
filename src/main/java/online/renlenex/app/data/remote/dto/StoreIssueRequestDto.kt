/*
 * Serializable request body pairing one kit id and one class id with a list of per-student inputs.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreIssueRequestDto(
    val kitId: Long,
    val classId: Long,
    val students: List<StoreIssueStudentInputDto>,
)
