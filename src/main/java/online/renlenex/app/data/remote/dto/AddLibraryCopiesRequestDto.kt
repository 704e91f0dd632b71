/*
 * Serializable body for adding library copies; each field is optional and defaults to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AddLibraryCopiesRequestDto(
    val count: Int? = null,
    val accessionNumbers: List<String>? = null,
    val price: String? = null,
)
