/*
 * Serializable roll-forward request with source and target year and an optional campus; fees are
 * copied unless disabled.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RollForwardRequestDto(
    val fromYear: String,
    val toYear: String,
    val campusId: Long? = null,
    val copyFees: Boolean = true,
)
