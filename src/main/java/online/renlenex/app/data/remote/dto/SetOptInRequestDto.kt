/*
 * Serializable request body holding an opt-in flag plus an optional channel, null by default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetOptInRequestDto(
    val optIn: Boolean,
    val channel: String? = null
)
