package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One subject of a class's subject set, with its optional teacher. */
@Serializable
data class ClassSubjectInputDto(
    val subjectId: Long,
    val teacherId: Long? = null,
)
