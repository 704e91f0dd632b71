/*
 * Serializable request body that carries only the id of another guardian, as a Long.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class NotDuplicateRequestDto(val otherGuardianId: Long)
