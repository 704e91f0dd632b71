/*
 * Serializable payload pairing one stopId with a list of studentIds.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BulkAssignRequestDto(
    val stopId: Long,
    val studentIds: List<Long>,
)
