/*
 * Serializable payload for creating a campus, whose address and parent campus id default to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateCampusDto(
    val name: String,
    val code: String,
    val address: String? = null,
    val parentCampusId: Long? = null,
)
