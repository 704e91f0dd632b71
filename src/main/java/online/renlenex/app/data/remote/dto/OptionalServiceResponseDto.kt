/*
 * An optional service with its tiers; missing tiers decode as empty, missing kind as GENERAL.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OptionalServiceResponseDto(
    val id: Long,
    val name: String,
    val tiers: List<ServiceTierResponseDto> = emptyList(),
    val kind: String = "GENERAL",
)
