/*
 * Serializable request body holding subject class inputs; if the list is absent, it decodes as
 * empty.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetSubjectClassesRequestDto(
    val classes: List<SubjectClassInputDto> = emptyList()
)
