package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Request body with the exam components. */
@Serializable
data class SetExamComponentsRequestDto(
    val components: List<ExamComponentInputDto> = emptyList(),
)
