/*
 * Serializable request body that pairs one student id with one subject id.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddCandidateRequestDto(
    val studentId: Long,
    val subjectId: Long,
)
