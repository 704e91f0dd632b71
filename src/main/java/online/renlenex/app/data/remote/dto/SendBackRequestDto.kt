/*
 * Serializable request body with a single optional note, null when not given.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendBackRequestDto(val note: String? = null)
