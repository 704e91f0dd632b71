/*
 * Serializable class record with id and name; section may be absent and student count defaults to
 * zero.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MeClassDto(
    val classId: Long,
    val name: String,
    val section: String? = null,
    val studentCount: Long = 0,
)
