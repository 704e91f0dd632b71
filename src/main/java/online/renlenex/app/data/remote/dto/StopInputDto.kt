/*
 * Serializable stop payload: id and both times default to null, while name and fareTierId are
 * required.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StopInputDto(
    val id: Long? = null,
    val name: String,
    val pickupTime: String? = null,
    val dropTime: String? = null,
    val fareTierId: Long
)
