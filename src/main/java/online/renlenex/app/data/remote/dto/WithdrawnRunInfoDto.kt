/*
 * Serializable record of a bill count and an optional `on`, which is null when missing.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawnRunInfoDto(
    val bills: Int,
    val on: String? = null,
)
