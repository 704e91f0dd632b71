/*
 * Serializable request body carrying one optional schedule id, which defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetClassScheduleRequestDto(
    val scheduleId: Long? = null,
)
