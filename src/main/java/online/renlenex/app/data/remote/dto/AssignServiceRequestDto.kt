/*
 * Serializable request body whose only field is the tier id.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AssignServiceRequestDto(val tierId: Long)
