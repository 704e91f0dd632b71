/*
 * Holds the optional fields of a library copy update request for kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default of null or false, so callers set only what they change.
 */
@Serializable
data class UpdateLibraryCopyRequestDto(
    val writeOff: String? = null,
    val reason: String? = null,
    val restore: Boolean = false,
    val setPrice: Boolean = false,
    val price: String? = null,
)
