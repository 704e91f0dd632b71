/*
 * Holds one campus's transport summary for decoding with kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode as zero or an empty list.
 */
@Serializable
data class TransportOverviewDto(
    val campusId: Long = 0,
    val routes: List<RouteSummaryDto> = emptyList(),
    val vehicles: Int = 0,
    val bands: List<FareBandDto> = emptyList(),
    val skipMonths: List<Int> = emptyList(),
    val billedWithoutStop: Int = 0,
)
