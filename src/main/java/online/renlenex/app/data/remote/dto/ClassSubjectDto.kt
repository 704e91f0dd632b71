package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** A subject taught in a class, with its teacher if one is assigned. */
@Serializable
data class ClassSubjectDto(
    val subjectId: Long,
    val name: String,
    val code: String? = null,
    val teacherId: Long? = null,
    val teacherName: String? = null,
)
