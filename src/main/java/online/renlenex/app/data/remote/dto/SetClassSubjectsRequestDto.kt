/*
 * Serializable request body holding class subject inputs; the list is empty by default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetClassSubjectsRequestDto(
    val subjects: List<ClassSubjectInputDto> = emptyList(),
)
