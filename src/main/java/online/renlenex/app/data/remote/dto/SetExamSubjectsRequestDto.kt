package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** Request body with the exam subjects. */
@Serializable
data class SetExamSubjectsRequestDto(
    val subjects: List<ExamPaperInputDto> = emptyList(),
)
