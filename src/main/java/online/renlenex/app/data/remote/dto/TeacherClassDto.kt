/*
 * Serializable record of one class with its name, student count and markedToday flag.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TeacherClassDto(
    val classId: Long,
    val name: String,
    val studentCount: Long,
    val markedToday: Boolean,
)
