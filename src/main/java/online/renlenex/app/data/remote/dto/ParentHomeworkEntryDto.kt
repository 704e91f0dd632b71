package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A homework entry: subject name, assigned/due dates, the note, any photo URLs,
 * the assigning teacher's name (if any), whether the teacher edited it and
 * whether its photos were removed.
 */
@Serializable
data class ParentHomeworkEntryDto(
    val id: Long,
    val subjectName: String = "",
    val assignedOn: String,
    val dueOn: String? = null,
    val body: String = "",
    val attachments: List<String> = emptyList(),
    val teacherName: String? = null,
    val edited: Boolean = false,
    val photosRemoved: Boolean = false,
)
