/*
 * Serializable input pairing a class id with an optional teacher id that defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubjectClassInputDto(
    val classId: Long,
    val teacherId: Long? = null,
)
