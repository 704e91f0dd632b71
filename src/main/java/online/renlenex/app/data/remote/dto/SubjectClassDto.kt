/*
 * Serializable class record; its section and teacher fields are optional and become null when
 * missing from decoded input.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubjectClassDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val teacherId: Long? = null,
    val teacherName: String? = null,
)
