/*
 * Serializable request body that wraps a list of stop inputs to save.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SaveStopsRequestDto(val stops: List<StopInputDto>)
