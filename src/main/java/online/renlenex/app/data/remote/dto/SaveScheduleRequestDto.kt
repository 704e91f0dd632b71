/*
 * Serializable request body naming a schedule; id and campusId default to null when omitted.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveScheduleRequestDto(
    val id: Long? = null,
    val name: String,
    val campusId: Long? = null,
)
