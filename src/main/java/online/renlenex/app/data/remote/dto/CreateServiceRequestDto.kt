/*
 * Serializable request body holding a single name, encoded under the key name.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateServiceRequestDto(
    val name: String,
)
