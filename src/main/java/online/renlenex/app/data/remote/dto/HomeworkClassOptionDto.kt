package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// One class option for homework, with whether the caller is its class teacher
// and the subjects available in it.

@Serializable
data class HomeworkClassOptionDto(
    val classId: Long,
    val className: String = "",
    val isClassTeacher: Boolean = false,
    val subjects: List<HomeworkSubjectOptionDto> = emptyList(),
)
