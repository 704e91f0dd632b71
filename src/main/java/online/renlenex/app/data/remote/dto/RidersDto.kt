/*
 * Serializable pair of rider lists, placed and unplaced; either list decodes as empty when absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RidersDto(
    val riders: List<RiderDto> = emptyList(),
    val unplaced: List<UnplacedRiderDto> = emptyList(),
)
