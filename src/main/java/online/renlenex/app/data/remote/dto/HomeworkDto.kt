/*
 * Holds one homework entry as decoded by kotlinx.serialization, with dates kept as raw strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only id, classId, subjectId and assignedOn must be present when decoding; every other missing
 * key falls back to its default.
 */
@Serializable
data class HomeworkDto(
    val id: Long,
    val classId: Long,
    val className: String = "",
    val subjectId: Long,
    val subjectName: String = "",
    val assignedOn: String,
    val dueOn: String? = null,
    val body: String = "",
    val attachments: List<String> = emptyList(),
    val postedByName: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val edited: Boolean = false,
    val canEdit: Boolean = false,
    val photosRemoved: Boolean = false,
)
