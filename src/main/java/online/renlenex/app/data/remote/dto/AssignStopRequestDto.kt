/*
 * Serializable request body whose only field is the stop id.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssignStopRequestDto(val stopId: Long)
