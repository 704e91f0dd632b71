/*
 * Serializable subject entry in which subjectId and kind are required, while an absent subjectName
 * or note decodes as null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StudentSubjectEntryDto(
    val subjectId: Long,
    val subjectName: String? = null,
    val kind: String,
    val note: String? = null,
)
