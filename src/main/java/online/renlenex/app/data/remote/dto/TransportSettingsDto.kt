package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Transport module settings.
 */
@Serializable
data class TransportSettingsDto(
    val skipMonths: List<Int> = emptyList(),
)
