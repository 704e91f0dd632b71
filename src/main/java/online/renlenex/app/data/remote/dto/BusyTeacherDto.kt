/*
 * Kotlinx-serializable record pairing a teacher's identifiers, name and designation with a class's
 * id, name and optional section.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Section defaults to null, so decoding still succeeds when the payload leaves it out.
 */
@Serializable
data class BusyTeacherDto(
    val teacherId: Long,
    val employeeId: Long,
    val name: String,
    val designation: String,
    val classId: Long,
    val className: String,
    val section: String? = null
)
